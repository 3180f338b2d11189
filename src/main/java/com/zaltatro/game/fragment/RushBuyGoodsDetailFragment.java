/*
 * Shows the detail page for one rush-buy goods class, identified by the "key_id" argument. Loading
 * posts worker message 1, which fetches the class, rewrites image tags in its HTML detail and
 * sends UI message 2, or message 3 on any failure. Message 2 renders the HTML, price, remaining
 * count, buy button and countdown, then rebroadcasts the class so other screens can update. The
 * title heart follows or unfollows through the buy button's helper. A tap made while logged out is
 * completed after the login broadcast triggers a reload. Broadcasts about score, purchases,
 * failures and installs redraw the bottom views.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.request.RushBuyGoodsClassTask;
import com.zaltatro.game.core.GameWebViewClient;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.TextBinder;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.RushBuyButton;

import java.util.ArrayList;

/**
 * 抢购-详情页
 */
public class RushBuyGoodsDetailFragment extends BaseTitleFragment {

	/**
	 * Goods class id to fetch, or 0 when the argument is missing.
	 */
	private int goodsId;
	/**
	 * Position id sent with the page-view statistic.
	 */
	private int positionId;
	private TextView signText;
	private TextView scoreText;
	private TextView remainText;
	private RushBuyButton buyButton;

	private LinearLayout countDownLayout;
	private TextView leftTimeText;

	private RelativeLayout bottomLayout;

	/**
	 * Latest class data, replaced on each load and by matching purchase broadcasts. It is null
	 * until the first load succeeds.
	 */
	private RushBuyGoodsClassInfo goodsInfo;
	private WebView webView;
	private CountDownTimer countDownTimer;

	private RelativeLayout heartLayout;
	private ImageView heartIcon;

	/**
	 * Set when the login broadcast triggers a reload. The next message 2 or 3 clears it.
	 */
	private boolean waitingLogin = false;

	/**
	 * Set when the heart is tapped while logged out, so the reload after login follows the goods
	 * automatically. It is cleared if the login screen closes.
	 */
	private boolean clickedLogin = false;

	@Override
	protected void handleArguments(Bundle arguments) {
		super.handleArguments(arguments);

		if (arguments != null) {
			goodsId = arguments.getInt("key_id", 0);
			positionId = arguments.getInt("key_positionId", 0);
		}
	}

	@Override
	protected void initTitle() {
		setTitle("");
	}

