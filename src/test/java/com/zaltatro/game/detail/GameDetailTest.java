/*
 * Opens game 1001's detail page and checks it against the server's sample: the name, a news item,
 * a gift, a related game, and request 10 carrying that gameid. It then taps image cell 1, a
 * screenshot, which must open the big-screenshot dialog. Tapping cell 0's cover must start the
 * video player with the server's trailer URL. Finally the player is set up from that intent and
 * its total time is read.
 */
package com.zaltatro.game.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.dialog.BigScreenShotDialog;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.player.GameVideoActivity;
import com.zaltatro.gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class GameDetailTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void detailPageShowsTheServersGameAndOpensScreenshotsAndTheVideo() throws Exception {
		AppInfo info = new AppInfo(84);
		info.setAppId(1001);
		final MediaActivity activity = GameScreens.open(GameDetailFragment.class,
				GameDetailFragment.createDefaultArguments(info, 84, 0, 0L));
		final View root = activity.getWindow().getDecorView();
		GameScreens.until(() -> GameScreens.showsText(root, "Star Voyage") && GameScreens.showsText(root, "Patch notes"));
		assertEquals(1001, server.getCalls(10).get(0).getLong("gameid"));
		assertTrue(GameScreens.showsText(root, "Starter pack"));
		assertTrue(GameScreens.showsText(root, "Puzzle Garden"));

		// the first cell is the video, then the two screenshots
		GameScreens.until(() -> ((com.zaltatro.game.widgets.ReLoadImageView) GameScreens.nth(root, R.id.game_focus_image, 1)).getDrawable() != null);
		GameScreens.tap(GameScreens.nth(root, R.id.game_focus_image, 1));
		assertTrue(ShadowDialog.getLatestDialog() instanceof BigScreenShotDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		GameScreens.tap(GameScreens.nth(root, R.id.game_layout_cover, 0));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(server.getUrl() + "/video/trailer1.mp4", video.getStringExtra("url"));
		GameVideoActivity player = Robolectric.buildActivity(GameVideoActivity.class, video).setup().get();
		// 1500 ms of time lets the player read the video's length, which shows as 00:01:00, one
		// minute.
		GameScreens.run(1500);
		assertEquals("00:01:00", ((TextView) player.findViewById(R.id.game_tv_total_time)).getText().toString());
	}
}
