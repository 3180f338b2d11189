package com.zaltatro.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What the job tests share: the stand-in game server on the sample data (start it in @BeforeClass, before
 * the Application reads its address), the host's activity opened as the host opens it and the fragment on
 * its top, waiting for the module's worker threads (the looper clock moving on, so that delayed messages
 * come due), finding and clicking shown texts, dialogs and toasts, and the phone's SD card and Wi-Fi.
 */
public final class GameScreens {
	private static GameServer server;

	private GameScreens() {
	}

	/** The stand-in server on the given data folders (a file of an earlier folder wins) and the sample data. */
	public static GameServer server(File... ownData) throws Exception {
		if (server != null) {
			server.stop();
		}
		File[] dirs = new File[ownData.length + 1];
		System.arraycopy(ownData, 0, dirs, 0, ownData.length);
		dirs[ownData.length] = new File(GameServer.SAMPLE_DATA);
		server = GameServer.serve(dirs);
		return server;
	}

	/** The host's activity started from the launcher: it opens the game center. */
	public static MediaActivity startHost() {
		MediaActivity activity = Robolectric.buildActivity(MediaActivity.class).setup().get();
		idle();
		return activity;
	}

	/** The host's activity showing one fragment, as push messages and shortcuts open it. */
	public static MediaActivity open(Class<?> fragment, Bundle args) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class)
				.putExtra(MediaActivity.KEY_FRAGMENT_CLASS, fragment.getName())
				.putExtra(MediaActivity.KEY_FRAGMENT_ARGS, args);
		MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** The fragment on top of the host activity's stack. */
	public static AbsFrameworkFragment top() {
		return ViewPagerFrameworkDelegate.getCurrentContainer().getCurrentFragment();
	}

	/** Runs the main looper's due tasks. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's activity handed a jump JSON of the module, as home-screen shortcuts and push messages hand it. */
	public static MediaActivity jump(String json) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class)
				.putExtra(MediaActivity.KEY_JUMP_DATA, json);
		MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Runs the main looper, moving its clock on, until the condition holds (worker threads and the server
	 * answer meanwhile).
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 20, 10000);
	}

	/**
	 * Runs the main looper, its clock moving on faster (delayed loads and messages come due), until the
	 * condition holds, up to 15 s; a timeout reports the texts shown. Returns true.
	 */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 100, 15000);
		return true;
	}

	private static void waitFor(Callable<Boolean> condition, long step, long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen; shown: " + texts(shown, new StringBuilder())
						+ "; toasts: " + toasts() + "; dialog: " + texts(dialogView(), new StringBuilder()));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			Thread.sleep(20);
		}
		idle();
	}

	/** Runs the main looper, its clock moving on, for the given time. */
	public static void run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Whether a window comes to show the text (the module's toasts are windows of their own, one after another). */
	public static boolean windowShows(final String text) throws Exception {
		return until(() -> {
			WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
			for (String name : windows.getViewRootNames()) {
				if (showsText(windows.getRootView(name), text)) {
					return true;
				}
			}
			return false;
		});
	}

	/** the screen a timeout reports */
	public static View shown;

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

	/** The shown texts under the view, each in brackets. */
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

	/** Whether a visible TextView under the view shows the text. */
	public static boolean showsText(View view, String text) {
		return withText(view, text, true) != null;
	}

	/** The shown TextView whose text contains the given text, or null. */
	public static TextView find(View view, String text) {
		return withText(view, text, false);
	}

	private static TextView withText(View view, String text, boolean exact) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && (exact ? text.equals(((TextView) view).getText().toString())
				: ((TextView) view).getText().toString().contains(text))) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) view).getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Clicks the shown text (the one showing just that text, else one containing it) as a finger does: the
	 * nearest clickable view, or the list row holding it; then runs the main looper's due tasks.
	 */
	public static void click(View root, String text) {
		View view = withText(root, text, true);
		if (view == null) {
			view = find(root, text);
		}
		if (view == null) {
			throw new AssertionError("not shown: " + text + "; shown: " + texts(root, new StringBuilder()));
		}
		while (view != null) {
			if (view.hasOnClickListeners()) {
				view.performClick();
				idle();
				return;
			}
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				idle();
				return;
			}
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		throw new AssertionError("nothing clickable holds " + text);
	}

	/** The list row that holds the shown text. */
	public static View row(View root, String text) {
		View row = find(root, text);
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** A finger put down on the view and lifted. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** The n-th visible view under root with that id, in tree order, or null. */
	public static View nth(View root, int id, int n) {
		List<View> found = new ArrayList<View>();
		collect(root, id, found);
		return n < found.size() ? found.get(n) : null;
	}

	private static void collect(View view, int id, List<View> found) {
		if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	/** A mounted SD card with room, as on a phone (Robolectric's default has none). */
	public static void sdCard() {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** The phone on Wi-Fi (Robolectric's default network is mobile data). */
	public static void wifi() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
	}

	/** The task types the module reports done (action_task_done) from now on, as they come. */
	public static java.util.List<Integer> tasksDone() {
		final java.util.List<Integer> tasks = new java.util.ArrayList<Integer>();
		RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				tasks.add(intent.getIntExtra("taskType", 0));
			}
		}, new android.content.IntentFilter("com.zaltatro.game.action_task_done"));
		return tasks;
	}
}
