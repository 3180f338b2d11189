package com.zaltatro.game.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.H5PluginGameActivity;
import com.zaltatro.game.dialog.RecommendationDialog;
import com.zaltatro.game.fragment.GameClassListFragment;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.fragment.InformationDetailFragment;
import com.zaltatro.game.fragment.MoreOpenServerFragment;
import com.zaltatro.game.fragment.PreDownloadACFragment;
import com.zaltatro.game.fragment.RankingListACFragment;
import com.zaltatro.game.fragment.SpecialServerGameList;
import com.zaltatro.game.fragment.SpecialTopicDetailFragment;
import com.zaltatro.game.fragment.TodayOnlineACFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.gameserver.GameServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Discovering games (jobs 9-19 of notes/jobs.md): the home pop-up, and each page opened by its jump JSON from the game center, then tapped. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
public class DiscoverTest {
	private static GameServer server;
	private MediaActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	private Fragment top() {
		return ViewPagerFrameworkDelegate.getCurrentContainer().getCurrentFragment();
	}

	/** The game center started by the host, then the page of the jump JSON, once it shows the text. */
	private Fragment jump(String json, String text) throws Exception {
		activity = GameScreens.startHost();
		server.clearRequests();
		Navigator.openByJson(activity, json, 0);
		return await(text);
	}

	private Fragment await(final String text) throws Exception {
		until(() -> find(top().getView(), text) != null);
		return top();
	}

