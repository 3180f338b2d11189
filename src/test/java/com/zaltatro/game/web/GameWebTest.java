/*
 * Opens GameWebFragment in a MediaActivity against a shared GameServer and checks how an H5 game
 * page is loaded: the game id from the URL is reported in one server call, the title is shown, the
 * loaded URL and the user agent carry client version 430, another window view is added, and the
 * page's alert() shows up as a dialog. Without a link, the fragment falls back to a page bundled
 * in the app's assets.
 */
package com.zaltatro.game.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class GameWebTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void h5GamePageLoadsWithTheToolbarAndTheGameStatusCheck() throws Exception {
		Robolectric.buildActivity(KgUserLoginAndRegActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				KgUserLoginAndRegActivity.class).putExtra(KgUserLoginAndRegActivity.EXTRA_USER_ID, 501)).setup();
		// stat_appid=1004 in the link is what the game status check must report as gameid.
		String url = server.getUrl() + "/web/h5game.html?kg_page_type=1&stat_appid=1004";
		MediaActivity activity = GameScreens.open(GameWebFragment.class, GameWebFragment.buildArguments(url, "Speed Kart", false));
		View root = activity.getWindow().getDecorView();
		// Exactly one call 1701 must be made, and it carries the game id taken from the link.
		GameScreens.until(() -> server.getCalls(1701).size() == 1);
		assertEquals("1004", server.getCalls(1701).get(0).getString("gameid"));
		assertTrue(GameScreens.showsText(root, "Speed Kart"));

		WebView web = (WebView) activity.findViewById(R.id.game_gm_web_view);
		// The fragment adds parameters after an "&" to the given link, gcClientVersion=430 among
		// them.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url + "&"));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("gcClientVersion=430"));
		// The user agent ends with the same client version that the URL carries.
		assertTrue(web.getSettings().getUserAgentString().endsWith(" KGMobileGame/430"));
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		// More than one view on the window manager means something is attached on top of the
		// activity's own window, which the test name ties to the toolbar.
		assertTrue(windows.getViews().size() > 1);

		// the page's alert()
		android.webkit.JsResult result = new android.webkit.JsResult(new android.webkit.JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(android.webkit.JsResult r) {
			}
		});
		// True means the fragment's chrome client handled the alert itself, and the dialog checked
		// next must hold the alert's text.
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, "Level up!", result));
		assertTrue(GameScreens.showsText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Level up!"));
	}

	@Test
	public void withoutALinkTheAppsOwnPageSaysItCannotBeOpened() throws Exception {
		// An empty Bundle gives the fragment no link at all.
		MediaActivity activity = GameScreens.open(GameWebFragment.class, new android.os.Bundle());
		String page = "file:///android_asset/android_conn/index.html";
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.game_gm_web_view)).getLastLoadedUrl().startsWith(page));
		// The fallback asset page is read from the assets directly to prove it holds the "无法打开"
		// text.
		assertTrue(new String(activity.getAssets().open("android_conn/index.html").readAllBytes(), "UTF-8").contains("无法打开"));
	}
}
