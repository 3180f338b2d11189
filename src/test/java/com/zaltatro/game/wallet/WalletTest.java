/*
 * Drives the wallet screens (the recharge centre, its three payment tabs, the history and the pay
 * password screens) against one GameServer built over the wallet data folder, and asserts both
 * what the screens show and which requests reach the server. The server is started once for the
 * class, and before each test login() signs in user 501 with a fixed IMEI and empties the recorded
 * requests, so a check like size() == 1 counts only that test's own calls. The screens answer
 * asynchronously, so the tests wait on conditions with until() rather than asserting at once.
 * After each test, unpaid() puts the UnionPay launcher back to its cancelled answer and runs the
 * main looper on so that queued toasts are gone.
 */
package com.zaltatro.game.wallet;

import static com.zaltatro.game.GameScreens.click;
import static com.zaltatro.game.GameScreens.dialogView;
import static com.zaltatro.game.GameScreens.find;
import static com.zaltatro.game.GameScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.pay.UPPayLauncher;
import com.zaltatro.common.pay.unionpay.sdk.UnionPayActivity;
import com.zaltatro.common.utils.PreferenceUtil;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.PayPwdResetActivity;
import com.zaltatro.game.activity.RchgConsuHistoryActivity;
import com.zaltatro.game.activity.RechargeActivity;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.activity.UPPayBridgeActivity;
import com.zaltatro.game.fragment.FunctionFragment;
import com.zaltatro.game.fragment.RechargeByAlipayFragment;
import com.zaltatro.game.fragment.RechargeByCardFragment;
import com.zaltatro.game.fragment.RechargeByUppayFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The recharge centre, the three ways to pay, the history, the pay password. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WalletTest {
	/**
	 * Shared by every test in the class; requests recorded by one test stay here until the next
	 * login() clears them.
	 */
	private static GameServer server;

	@BeforeClass
	public static void serve() throws Exception {
		// Every test reads its replies from this one server, so values asserted below, such as
		// trade number T200 and order C300, come from the wallet data folder.
		server = GameScreens.server(new File("src/test/data/wallet"));
	}

	@Before
	public void login() {
		// the phone's IMEI, which the recharge orders carry
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
		// Signs in user 501, the same user whose history and pay password the tests work with.
		Environment.login(501, "user501", "tok", "");
		// Cleared after the sign-in, so requests left from earlier tests or made while signing in
		// do not count, and every size() == 1 check starts from zero.
		server.clearRequests();
	}

	@After
	public void unpaid() {
		// paysThroughTheLauncher switches the launcher to a paid answer; setting it back here
		// means every test starts from the cancelled answer.
		UPPayLauncher.answerPaidForTest(false);
		// the module's toasts (one shared queue) run out before the next test
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
	}

	/** The view of the recharge centre's tab of that fragment class. */
	private static View tab(RechargeActivity activity, Class<?> fragment) {
		// Takes the first fragment of the given class that the pager has attached; a tab that has
		// not been created yet is not found.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				return f.getView();
			}
		}
		// An AssertionError makes a missing tab fail the test with its class name, instead of a
		// NullPointerException later on.
		throw new AssertionError("no tab " + fragment);
	}

	private static RechargeActivity openRecharge() throws Exception {
		final RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		// Marks the recharge window as the screen the GameScreens helpers act on.
		GameScreens.shown = activity.getWindow().getDecorView();
		SignInManager.refreshSignIn();
		// Waits for exactly one account-safety request and for the rate text "1元=10游币", so the
		// tabs are laid out before a test clicks in them.
		until(() -> server.getRequests("UserSecurity/GetSecretInfo").size() == 1
				&& find(activity.getWindow().getDecorView(), "1元=10游币") != null);
		return activity;
	}

	/** The recharge centre opens on the last tab, checks account safety, and its help menu leads to the history. */
	@Test
	public void opensTheRechargeCentre() throws Exception {
		// The stored last mode chooses the tab the pager opens on: mode 2 must leave the pager on
		// item 2, the card tab that paysWithAPhoneCard also reaches with mode 2.
		GameConfig.getInstance().setLastRechargeMode(2);
		RechargeActivity activity = openRecharge();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.game_viewpager)).getCurrentItem());
		// The title button opens the help popup rather than closing the screen; the newest popup
		// window is that menu.
		activity.findViewById(R.id.game_btn_title_finish).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.game_tv_transaction_record).performClick();
		// The menu's record entry must start the history activity, which is checked by its class
		// name only.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RchgConsuHistoryActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Paying through the launcher: an order is made; cancelled it says so; paid, the balance is refreshed and the pay password asked. */
	@Test
	public void paysThroughTheLauncher() throws Exception {
		// Mode 0 opens on the Alipay tab, which pays through the launcher.
		GameConfig.getInstance().setLastRechargeMode(0);
		RechargeActivity activity = openRecharge();
		View tab = tab(activity, RechargeByAlipayFragment.class);
		click(tab, "10元");
		tab.findViewById(R.id.game_btn_summit).performClick();
		GameScreens.idle();
		// The first submit gets the launcher's cancelled answer, so one order is sent and then the
		// cancel toast shows.
		until(() -> server.getRequests("Recharge/GcRecharge").size() == 1 && GameScreens.toasts().contains("支付操作已取消"));
		// Amounts go out in hundredths of a yuan: choosing 10元 sends Money 1000.
		assertEquals("1000", server.getRequests("Recharge/GcRecharge").get(0).params.get("Money"));
		UPPayLauncher.answerPaidForTest(true);
		// Clears the first order before the second attempt, which this time gets a paid answer.
		server.clearRequests();
		tab.findViewById(R.id.game_btn_summit).performClick();
		GameScreens.idle();
		// A paid answer must lead to exactly one call 1106 and to an open dialog, the pay-password
		// prompt named in the test's comment.
		until(() -> server.getCalls(1106).size() == 1 && dialogView() != null);
	}

	/** The recharge and spending history from the server. */
	@Test
	public void showsTheHistory() throws Exception {
		final RchgConsuHistoryActivity activity = Robolectric.buildActivity(RchgConsuHistoryActivity.class).setup().get();
		// Both the history entry "+10" and the item "Gold pack" must show, the two lists named in
		// the test's comment.
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		until(() -> find(screen, "+10") != null && find(screen, "Gold pack") != null);
	}

	/** UnionPay: the trade number goes through the bridge to the UnionPay screen, whose "cancel" comes back as 3. */
	@Test
	public void paysWithUnionPay() throws Exception {
		// Mode 1 opens on the UnionPay tab.
		GameConfig.getInstance().setLastRechargeMode(1);
		RechargeActivity activity = openRecharge();
		View tab = tab(activity, RechargeByUppayFragment.class);
		click(tab, "10元");
		tab.findViewById(R.id.game_btn_summit).performClick();
		GameScreens.idle();
		// The tab starts the bridge for a result; Robolectric only records that start, so the
		// steps below build each activity and hand results back by hand.
		until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult toBridge = shadowOf(activity).getNextStartedActivityForResult();
		// The trade number from the server's order reply goes to the bridge in the request_tn
		// extra.
		assertEquals("T200", toBridge.intent.getStringExtra("request_tn"));
		// The UnionPay order is marked with ChargeType 34.
		assertEquals("34", server.getRequests("Recharge/GcRecharge").get(0).params.get("ChargeType"));
		UPPayBridgeActivity bridge = Robolectric.buildActivity(UPPayBridgeActivity.class, toBridge.intent).setup().get();
		until(() -> shadowOf(bridge).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult toUnionPay = shadowOf(bridge).getNextStartedActivityForResult();
		UnionPayActivity unionPay = Robolectric.buildActivity(UnionPayActivity.class, toUnionPay.intent).setup().get();
		// The UnionPay screen's result code and intent are handed back to the bridge, as the
		// system would do when that screen closes.
		shadowOf(bridge).receiveResult(toUnionPay.intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
		// The bridge turns UnionPay's cancel into pay_result 3; the 0 given as default would mean
		// the extra is missing.
		assertEquals(3, shadowOf(bridge).getResultIntent().getIntExtra("pay_result", 0));
		// The bridge's result goes back to the recharge screen, which must then show the same
		// cancel toast that the launcher path shows.
		shadowOf(activity).receiveResult(toBridge.intent, shadowOf(bridge).getResultCode(), shadowOf(bridge).getResultIntent());
		until(() -> GameScreens.toasts().contains("支付操作已取消"));
	}

	/** A phone top-up card: carrier and face value picked, numbers of at least 8 digits, confirmed, the order made, then polled with the countdown. */
	@Test
	public void paysWithAPhoneCard() throws Exception {
		// Mode 2 opens on the phone-card tab.
		GameConfig.getInstance().setLastRechargeMode(2);
		RechargeActivity activity = openRecharge();
		View tab = tab(activity, RechargeByCardFragment.class);
		// The carrier button opens a picker dialog, and the picker must list the carrier before it
		// is clicked.
		tab.findViewById(R.id.game_btn_recharge_platform).performClick();
		until(() -> dialogView() != null && find(dialogView(), "中国电信") != null);
		click(dialogView(), "中国电信");
		tab.findViewById(R.id.game_btn_recharge_value).performClick();
		until(() -> dialogView() != null && find(dialogView(), "请选择面值") != null);
		// 50元 is the face value, which becomes Money 5000 in the order below.
		click(dialogView(), "50元");
		((EditText) tab.findViewById(R.id.game_et_recharge_mobile_sn_code)).setText("1234567");
		((EditText) tab.findViewById(R.id.game_et_recharge_mobile_passwd)).setText("87654321");
		// With a card number of 7 digits, "1234567", the submit is refused with the format toast;
		// 8 digits is the least that is accepted.
		tab.findViewById(R.id.game_btn_recharge_submit).performClick();
		until(() -> GameScreens.toasts().contains("充值卡号格式不正确"));
		((EditText) tab.findViewById(R.id.game_et_recharge_mobile_sn_code)).setText("12345678");
		// "12345678" has 8 digits and passes, so a confirmation dialog shows the chosen amount of
		// 50元.
		tab.findViewById(R.id.game_btn_recharge_submit).performClick();
		until(() -> dialogView() != null && find(dialogView(), "充值金额：50元") != null);
		click(dialogView(), "确定");
		// After confirming, the order is made and its status is asked once while the tab shows the
		// querying text with its countdown.
		until(() -> server.getRequests("Recharge/RechargeStatus").size() == 1 && find(tab, "正在查询充值结果") != null);
		GameServer.Request order = server.getRequests("Recharge/GcRecharge").get(0);
		assertEquals("12345678", order.params.get("PhoneCardId"));
		// 50 yuan in hundredths of a yuan is 5000.
		assertEquals("5000", order.params.get("Money"));
		// The status query carries the order id C300 from the server's reply to the order.
		assertEquals("C300", server.getRequests("Recharge/RechargeStatus").get(0).params.get("OrderId"));
	}

	/** The settings' pay-safety row: no pay password yet, so "设置" sets one; then "修改" changes it. */
	@Test
	public void setsThePayPassword() throws Exception {
		// The pay-safety row is only exercised with the recharge module turned on in the config.
		GameConfig.getInstance().setShowRechargeModule(true);
		MediaActivity activity = GameScreens.open(FunctionFragment.class, new Bundle());
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		// "设置" on the row shows that the safety info fetched once says no pay password is set yet.
		until(() -> server.getRequests("UserSecurity/GetSecretInfo").size() == 1 && find(screen, "设置") != null);
		// The same button opens the set dialog or the change dialog, according to whether a pay
		// password is set.
		activity.findViewById(R.id.game_btn_modify_pay_pwd).performClick();
		// The set dialog is the one with a pay-password field; it also asks for the login
		// password.
		until(() -> dialogView() != null && dialogView().findViewById(R.id.game_et_input_pay_pwd) != null);
		((EditText) dialogView().findViewById(R.id.game_et_input_login_pwd)).setText("secret1");
		((EditText) dialogView().findViewById(R.id.game_et_input_pay_pwd)).setText("123456");
		click(dialogView(), "确定");
		// Once SetPayPwd has been sent, the row must read "修改", which shows the screen now knows a
		// password is set.
		until(() -> server.getRequests("UserSecurity/SetPayPwd").size() == 1 && find(screen, "修改") != null);
		activity.findViewById(R.id.game_btn_modify_pay_pwd).performClick();
		// This time the change dialog must open, told apart by its old-password field.
		until(() -> dialogView() != null && dialogView().findViewById(R.id.game_et_input_old_paypwd) != null);
		((EditText) dialogView().findViewById(R.id.game_et_input_old_paypwd)).setText("123456");
		((EditText) dialogView().findViewById(R.id.game_et_input_new_paypwd)).setText("654321");
		((EditText) dialogView().findViewById(R.id.game_et_input_confirm_newpaypwd)).setText("654321");
		click(dialogView(), "确认修改");
		// After UpdatePayPwd, a dialog without the old-password field is shown, so the change
		// dialog has given way to another one.
		until(() -> server.getRequests("UserSecurity/UpdatePayPwd").size() == 1 && dialogView() != null
				&& dialogView().findViewById(R.id.game_et_input_old_paypwd) == null);
	}

	/** A forgotten pay password: an SMS code to the bound phone (one of five a day), then the reset and its success. */
	@Test
	public void resetsThePayPasswordBySms() throws Exception {
		// The intent is made by the activity's own createIntent with null as its second argument.
		final PayPwdResetActivity activity = Robolectric.buildActivity(PayPwdResetActivity.class,
				PayPwdResetActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
		final View screen = GameScreens.shown = activity.getWindow().getDecorView();
		// The screen shows the bound phone masked, while the request below carries the full
		// number.
		until(() -> find(screen, "安全手机：13*****0000") != null);
		activity.findViewById(R.id.game_tv_identify_code).performClick();
		until(() -> server.getRequests("Sms/SendPaypwdCode").size() == 1 && find(screen, "已发送验证码到您的安全手机") != null);
		// The code request is sent for the bound phone 13800000000.
		assertEquals("13800000000", server.getRequests("Sms/SendPaypwdCode").get(0).params.get("mobile"));
		// the day's sends left are kept for the daily cap
		assertTrue(PreferenceUtil.getString(activity, "identifyTimes", "").matches("\\d{4}-\\d{2}-\\d{2};\\d+"));
		((EditText) activity.findViewById(R.id.game_et_identify_code)).setText("2468");
		((EditText) activity.findViewById(R.id.game_et_input_new_paypwd)).setText("654321");
		((EditText) activity.findViewById(R.id.game_et_input_confirm_newpaypwd)).setText("654321");
		// The typed code and the new password, entered twice, are sent together in one reset
		// request.
		activity.findViewById(R.id.game_btn_confirm_reset).performClick();
		until(() -> dialogView() != null && find(dialogView(), "密码修改成功") != null);
		// The typed SMS code goes to the server as smscheckcode.
		assertEquals("2468", server.getRequests("UserSecurity/ResetPaypwd").get(0).params.get("smscheckcode"));
	}
}
