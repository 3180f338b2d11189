/*
 * Claims a gift from the gift list while logged out. The claim has to go through the login
 * activity, and it completes once the host resumes with user 501. The claim request must carry the
 * user and gift ids. The code dialog shows the code, copies it to the clipboard, and, because the
 * game is not installed, downloads its APK. The host is driven by an ActivityController so that
 * its pause, stop and restart can be stepped by hand around the login screen.
 */
package com.zaltatro.game.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.dialog.GiftCodeDialog;
import com.zaltatro.game.fragment.GiftListFragment;
import com.zaltatro.gameserver.GameServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class GiftListTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void giftClaimedAfterLoginShowsTheCodeToCopyAndDownloadsTheGame() throws Exception {
		GameScreens.sdCard();
		GameScreens.wifi();
		// MediaActivity picks the fragment to show from the KEY_FRAGMENT_CLASS extra, here the
		// gift list.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class)
				.putExtra(MediaActivity.KEY_FRAGMENT_CLASS, GiftListFragment.class.getName());
		ActivityController<MediaActivity> host = Robolectric.buildActivity(MediaActivity.class, open).setup();
		final View root = host.get().getWindow().getDecorView();
		GameScreens.until(() -> GameScreens.showsText(root, "Dragon Tactics"));
		ExpandableListView all = (ExpandableListView) GameScreens.nth(root, R.id.game_lv_list, 0);
		// Clicking the first group expands it, and the "领取" claim button only appears after that.
		all.performItemClick(all.getChildAt(0), 0, 0);
		GameScreens.until(() -> GameScreens.showsText(root, "领取"));
		GameScreens.click(all, "领取");

		// With no user logged in, the claim starts the login activity instead of calling the
		// server.
		Intent login = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(KgUserLoginAndRegActivity.class.getName(), login.getComponent().getClassName());
		// The host is paused and stopped as it would be under the login screen, then brought back,
		// so the claim continues on resume with user 501.
		host.pause().stop();
		Robolectric.buildActivity(KgUserLoginAndRegActivity.class, login.putExtra(KgUserLoginAndRegActivity.EXTRA_USER_ID, 501)).setup();
		host.restart().start().resume();
		GameScreens.until(() -> ShadowDialog.getLatestDialog() instanceof GiftCodeDialog);
		// getCalls(17) holds the claim's request bodies; the first must carry the new user id and
		// gift 301.
		JSONObject claim = server.getCalls(17).get(0);
		assertEquals(501, claim.getInt("userid"));
		assertEquals(301, claim.getInt("giftid"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(GameScreens.showsText(dialog.getWindow().getDecorView(), "GIFT-7788-XY"));
		dialog.findViewById(R.id.game_btn_gift_dialog_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button must put exactly the shown code on the clipboard.
		assertEquals("GIFT-7788-XY", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// the game is not on the phone: the dialog downloads it
		GameScreens.click(dialog.getWindow().getDecorView(), "下载游戏");
		final File apk = new File(GamePaths.APK_DIR, "3f3d92fc59b0413552ae0e04edd53195.apk");
		// The wait ends only when the downloaded APK reaches 281 bytes.
		GameScreens.until(() -> apk.length() == 281);
	}
}