	/** Runs the main looper, its clock going on, until the condition holds. */
	private static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The visible TextView showing the text, else null. */
	private static View find(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the first clickable view around the text. */
	private void tap(String text) {
		tap(top().getView(), text);
	}

	private void tap(View root, String text) {
		View view = find(root, text);
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void homePopUpShowsAsOftenAsItsDataSaysAndOpensItsLink() throws Exception {
		GameConfig.getInstance().setImportantPageId(-1); // none shown yet; the settings outlive one test
		activity = GameScreens.startHost();
		until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog popUp = ShadowDialog.getLatestDialog();
		assertTrue(popUp instanceof RecommendationDialog);
		popUp.findViewById(R.id.game_iv_active).performClick();
		assertTrue(await("Dragon Tactics") instanceof GameDetailFragment);
		assertTrue(!popUp.isShowing());
		ShadowDialog.reset();
		activity = GameScreens.startHost();
		await("Daily gifts");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void rankingsShowThreeTabsWithTheTopThreeInTheHeader() throws Exception {
		Fragment page = jump("{\"game_type\":13}", "日下载3.6");
		assertTrue(page instanceof RankingListACFragment);
		for (String tab : new String[] {"日下载榜", "新游榜", "综合榜"}) {
			assertNotNull(find(page.getView(), tab));
		}
		assertNotNull(find(page.getView(), "Star Voyage"));
		assertNotNull(find(page.getView(), "Dragon Tactics"));
		assertEquals(3, server.getCalls(8).size());
		tap("Dragon Tactics");
		assertTrue(top() instanceof GameDetailFragment);
	}

	@Test
	public void categoriesOpenAClassListAndTheMoreList() throws Exception {
		Fragment classes = jump("{\"game_type\":15}", "Adventure");
		tap("Adventure");
		assertTrue(await("Adventure") instanceof GameClassListFragment);
		await("Star Voyage");
		assertEquals(1, server.getCalls(7).size());
		activity.onBackPressed();
		assertEquals(classes, await("Popular games"));
		tap(classes.getView().findViewById(R.id.game_list_title_recommend), "more");
		assertTrue(await("Popular games") instanceof GameClassListFragment);
		await("Farm Story");
		assertEquals(1, server.getCalls(55).size());
	}

	@Test
	public void newGamesFavouriteAGameOnceLoggedIn() throws Exception {
		Environment.login(7, "tester", "token7", "");
		Fragment page = jump("{\"game_type\":16}", "Online today");
		ListView list = (ListView) page.getView().findViewById(R.id.game_lv_list);
		list.setSelection(list.getHeaderViewsCount());
		await("收藏");
		tap("收藏");
		JSONObject call = server.awaitCall(19, 5000);
		assertEquals(7, call.getInt("userid"));
		assertEquals(1, call.getInt("optType"));
		await("已收藏");
	}

	@Test
	public void preDownloadListOpensFromNewGames() throws Exception {
		Fragment page = jump("{\"game_type\":16}", "Coming soon");
		tap(page.getView().findViewById(R.id.game_ll_pre_download), "more");
		assertTrue(await("Tower Siege") instanceof PreDownloadACFragment);
		assertEquals(2, server.getCalls(73).size());
	}

	@Test
	public void todayOnlineListOpensFromNewGames() throws Exception {
		Fragment page = jump("{\"game_type\":16}", "Online today");
		tap(page.getView().findViewById(R.id.game_ll_today_online), "more");
		assertTrue(await("Speed Kart") instanceof TodayOnlineACFragment);
		assertEquals(2, server.getCalls(72).size());
	}

	@Test
	public void topicListOpensATopicThatTheUserFavourites() throws Exception {
		Environment.login(7, "tester", "token7", "");
		jump("{\"game_type\":17}", "Speed Kart is here");
		tap("Best strategy games");
		assertTrue(await("Classics") instanceof SpecialTopicDetailFragment);
		assertEquals(701, server.awaitCall(12, 5000).getInt("adid"));
		top().getView().findViewById(R.id.game_layout_title_heart).performClick();
		JSONObject call = server.awaitCall(19, 5000);
		assertEquals(1, call.getInt("type"));
		assertEquals(701, call.getInt("id"));
		ImageView heart = (ImageView) top().getView().findViewById(R.id.game_common_title_bar_iv_right);
		until(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.game_img_heart_solid);
	}

	@Test
	public void crackedGamesHomeOpensTheOpenServerList() throws Exception {
		Fragment page = jump("{\"game_type\":27}", "Server 1 Dawn");
		assertNotNull(find(page.getView(), "Puzzle Garden"));
		tap(page.getView().findViewById(R.id.game_ll_open_server), "more");
		assertTrue(await("Server 1 Dawn") instanceof MoreOpenServerFragment);
		assertEquals(2, server.getCalls(2105).size());
	}

	@Test
	public void specialServerListShowsServersByDay() throws Exception {
		Fragment page = jump("{\"game_type\":28}", "Server 1 Dawn");
		assertTrue(page instanceof SpecialServerGameList);
		assertNotNull(find(page.getView(), "Dragon Tactics"));
		assertEquals(1, server.getCalls(2102).size());
	}

	@Test
	public void h5LibraryOpensAGameInTheWebPageOrThePluginActivity() throws Exception {
		Environment.login(7, "tester", "token7", "");
		Fragment page = jump("{\"game_type\":18}", "Speed Kart");
		assertEquals(1, server.getCalls(2110).size());
		tap(row(page.getView(), "Speed Kart").findViewById(R.id.game_btn_magic), "开始玩");
		assertTrue(top() instanceof GameWebFragment);
		activity.onBackPressed();
		((ListView) page.getView().findViewById(R.id.game_lv_list)).setSelection(2);
		tap(row(await("Tower Siege").getView(), "Tower Siege").findViewById(R.id.game_btn_magic), "开始玩");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(H5PluginGameActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getStringExtra("url").endsWith("/web/h5plugin.html"));
	}

	@Test
	public void aNewsItemOfAGameOpensItsPage() throws Exception {
		jump("{\"game_type\":0,\"game_page_id\":1001}", "Patch notes");
		tap("Patch notes");
		Fragment news = await("Patch notes");
		assertTrue(news instanceof InformationDetailFragment);
		assertEquals(901, server.awaitCall(30, 5000).getInt("newsid"));
		WebView web = (WebView) news.getView().findViewById(R.id.game_wb_helpview);
		until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Version 1.1"));
	}

	/** The list row showing the text. */
	private static View row(View root, String text) {
		View view = find(root, text);
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}
}
