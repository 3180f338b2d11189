/*
 * Opens the score ranking from the mine tab as user 501 and checks the list, the user's own rank
 * and score, and the request that was sent. The click on the mine tab is followed by idle so the
 * ranking entry is laid out before it is clicked. The fragment's view is fetched only once the
 * fragment is on top, and its texts are polled because the list fills after the fragment appears.
 */
package com.zaltatro.game.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.fragment.ScoreRankingListFragment;
import com.zaltatro.gameserver.GameServer;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The score ranking from the mine tab, with my own rank. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ScoreRankingTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void rankingShowsTheUsersAndMyRank() throws Exception {
		Environment.login(501, "luna", "token501", "");
		final MediaActivity activity = GameScreens.startHost();
		activity.findViewById(R.id.game_rb_tab_mine).performClick();
		GameScreens.idle();
		activity.findViewById(R.id.game_ll_score_ranking).performClick();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.top() instanceof ScoreRankingListFragment;
			}
		});
		final View screen = ((ScoreRankingListFragment) GameScreens.top()).getView();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(screen.findViewById(R.id.game_srlv_ranking), "luna")
						&& GameScreens.showsText(screen.findViewById(R.id.game_tv_score_ranking), "1");
			}
		});
		assertTrue(GameScreens.showsText(screen.findViewById(R.id.game_tv_score_count), "9800"));
		assertTrue(screen.findViewById(R.id.game_ll_has_login).isShown());
		// The ranking request names the logged-in user's id in its userlist field, as a string.
		assertEquals("501", server.awaitCall(1101, 0).getString("userlist"));
	}
}
