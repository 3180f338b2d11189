/*
 * Stand-in for the host app's fragment launcher (the host is not part of this project).
 * Opens a fragment in the host's fragment-host activity: pushed on the stack of the newest one alive,
 * or in a new one (com.zaltatro.android.app.MediaActivity, extras key_fragment_class_full_name /
 * key_fragment_args) when none is. Also the host's share entry.
 */
package com.zaltatro.common.module.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;

public class FragmentLauncher {
	public static final String HOST_ACTIVITY = "com.zaltatro.android.app.MediaActivity";

	public static void startFragment(Class<? extends Fragment> c, Bundle args) {
		open(c, args, false);
	}

	/** an instance of c already on the stack comes back to the top and gets onNewBundle(args) */
	public static void startFragmentSingleTop(Class<? extends Fragment> c, Bundle args) {
		open(c, args, true);
	}

	/** the host's share: the system's share sheet with the text */
	public static void share(Activity activity, String shareInfo) {
		if (activity == null || shareInfo == null) {
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareInfo);
		activity.startActivity(Intent.createChooser(send, null));
	}

	private static void open(final Class<? extends Fragment> c, final Bundle args, final boolean singleTop) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					open(c, args, singleTop);
				}
			});
			return;
		}
		ViewPagerFrameworkDelegate container = ViewPagerFrameworkDelegate.getCurrentContainer();
		if (container != null) {
			container.startFragment(c, args, singleTop);
			return;
		}
		Context context = KGCommonApplication.getContext();
		Intent intent = new Intent();
		intent.setClassName(context, HOST_ACTIVITY);
		intent.putExtra(MediaActivity.KEY_FRAGMENT_CLASS, c.getName());
		if (args != null) {
			intent.putExtra(MediaActivity.KEY_FRAGMENT_ARGS, args);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
