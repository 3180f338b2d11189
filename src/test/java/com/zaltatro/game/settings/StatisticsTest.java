/*
 * Checks two statistics the server receives as call 31: item id 30 when the host opens, and item
 * id 35 with the time spent on a game page after leaving it. The game page is opened through
 * FragmentLauncher with an AppInfo whose app id and position must come back in the duration
 * record.
 */
package com.zaltatro.game.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.gameserver.GameServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class StatisticsTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	/** the first statistic (V2 interface 31) the server received with that item id */
	private static JSONObject statistic(int itemId) {
		// Scans in the order the server recorded the calls and returns the first match, or null,
		// so callers can poll it until it appears.
		for (JSONObject call : server.getCalls(31)) {
			if (call.optInt("itemid") == itemId) {
				return call;
			}
		}
		return null;
	}

	@Test
	public void openingTheGameCenterCountsTheDayAndAGamePageItsDuration() throws Exception {
		MediaActivity activity = GameScreens.startHost();
		GameScreens.idleUntil(() -> statistic(30) != null);
		assertEquals(0, statistic(30).getInt("positionid"));

		AppInfo game = new AppInfo(84);
		game.setAppId(1001);
		FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment.createDefaultArguments(game, 84, 0, 0L));
		GameScreens.idle();
		Thread.sleep(300);
		activity.onBackPressed();
		GameScreens.idleUntil(() -> statistic(35) != null);
		JSONObject duration = statistic(35);
		assertEquals("1001", duration.getString("appid"));
		assertEquals(84, duration.getInt("positionid2"));
		// The sleep kept the page open for at least 300 ms, so the reported value must be at least
		// that.
		assertTrue(duration.getLong("statvalue") >= 300);
	}
}
