/*
 * Covers the flower gift flow. openFlowerDialog clears old requests, signs in, loads the user's
 * score and circle 801's page, then opens the flower dialog. The tests send one flower, try to
 * send zero, and read the ranking page. Server checks read only the calls made after the clear, so
 * each test sees its own requests.
 */
package com.zaltatro.game.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.fragment.CircleDetailFragment;
import com.zaltatro.game.fragment.FlowerRankingListFragment;
import com.zaltatro.gameserver.GameServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Sending flowers to a circle's author, and the circle's flower ranking. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class FlowerTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	/** The flower dialog of circle 801's author, opened from the circle's page. */
	private static void openFlowerDialog() throws Exception {
		// Cleared first so awaitCall finds only this test's calls, not those an earlier test in
		// the class made.
		server.clearRequests();
		Environment.login(999, "ann", "token999", "");
		SignInManager.refreshSignIn(); // the user's score (interface 1106)
		Bundle args = new Bundle();
		args.putLong("key_zone_id", 801);
		final MediaActivity activity = GameScreens.open(CircleDetailFragment.class, args);
		// Waits for both the page text and a positive score, so the flower button is pressed with
		// the score already loaded.
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(activity.getWindow().getDecorView(), "被赞10次") && SignInManager.getInstance().getScore() > 0;
			}
		});
		activity.findViewById(R.id.game_layout_flower).performClick();
		// The dialog may show only after work on the looper, so it is waited for instead of read
		// at once.
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void sendingAFlowerFromACircleShowsTheAnimation() throws Exception {
		openFlowerDialog();
		// Submitting without changing the count must send one flower, checked below as gift_num 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.game_tv_flower_submit).performClick();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已给Luna送出1朵花");
			}
		});
		JSONObject send = server.awaitCall(1801, 0);
		// The circle id travels to the server as a string.
		assertEquals("801", send.getString("id"));
		assertEquals(1, send.getInt("gift_num"));
	}

	@Test
	public void zeroFlowersAreNotSent() throws Exception {
		openFlowerDialog();
		// Switching to a custom count and typing none leaves a count of 0, which must be refused
		// with a toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.game_tv_customs).performClick(); // a count of its own, none typed
		ShadowDialog.getLatestDialog().findViewById(R.id.game_tv_flower_submit).performClick();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.toasts().contains("送花仙女无法打赏0朵花");
			}
		});
		// Null after waiting 1 s means no send request reached the server.
		assertNull(server.awaitCall(1801, 1000));
	}

	@Test
	public void flowerRankingShowsTheTopThree() throws Exception {
		// The ranking takes the circle id and the author's name as string arguments.
		Bundle args = new Bundle();
		args.putString("arg_circle_id", "801");
		args.putString("arg_circle_author", "Luna");
		final MediaActivity activity = GameScreens.open(FlowerRankingListFragment.class, args);
		final View first = activity.findViewById(R.id.game_userhead_1);
		// The ranking loads after the page opens, so the test waits until the first head shows
		// both the name and the number.
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(first, "Luna") && GameScreens.showsText(first, "12");
			}
		});
		assertTrue(GameScreens.showsText(activity.findViewById(R.id.game_userhead_2), "Kai"));
		assertTrue(GameScreens.showsText(activity.findViewById(R.id.game_userhead_3), "Mira"));
		// The ranking request must name circle 801 as a string.
		assertEquals("801", server.awaitCall(1802, 0).getString("id"));
	}
}
