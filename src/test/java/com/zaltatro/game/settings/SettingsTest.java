/*
 * Walks the settings page's function, help and feedback sub-pages in one test, returning with back
 * after each. The delete-after-install switch must flip GameConfig's stored flag. The shortcut
 * button must send one launcher broadcast carrying the app's shortcut name. Help must load the
 * server's help page in a WebView. Feedback must refuse an empty text, then send call 28 with the
 * content and contact and close. Every tap waits a second first, so the test runs for several
 * seconds.
 */
package com.zaltatro.game.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.fragment.GameFeedbackFragment;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.gameserver.GameServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class SettingsTest {
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	/** a tap after the settings page's one-second guard against double taps */
	static void tap(MediaActivity activity, int id) throws InterruptedException {
		// Without the sleep, a tap within a second of the previous one would be dropped by the
		// guard and the next page would not open.
		Thread.sleep(1000);
		activity.findViewById(id).performClick();
		GameScreens.idle();
	}

	@Test
	public void functionsHelpAndFeedbackFromTheSettingsPage() throws Exception {
		final MediaActivity activity = GameScreens.startHost();
		tap(activity, R.id.game_btn_title_setting);

		// 功能: the delete-after-install switch is kept in the preferences, the shortcut is asked of the launcher
		tap(activity, R.id.game_info_my_function);
		assertTrue(GameConfig.getInstance().isAutoDeletePackage());
		activity.findViewById(R.id.game_gsb_delete).performClick();
		assertFalse(GameConfig.getInstance().isAutoDeletePackage());
		// Counting broadcasts before the click lets the check pick the one new intent at index
		// sent, whatever was broadcast earlier.
		int sent = shadowOf(activity.getApplication()).getBroadcastIntents().size();
		activity.findViewById(R.id.game_btn_auto_create_shortcut).performClick();
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(sent + 1, broadcasts.size());
		Intent shortcut = broadcasts.get(sent);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(activity.getString(R.string.game_shortcut_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		activity.onBackPressed();
		GameScreens.idle();

		// 帮助: the server's help page
		tap(activity, R.id.game_info_my_help);
		assertTrue(activity.getDelegate().getCurrentFragment() instanceof GameWebFragment);
		WebView web = (WebView) activity.getDelegate().getCurrentFragment().getView().findViewById(R.id.game_gm_web_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getUrl() + "/help.html?"));
		assertTrue(GameScreens.showsText(activity.getWindow().getDecorView(), "帮助"));
		activity.onBackPressed();
		GameScreens.idle();

		// 反馈: an empty text is refused, a text is sent and the page closes
		tap(activity, R.id.game_info_my_feedback);
		assertTrue(activity.getDelegate().getCurrentFragment() instanceof GameFeedbackFragment);
		activity.findViewById(R.id.game_btn_commit).performClick();
		GameScreens.idle();
		assertTrue(GameScreens.windowShows("您还未填写意见或反馈，请填写"));
		((EditText) activity.findViewById(R.id.game_et_suggestion)).setText("More puzzle games");
		((EditText) activity.findViewById(R.id.game_et_contact)).setText("luna@example.org");
		activity.findViewById(R.id.game_btn_commit).performClick();
		// Waits up to ten seconds for call 28 to reach the server.
		JSONObject call = server.awaitCall(28, 10000);
		assertEquals("More puzzle games", call.getString("content"));
		assertEquals("luna@example.org", call.getString("contact"));
		// The page closes only after the server answers, so the test idles until the feedback
		// fragment is no longer current.
		GameScreens.idleUntil(() -> !(activity.getDelegate().getCurrentFragment() instanceof GameFeedbackFragment));
		assertTrue(GameScreens.windowShows("提交成功"));
		// Exactly one call 28: the empty attempt was stopped before any request.
		assertEquals(1, server.getCalls(28).size());
	}
}
