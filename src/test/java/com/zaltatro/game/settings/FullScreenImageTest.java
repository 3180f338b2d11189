/*
 * Opens a friend's info page, taps the avatar and follows the full-screen image activity it
 * starts. That activity must ask for the 400px version first and, after a 404, fall back to the
 * 165px url it was given. A tap on the image must finish it. A second test checks that a picture
 * the server lacks is requested only once within two seconds of run time.
 */
package com.zaltatro.game.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.FullSreenActivity;
import com.zaltatro.game.fragment.FriendInfoListFragment;
import com.zaltatro.gameserver.GameServer;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class FullScreenImageTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void friendsAvatarShowsFullScreenAfterTheMediumSizeAndATapClosesIt() throws Exception {
		Bundle args = new Bundle();
		args.putInt("friend_user_id", 501);
		args.putString("key_friend_user_name", "Luna");
		MediaActivity host = GameScreens.open(FriendInfoListFragment.class, args);
		// The friend's flower count marks that the profile has loaded, so the avatar has its url
		// before it is clicked.
		assertTrue(GameScreens.until(() -> GameScreens.showsText(host.getWindow().getDecorView(), "鲜花数：12")));
		host.findViewById(R.id.game_iv_avatar).performClick();
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(FullSreenActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(server.getUrl() + "/img/head1_165.png", opened.getStringExtra("url"));

		FullSreenActivity full = Robolectric.buildActivity(FullSreenActivity.class, opened).setup().get();
		ImageView image = (ImageView) full.findViewById(R.id.game_fullscreen_image);
		// the 400px picture first (the server has none), then the full one
		assertTrue(GameScreens.until(() -> image.getDrawable() instanceof BitmapDrawable));
		List<GameServer.Request> requests = server.getRequests();
		// The last two requests are the 400px attempt and then the 165px fallback, in that order;
		// reading from the end skips earlier requests made by the profile page.
		assertEquals("/img/head1_400.png 404", requests.get(requests.size() - 2).path + " " + requests.get(requests.size() - 2).status);
		assertEquals("/img/head1_165.png 200", requests.get(requests.size() - 1).path + " " + requests.get(requests.size() - 1).status);
		image.performClick();
		assertTrue(full.isFinishing());
	}

	@Test
	public void aPictureTheServerLacksIsAskedForOnce() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullSreenActivity.class)
				.putExtra("url", server.getUrl() + "/img/none.png");
		Robolectric.buildActivity(FullSreenActivity.class, intent).setup();
		// Two seconds of running leave room for a retry; counting a single request shows none
		// happened.
		GameScreens.run(2000);
		assertEquals(1, server.getRequests().stream().filter(r -> r.path.equals("/img/none.png")).count());
	}
}
