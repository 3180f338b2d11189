/*
 * Starts H5PluginGameActivity the way an H5 plug-in game is opened, waits until the game layout
 * holds a WebView that has loaded something, and then checks the loading overlay, the engine
 * request named "laya", the unpacked engine jar and version record in the plug-in folder, and the
 * game link that the WebView finally shows.
 */
package com.zaltatro.game.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.minovan.PluginPaths;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.H5PluginGameActivity;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class H5PluginGameTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void engineIsDownloadedUnpackedRecordedAndShowsTheGame() throws Exception {
		String url = server.getUrl() + "/web/h5plugin.html";
		// as the magic button of an H5 plug-in game opens it
		H5PluginGameActivity activity = Robolectric.buildActivity(H5PluginGameActivity.class,
				H5PluginGameActivity.createIntent(RuntimeEnvironment.getApplication(), "Tower Siege", url)).setup().get();
		final ViewGroup gameLayout = (ViewGroup) activity.findViewById(R.id.game_layout_game);
		// Exactly one child is expected, the WebView, and it must have loaded some URL before the
		// checks go on.
		GameScreens.until(() -> gameLayout.getChildCount() == 1 && shadowOf((WebView) gameLayout.getChildAt(0)).getLastLoadedUrl() != null);
		// While loading, the progress text starts with "加载中...".
		assertTrue(((android.widget.TextView) activity.findViewById(R.id.game_tv_progress)).getText().toString().startsWith("加载中..."));
		// the loading overlay goes some seconds after the engine's view shows
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
		// After 7 seconds of looper time the overlay is GONE.
		assertEquals(View.GONE, activity.findViewById(R.id.game_layout_loading).getVisibility());
		// The first call 69 asks for the engine named "laya".
		assertEquals("laya", server.getCalls(69).get(0).getString("name"));

		String dir = PluginPaths.getPluginDir(activity);
		assertTrue(new File(dir, "LayaBoxPlayer.jar").exists());
		// version.txt records the engine as "laya:1.0.0".
		assertTrue(new String(Files.readAllBytes(new File(dir, "version.txt").toPath()), StandardCharsets.UTF_8).contains("laya:1.0.0"));
		// The WebView ends on the game link itself, unchanged.
		assertEquals(url, shadowOf((WebView) gameLayout.getChildAt(0)).getLastLoadedUrl());
	}
}
