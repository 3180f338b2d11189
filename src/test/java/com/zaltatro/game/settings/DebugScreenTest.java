/*
 * Replays the gesture named info from the module's raw gesture library onto the settings page's
 * overlay, then checks that the debug activity is started. That activity is built from the
 * captured intent. It must show 430 and have the online radio button checked. Choosing online must
 * point GameUrlProvider's API and recharge addresses at the shared test server's url. The stroke
 * is drawn with synthesised motion events, so the overlay sees the same points the library holds.
 */
package com.zaltatro.game.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.GameDebugActivity;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.fragment.FunctionFragment;
import com.zaltatro.gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The hidden gesture opens the debug screen, which shows the versions and switches the server addresses. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
public class DebugScreenTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void infoGestureOpensTheDebugScreenWhichSwitchesServers() throws Exception {
		MediaActivity host = GameScreens.open(FunctionFragment.class, null);
		GestureOverlayView overlay = (GestureOverlayView) host.findViewById(R.id.game_view_gesture);

		// the "info" gesture of the module's gesture library, drawn by a finger on the settings page
		GestureLibrary library = GestureLibraries.fromRawResource(host, R.raw.gestures);
		assertTrue(library.load());
		Gesture info = library.getGestures("info").get(0);
		// points holds x and y values side by side in one flat array, so the loop steps by two and
		// reads xy[i] and xy[i + 1].
		float[] xy = info.getStrokes().get(0).points;
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair goes down, the last pair goes up and every pair between moves. For a
			// stroke of 4 points, xy has 8 floats, i runs 0, 2, 4, 6, and the actions are down,
			// move, move, up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event shares one down time, and event times grow by 10 ms per float index,
			// which is 20 ms per point.
			overlay.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, action, xy[i], xy[i + 1], 0));
		}
		assertTrue(GameScreens.until(() -> shadowOf(host).peekNextStartedActivity() != null));
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(GameDebugActivity.class.getName(), opened.getComponent().getClassName());

		GameDebugActivity debug = Robolectric.buildActivity(GameDebugActivity.class, opened).setup().get();
		assertTrue(GameScreens.showsText(debug.getWindow().getDecorView(), "430"));
		assertTrue(((RadioButton) debug.findViewById(R.id.game_rbtn_url_online)).isChecked());

		// choosing the online server takes the addresses from the setting (the test servers' fixed
		// addresses are never chosen here: no request may go to them)
		debug.findViewById(R.id.game_rbtn_url_online).performClick();
		assertTrue(GameUrlProvider.online);
		assertEquals(server.getUrl() + "/index.php", GameUrlProvider.getApiUrl());
		assertEquals(server.getUrl() + "/index.php?", GameUrlProvider.getRechargeUrl());
	}
}
