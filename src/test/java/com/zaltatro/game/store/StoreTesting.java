package com.zaltatro.game.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the store and wallet tests share: waiting with the clock moving, finding and clicking shown texts. */
public final class StoreTesting {
	private StoreTesting() {
	}

	/** Runs the main looper, the clock moving on (delayed loads and worker threads), until the condition holds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen; shown: " + texts(shown, new StringBuilder())
						+ "; toasts: " + toasts() + "; dialog: " + (ShadowDialog.getLatestDialog() == null ? null
								: texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new StringBuilder())));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's activity handed a jump JSON of the module, as home-screen shortcuts and push messages hand it. */
	public static MediaActivity jump(String json) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class)
				.putExtra(MediaActivity.KEY_JUMP_DATA, json);
		MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The window of the dialog on screen, or null. */
	public static View dialogView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
	}

	/** The texts of the windows shown outside the activities: the module's toasts. */
	public static String toasts() {
		WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		StringBuilder out = new StringBuilder();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
			if (view.getLayoutParams() instanceof WindowManager.LayoutParams
					&& "Toast".contentEquals(((WindowManager.LayoutParams) view.getLayoutParams()).getTitle())) {
				texts(view, out);
			}
		}
		return out.toString();
	}

	/** the screen a timeout reports */
	public static View shown;

	public static StringBuilder texts(View view, StringBuilder out) {
		if (view != null && view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append('[').append(((TextView) view).getText()).append(']');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts(((ViewGroup) view).getChildAt(i), out);
				}
			}
		}
		return out;
	}

	/** The shown TextView whose text contains the given text, or null. */
	public static TextView find(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the shown text as a finger does: the nearest clickable view, or the list row holding it. */
	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("not shown: " + text + "; shown: " + texts(root, new StringBuilder()));
		}
		while (view != null) {
			if (view.hasOnClickListeners()) {
				view.performClick();
				return;
			}
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		throw new AssertionError("nothing clickable holds " + text);
	}
}
