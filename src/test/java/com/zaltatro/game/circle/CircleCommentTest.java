/*
 * One scenario on circle 801's comment page, run in order with each step relying on the last: a
 * user signs in, the comments load, a comment with an emoji is posted, a floor is reported, a
 * comment is praised and a flower is sent to the floor. Each step is checked by the request the
 * server received, local state or the text shown. The floor view found for the report is clicked
 * again for the flower, so the page must not be rebuilt in between.
 */
package com.zaltatro.game.circle;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.db.dao.ZanOperator;
import com.zaltatro.game.fragment.CircleCommentFragment;
import com.zaltatro.gameserver.GameServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A circle's comments with their floors; posting one, and reporting a floor with one of the four reasons. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CircleCommentTest {
	/**
	 * Kept so the test can read back the requests the server received.
	 */
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void commentsShowAndAUserPostsAndReports() throws Exception {
		// Signs in before the page opens, so the page loads for user 999, the user the praise
		// check looks up later.
		Environment.login(999, "ann", "token999", "");
		// Registered before any action so the broadcast the post causes is caught; the post must
		// report task type 5.
		final List<Integer> tasks = GameScreens.tasksDone();
		Bundle args = new Bundle();
		args.putLong("key_zone_id", 801);
		final MediaActivity activity = GameScreens.open(CircleCommentFragment.class, args);
		final View screen = activity.getWindow().getDecorView();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(screen, "Which hero is best?") && GameScreens.showsText(screen, "Great guide, thanks!");
			}
		});
		// Dismissed so that getLatestDialog in the report and flower steps returns the menus
		// opened later, not this guide.
		ShadowDialog.getLatestDialog().dismiss(); // the first-time guide

		EditText input = (EditText) activity.findViewById(R.id.game_et_comment);
		input.setText("Nice tips");
		// The cursor at the end makes the emoji go after the typed text, which gives the content
		// "Nice tips[微笑]" checked below.
		input.setSelection(input.length());
		activity.findViewById(R.id.game_ckb_emotion).performClick(); // the emoji panel; the first emoji goes in at the cursor
		GameScreens.idle();
		GameScreens.nth(screen, R.id.game_iv_emoticon_img, 0).performClick();
		activity.findViewById(R.id.game_btn_send_comment).performClick();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return tasks.contains(5);
			}
		});
		// Checks the post request carried circle 801 and the typed text with the emoji appended.
		JSONObject post = server.awaitCall(51, 0);
		assertEquals(801, post.getLong("id"));
		assertEquals("Nice tips[微笑]", post.getString("content"));

		// a floor opens the comment menu; report it as rumour
		View floor = GameScreens.find(screen, "Great guide, thanks!");
		// Climbs from the text to the first ancestor with a click listener, the floor's clickable
		// area that opens the comment menu.
		while (!floor.hasOnClickListeners()) {
			floor = (View) floor.getParent();
		}
		floor.performClick();
		// run moves the looper clock on, which idle does not, before the menu dialog is read.
		GameScreens.run(300);
		// Each click opens a new dialog, so getLatestDialog is read afresh for every step: the
		// menu, then the reasons, then the confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.game_btn_report).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.game_ll_rumour).performClick();
		GameScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		JSONObject report = server.awaitCall(62, 5000);
		// Choosing the rumour reason must send type 2.
		assertEquals(2, report.getInt("type"));

		// praising a comment counts it once, locally and on the server
		View row = (View) GameScreens.find(screen, "Which hero is best?").getParent();
		row.findViewById(R.id.game_layout_zan).performClick();
		assertEquals(1202, server.awaitCall(50, 5000).getLong("id"));
		// The praise of comment 1202 is recorded locally for user 999 as well as sent to the
		// server.
		assertEquals(1, ZanOperator.getInstance().isZanned(999, 1202));

		// a flower for a floor is counted on that floor
		SignInManager.refreshSignIn();
		GameScreens.until(() -> SignInManager.getInstance().getScore() > 0);
		floor.performClick();
		GameScreens.run(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.game_ll_flower).performClick();
		GameScreens.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.game_tv_flower_submit) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.game_tv_flower_submit).performClick();
		// The confirmation text for one flower, found in the dialog on screen, marks the send as
		// finished.
		GameScreens.until(() -> GameScreens.find(GameScreens.dialogView(), "送出1朵花") != null);
	}
}
