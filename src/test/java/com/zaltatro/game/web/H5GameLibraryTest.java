/*
 * Checks that game type 18 opens a web game on its secure link. A test server is started once from
 * the h5 data folder, the app jumps to that game's screen and taps its start button, and the test
 * expects the top fragment to be a GameWebFragment whose "web_url" argument holds the link.
 */
package com.zaltatro.game.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.fragment.GameWebFragment;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 18: the H5 game library (its data gives the game a secure link). */
@RunWith(com.zaltatro.game.AppTestRunner.class)
public class H5GameLibraryTest {

	@BeforeClass
	public static void server() throws Exception {
		// Served once for the class, so every test here reads the same h5 data folder.
		GameScreens.server(new File("src/test/data/h5"));
	}

	@Test
	public void aGameOnASecureLinkOpens() throws Exception {
		MediaActivity activity = GameScreens.jump("{\"game_type\":18}");
		// The view is also kept in a final local so the lambda below can capture it.
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		// The button appears only after loading, so the test polls before clicking.
		GameScreens.until(() -> GameScreens.find(screen, "开始玩") != null);
		GameScreens.click(screen, "开始玩");
		assertTrue(GameScreens.top() instanceof GameWebFragment);
		assertEquals("https://games.example/kart.html", GameScreens.top().getArguments().getString("web_url"));
	}
}
