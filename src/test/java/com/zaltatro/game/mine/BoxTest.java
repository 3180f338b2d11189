/*
 * Logs in, opens the host, switches to the mine tab and waits until each section shows text from
 * the shared test server: the account view, the rush-buy strip, the indiana grid and the score
 * store. All conditions sit in one polled check because the sections load separately and in no
 * fixed order. The pay-module flag from GameConfig is part of the same check, so the wallet
 * assertion afterwards sees the configured state.
 */
package com.zaltatro.game.mine;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.gameserver.GameServer;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The mine tab: account, wallet tile by the pay-module flag, rush-buy strip, indiana grid and score store. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BoxTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void mineTabShowsTheAccountAndTheServersGoods() throws Exception {
		Environment.login(501, "luna", "token501", "");
		final MediaActivity activity = GameScreens.startHost();
		activity.findViewById(R.id.game_rb_tab_mine).performClick();
		final View account = activity.findViewById(R.id.game_uav_my_account);
		final View rushBuy = activity.findViewById(R.id.game_brbv_rush_buy);
		final View indiana = activity.findViewById(R.id.game_gv_indiana);
		final View store = activity.findViewById(R.id.game_lv_score_store);
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(account, "luna") && GameScreens.showsText(account, "鲜花：5")
						&& GameScreens.showsText(rushBuy, "Gold pack") && GameScreens.showsText(indiana, "总需100人次")
						&& GameScreens.showsText(store, "Phone credit 10") && GameConfig.getInstance().isShowRechargeModule();
			}
		});
		assertTrue(GameScreens.showsText(store, "积分不足")); // 120 or 125 points are too few for it
		assertTrue(activity.findViewById(R.id.game_fl_wallet).isShown());
		// Calls 53 and 70 must both have reached the server; the wait above has already let the
		// tab's loads finish before this check.
		assertTrue(server.awaitCall(53, 0) != null && server.awaitCall(70, 0) != null);
	}
}
