/*
 * Drives the host's circle tab against the game server, started once for the class on the circle
 * folder ahead of the sample data, and checks both the calls the server got and the texts shown.
 * Each test starts from openCircleTab, which starts the host, switches to the circle tab and waits
 * until a known row has arrived. rowView then picks a child view out of the row showing a title.
 * The like and message tests log user 501 in first, so the tab loads as that user.
 */
package com.zaltatro.game.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.db.dao.ZanOperator;
import com.zaltatro.game.fragment.CircleDetailFragment;
import com.zaltatro.game.fragment.GameMessageFragment;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

/** Jobs 33 and 35: the circle tab of the game center lists the server's circles; a row opens the circle, its like is kept. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CircleListTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// GameScreens.server stops any server an earlier class left running, then serves this
		// folder before the sample data, so a file here wins over one with the same name there.
		server = GameScreens.server(new File("src/test/data/circle")); // the 最新 zone holds an H5 game card on a secure link
	}

	/** The 广场 page (zone 1) of the circle tab, once its rows are on screen. */
	static ListView openCircleTab() throws Exception {
		final MediaActivity activity = GameScreens.startHost();
		activity.findViewById(R.id.game_rb_tab_circle).performClick();
		final ViewGroup pager = (ViewGroup) activity.findViewById(R.id.game_vp_circle);
		// Polls for up to 15 s while moving the looper clock on, so the server's answers and
		// delayed loads are handled before the rows are read.
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(pager, "Star Voyage tips");
			}
		});
		// The wait above searched the whole pager, but the list is taken from the pager's first
		// child view only.
		return (ListView) pager.getChildAt(0).findViewById(R.id.game_lv_list);
	}

	/**
	 * Searches only rows laid out as the list's children, and showsText needs the row's TextView
	 * to match the title exactly, not just contain it.
	 */
	static View rowView(ListView list, String title, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (GameScreens.showsText(row, title)) {
				return row.findViewById(id);
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void circleTabListsTheZoneAndARowOpensTheCircle() throws Exception {
		ListView list = openCircleTab();
		// the shown zone (广场, classid 1) and its neighbour page (最新, classid 2) asked the server for their circles
		List<Integer> zones = new ArrayList<Integer>();
		// Each recorded call to interface 48 is a JSON body whose classid names the zone asked
		// for.
		for (JSONObject call : server.getCalls(48)) {
			zones.add(call.getInt("classid"));
		}
		assertTrue(zones.contains(1) && zones.contains(2));
		assertTrue(GameScreens.showsText(list, "Puzzle Garden gallery"));

		// the "more" popup lists the zones; picking one shows its page
		ViewPager pager = (ViewPager) list.getRootView().findViewById(R.id.game_vp_circle);
		list.getRootView().findViewById(R.id.game_ll_circle_more).performClick();
		PopupWindow more = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		GameScreens.find(more.getContentView(), "最新").performClick();
		// Picking 最新 moves the pager to index 1 and closes the popup; the pager then jumps back to
		// page 0 without animation before a row of the 广场 list is clicked.
		assertEquals(1, pager.getCurrentItem());
		assertFalse(more.isShowing());
		pager.setCurrentItem(0, false);
		GameScreens.idle();

		rowView(list, "Star Voyage tips", R.id.game_layout_cirle).performClick();
		GameScreens.idle();
		assertTrue(GameScreens.top() instanceof CircleDetailFragment);
	}

	@Test
	public void anH5GameCardOnASecureLinkOpens() throws Exception {
		ListView list = openCircleTab();
		final ViewPager pager = (ViewPager) list.getRootView().findViewById(R.id.game_vp_circle);
		// Index 1 is the 最新 zone, whose data holds the H5 card.
		pager.setCurrentItem(1, false);
		GameScreens.until(() -> GameScreens.find(pager, "Race tonight") != null);
		GameScreens.row(pager, "Race tonight").findViewById(R.id.game_btn_status_magic).performClick();
		GameScreens.idle();
		assertTrue(GameScreens.top() instanceof GameWebFragment);
		assertEquals("https://games.example/kart.html", GameScreens.top().getArguments().getString("web_url"));
	}

	@Test
	public void likingACircleKeepsItAndClaimsTheReward() throws Exception {
		Environment.login(501, "luna", "token501", "");
		// The receiver registers now, before the tab opens, so the task broadcast sent by the like
		// is collected.
		final List<Integer> tasks = GameScreens.tasksDone();
		ListView list = openCircleTab();

		rowView(list, "Star Voyage tips", R.id.game_ll_zan_num).performClick();
		GameScreens.idle();
		assertEquals(1, ZanOperator.getInstance().isZanned(501, 801));
		// The row's count is re-read after the like and must show 11.
		assertTrue(GameScreens.showsText(rowView(list, "Star Voyage tips", R.id.game_tv_zan_num), "11"));
		assertTrue(tasks.contains(4));
		// Waits up to 5000 ms for call 22 and checks it sent the liked circle's id, 801.
		assertEquals(801, server.awaitCall(22, 5000).getLong("id"));
	}

	@Test
	public void newMessagesShowOnTheHeaderAndTheBadgeAndTheNoticeOpensThem() throws Exception {
		Environment.login(501, "luna", "token501", "");
		final View root = openCircleTab().getRootView();
		final View notice = root.findViewById(R.id.game_ll_circle_message);
		final TextView badge = (TextView) root.findViewById(R.id.game_comm_circle_msg_tip_count);
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both the header notice and the tab badge must be shown before the count is read.
				return GameScreens.showsText(notice, "您收到了16条新消息") && badge.isShown();
			}
		});
		assertEquals("16", badge.getText().toString()); // the totals of interface 1404

		notice.performClick();
		GameScreens.idle();
		assertTrue(GameScreens.top() instanceof GameMessageFragment);
		assertFalse(notice.isShown() || badge.isShown());
	}
}
