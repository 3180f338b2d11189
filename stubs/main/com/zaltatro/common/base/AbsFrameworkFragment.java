/*
 * Stand-in for the host app's framework fragment (the host is not part of this project).
 * A support Fragment whose window-level hooks (first start, resume, pause, restart, stop, new bundle,
 * keys) are driven by the fragment stack of its AbsFrameworkActivity (ViewPagerFrameworkDelegate).
 */
package com.zaltatro.common.base;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.skinpro.manager.SkinManager;

import java.util.concurrent.CountDownLatch;

public class AbsFrameworkFragment extends Fragment {
	private final CountDownLatch firstStart = new CountDownLatch(1);
	private ViewPagerFrameworkDelegate ownDelegate;

	/** the stack delegate of the host activity, or one of this fragment's own outside a container */
	public ViewPagerFrameworkDelegate getDelegate() {
		FragmentActivity activity = getActivity();
		if (activity instanceof AbsFrameworkActivity && ((AbsFrameworkActivity) activity).getDelegate() != null) {
			return ((AbsFrameworkActivity) activity).getDelegate();
		}
		if (ownDelegate == null) {
			ownDelegate = new ViewPagerFrameworkDelegate(null, 0);
		}
		return ownDelegate;
	}

	/** closes this fragment: taken off its container's stack, or its activity finishes */
	public void finish() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		ViewPagerFrameworkDelegate delegate = activity instanceof AbsFrameworkActivity
				? ((AbsFrameworkActivity) activity).getDelegate() : null;
		if (delegate != null && delegate.contains(this)) {
			delegate.finishFragment(this);
		} else if (getParentFragment() instanceof AbsFrameworkFragment) {
			((AbsFrameworkFragment) getParentFragment()).finish();
		} else {
			activity.finish();
		}
	}

	public void startFragment(Class<? extends Fragment> c, Bundle args) {
		FragmentActivity activity = getActivity();
		if (activity instanceof AbsFrameworkActivity && ((AbsFrameworkActivity) activity).getDelegate() != null) {
			((AbsFrameworkActivity) activity).getDelegate().startFragment(c, args, false);
		} else {
			FragmentLauncher.startFragment(c, args);
		}
	}

	final void performFragmentFirstStart() {
		onFragmentFirstStart();
		firstStart.countDown();
	}

	/** released when destroyed too, so a waiting worker never hangs on a fragment that never started */
	final void releaseFirstStartWaiters() {
		firstStart.countDown();
	}

	/** blocks a worker thread until the container gave this fragment its first start; never blocks the UI thread */
	public void waitForFragmentFirstStart() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return;
		}
		try {
			firstStart.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** true while the fragment is attached to its activity and not being removed */
	public boolean isAlive() {
		return isAdded() && !isRemoving() && !isDetached();
	}

	public void onFragmentFirstStart() {
	}

	public void onFragmentResume() {
	}

	public void onFragmentPause() {
	}

	public void onFragmentRestart() {
	}

	public void onFragmentStop() {
	}

	/** a single-top start reached this fragment again with new arguments */
	public void onNewBundle(Bundle args) {
	}

	/** key events of the host activity go to the fragment on top first; true = handled */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	protected void onSkinAllChanged() {
	}

	/** views whose touches a swipe-back gesture leaves alone; this stand-in container has no such gesture */
	public void addIgnoredView(View v) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SkinManager.getInstance().applySkin(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseFirstStartWaiters();
	}
}
