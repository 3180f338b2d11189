/*
 * Runs the game center's home tab on the sample server in three tests. The first scrolls for the
 * headers and the ranking block, opens rankings from the nav grid, picks each of sorts 2 to 7 from
 * the sort menu and opens a game. The second downloads game 1001 from its detail page, hides the
 * downloaded card on the home tab, checks the card stays hidden after a new start, then deletes
 * the APK. The third destroys the host while its home pop-up shows, and the pop-up must close.
 */
package com.zaltatro.game.discover;

import static com.zaltatro.game.GameScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.fragment.RankingListACFragment;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The game center's home tab on the sample data. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
public class HomeTabTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void homeShowsItsHeadersRowsAndSevenSortsAndOpensPages() throws Exception {
		GameScreens.wifi();
		final MediaActivity activity = GameScreens.startHost();
		final ListView list = (ListView) activity.findViewById(R.id.game_lv_list);
		until(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		for (String header : new String[] {"Summer festival", "Daily gifts", "Rankings", "New gifts"}) {
			until(() -> GameScreens.showsText(list, header));
		}
		// the ranking block (interface 2101), on the first ad's row: its first slot is the first ranked game
		final String rank = "homerank-b198a0e08963a6a3723a98550aaefb3c";
		// Moves down one row at a time, running 100 ms each, until a view with the ranking block's
		// tag exists or the rows run out. If none appears, the lookup below is null and the check
		// fails.
		for (int row = 0; list.findViewWithTag(rank) == null && row < list.getCount(); row++) {
			list.setSelection(row);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(GameScreens.showsText(list.findViewWithTag(rank), "Farm Story"));
		// Back to the top, so the nav grid in the list's header is laid out for the next step.
		list.setSelection(0);

		AdapterView<?> nav = (AdapterView<?>) activity.findViewById(R.id.game_gv_nav);
		// Only the nav cells currently laid out are scanned, and each one whose text includes
		// Rankings is clicked.
		for (int i = 0; i < nav.getChildCount(); i++) {
			if (GameScreens.showsText(nav.getChildAt(i), "Rankings")) {
				nav.getChildAt(i).performClick();
			}
		}
		until(() -> GameScreens.top() instanceof RankingListACFragment);
		activity.onBackPressed();

		View sortTitle = activity.findViewById(R.id.game_hit_sort);
		// For each sort from 2 to 7, the requests are cleared so awaitCall(1) returns this pick's
		// request. The menu item is found by the sort number as its tag, for example "4" for sort
		// 4. The request's search field and the title text must then both carry that number.
		for (int sort = 2; sort <= 7; sort++) {
			server.clearRequests();
			sortTitle.findViewById(R.id.game_ll_more).performClick();
			PopupWindow menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewWithTag(String.valueOf(sort)).performClick();
			JSONObject call = server.awaitCall(1, 5000);
			assertEquals(sort, call.getInt("search"));
			final String title = "排序 " + sort;
			until(() -> GameScreens.showsText(sortTitle, title));
		}

		// on Wi-Fi the games' icons are kept in the image cache
		until(() -> new File(GamePaths.IMAGE_CACHE_DIR, "icon2.png").exists());
		list.setSelection(list.getHeaderViewsCount());
		until(() -> GameScreens.showsText(list.getChildAt(0), "Star Voyage"));
		// Clicks the first row after the headers by its adapter position, which must open that
		// game's detail page.
		list.performItemClick(list.getChildAt(0), list.getHeaderViewsCount(), 0);
		until(() -> GameScreens.top() instanceof GameDetailFragment);
	}

	@Test
	public void hidingTheDownloadedCardLastsToTheNextStart() throws Exception {
		GameScreens.sdCard();
		GameScreens.wifi();
		AppInfo game = new AppInfo(84);
		game.setAppId(1001);
		final TextView button = (TextView) GameScreens.open(GameDetailFragment.class,
				GameDetailFragment.createDefaultArguments(game, 84, 0, 0L)).findViewById(R.id.game_btn_magic);
		// The label must read 下载 before the click and 安装 after it, so the file has been saved
		// before the host starts.
		until(() -> "下载".equals(button.getText().toString()));
		button.performClick();
		until(() -> "安装".equals(button.getText().toString()));

		MediaActivity activity = GameScreens.startHost();
		final View card = activity.findViewById(R.id.game_ll_download);
		until(() -> card.isShown());
		// The downloaded header's option icon hides the card at once; the second start below
		// checks that the choice was kept.
		activity.findViewById(R.id.game_hit_downloaded).findViewById(R.id.game_iv_opt).performClick();
		assertFalse(card.isShown());

		activity = GameScreens.startHost();
		final View list = activity.findViewById(R.id.game_lv_list);
		// Waits for the home content, so the tab has loaded before the card's absence is checked.
		until(() -> GameScreens.showsText(list, "Summer festival"));
		assertFalse(activity.findViewById(R.id.game_ll_download).isShown());
		new File(GamePaths.APK_DIR, "3f3d92fc59b0413552ae0e04edd53195.apk").delete(); // the other tests list the game again
	}

	@Test
	public void closingTheGameCenterDismissesTheHomePopUp() throws Exception {
		// Builds the host directly and waits until a dialog view exists; destroying the activity
		// must then dismiss that pop-up.
		ActivityController<MediaActivity> host = Robolectric.buildActivity(MediaActivity.class).setup();
		until(() -> GameScreens.dialogView() != null);
		Dialog popUp = ShadowDialog.getLatestDialog();
		host.destroy();
		assertFalse(popUp.isShowing());
	}
}
