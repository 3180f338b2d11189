/*
 * Stand-in for the host music app's Application (the host is not part of this project).
 * It keeps the application context and runs each module's IApplicationLifecycle, as the host does
 * for the plug-in modules it loads by name.
 */
package com.zaltatro.common.app;

import android.app.Application;
import android.content.Context;

import com.zaltatro.common.app.lifecycle.IApplicationLifecycle;
import com.zaltatro.common.volley.toolbox.ImageFetcher;

public class KGCommonApplication extends Application {
	/** the modules' lifecycle classes, loaded by name like the host's other plug-ins */
	private static final String[] MODULE_LIFECYCLES = {"com.zaltatro.game.core.LifecycleInitiation"};

	private static Context sContext;
	private IApplicationLifecycle[] lifecycles = new IApplicationLifecycle[0];

	public static Context getContext() {
		return sContext;
	}

	private static ImageFetcher sImageLoader;
	private static Context sImageLoaderContext;

	/** the host's shared image loader (pictures kept in the app's cache folder "images") */
	public static synchronized ImageFetcher getImageLoader() {
		if (sImageLoader == null || sImageLoaderContext != sContext) {
			sImageLoader = new ImageFetcher(sContext, "images");
			sImageLoaderContext = sContext;
		}
		return sImageLoader;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
		registerActivityLifecycleCallbacks(com.zaltatro.common.activity.ActivityTracker.getInstance());
		java.util.List<IApplicationLifecycle> found = new java.util.ArrayList<IApplicationLifecycle>();
		for (String name : MODULE_LIFECYCLES) {
			try {
				found.add((IApplicationLifecycle) Class.forName(name).newInstance());
			} catch (ReflectiveOperationException e) {
				// a module that is not in this build is skipped, as the host skips a missing plug-in
			}
		}
		lifecycles = found.toArray(lifecycles);
		for (IApplicationLifecycle lifecycle : lifecycles) {
			lifecycle.onAppCreate(this);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		for (IApplicationLifecycle lifecycle : lifecycles) {
			lifecycle.onLowMemory();
		}
	}
}
