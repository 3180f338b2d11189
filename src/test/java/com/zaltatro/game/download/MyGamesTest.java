/*
 * Checks that a game already installed on the phone is found by the local-games restore. The
 * restore must report the game's package name to the server, and the "my games" list must then
 * show it and start its launcher activity when its start button is clicked. The package manager is
 * seeded by hand with the installed package and a MAIN/LAUNCHER activity before the restore runs.
 */
package com.zaltatro.game.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.fragment.MyGameListFragment;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class MyGamesTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void gameInstalledBeforeIsRestoredListedAndStarted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		android.content.pm.PackageInfo game = new android.content.pm.PackageInfo();
		game.packageName = "com.example.game1";
		game.versionCode = 11;
		game.applicationInfo = new android.content.pm.ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		// A source directory is filled in because the restore scan works from installed
		// application info; both the private and public paths point at the same APK.
		game.applicationInfo.sourceDir = game.applicationInfo.publicSourceDir = "/data/app/com.example.game1/base.apk";
		shadowOf(app.getPackageManager()).installPackage(game);
		ComponentName main = new ComponentName("com.example.game1", "com.example.game1.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// the first run's restore (DownloadCache.init), here with the game installed
		GameUtils.restoreLocalGames();
		// getCalls(33) returns the recorded request bodies for that server call; the first one's
		// gameList must carry the installed package.
		assertEquals("com.example.game1", server.getCalls(33).get(0).getJSONArray("gameList").getJSONObject(0).getString("packageName"));

		MediaActivity activity = GameScreens.open(MyGameListFragment.class, null);
		final View root = activity.getWindow().getDecorView();
		// The list is filled after a server response, so the test waits for the row's version text
		// before clicking.
		GameScreens.until(() -> GameScreens.showsText(root, "版本v1.1.0"));
		// nth(..., 0) picks the first start button, which is the only listed game here.
		GameScreens.nth(root, R.id.game_app_start, 0).performClick();
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}
}
