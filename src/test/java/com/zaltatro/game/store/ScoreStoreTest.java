package com.zaltatro.game.store;

import static com.zaltatro.game.GameScreens.click;
import static com.zaltatro.game.GameScreens.dialogView;
import static com.zaltatro.game.GameScreens.find;
import static com.zaltatro.game.GameScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.GoodsReceiptAddressActivity;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.entity.AddressInfo;
import com.zaltatro.game.fragment.ExchangeGoodsDetailFragment;
import com.zaltatro.game.fragment.ExchangeRecordFragment;
import com.zaltatro.game.fragment.MyFavoriteACFragment;
import com.zaltatro.game.fragment.RushBuyFragment;
import com.zaltatro.game.fragment.RushBuyGoodsDetailFragment;
import com.zaltatro.game.fragment.ScoreExchangeFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.gameserver.GameServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 46-52: the score store, rush-buy, indiana, lottery, records, the shipping address, favourites. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ScoreStoreTest {
	private static GameServer server;

	@BeforeClass
	public static void serve() throws Exception {
		server = GameScreens.server(new File("src/test/data/store"));
	}

	@Before
	public void login() {
		Environment.login(501, "user501", "tok", "");
		server.clearRequests();
	}

	/** The user's score, as the game center's account view loads it on the way to the store. */
	private static void scoreLoaded() throws Exception {
		SignInManager.refreshSignIn();
		until(() -> SignInManager.getInstance().getStatus() == 2);
	}

	/** The store lists the server's goods; a row opens its detail; the exchange is confirmed, sent and awarded. */
	@Test
	public void exchangesScoreForGoods() throws Exception {
		final MediaActivity activity = GameScreens.open(ScoreExchangeFragment.class, new Bundle());
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		until(() -> find(screen, "Game cushion") != null);
		assertEquals("10", rowText(screen, "Game cushion", R.id.game_tv_score));
		assertEquals("48", rowText(screen, "Game cushion", R.id.game_tv_remain));
		scoreLoaded();
		click(screen, "Game cushion");
		until(() -> find(screen, "兑换") != null);
		assertEquals("48", shownText(R.id.game_tv_remain));
		assertEquals(602, server.getCalls(1903).get(0).getInt("itemtypeid"));
		click(screen, "兑换");
		until(() -> dialogView() != null && find(dialogView(), "确认用1200积分+10游币兑换") != null);
		click(dialogView(), "确定");
		until(() -> dialogView() != null && find(dialogView(), "通过游币钱包支付10游币") != null);
		assertEquals(1, server.getRequests("UserSecurity/GetSecretInfo").size());
		((EditText) dialogView().findViewById(R.id.game_ev_pwd)).setText("123456");
		until(() -> server.getCalls(1902).size() == 1 && dialogView() != null && find(dialogView(), "已添加到您的账号") != null);
		assertEquals(602, server.getCalls(1902).get(0).getInt("itemtypeid"));
		assertEquals(620, SignInManager.getInstance().getScore());
	}

	/** A goods detail that could not be loaded (the server has no such goods) stays when an exchange of it fails. */
	@Test
	public void aFailedExchangeOfGoodsNotLoadedKeepsThePage() throws Exception {
		GameScreens.jump("{\"game_type\":8,\"game_page_id\":699}");
		until(() -> server.getCalls(1903).size() == 1);
		GameScreens.run(500);
		BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.game.action_score_exchange_fail").putExtra("key_exchange_goods_id", 699));
		GameScreens.idle();
		assertTrue(GameScreens.top() instanceof ExchangeGoodsDetailFragment);
	}

	/** The text of the view with that id in the list row that shows the title. */
	private static String rowText(View screen, String title, int id) {
		return ((TextView) GameScreens.row(screen, title).findViewById(id)).getText().toString();
	}

	/** The text of the view with that id on the page on top. */
	private static String shownText(int id) {
		return ((TextView) GameScreens.top().getView().findViewById(id)).getText().toString();
	}

	/** The rush-buy list with its countdowns; a started sale is watched, bought and awarded. */
	@Test
	public void rushBuysGoods() throws Exception {
		MediaActivity activity = GameScreens.open(RushBuyFragment.class, new Bundle());
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		until(() -> find(screen, "Lucky box") != null && find(screen, "距开抢剩") != null);
		assertEquals("100", rowText(screen, "Lucky box", R.id.game_tv_points));
		assertEquals("49", rowText(screen, "Lucky box", R.id.game_tv_goods_left));
		scoreLoaded();
		GameScreens.nth(screen, R.id.game_layout_item, 0).performClick();
		GameScreens.idle();
		until(() -> server.getCalls(46).size() == 1 && find(screen, "抢购") != null);
		assertEquals("100", shownText(R.id.game_tv_socre));
		assertEquals("49", shownText(R.id.game_tv_remain));
		GameScreens.nth(screen, R.id.game_layout_title_heart, 0).performClick();
		GameScreens.idle();
		until(() -> server.getCalls(19).size() == 1 && dialogView() != null);
		assertEquals(3, server.getCalls(19).get(0).getInt("type"));
		ShadowDialog.getLatestDialog().dismiss();
		click(screen, "抢购");
		until(() -> server.getCalls(59).size() == 1 && dialogView() != null && find(dialogView(), "已添加到您的账号") != null);
		assertEquals(601, server.getCalls(59).get(0).getInt("itemtypeid"));
	}

	/** A rush-buy detail counting down to its sale stops counting once it is closed. */
	@Test
	public void aClosedRushBuyDetailStopsItsCountdown() throws Exception {
		Bundle args = new Bundle();
		args.putInt("key_id", 603);
		MediaActivity activity = GameScreens.open(RushBuyGoodsDetailFragment.class, args);
		final TextView left = (TextView) activity.findViewById(R.id.game_tv_left_time);
		until(() -> left.getText().toString().startsWith("距开抢剩"));
		activity.onBackPressed();
		GameScreens.idle();
		String shown = left.getText().toString();
		GameScreens.run(3000);
		assertEquals(shown, left.getText().toString());
	}

	/** An indiana round opened by its jump link; joining costs score and is confirmed by the server. */
	@Test
	public void joinsIndiana() throws Exception {
		MediaActivity activity = GameScreens.jump("{\"game_type\":26,\"game_page_id\":2201}");
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		scoreLoaded();
		until(() -> server.getCalls(2002).size() == 1 && find(screen, "Headphones draw") != null && find(screen, "兑换") != null);
		assertEquals("10", shownText(R.id.game_tv_score));
		click(screen, "兑换");
		until(() -> dialogView() != null && find(dialogView(), "确认用10积分兑换Headphones draw的兑奖码?") != null);
		click(dialogView(), "确定");
		until(() -> dialogView() != null && find(dialogView(), "You joined the draw") != null);
		assertEquals(2201, server.getCalls(2003).get(0).getInt("actid"));
		assertEquals(10, SignInManager.getInstance().getScore());
		// the page's "join record" link
		WebView page = (WebView) activity.findViewById(R.id.game_wv_content);
		Object link = shadowOf(page).getJavascriptInterface("android");
		link.getClass().getMethod("goJoinRecordPage", long.class).invoke(link, 2201L);
		until(() -> find(screen, "Luna") != null && find(screen, "Kai") != null);
		assertEquals("2201", server.getCalls(2006).get(0).getString("actid"));
	}

	/** The lottery opened by its jump link (the data gives no label colour); signed in from it, a single draw is sent and its prize shown. */
	@Test
	public void drawsTheLottery() throws Exception {
		MediaActivity activity = GameScreens.jump("{\"game_type\":25}");
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		KgUserLoginAndRegActivity.logoutUser();
		until(() -> server.getCalls(40).size() == 1 && find(screen, "抽一次") != null);
		click(screen, "抽一次");
		Intent login = shadowOf(activity).getNextStartedActivity();
		Robolectric.buildActivity(KgUserLoginAndRegActivity.class, login.putExtra(KgUserLoginAndRegActivity.EXTRA_USER_ID, 501)).setup();
		until(() -> SignInManager.getInstance().getStatus() == 2);
		click(screen, "抽一次");
		until(() -> server.getCalls(42).size() == 1 && dialogView() != null && find(dialogView(), "Game cushion") != null);
		assertEquals(1, server.getCalls(42).get(0).getInt("drawnum"));
	}

	/** The prize records from the server; a phone top-up prize asks for the number and sends it. */
	@Test
	public void listsPrizeRecords() throws Exception {
		MediaActivity activity = GameScreens.open(ExchangeRecordFragment.class, new Bundle());
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		until(() -> find(screen, "Game cushion") != null && find(screen, "填写手机号") != null);
		click(screen, "填写手机号");
		until(() -> dialogView() != null && dialogView().findViewById(R.id.game_ev_phone_num) != null);
		((EditText) dialogView().findViewById(R.id.game_ev_phone_num)).setText("13900000000");
		click(dialogView(), "确定");
		until(() -> server.getCalls(1904).size() == 1);
		assertEquals(4005, server.getCalls(1904).get(0).getInt("itemid"));
		assertEquals("13900000000", server.getCalls(1904).get(0).getString("tel"));
	}

	/** A physical prize's shipping address, from the records, sent for that prize, kept and handed back. */
	@Test
	public void givesTheShippingAddress() throws Exception {
		MediaActivity activity = GameScreens.open(ExchangeRecordFragment.class, new Bundle());
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		until(() -> find(screen, "收货资料") != null);
		click(screen, "收货资料");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		GoodsReceiptAddressActivity address = Robolectric.buildActivity(GoodsReceiptAddressActivity.class, started.intent).setup().get();
		((EditText) address.findViewById(R.id.game_et_receipt_name)).setText("Luna");
		((EditText) address.findViewById(R.id.game_et_receipt_phone)).setText("13800000000");
		((EditText) address.findViewById(R.id.game_et_receipt_province)).setText("North");
		((EditText) address.findViewById(R.id.game_et_receipt_address)).setText("1 Main Street");
		address.findViewById(R.id.game_btn_receipt_commit).performClick();
		until(() -> dialogView() != null && find(dialogView(), "确认收货信息") != null);
		click(dialogView(), "确定");
		until(() -> address.isFinishing());
		JSONObject sent = server.getCalls(47).get(0);
		assertEquals(4002, sent.getInt("itemid"));
		assertEquals("1 Main Street", sent.getString("addressinfo"));
		assertEquals("Luna", GameConfig.getInstance().getReceiptName());
		AddressInfo result = shadowOf(address).getResultIntent().getParcelableExtra("ext2");
		assertEquals("13800000000", result.getTel());
	}

	/** A shipped prize whose address the records lack opens the address form. */
	@Test
	public void aShippedPrizeWithoutAddressOpensTheForm() throws Exception {
		MediaActivity activity = GameScreens.open(ExchangeRecordFragment.class, new Bundle());
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		until(() -> find(screen, "注意查收") != null);
		click(screen, "注意查收");
		assertEquals(GoodsReceiptAddressActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** The favourites' three tabs show the followed games, topics and rush-buy goods. */
	@Test
	public void showsFavourites() throws Exception {
		MediaActivity activity = GameScreens.open(MyFavoriteACFragment.class, new Bundle());
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		until(() -> find(screen, "Star Voyage") != null && find(screen, "Best strategy games") != null
				&& find(screen, "Lucky box") != null);
	}
}
