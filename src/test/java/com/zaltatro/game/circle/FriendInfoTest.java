/*
 * Drives another user's page against the shared game server, logged in as user 501 and opening the
 * page for user 502. It waits for the served flower count, a comment and a game. It then checks
 * the request that fetched them, the full-screen avatar intent and the PK page. Every server or
 * header check runs after a wait on screen text, so the data it reads has already arrived.
 */
package com.zaltatro.game.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.FullSreenActivity;
import com.zaltatro.game.fragment.FriendInfoListFragment;
import com.zaltatro.game.fragment.PersonalPKFragment;
import com.zaltatro.gameserver.GameServer;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Another user's page (ranking, games, comments), the avatar in full screen, and a PK with them. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class FriendInfoTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void userPageShowsTheUserAndOpensAvatarAndPK() throws Exception {
		Environment.login(501, "luna", "token501", "");
		Bundle args = new Bundle();
		// The fragment takes the friend's id and name from these argument keys, and the PK header
		// later shows this name for the other side.
		args.putInt("friend_user_id", 502);
		args.putString("key_friend_user_name", "Kai");
		final MediaActivity activity = GameScreens.open(FriendInfoListFragment.class, args);
		final View screen = activity.getWindow().getDecorView();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(screen, "鲜花数：7") && GameScreens.showsText(screen, "Great guide, thanks!")
						&& GameScreens.showsText(screen, "Speed Kart");
			}
		});
		// Read only after the wait above, once the page shows the served content; request 1301
		// must carry the friend's id, not the logged-in user's.
		assertEquals(502, server.awaitCall(1301, 0).getInt("userid"));

		activity.findViewById(R.id.game_iv_avatar).performClick();
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullSreenActivity.class.getName(), full.getComponent().getClassName());
		// The expected URL is built from server.getUrl(), so the check holds whatever address the
		// server runs on.
		assertEquals(server.getUrl() + "/img/head2.png", full.getStringExtra("url"));

		activity.findViewById(R.id.game_tv_pk).performClick();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.top() instanceof PersonalPKFragment && GameScreens.showsText(screen, "7600");
			}
		});
		// Both names are read after the PK score shows. The own side shows Luna although the login
		// name was lowercase luna, so the header's name does not come from the login call as
		// given.
		assertTrue(GameScreens.showsText(activity.findViewById(R.id.game_header_his), "Kai"));
		assertTrue(GameScreens.showsText(activity.findViewById(R.id.game_header_my), "Luna"));
	}
}
