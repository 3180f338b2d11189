package com.zaltatro.game.circle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.base.ViewPagerFrameworkDelegate;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the circle, message and mine tests share besides GameScreens: the clock that lets delayed work come due, and finding a view by its text. */
public final class Screens {
	private Screens() {
	}

	/** Runs the main looper with the clock moving (the screens post their loads with delays) until the condition holds, up to 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	/** Runs the main looper for the given time. */
	public static void run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The visible TextView under root showing the text, or null. */
	public static TextView text(View root, String text) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The fragment on top of the host activity's stack. */
	public static Object top() {
		return ViewPagerFrameworkDelegate.getCurrentContainer().getCurrentFragment();
	}
}