	@Override
	protected void initContentViews() {
		setContentLayout(R.layout.game_fragment_rush_buy_good_detail);
		webView = (WebView) findChildView(R.id.game_wv_content);
		signText = (TextView) findChildView(R.id.game_tv_sign);
		bottomLayout = (RelativeLayout) findChildView(R.id.game_layout_bottom);
		scoreText = (TextView) findChildView(R.id.game_tv_socre);
		remainText = (TextView) findChildView(R.id.game_tv_remain);
		buyButton = (RushBuyButton) findChildView(R.id.game_btn_rush_buy);
		buyButton.setPositionId(68);
		countDownLayout = (LinearLayout) findChildView(R.id.game_layout_count_down);
		leftTimeText = (TextView) findChildView(R.id.game_tv_left_time);
		heartLayout = (RelativeLayout) findChildView(R.id.game_layout_title_heart);
		heartIcon = (ImageView) findChildView(R.id.game_common_title_bar_iv_right);
		// Starts hidden. Message 2 shows it only for a top item that has a non-empty message, and
		// only while logged in.
		signText.setVisibility(View.GONE);

		webView.setWebViewClient(new GameWebViewClient(68));
		webView.setDrawingCacheEnabled(false);
		TextBinder.applySettings(webView.getSettings());

		heartLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while logged out starts login instead of toggling, and clickedLogin
				// remembers the tap.
				if (!Environment.isLogin()) {
					clickedLogin = true;
					showToast("登录后可进行收藏操作");
					LoginRedirect.startLoginWithStatDefault(getActivity(), 68, "3");
				} else {
					toggleFollow();
				}
			}
		});
	}

	@Override
	protected boolean isDelayedLoad() {
		return true;
	}

	/**
	 * Refresh and load both only post worker message 1.
	 */
	@Override
	protected void onRefresh() {
		onLoadData();
	}

	@Override
	protected void onLoadData() {
		postEmptyWorkerMessage(1);
	}

	/**
	 * Follows or unfollows depending on the current isHasCare flag and sends a matching statistic
	 * with the class id. It does nothing when the button has no helper, and it needs goodsInfo to
	 * be loaded first.
	 */
	private void toggleFollow() {
		if (buyButton.getRushBuyHelper() != null) {
			if (goodsInfo.isHasCare()) {
				buyButton.getRushBuyHelper().unfollow();
				GcStatisManager.sendStatistics(68, 41, goodsInfo.getGoodsClassId() + "");
			} else {
				buyButton.getRushBuyHelper().follow();
				GcStatisManager.sendStatistics(68, 40, goodsInfo.getGoodsClassId() + "");
			}
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);

		switch (msg.what) {
		case 1:
			showLoadingState();
			break;
		case 2:
			goodsInfo = (RushBuyGoodsClassInfo) msg.obj;
			if (goodsInfo != null && !TextUtils.isEmpty(goodsInfo.getGoodDetail())) {
				// The content becomes visible through message 5, 300 ms after the WebView starts
				// loading the HTML.
				sendEmptyMessageDelayed(5, 300L);
				webView.loadDataWithBaseURL(null, goodsInfo.getGoodDetail(), "text/html", Xml.Encoding.UTF_8.toString(), "about:blank");
				bottomLayout.setVisibility(View.VISIBLE);
				updateGoodsViews();

				// Sent without "key_from", so RushBuyFragment's check for its own broadcasts does
				// not skip it.
				Intent intent = new Intent("com.zaltatro.game.action_score_purchase_succeed");
				intent.putExtra("key_update_info", goodsInfo);
				BroadcastHelper.sendBroadcast(intent);

				heartLayout.setVisibility(View.VISIBLE);
				// Message 4 updates the heart icon to the new follow state.
				sendEmptyMessage(4);

				if (goodsInfo.isTop() && Environment.isLogin()) {
					if (!TextUtils.isEmpty(goodsInfo.getTopBuyMsg())) {
						signText.setVisibility(View.VISIBLE);
						signText.setText(goodsInfo.getTopBuyMsg());
					}
				}

				// After a login-triggered reload, a heart tap made while logged out becomes a
				// follow unless the goods are already followed. Otherwise only the button's
				// purchase state is refreshed.
				if (waitingLogin) {
					waitingLogin = false;

					if (clickedLogin) {
						clickedLogin = false;
						if (!goodsInfo.isHasCare()) {
							if (buyButton.getRushBuyHelper() != null) {
								buyButton.getRushBuyHelper().follow();
								GcStatisManager.sendStatistics(68, 40, goodsInfo.getGoodsClassId() + "");
							}
						}
					} else {
						if (buyButton != null) {
							buyButton.refreshPurchaseState();
						}
					}
				}
			} else {
				// Any failure clears both login flags, so a later reload does not act on an old
				// tap.
				waitingLogin = false;
				clickedLogin = false;
				showToast("");
				showErrorState();
			}
			break;
		case 3:
			waitingLogin = false;
			clickedLogin = false;
			showToast("");
			showErrorState();
			break;
		case 4:
			// Solid heart when the goods are followed, white heart otherwise.
			if (heartIcon != null && goodsInfo != null) {
				heartIcon.setImageResource(goodsInfo.isHasCare() ? R.drawable.game_img_heart_solid : R.drawable.game_img_heart_white);
			}
			break;
		case 5:
			showContent();
			break;
		}
	}

	/**
	 * Shows the loading state through UI message 1 before the fetch. A disabled result, a null
	 * class or any exception all end in message 3.
	 */
	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case 1:
			sendEmptyMessage(1);
			try {
				RushBuyGoodsClassTask task = null;
				RushBuyGoodsClassTask.RushBuyGoodsClassResult result = null;
				task = new RushBuyGoodsClassTask();
				result = task.fetchRushBuyGoodsClass(goodsId);
				if (result != null && result.getEnabled()) {
					RushBuyGoodsClassInfo clazz = result.getRushBuyGoodsClass();
					if (clazz != null) {
						Message message = obtainMessage();
						message.what = 2;
						// Image tags in the detail HTML are rewritten here, before the class
						// reaches the UI.
						clazz.setGoodDetail(GameUtils.convertImgTags(clazz.getGoodDetail()));
						message.obj = clazz;
						message.sendToTarget();
					} else {
						sendEmptyMessage(3);
					}
				} else {
					sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendEmptyMessage(3);
			}
			break;
		}
	}

	private void updateGoodsViews() {

		if (goodsInfo != null) {
			scoreText.setText(formatScore(goodsInfo.getNeedScore()));
			// Negative balances are shown as 0; for example, a balance of -2 displays 0.
			remainText.setText(formatRemain(Math.max(goodsInfo.getBalance(), 0)));

			buyButton.setGoodsClassInfo(goodsInfo);
			buyButton.refreshButtonState();

			countDownLayout.setVisibility(View.VISIBLE);

			// Exactly one of three texts is shown. A balance of 0 or below shows the ended text, a
			// positive leftTime starts the countdown, and otherwise the sold count appears:
			// totalNum 100 and balance 30 give 70, never below 0.
			if (goodsInfo.getBalance() <= 0) {
				leftTimeText.setText("本次抢购已结束");
			} else if (goodsInfo.getLeftTime() > 0) {
				startCountDown();
			} else {
				leftTimeText.setText(Html.fromHtml("已有<font color='#ff5b5b'>" + Math.max(goodsInfo.getTotalNum() - goodsInfo.getBalance(), 0) + ""));
			}
		} else {
			countDownLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancels any earlier timer so that only one updates the views. leftTime is in seconds, so 90
	 * gives 90000 ms, ticking once per second.
	 */
	private void startCountDown() {
		if (goodsInfo == null) {
			return;
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(goodsInfo.getLeftTime() * 1000L, 1000L) {

			@Override
			public void onTick(long millisUntilFinished) {
				// millis holds whole seconds; for example, 89400 ms left gives 89. The value is
				// written back to leftTime so the button sees the current time.
				long millis = millisUntilFinished / 1000L;
				StringBuilder sb = new StringBuilder();

				// Above 75600 seconds the plain duration is shown. At or below it, the duration
				// follows the start prompt in red.
				if (millis > 75600L) {
					sb.append("" + GameUtils.formatDuration((int) millis));
				} else {
					sb.append("距开抢剩<font color='#ff5b5b'>" + GameUtils.formatDuration((int) millis) + "</font>");
				}
				leftTimeText.setText(Html.fromHtml(sb.toString()));
				goodsInfo.setLeftTime((int) millis);
				buyButton.refreshButtonState();
			}

			// At the end, leftTime is set to 0 and the button is re-evaluated with no time left.
			@Override
			public void onFinish() {
				goodsInfo.setLeftTime(0);
				buyButton.refreshButtonState();
				leftTimeText.setText("");
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled before the base teardown, so no further ticks touch the views.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);

		actions.add("com.zaltatro.game.action_score_num_changed");
		actions.add("com.zaltatro.game.action_score_purchase_succeed");
		actions.add("com.zaltatro.android.user_login_success");
		actions.add("com.zaltatro.game.action_score_rush_buy_fail");
		actions.add("com.zaltatro.game.action_app_install");
		actions.add(KgUserLoginAndRegActivity.ACTION_LOGIN_CLOSED);
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		String action = intent.getAction();
		if (TextUtils.equals(action, "com.zaltatro.game.action_score_num_changed")) {
			updateGoodsViews();
		} else if ("com.zaltatro.game.action_score_purchase_succeed".equals(action)) {
			RushBuyGoodsClassInfo info = (RushBuyGoodsClassInfo) intent.getParcelableExtra("key_update_info");
			// Acts only on the class currently shown. The heart icon is refreshed unless
			// getHasCare() returns -100, and the bottom views are redrawn either way.
			if (goodsInfo != null && info != null && goodsInfo.getGoodsClassId() == info.getGoodsClassId()) {
				this.goodsInfo = info;
				if (info.getHasCare() != -100)
					sendEmptyMessage(4);
				updateGoodsViews();
			}
		} else if (TextUtils.equals("com.zaltatro.android.user_login_success", action)) {
			// Marks the reload as triggered by login, so message 2 can finish a pending follow.
			waitingLogin = true;
			postEmptyWorkerMessage(1);
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_score_rush_buy_fail")) {
			// 刷新购买按钮状态
			if (buyButton != null) {
				buyButton.refreshButtonState();
			}
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_app_install")) {
			String packageName = intent.getStringExtra("packageName");
			// Redraws only when the installed package is this goods class's game.
			if (goodsInfo != null && goodsInfo.getGameInfo() != null && TextUtils.equals(goodsInfo.getGameInfo().getPackageName(), packageName)) {
				updateGoodsViews();
			}
		} else if (TextUtils.equals(action, KgUserLoginAndRegActivity.ACTION_LOGIN_CLOSED)) {
			// Login was abandoned, so the pending follow is dropped while waitingLogin is left
			// unchanged.
			clickedLogin = false;
		}
	}

	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();

		// Sends the page-view statistic with the positionId from the arguments.
		GcStatisManager.sendPVstatics(68, positionId);
	}

	/**
	 * Sizes the score text to 25 dip over its full length, then passes it through concatSpans.
	 */
	private Spanned formatScore(int score) {
		SpannableString ss = new SpannableString(score + "");
		ss.setSpan(new AbsoluteSizeSpan(25, true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return SkinDrawables.concatSpans(new Spanned[] {ss});
	}

	/**
	 * Same as formatScore, but at 15 dip for the remaining count.
	 */
	private Spanned formatRemain(int remain) {
		SpannableString ss = new SpannableString(remain + "");
		ss.setSpan(new AbsoluteSizeSpan(15, true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return SkinDrawables.concatSpans(new Spanned[] {ss});
	}

	/**
	 * Both values are read back in handleArguments.
	 */
	public static void open(int id, int positionId) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_id", id);
		bundle.putInt("key_positionId", positionId);
		FragmentLauncher.startFragment(RushBuyGoodsDetailFragment.class, bundle);
	}
}
