/*
 * Hands jump JSON to the module through GameMethods.handleNavigationAds and checks which screen
 * ends up on top for each game_type. The first test walks a table of types against one host
 * activity, so each screen stacks on the last and only the top one is compared; type 10 leaves the
 * activity for H5PluginGameActivity. The second test covers push jumps, which put the game center
 * underneath the opened page, and checks how later tab jumps behave.
 */
package com.zaltatro.game.entry;

import static com.zaltatro.game.GameScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.H5PluginGameActivity;
import com.zaltatro.game.core.GameMethods;
import com.zaltatro.game.fragment.*;
import com.zaltatro.gameserver.GameServer;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A jump JSON handed to the module (GameMethods.handleNavigationAds) opens the screen of its game_type. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
public class JumpTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	private static void jump(MediaActivity activity, String json, boolean isPush) {
		new GameMethods().handleNavigationAds(activity, json, isPush);
		// Opening a screen is posted to the main looper, so 200 ms of looper time is idled before
		// anyone looks at top().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void everyGameTypeOpensItsScreen() {
		// Several types share a screen: 0 and 19 both open GameDetailFragment, and 3 and 99 both
		// open GameCenterFragment; type 10 is left out because it starts an activity instead of a
		// fragment.
		Object[][] screens = {
			{0, GameDetailFragment.class}, {1, SpecialTopicDetailFragment.class}, {3, GameCenterFragment.class},
			{5, CircleDetailFragment.class}, {6, PicturesCircleDetailFragment.class}, {7, RushBuyGoodsDetailFragment.class},
			{8, ExchangeGoodsDetailFragment.class}, {9, GameWebFragment.class}, {11, MessageUpListFragment.class}, {12, GameMessageFragment.class},
			{13, RankingListACFragment.class}, {14, GiftListFragment.class},
			{15, GameClassFragment.class}, {16, NewGameFragment.class}, {17, SpecialTopicListFragment.class},
			{18, H5GameFragment.class}, {19, GameDetailFragment.class}, {20, FriendInfoListFragment.class},
			{22, ExchangeRecordFragment.class}, {25, LotteryFragment.class}, {26, IndianaGoodsDetailFragment.class},
			{27, CrackGameHomePage.class}, {28, SpecialServerGameList.class}, {99, GameCenterFragment.class}};
		MediaActivity activity = GameScreens.startHost();
		for (Object[] screen : screens) {
			// Every jump carries the same page id, title and URL, so whichever fields a type reads
			// are present.
			jump(activity, "{\"game_type\":" + screen[0] + ",\"game_page_id\":1001,\"game_title\":\"t\","
					+ "\"game_url\":\"" + server.getUrl() + "/web/h5game.html\"}", false);
			assertEquals("game_type " + screen[0], screen[1], top().getClass());
		}
		jump(activity, "{\"game_type\":10,\"game_title\":\"Tower Siege\",\"game_url\":\"" + server.getUrl() + "/web/h5plugin.html\"}", false);
		assertEquals(H5PluginGameActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPushJsonOpensTheGameCenterWhichOpensItsScreen() {
		MediaActivity activity = GameScreens.startHost();
		jump(activity, "{\"game_type\":13}", true);
		// A pushed jump still opens its own page on top; finishing that page reveals the game
		// center put underneath it.
		assertSame(RankingListACFragment.class, top().getClass());
		ViewPagerFrameworkDelegate.getCurrentContainer().finishFragment(top());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertSame(GameCenterFragment.class, top().getClass());
		// a later tab jump opens the tab, not the pushed page again; a pushed tab jump opens its tab
		jump(activity, "{\"game_type\":4}", false);
		// A non-pushed tab jump (type 4) keeps the game center on top rather than reopening the
		// pushed page.
		assertSame(GameCenterFragment.class, top().getClass());
		jump(activity, "{\"game_type\":3}", true);
		// A pushed type-3 jump selects page index 1 of the game center's ViewPager.
		assertEquals(1, ((ViewPager) top().getView().findViewById(R.id.game_viewpager)).getCurrentItem());
	}
}
