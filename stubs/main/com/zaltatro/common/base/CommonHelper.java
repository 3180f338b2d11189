/*
 * Stand-in for the host app's navigation helper (the host is not part of this project).
 * The host's user centre ("mine", page 4) shows the page the game module names for it
 * (GameModule.getReflectClassName(1)); this stand-in opens that page in the fragment-host activity.
 */
package com.zaltatro.common.base;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.module.api.GameModule;
import com.zaltatro.common.module.launcher.FragmentLauncher;

public class CommonHelper {
	/** the fragment on top of the current fragment-host activity, or null */
	public static Fragment getCurrentFragment() {
		ViewPagerFrameworkDelegate container = ViewPagerFrameworkDelegate.getCurrentContainer();
		return container != null ? container.getCurrentFragment() : null;
	}

	/** opens the host's tab page (4 = the user centre); the host's display options change nothing here */
	public static void openUserCenter(int page, boolean option1, boolean option2, boolean option3) {
		if (page != 4) {
			return;
		}
		try {
			GameModule module = (GameModule) Class.forName(GameModule.IMPLEMENTATION).newInstance();
			String name = module.getReflectClassName(1);
			if (!TextUtils.isEmpty(name)) {
				FragmentLauncher.startFragment(Class.forName(name).asSubclass(Fragment.class), null);
			}
		} catch (ReflectiveOperationException e) {
			Log.w("CommonHelper", "no user centre page: " + e);
		}
	}

	public static void openUserCenter(int page, boolean option1, boolean option2, boolean option3, boolean option4) {
		openUserCenter(page, option1, option2, option3);
	}
}
