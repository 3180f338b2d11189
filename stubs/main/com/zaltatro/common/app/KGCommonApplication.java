/*
 * Stand-in for the host music app's Application (the host is not part of this project).
 * It keeps the application context and runs each module's IApplicationLifecycle, as the host does
 * for the plug-in modules it loads by name.
 */
package com.zaltatro.common.app;

import android.app.Application;
import android.content.Context;

import com.zaltatro.common.app.lifecycle.IApplicationLifecycle;

public class KGCommonApplication extends Application {
	/** the modules' lifecycle classes, loaded by name like the host's other plug-ins */
	private static final String[] MODULE_LIFECYCLES = {"com.zaltatro.game.core.LifecycleInitiation"};

	private static Context sContext;
	private IApplicationLifecycle[] lifecycles = new IApplicationLifecycle[0];

	public static Context getContext() {
		return sContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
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
