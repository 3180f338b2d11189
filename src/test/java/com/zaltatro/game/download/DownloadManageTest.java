/*
 * Drives the game detail screen's magic button and the download manager through both ways of
 * deleting a task. A download that fails because the server is stopped is deleted from the
 * downloading tab, and its gamedownload row is removed outright. A download that finishes is
 * deleted from the downloaded tab, and its row is kept but marked with isDelete = 1. The
 * class-wide GameServer is stopped and then replaced inside the test, so the re-download after the
 * first deletion reaches a live server.
 */
package com.zaltatro.game.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.DownloadManageActivity;
import com.zaltatro.game.db.DownloadDbHelper;
import com.zaltatro.game.dialog.CheckTipDialog;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class DownloadManageTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void failedTaskIsDeletedFromTheDownloadingTabAndAFinishedOneFromTheDownloadedTab() throws Exception {
		GameScreens.sdCard();
		GameScreens.wifi();
		AppInfo info = new AppInfo(84);
		info.setAppId(1001);
		MediaActivity detail = GameScreens.open(GameDetailFragment.class,
				GameDetailFragment.createDefaultArguments(info, 84, 0, 0L));
		final TextView button = (TextView) detail.findViewById(R.id.game_btn_magic);
		// Clicking before the label reads "下载" could act on a button whose state is still loading,
		// so every step waits for the label it expects.
		GameScreens.until(() -> "下载".equals(button.getText().toString()));

		// a download that failed (server away) waits in the downloading tab, where it is deleted
		server.stop();
		// The server is already stopped, so this download fails and the button falls back to "继续".
		button.performClick();
		GameScreens.until(() -> "继续".equals(button.getText().toString()));
		// A fresh server is needed before the re-download further down, which has to complete and
		// reach "安装".
		server = GameScreens.server();
		// Built without an intent extra, so it opens on its default tab; the failed task showing
		// up there is what places it in the downloading tab.
		DownloadManageActivity downloading = Robolectric.buildActivity(DownloadManageActivity.class).setup().get();
		final View tab0 = downloading.getWindow().getDecorView();
		GameScreens.until(() -> GameScreens.showsText(tab0, "Star Voyage"));
		final ListView tasks = (ListView) GameScreens.nth(tab0, R.id.game_app_list, 0);
		tasks.performItemClick(tasks.getChildAt(0), 0, 0);
		// The delete button appears only after the row has been clicked, so the test waits for it
		// before clicking.
		GameScreens.until(() -> tasks.getChildAt(0).findViewById(R.id.game_delete_btn).isShown());
		tasks.getChildAt(0).findViewById(R.id.game_delete_btn).performClick();
		GameScreens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// Both conditions are needed: the empty-list text proves the manager dropped the task, and
		// "下载" proves the detail screen's button heard about the deletion too.
		GameScreens.until(() -> GameScreens.showsText(tab0, "暂无下载中任务") && "下载".equals(button.getText().toString()));
		Cursor rows = DownloadDbHelper.getInstance(downloading).getWritableDatabase().rawQuery("SELECT * FROM gamedownload", null);
		// Zero rows: a failed task leaves nothing behind, unlike the finished task checked at the
		// end.
		assertEquals(0, rows.getCount());
		rows.close();

		button.performClick();
		GameScreens.until(() -> "安装".equals(button.getText().toString()));

		// as the home page's "downloaded" card opens it
		DownloadManageActivity manager = Robolectric.buildActivity(DownloadManageActivity.class,
				DownloadManageActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
		final View root = manager.getWindow().getDecorView();
		GameScreens.until(() -> GameScreens.showsText(root, "版本1.1.0"));
		final ListView list = (ListView) GameScreens.nth(root, R.id.game_app_list, 0);
		assertEquals("Star Voyage", ((TextView) list.getChildAt(0).findViewById(R.id.game_app_name)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		GameScreens.until(() -> list.getChildAt(0).findViewById(R.id.game_delete_btn).isShown());
		list.getChildAt(0).findViewById(R.id.game_delete_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Deleting a finished task asks through a CheckTipDialog, confirmed with "确认" rather than
		// the "确定" used above.
		assertTrue(dialog instanceof CheckTipDialog);
		GameScreens.click(dialog.getWindow().getDecorView(), "确认");
		GameScreens.until(() -> GameScreens.showsText(root, "暂无已下载记录"));

		// The finished task's row survives the deletion; only its isDelete column changes, to 1.
		Cursor row = DownloadDbHelper.getInstance(manager).getWritableDatabase().rawQuery(
				"SELECT isDelete FROM gamedownload WHERE key = ?", new String[] {"3f3d92fc59b0413552ae0e04edd53195"});
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(0));
		row.close();
	}
}
