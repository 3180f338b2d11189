/*
 * Drives the gift bag screen for a user logged in through the login activity, then checks that a
 * refresh broadcast makes the bag load again from the shared test server. The login activity is
 * set up first so the bag's request carries user id 501. Both waits poll the view tree through
 * GameScreens.until rather than asserting at once, because the bag fills its list after it is
 * shown.
 */
package com.zaltatro.game.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.activity.MyGiftBagActivity;
import com.zaltatro.gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.zaltatro.game.AppTestRunner.class)
public class MyGiftTest {
	/**
	 * Shared by the class; its recorded calls are read by number, and call 16 is the one the bag
	 * sends with the user id.
	 */
	private static GameServer server;

	@BeforeClass
	public static void server() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void myGiftBagListsTheUsersCodesAndRefreshesOnAClaim() throws Exception {
		Robolectric.buildActivity(KgUserLoginAndRegActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				KgUserLoginAndRegActivity.class).putExtra(KgUserLoginAndRegActivity.EXTRA_USER_ID, 501)).setup();
		MyGiftBagActivity bag = Robolectric.buildActivity(MyGiftBagActivity.class).setup().get();
		final View root = bag.getWindow().getDecorView();
		// one game's gifts are open, with their codes
		GameScreens.until(() -> GameScreens.showsText(root, "GIFT-1122-AB") || GameScreens.showsText(root, "GIFT-3344-CD"));
		// The first call 16 must carry the id given to the login activity, which shows that the
		// login state reaches the bag's request.
		assertEquals(501, server.getCalls(16).get(0).getInt("userid"));
		assertTrue(GameScreens.showsText(root, "我的礼包"));

		// a gift claimed elsewhere
		BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.game.action_notify_mygift_refresh"));
		// Two calls 16 prove the broadcast started a second load; counting calls, not only texts,
		// tells a reload apart from the first result still on screen.
		GameScreens.until(() -> server.getCalls(16).size() == 2 && GameScreens.showsText(root, "Dragon Tactics"));
	}
}
