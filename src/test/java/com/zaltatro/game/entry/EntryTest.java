/*
 * Covers the ways the host enters the game module: a push message turns into a notification whose
 * tap opens the game detail; the user-page section shows the user's numbers, opens its rows and
 * closes on logout; the host's start installs a game-center desktop shortcut; and the floating
 * toolbar over an H5 web game or H5 plugin game installs a shortcut for that game. Shortcuts are
 * read back from the recorded broadcasts, and the toolbar is found among the window roots, since
 * it is not part of the activity's own view tree.
 */
package com.zaltatro.game.entry;

import static com.zaltatro.game.GameScreens.top;
import static com.zaltatro.game.GameScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.splash.GCShortcutEntryActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.H5PluginGameActivity;
import com.zaltatro.game.core.GameMethods;
import com.zaltatro.game.core.GamePushHandler;
import com.zaltatro.game.fragment.GameCenterFragment;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.fragment.MyFavoriteACFragment;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.ToolBarCustomView;
import com.zaltatro.gameserver.GameServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's ways into the module: push, the user page, desktop shortcuts. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
public class EntryTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	/** The newest launcher broadcast asking for a desktop shortcut. */
	private static Intent lastShortcut() {
		// The loop keeps overwriting found, so it ends with the last matching broadcast; with no
		// shortcut broadcast it returns null.
		Intent found = null;
		for (Intent sent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				found = sent;
			}
		}
		return found;
	}

	/** The floating toolbar over the H5 game on screen, or null. */
	private static ToolBarCustomView toolBar() {
		// The toolbar is a window root of its own, so every root registered with
		// WindowManagerGlobal is scanned; if there are several, the last one wins.
		ToolBarCustomView toolBar = null;
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = WindowManagerGlobal.getInstance().getRootView(name);
			if (root instanceof ToolBarCustomView) {
				toolBar = (ToolBarCustomView) root;
			}
		}
		return toolBar;
	}

	@Test
	public void aPushMessagePostsANotificationThatOpensTheGameDetail() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The second argument "42" is the notification id looked up below; pageType 1 with pageId
		// 1001 is what makes the tap open the detail of game 1001.
		new GamePushHandler().onMessage("{\"type\":1,\"content\":{\"title\":\"New levels\",\"summary\":\"Play now\","
				+ "\"icon\":\"" + server.getUrl() + "/img/icon1.png\",\"pageType\":1,\"pageTitle\":\"Star Voyage\",\"pageId\":1001}}", "42");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(manager).getNotification(42) != null);
		Notification notification = shadowOf(manager).getNotification(42);
		// The saved intent is the one the notification's PendingIntent would fire, so building
		// MediaActivity from it stands in for the user's tap.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		Robolectric.buildActivity(MediaActivity.class, tap).setup();
		until(() -> top() instanceof GameDetailFragment && GameScreens.showsText(top().getView(), "Star Voyage"));
		// The detail screen must request game 1001 from the server, which ties the opened page to
		// the push's pageId.
		assertEquals(1001, server.awaitCall(10, 5000).getInt("gameid"));
	}

	@Test
	public void theUserPageSectionShowsTheUsersNumbersOpensItsRowsAndClosesOnLogout() throws Exception {
		// A logged-in user is needed for the section to load the points, balance and favorites
		// figures asserted below.
		Environment.login(7, "tester", "token7", "");
		// The section's fragment class is taken by name from GameMethods.getReflectClassName(1)
		// and opened through reflection, the same way the host opens it.
		MediaActivity activity = GameScreens.open(Class.forName(new GameMethods().getReflectClassName(1)), null);
		final Fragment profile = top();
		until(() -> GameScreens.showsText(profile.getView(), "您有30积分未领取")
				&& GameScreens.showsText(profile.getView(), "余额：30游币"));
		assertEquals("2", ((TextView) profile.getView().findViewById(R.id.game_tv_favorite_item_desc)).getText().toString());
		profile.getView().findViewById(R.id.game_layout_favorite).performClick();
		until(() -> top() instanceof MyFavoriteACFragment);
		activity.onBackPressed();
		// Going back must return to the very same fragment instance, so the later clicks act on
		// the page whose figures were checked.
		until(() -> top() == profile);
		profile.getView().findViewById(R.id.game_layout_unicom_free).performClick(); // the host's free-flow page
		assertEquals(NavigationMoreUtils.MonthlyTrafficActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		View logout = profile.getView().findViewById(R.id.user_logout_layout);
		((ViewGroup) logout).getChildAt(0).performClick(); // the host's log-out row
		// Either outcome counts, because removing the activity's only fragment may finish the
		// activity itself.
		until(() -> activity.isFinishing() || !profile.isAdded()); // it was the activity's only page
	}

	@Test
	public void theGameCenterShortcutIsInstalledAndOpensTheGameCenter() throws Exception {
		// Starting the host installs the game-center shortcut, which is why lastShortcut is not
		// null straight after.
		GameScreens.startHost();
		Intent shortcut = lastShortcut();
		assertNotNull(shortcut);
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(GCShortcutEntryActivity.class.getName(), target.getComponent().getClassName());
		// game_type 2 in jumpData is what sends the shortcut to the game center.
		assertEquals(2, new JSONObject(target.getStringExtra("jumpData")).getInt("game_type"));
		GCShortcutEntryActivity entry = Robolectric.buildActivity(GCShortcutEntryActivity.class, target).setup().get();
		// GCShortcutEntryActivity only forwards; the intent it starts is replayed into
		// MediaActivity to finish the trip.
		Intent host = shadowOf(entry).getNextStartedActivity();
		Robolectric.buildActivity(MediaActivity.class, host).setup();
		until(() -> top() instanceof GameCenterFragment);
	}

	@Test
	public void theFloatingToolbarOverAnH5GameAddsItsShortcut() throws Exception {
		MediaActivity activity = GameScreens.startHost();
		String url = server.getUrl() + "/web/h5game.html?kg_page_type=1&stat_appid=1004";
		// game_type 9 with a game_url opens the H5 game in a GameWebFragment, which puts up the
		// floating toolbar.
		Navigator.openByJson(activity, "{\"game_type\":9,\"game_url\":\"" + url + "\"}", 0);
		until(() -> top() instanceof GameWebFragment);
		ToolBarCustomView toolBar = toolBar();
		assertNotNull(toolBar);
		// The previous shortcut is kept so that the wait below compares by identity and notices
		// the new broadcast even when its contents look alike.
		Intent before = lastShortcut();
		toolBar.findViewById(R.id.game_kg_img_game_center).performClick();
		// The gameid, sent as the string "1004", comes from the page URL's stat_appid.
		assertEquals("1004", server.awaitCall(1501, 5000).getString("gameid"));
		until(() -> lastShortcut() != before);
		Intent shortcut = lastShortcut();
		// The shortcut's name is the game's name as returned by the server, not the URL.
		assertEquals("Speed Kart", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		JSONObject jump = new JSONObject(((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("jumpData"));
		assertEquals(9, jump.getInt("game_type"));
		assertTrue(jump.getString("game_url").contains("1004"));
	}

	@Test
	public void theFloatingToolbarOverAnH5PluginGameGivesItsShortcutTheToolbarsPosition() throws Exception {
		String url = server.getUrl() + "/web/h5plugin.html?kg_page_type=1&stat_appid=1004&stat_positionid=12";
		Robolectric.buildActivity(H5PluginGameActivity.class,
				H5PluginGameActivity.createIntent(RuntimeEnvironment.getApplication(), "Tower Siege", url)).setup();
		Intent before = lastShortcut();
		toolBar().findViewById(R.id.game_kg_img_game_center).performClick();
		until(() -> lastShortcut() != before);
		Intent target = lastShortcut().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// In the plugin case the shortcut's game_url must match the page URL with stat_positionid
		// turned from 12 into 104, the only change made.
		assertEquals(url.replace("=12", "=104"), new JSONObject(target.getStringExtra("jumpData")).getString("game_url"));
	}
}
