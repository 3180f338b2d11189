/*
 * Stand-in for the host music app's fragment-host activity (the host is not part of this project).
 * Started plainly it opens the game center as the host's menu does (GameModule.startGameHomePage);
 * started with key_fragment_class_full_name / key_fragment_args (push, shortcuts) it shows that fragment.
 */
package com.zaltatro.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

public class MediaActivity extends FragmentActivity {
	public static final String KEY_FRAGMENT_CLASS = "key_fragment_class_full_name";
	public static final String KEY_FRAGMENT_ARGS = "key_fragment_args";
	/** the id of the container the fragments are shown in */
	public static final int CONTAINER_ID = 0x7f7f0001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		setContentView(container);
		if (savedInstanceState != null) {
			return;
		}
		String fragmentClass = getIntent().getStringExtra(KEY_FRAGMENT_CLASS);
		if (fragmentClass != null) {
			Fragment fragment = Fragment.instantiate(this, fragmentClass, getIntent().getBundleExtra(KEY_FRAGMENT_ARGS));
			getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, fragment).commitNow();
		}
	}
}
