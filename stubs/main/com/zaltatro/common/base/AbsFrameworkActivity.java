/*
 * Stand-in for the host app's framework activity (the host is not part of this project).
 * A support FragmentActivity; one that hosts a fragment stack (the host's MediaActivity) sets up a
 * ViewPagerFrameworkDelegate, which the activity's lifecycle and keys then drive.
 */
package com.zaltatro.common.base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zaltatro.common.skinpro.manager.SkinManager;

public class AbsFrameworkActivity extends FragmentActivity {
	protected ProgressDialog mProgressDialog;
	private ViewPagerFrameworkDelegate delegate;

	/** the fragment stack of this activity, or null when it hosts none */
	public ViewPagerFrameworkDelegate getDelegate() {
		return delegate;
	}

	/** makes this activity a fragment container showing its stack in the view with this id */
	protected ViewPagerFrameworkDelegate initFrameworkDelegate(int containerId) {
		if (delegate == null) {
			delegate = new ViewPagerFrameworkDelegate(this, containerId);
		}
		return delegate;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		SkinManager.getInstance().applySkin(getWindow().getDecorView());
	}

	/** the host calls this when the skin colours change */
	protected void onSkinColorChanged() {
	}

	/** after the fragments resumed */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (delegate != null) {
			delegate.onActivityResume();
		}
	}

	@Override
	protected void onPause() {
		if (delegate != null) {
			delegate.onActivityPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (delegate != null) {
			delegate.onActivityStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (delegate != null) {
			delegate.onActivityDestroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (delegate != null && delegate.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (delegate != null && delegate.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
			return;
		}
		super.onBackPressed();
	}
}
