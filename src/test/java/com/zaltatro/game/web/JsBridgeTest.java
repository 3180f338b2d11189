/*
 * Tests the "android" bridge object that GameWebFragment adds to its WebView by calling its
 * methods directly, as the page's script would. The first test covers network type, device info,
 * clipboard copy, an APK download reported through progressChangeCallBack, and a login reported
 * through invokeLoginCallBack. The second test checks that the bridge goes away for a foreign URL
 * and comes back for the server's pages. Both tests share one GameServer started once per class.
 */
package com.zaltatro.game.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.gameserver.GameServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class JsBridgeTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void pageCallsTheBridgeAndIsCalledBack() throws Exception {
		// Storage and wifi are set up before the fragment opens, so the download can be saved and
		// the net type check below expects 1.
		GameScreens.sdCard();
		GameScreens.wifi();
		MediaActivity activity = GameScreens.open(GameWebFragment.class,
				GameWebFragment.buildArguments(server.getUrl() + "/web/topic1.html", "Topic", true));
		final WebView web = (WebView) activity.findViewById(R.id.game_gm_web_view);
		// The shadow returns the object the fragment registered under that name.
		GameWebFragment.JavaWebExternal page = (GameWebFragment.JavaWebExternal) shadowOf(web).getJavascriptInterface("android");

		assertEquals(1, page.getNetType());
		assertEquals("430", new JSONObject(page.getDeviceInfo()).getString("gcClientVersion"));
		// A return of 1 means the copy worked; the clipboard's first item must then hold the same
		// text.
		assertEquals(1, page.copyText("GIFT-7788-XY"));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GIFT-7788-XY", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// fileSize 281 must match the size of the served APK, because the wait below looks for
		// exactly that length.
		JSONObject game = new JSONObject().put("gameid", 1001).put("gamename", "Star Voyage")
				.put("downloadUrl", server.getUrl() + "/apk/game1.apk").put("filehash", "3f3d92fc59b0413552ae0e04edd53195")
				.put("fileSize", 281).put("packagename", "com.example.game1").put("versionName", "1.1.0")
				.put("versioncode", 11).put("positionid", 20);
		assertEquals(1, page.startDownload(game.toString()));
		// The APK is saved in APK_DIR under its filehash plus ".apk".
		final File apk = new File(GamePaths.APK_DIR, "3f3d92fc59b0413552ae0e04edd53195.apk");
		// Waits until all 281 bytes are on disk and a progress callback has been loaded into the
		// page; the last callback must then report 100.
		GameScreens.until(() -> apk.length() == 281 && shadowOf(web).getLastLoadedUrl().startsWith("javascript:progressChangeCallBack("));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"progress\":\"100\""));

		// "onLogin" is the callback name that the bridge sends back inside invokeLoginCallBack.
		page.invokeLogin("onLogin");
		GameScreens.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent login = shadowOf(activity).getNextStartedActivity();
		// Runs the login activity from the captured intent with user id 501, and the page is then
		// expected to receive that id.
		Robolectric.buildActivity(KgUserLoginAndRegActivity.class, login.putExtra(KgUserLoginAndRegActivity.EXTRA_USER_ID, 501)).setup();
		GameScreens.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:invokeLoginCallBack('onLogin',"));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"userid\":501"));
	}

	@Test
	public void aLinkToAnotherSiteLeavesTheBridgeBehind() throws Exception {
		MediaActivity activity = GameScreens.open(GameWebFragment.class,
				GameWebFragment.buildArguments(server.getUrl() + "/web/topic1.html", "Topic", true));
		WebView web = (WebView) activity.findViewById(R.id.game_gm_web_view);
		// Calls the client directly with a foreign URL; after that the bridge must be gone.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page.html");
		assertNull(shadowOf(web).getJavascriptInterface("android"));
		// a link back to the game center's own pages has it again
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getUrl() + "/web/topic1.html");
		// The same bridge class comes back, not just any object.
		assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof GameWebFragment.JavaWebExternal);
	}
}
