/*
 * Opens game 1002's detail page with nobody logged in and taps the heart. The tap starts the login
 * activity instead of sending a favourite. Once that activity is set up for user 501, the queued
 * favourite is sent and the success dialog shows. Ticking the dialog's checkbox turns off the tip,
 * so the second tap sends an unfavourite (optType -1) and opens no new dialog.
 */
package com.zaltatro.game.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.dialog.FavoriteSuccessDialog;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.gameserver.GameServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class FavouriteTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void favouriteAfterLoginThenUnfavouriteWithoutTheTip() throws Exception {
		AppInfo info = new AppInfo(84);
		info.setAppId(1002);
		MediaActivity activity = GameScreens.open(GameDetailFragment.class,
				GameDetailFragment.createDefaultArguments(info, 84, 0, 0L));
		final View root = activity.getWindow().getDecorView();
		GameScreens.until(() -> GameScreens.showsText(root, "Puzzle Garden"));

		activity.findViewById(R.id.game_layout_title_heart).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(KgUserLoginAndRegActivity.class.getName(), login.getComponent().getClassName());
		// Setting up the login activity with user id 501 completes the login that the heart asked
		// for.
		Robolectric.buildActivity(KgUserLoginAndRegActivity.class, login.putExtra(KgUserLoginAndRegActivity.EXTRA_USER_ID, 501)).setup();
		// the queued tap is carried out once the page has reloaded for the user
		GameScreens.until(() -> ShadowDialog.getLatestDialog() instanceof FavoriteSuccessDialog);
		// The first request 19 must carry the new user, the app id set on the AppInfo, and optType
		// 1.
		JSONObject care = server.getCalls(19).get(0);
		assertEquals(501, care.getInt("userid"));
		assertEquals(1002, care.getInt("id"));
		assertEquals(1, care.getInt("optType"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.game_ll_checkbox).performClick();
		dialog.dismiss();
		// Clicking the checkbox row before dismissing stores the choice, so GameConfig's notice
		// flag is off.
		assertFalse(GameConfig.getInstance().isNotice());

		activity.findViewById(R.id.game_layout_title_heart).performClick();
		GameScreens.until(() -> server.getCalls(19).size() == 2);
		List<JSONObject> calls = server.getCalls(19);
		assertEquals(-1, calls.get(1).getInt("optType"));
		// The latest dialog is still the first one, so the unfavourite showed no dialog.
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
	}
}
