/*
 * Stand-in for the host app's fragment-stack controller (the host is not part of this project).
 * It keeps the stack of window fragments of one AbsFrameworkActivity in a container view, and drives
 * their onFragmentFirstStart/Resume/Pause/Restart/Stop as fragments are pushed, finished, and as the
 * activity resumes, pauses, stops and restarts.
 */
package com.zaltatro.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zaltatro.common.app.KGCommonApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerFrameworkDelegate {
	/** the containers alive, newest last; FragmentLauncher opens fragments in the newest */
	private static final List<WeakReference<ViewPagerFrameworkDelegate>> containers = new ArrayList<WeakReference<ViewPagerFrameworkDelegate>>();

	private final AbsFrameworkActivity activity;
	private final int containerId;
	private final List<Fragment> stack = new ArrayList<Fragment>();
	private final List<Fragment> firstStarted = new ArrayList<Fragment>();
	private final List<Fragment> stopped = new ArrayList<Fragment>();
	private Fragment resumed;
	private boolean activityResumed;
	private int serial;

	/** activity null: a fragment's own delegate outside a container (no stack) */
	public ViewPagerFrameworkDelegate(AbsFrameworkActivity activity, int containerId) {
		this.activity = activity;
		this.containerId = containerId;
		if (activity != null) {
			synchronized (containers) {
				containers.add(new WeakReference<ViewPagerFrameworkDelegate>(this));
			}
		}
	}

	/** the newest container whose activity is alive in the running application, or null */
	public static ViewPagerFrameworkDelegate getCurrentContainer() {
		synchronized (containers) {
			for (int i = containers.size() - 1; i >= 0; i--) {
				ViewPagerFrameworkDelegate d = containers.get(i).get();
				if (d == null || d.activity.isFinishing() || d.activity.isDestroyed()
						|| d.activity.getApplication() != KGCommonApplication.getContext()) {
					containers.remove(i);
				} else {
					return d;
				}
			}
		}
		return null;
	}

	public AbsFrameworkFragment getCurrentFragment() {
		Fragment top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		return top instanceof AbsFrameworkFragment ? (AbsFrameworkFragment) top : null;
	}

	public boolean contains(Fragment f) {
		return stack.contains(f);
	}

	/** sliding between the host's pages; this stand-in container shows one page at a time, so there is none to switch */
	public void setSlidingEnabled(boolean enabled) {
	}

	/** swipe-back of the current page; this stand-in container has no swipe gesture (back is the key) */
	public void setSwipeEnabled(boolean enabled) {
	}

	/**
	 * Pushes a new instance of c with args on top. singleTop: when an instance of c is on the stack
	 * already, the fragments above it are closed and it gets args as its arguments, then onNewBundle(args).
	 */
	public void startFragment(Class<? extends Fragment> c, Bundle args, boolean singleTop) {
		if (activity == null) {
			return;
		}
		if (singleTop) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				Fragment f = stack.get(i);
				if (f.getClass() == c) {
					while (stack.get(stack.size() - 1) != f) {
						finishFragment(stack.get(stack.size() - 1));
					}
					f.setArguments(args);
					if (f instanceof AbsFrameworkFragment) {
						((AbsFrameworkFragment) f).onNewBundle(args);
					}
					return;
				}
			}
		}
		Fragment f = Fragment.instantiate(activity, c.getName(), args);
		Fragment previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null) {
			leave(previous);
		}
		stack.add(f);
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (previous != null) {
			ft.hide(previous);
		}
		ft.add(containerId, f, c.getName() + "#" + (serial++));
		commit(ft);
	}

	/** takes f off the stack; the fragment below comes back. An empty stack closes the activity */
	public void finishFragment(Fragment f) {
		int index = stack.indexOf(f);
		if (index < 0 || activity == null) {
			return;
		}
		boolean wasTop = index == stack.size() - 1;
		leave(f);
		stack.remove(index);
		firstStarted.remove(f);
		stopped.remove(f);
		if (stack.isEmpty()) {
			activity.finish();
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.remove(f);
		if (wasTop && !stack.isEmpty()) {
			ft.show(stack.get(stack.size() - 1));
		}
		// as the host slides a closed fragment out, it stays attached until the caller's finish() has returned
		ft.commitAllowingStateLoss();
		activity.getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				enterTop();
			}
		});
	}

	/** the top fragment first, then back closes it; false = the activity handles the key */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AbsFrameworkFragment top = getCurrentFragment();
		if (top != null && top.onKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && !stack.isEmpty()) {
			Fragment f = stack.get(stack.size() - 1);
			if (f instanceof AbsFrameworkFragment) {
				((AbsFrameworkFragment) f).finish();
			} else {
				finishFragment(f);
			}
			return true;
		}
		return false;
	}

	void onActivityResume() {
		activityResumed = true;
		enterTop();
	}

	void onActivityPause() {
		activityResumed = false;
		if (resumed instanceof AbsFrameworkFragment) {
			((AbsFrameworkFragment) resumed).onFragmentPause();
		}
		resumed = null;
	}

	void onActivityStop() {
		Fragment top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top instanceof AbsFrameworkFragment && firstStarted.contains(top) && !stopped.contains(top)) {
			stopped.add(top);
			((AbsFrameworkFragment) top).onFragmentStop();
		}
	}

	void onActivityDestroy() {
		synchronized (containers) {
			for (int i = containers.size() - 1; i >= 0; i--) {
				if (containers.get(i).get() == this) {
					containers.remove(i);
				}
			}
		}
		for (Fragment f : stack) {
			if (f instanceof AbsFrameworkFragment) {
				((AbsFrameworkFragment) f).releaseFirstStartWaiters();
			}
		}
	}

	/** runs the transaction now, or right after the one the fragment manager is running, then starts the top */
	private void commit(FragmentTransaction ft) {
		try {
			ft.commitNowAllowingStateLoss();
		} catch (IllegalStateException busy) {
			ft.commitAllowingStateLoss();
			activity.getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					enterTop();
				}
			});
			return;
		}
		enterTop();
	}

	/** the top fragment starts (first time) or restarts, then resumes, while the activity is resumed */
	private void enterTop() {
		if (!activityResumed || stack.isEmpty()) {
			return;
		}
		Fragment top = stack.get(stack.size() - 1);
		if (resumed == top || !(top instanceof AbsFrameworkFragment)) {
			return;
		}
		AbsFrameworkFragment f = (AbsFrameworkFragment) top;
		if (!firstStarted.contains(f)) {
			firstStarted.add(f);
			f.performFragmentFirstStart();
		} else if (stopped.remove(f)) {
			f.onFragmentRestart();
		}
		resumed = f;
		f.onFragmentResume();
	}

	/** f leaves the top: it pauses, then stops */
	private void leave(Fragment f) {
		if (!(f instanceof AbsFrameworkFragment)) {
			return;
		}
		if (resumed == f) {
			resumed = null;
			((AbsFrameworkFragment) f).onFragmentPause();
		}
		if (firstStarted.contains(f) && !stopped.contains(f)) {
			stopped.add(f);
			((AbsFrameworkFragment) f).onFragmentStop();
		}
	}
}
