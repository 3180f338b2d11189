/*
 * Installs an older version of a game and runs the update check by hand. It expects the check to
 * send the installed package and versionCode 10 to the server, and the download manager's updates
 * tab to then list the game. Clicking "更新" must download the APK and remove the game from the tab,
 * leaving the message shown when every detected game is up to date.
 */
package com.zaltatro.game.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.DownloadManageActivity;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.exchange.LocalAppUpdateChecker;
import com.zaltatro.gameserver.GameServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class UpdateTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void installedOldVersionIsOfferedAndUpdatedFromTheUpdatesTab() throws Exception {
		GameScreens.sdCard();
		GameScreens.wifi();
		PackageInfo old = new PackageInfo();
		old.packageName = "com.example.game1";
		// versionCode 10 is the value the check must report; it is asserted on the request body
		// below.
		old.versionCode = 10;
		old.versionName = "1.0.0";
		old.applicationInfo = new ApplicationInfo();
		old.applicationInfo.packageName = old.packageName;
		old.applicationInfo.name = "Star Voyage";
		old.applicationInfo.sourceDir = old.applicationInfo.publicSourceDir = "/data/app/com.example.game1/base.apk";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
		// the scan at the module's start found no game; the next start scans again
		LocalAppUpdateChecker.checkUpdate();
		// checkUpdate runs asynchronously; getUpdatableApps stays null until a result has arrived,
		// so waiting for non-null marks the check's end.
		GameScreens.until(() -> LocalAppUpdateChecker.getUpdatableApps() != null);
		JSONObject sent = server.getCalls(29).get(0).getJSONArray("gameList").getJSONObject(0);
		assertEquals("com.example.game1", sent.getString("packageName"));
		assertEquals(10, sent.getInt("versionCode"));

		DownloadManageActivity manager = Robolectric.buildActivity(DownloadManageActivity.class,
				DownloadManageActivity.createIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
		final View root = manager.getWindow().getDecorView();
		GameScreens.until(() -> GameScreens.showsText(root, "更新"));
		// The row's name comes from the installed package's applicationInfo.name set above.
		assertEquals("Star Voyage", ((TextView) GameScreens.nth(root, R.id.game_app_name, 0)).getText().toString());
		GameScreens.click(root, "更新");
		final File apk = new File(GamePaths.APK_DIR, "3f3d92fc59b0413552ae0e04edd53195.apk");
		// the finished update leaves the updates tab
		GameScreens.until(() -> apk.length() == 281 && GameScreens.showsText(root, "检测到的游戏均为最新版，无需更新"));
	}
}
