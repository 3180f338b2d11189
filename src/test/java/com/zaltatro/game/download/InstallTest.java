/*
 * Takes a game from download through install to launch. Once the APK is downloaded, the test fakes
 * what the package manager reads from the archive and clicks "安装". It expects a VIEW intent for
 * the file and an install-state broadcast with state 1. It then registers a launcher activity for
 * the package and broadcasts PACKAGE_ADDED, after which the app must delete the APK, relabel the
 * button "启动" and launch the game in a new task.
 */
package com.zaltatro.game.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class InstallTest {
	@BeforeClass
	public static void server() throws Exception {
		GameScreens.server();
	}

	@Test
	public void downloadedApkIsInstalledDeletedAndTheGameLaunched() throws Exception {
		GameScreens.sdCard();
		GameScreens.wifi();
		Application app = RuntimeEnvironment.getApplication();
		AppInfo info = new AppInfo(84);
		info.setAppId(1001);
		MediaActivity activity = GameScreens.open(GameDetailFragment.class,
				GameDetailFragment.createDefaultArguments(info, 84, 0, 0L));
		final TextView button = (TextView) activity.findViewById(R.id.game_btn_magic);
		GameScreens.until(() -> "下载".equals(button.getText().toString()));
		button.performClick();
		GameScreens.until(() -> "安装".equals(button.getText().toString()));

		// what the system's package parser reads from the APK
		File apk = new File(GamePaths.APK_DIR, "3f3d92fc59b0413552ae0e04edd53195.apk");
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game1";
		game.versionCode = 11;
		// Robolectric's package manager cannot parse the stub file, so the package name and
		// versionCode it should report for this path are registered by hand.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), game);
		// A one-element array lets the anonymous receiver hand the intent back to the test; it
		// keeps only the latest broadcast.
		final Intent[] states = new Intent[1];
		app.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				states[0] = intent;
			}
		}, new IntentFilter("com.zaltatro.game.action_install_state_changed"));
		button.performClick();
		final Intent[] installer = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is stored inside the wait
		// condition instead of being fetched a second time afterwards.
		GameScreens.until(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals(Uri.fromFile(apk), installer[0].getData());
		// getIntExtra's default of 0 keeps a broadcast without a state extra from passing as state
		// 1.
		assertEquals(1, states[0].getIntExtra("state", 0));

		// the system installs it and announces it
		ComponentName main = new ComponentName("com.example.game1", "com.example.game1.Main");
		// Without a MAIN/LAUNCHER activity for the package, the app would have no launch intent
		// for the "启动" click to start.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// The package comes as a "package:" URI, the form the system uses for PACKAGE_ADDED.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game1")));
		// The app both deletes the installed APK and relabels the button; the wait covers both
		// because they happen asynchronously.
		GameScreens.until(() -> !apk.exists() && "启动".equals(button.getText().toString()));

		button.performClick();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(main, launch.getComponent());
		// The launch comes from a non-activity context or a new stack, so FLAG_ACTIVITY_NEW_TASK
		// must be set on it.
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(apk.exists());
	}
}
