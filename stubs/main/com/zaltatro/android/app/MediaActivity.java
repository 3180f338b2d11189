/*
 * Stand-in for the host music app's fragment-host activity (the host is not part of this project).
 * Its fragments live on a stack (ViewPagerFrameworkDelegate) that FragmentLauncher pushes onto.
 * Started plainly (the launcher) it opens the game center as the host's menu does: it loads the
 * module's GameModule by class name and calls startGameHomePage; started with
 * key_fragment_class_full_name / key_fragment_args (push) it shows that fragment; with jumpData (a
 * shortcut, through GCShortcutEntryActivity) it hands that JSON to GameModule.handleNavigationAds.
 */
package com.zaltatro.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.FrameLayout;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.module.api.GameModule;

public class MediaActivity extends AbsFrameworkActivity {
	public static final String KEY_FRAGMENT_CLASS = "key_fragment_class_full_name";
	public static final String KEY_FRAGMENT_ARGS = "key_fragment_args";
	/** a jump JSON of the game module (home-screen shortcuts, GCShortcutEntryActivity) */
	public static final String KEY_JUMP_DATA = "jumpData";
	/** the id of the container the fragments are shown in */
	public static final int CONTAINER_ID = 0x7f7f0001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		setContentView(container);
		initFrameworkDelegate(CONTAINER_ID);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String fragmentClass = intent.getStringExtra(KEY_FRAGMENT_CLASS);
		String jumpData = intent.getStringExtra(KEY_JUMP_DATA);
		if (jumpData != null) {
			GameModule module = getGameModule();
			if (module != null) {
				module.handleNavigationAds(this, jumpData, false);
			}
		} else if (fragmentClass != null) {
			try {
				Class<? extends Fragment> c = Class.forName(fragmentClass).asSubclass(Fragment.class);
				getDelegate().startFragment(c, intent.getBundleExtra(KEY_FRAGMENT_ARGS), false);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("no fragment " + fragmentClass, e);
			}
		} else if (Intent.ACTION_MAIN.equals(intent.getAction()) || intent.getAction() == null) {
			GameModule module = getGameModule();
			if (module != null) {
				module.startGameHomePage(this);
			}
		}
	}

	/** the module's entry, loaded by class name like the host's other plug-in modules; null when it is not in this build */
	public static GameModule getGameModule() {
		try {
			return (GameModule) Class.forName(GameModule.IMPLEMENTATION).newInstance();
		} catch (ReflectiveOperationException e) {
			Log.w("MediaActivity", "game module missing: " + GameModule.IMPLEMENTATION);
			return null;
		}
	}
}
