/*
 * Stand-in for the host app's activity tracker (the host is not part of this project):
 * the application registers it and it keeps the resumed activity.
 */
package com.zaltatro.common.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	private static final ActivityTracker INSTANCE = new ActivityTracker();

	private Activity current;

	public static ActivityTracker getInstance() {
		return INSTANCE;
	}

	public Activity getCurrentActivity() {
		return current;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		current = activity;
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		current = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (current == activity) {
			current = null;
		}
	}
}
