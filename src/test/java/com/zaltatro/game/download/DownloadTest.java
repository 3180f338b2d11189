/*
 * Downloads a game's APK from its detail screen while the device is not on Wi-Fi, so the click
 * first has to pass the mobile-data dialog. It then checks that a download interrupted by stopping
 * the server can be continued from the same button once a new server is up. The download must also
 * announce the fly-to-download animation, write the exact stub bytes into the APK directory, and
 * record a finished row holding the file path and package name.
 */
package com.zaltatro.game.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.db.DownloadDbHelper;
import com.zaltatro.game.dialog.MobileDataDialog;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class DownloadTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void magicButtonDownloadsTheApkOnMobileDataAfterTheDialogAndContinuesAfterAFailure() throws Exception {
		// No GameScreens.wifi() here, unlike the other download tests; that is what makes the
		// first click show the MobileDataDialog.
		GameScreens.sdCard();
		AppInfo info = new AppInfo(84);
		info.setAppId(1001);
		MediaActivity activity = GameScreens.open(GameDetailFragment.class,
				GameDetailFragment.createDefaultArguments(info, 84, 0, 0L));
		final TextView button = (TextView) activity.findViewById(R.id.game_btn_magic);
		GameScreens.until(() -> "下载".equals(button.getText().toString()));

		// the server goes away during the download: the button offers to continue
		server.stop();
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MobileDataDialog);
		// The right-hand button accepts downloading over mobile data; the download then starts and
		// fails against the stopped server.
		dialog.findViewById(R.id.skin_dialog_button_right).performClick();
		GameScreens.until(() -> "继续".equals(button.getText().toString()));
		server = GameScreens.server();
		// The same button now shows "继续" and resumes the download against the new server.
		button.performClick();
		GameScreens.until(() -> "安装".equals(button.getText().toString()));
		// the new download's fly-to-download animation was announced, with the game's icon
		java.util.List<android.content.Intent> sent = org.robolectric.Shadows.shadowOf(activity.getApplication()).getBroadcastIntents();
		// The icon URL must be built from the new server's URL, because the broadcast reached here
		// is the one sent for the successful download.
		assertTrue(sent.stream().anyMatch(i -> "com.zaltatro.game.action_start_download_app".equals(i.getAction())
				&& (server.getUrl() + "/img/icon1.png").equals(i.getStringExtra("animImgKey"))));

		File apk = new File(GamePaths.APK_DIR, "3f3d92fc59b0413552ae0e04edd53195.apk");
		// A byte-for-byte comparison with the stub the server serves proves the continued download
		// produced a whole file.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/apk/game1.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// The row is looked up by the same key that names the APK file; state must be
		// DownloadState.FINISHED and ext2 must hold the game's package name.
		Cursor row = DownloadDbHelper.getInstance(activity).getWritableDatabase().rawQuery(
				"SELECT filePath, state, ext2 FROM gamedownload WHERE key = ?", new String[] {"3f3d92fc59b0413552ae0e04edd53195"});
		assertTrue(row.moveToFirst());
		assertEquals(apk.getPath(), row.getString(0));
		assertEquals(DownloadState.FINISHED, row.getInt(1));
		assertEquals("com.example.game1", row.getString(2));
		row.close();
	}
}
