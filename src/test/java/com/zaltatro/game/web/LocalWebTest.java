/*
 * Opens LocalWebActivity with a link in its web_url extra and checks that the WebView loads that
 * link with JavaScript on, that a title received from the page is shown on screen, and that a
 * followed link is loaded in the same WebView instead of leaving the app.
 */
package com.zaltatro.game.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.LocalWebActivity;
import com.zaltatro.gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class LocalWebTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void pageLoadsItsLinksInPlaceAndTitlesTheScreen() throws Exception {
		String url = server.getUrl() + "/web/topic1.html";
		LocalWebActivity activity = Robolectric.buildActivity(LocalWebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LocalWebActivity.class).putExtra("web_url", url)).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.game_wv_content);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// the page's title arrives, then a link is followed
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Best strategy games");
		assertTrue(GameScreens.showsText(activity.getWindow().getDecorView(), "Best strategy games"));
		String link = server.getUrl() + "/web/topic2.html";
		// True means the client takes over the link, and the next assert shows it then loads that
		// link in this WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
	}
}
