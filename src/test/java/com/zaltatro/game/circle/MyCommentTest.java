/*
 * Logs in as user 502 and opens the own-comments page directly. It then waits until a circle
 * title, a floor's question and the user's comment all show at once, which means each comment is
 * laid out with its circle and the floors it answers. Request 1304 must carry lastid 0, so the
 * list is asked for from its start.
 */
package com.zaltatro.game.circle;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.fragment.MyCommentFragment;
import com.zaltatro.gameserver.GameServer;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** My comments, each under its circle with the floors it answers. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MyCommentTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void myCommentsShowWithTheirCircleAndFloors() throws Exception {
		Environment.login(502, "kai", "token502", "");
		MediaActivity activity = GameScreens.open(MyCommentFragment.class, null);
		final View screen = activity.getWindow().getDecorView();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(screen, "Star Voyage tips") && GameScreens.showsText(screen, "Which hero is best?")
						&& GameScreens.showsText(screen, "Great guide, thanks!");
			}
		});
		assertEquals(0, server.awaitCall(1304, 0).getLong("lastid"));
	}
}
