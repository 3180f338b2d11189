/*
 * Hosts the prize-wheel screen: a scrolling winner announcement, the wheel view, and the single
 * and ten-draw buttons whose colour and cost labels follow the current score and login state. A
 * click on a draw button runs local checks, deducts the cost from SignInManager, stops the wheel
 * and hands the draw type to the LotteryListener. The host is expected to call fetchPrizeList with
 * that type and pass the goods to startLotteryAnimation. When the wheel reports a result, the
 * matching prize dialog is shown and the button state and sign-in data are refreshed. Closing most
 * dialogs restarts the wheel through lotteryView.start().
 */
package com.zaltatro.game.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.GoodsReceiptAddressActivity;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.dialog.RulesDialog;
import com.zaltatro.game.entity.BoxRollAdInfo;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.entity.LotteryGoodsClassInfo;
import com.zaltatro.game.fragment.ExchangeRecordFragment;
import com.zaltatro.game.request.DrawGoodsApi;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.TextBinder;
import com.zaltatro.game.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 抽奖 layout
 */
public class LotteryLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Disabled or unaffordable button colour; it is also the second drawable in the normal state
	 * list.
	 */
	private static final int buttonGrayColor = Color.parseColor("#b8b8b8");

	/**
	 * Taken by casting the constructor context, so this layout must be inflated with an Activity
	 * context or init throws ClassCastException.
	 */
	private Activity activity;

	// 公告模块
	private LinearLayout announcementLayout;
	private ViewFlipper announcementFlipper;

	// 转盘模块
	private LotteryView lotteryView;
	private LinearLayout oneTimeButton;
	private LinearLayout tenTimeButton;
	private TextView oneTimeTag;
	private TextView oneTimeCostView;
	private TextView tenTimeTag;
	private TextView tenTimeCostView;
	private int oneTimeCostPoints;
	private int tenTimeCostPoints;
	/**
	 * Changed only by setLotteryButtonColor, which then rebuilds both button backgrounds.
	 */
	private int buttonNormalColor = Color.parseColor("#ff5b5b");
	private TextView titleView;

	// 抽奖相关
	private LinearLayout ticketContainer;
	private LotteryListener lotteryListener;
	private RulesDialog rulesDialog;
	/**
	 * Starts empty, so the rules dialog opens without text until setLotteryRules supplies some.
	 */
	private String lotteryRules = "";

	public LotteryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Wiring order matters: the views must be looked up before updateButtonState runs. That call
	 * happens while both costs are still 0, so labels read "(0积分)" until setLotteryData arrives.
	 */
	private void init(Context context) {
		this.activity = (Activity) context;

		inflate(context, R.layout.game_view_lottery_layout, this);
		setOrientation(VERTICAL);

		// 公告模块
		announcementLayout = (LinearLayout) findViewById(R.id.game_layout_announcement);
		announcementFlipper = (ViewFlipper) findViewById(R.id.game_vf_flipper);
		Animation pushUpIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.game_push_up_in);
		Animation pushUpOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.game_push_up_out);
		announcementFlipper.setInAnimation(pushUpIn);
		announcementFlipper.setOutAnimation(pushUpOut);

		// 转盘模块
		lotteryView = (LotteryView) findViewById(R.id.game_view_lottery);
		oneTimeButton = (LinearLayout) findViewById(R.id.game_btn_lottery_one_time);
		tenTimeButton = (LinearLayout) findViewById(R.id.game_btn_lottery_ten_time);
		oneTimeTag = (TextView) findViewById(R.id.game_tv_draw_one_tag);
		oneTimeCostView = (TextView) findViewById(R.id.game_tv_draw_one_cost);
		tenTimeTag = (TextView) findViewById(R.id.game_tv_draw_ten_tag);
		tenTimeCostView = (TextView) findViewById(R.id.game_tv_draw_ten_cost);
		titleView = (TextView) findViewById(R.id.game_tv_title);

		findViewById(R.id.game_iv_help).setOnClickListener(this);
		oneTimeButton.setOnClickListener(this);
		tenTimeButton.setOnClickListener(this);

		// 默认抽奖消耗积分
		updateButtonState();
	}

	private void showToast(String msg) {
		ToastUtil.postToast(msg);
	}

	private void launchIntent(Intent intent) {
		activity.startActivity(intent);
	}

	/**
	 * 显示抽奖结果
	 */
	private void showLotteryResult(ArrayList<GoodsInfo> list) {
		// Stays 0 when the result list is null or empty, so a failed draw adds nothing to the
		// exchange count.
		int exchangeCount = 0;

		// With the activity gone, no dialog is shown and the exchange count is not updated either.
		if (GameUtils.isActivityAlive(activity)) { // 后台抽奖不显示
			if (list != null && list.size() > 0) {
				// The list size alone picks the dialog: one item gives the single-prize popup, any
				// larger count gives the list dialog.
				if (list.size() == 1) { // 单抽
					showSingleResultDialog(list.get(0));
				} else { // 十连抽
					showTenResultDialog(list);
				}
				exchangeCount = list.size();
			}
			// 未知错误
			else {
				showNetworkUnstableDialog();
			}
			GameUtils.addExchangeCount(exchangeCount);
		}
	}

	/**
	 * 单抽弹窗
	 */
	private void showSingleResultDialog(final GoodsInfo goodsInfo) {

		if (GameUtils.isActivityAlive(activity)) {

			if (goodsInfo == null) {
				return;
			}

			PopDialog popDialog = new PopDialog(activity);
			popDialog.setButtonMode(2);
			popDialog.setNegativeHint("关闭");
			popDialog.setCanceledOnTouchOutside(false);

			// Tags other than 1 to 4 match no case, so the popup is still shown with only the "关闭"
			// hint and no title or listener.
			switch (goodsInfo.getTag()) {
			// 积分
			case 1:
				final String prompt1 = "恭喜您获得" + goodsInfo.getExt1() + "积分。";
				popDialog.setTitle(prompt1);
				HashMap<String, Integer> map1 = new HashMap<String, Integer>();
				map1.put(":img1", R.drawable.game_icon_title_prize);
				Spannable content = GameUtils
						.buildEmojiSpannable(activity, map1,
								"已添加到您的账号,可在“:img1”查看。");
				popDialog.setMessage(content);
				// The point amount is parsed from ext1 and added to the local score before the
				// dialog is even shown.
				SignInManager.getInstance().addScore(
						Integer.parseInt(goodsInfo.getExt1()));
				popDialog.setPositiveHint("查看详情");
				popDialog.setDialogListener(new DialogListener() {

					@Override
					public void onPositiveClick() {
						FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
						if (lotteryView != null) {
							lotteryView.start();
						}
					}

					@Override
					public void onOptionClick(DialogOption option) {
					}

					@Override
					public void onNegativeClick() {
						if (lotteryView != null) {
							lotteryView.start();
						}
					}
				});
				break;

			// 兑换码
			case 2:
				popDialog.setTitle("恭喜您获得“" + goodsInfo.getName() + "”。");
				// ext1 holds the code itself; the same string is what the positive button copies.
				popDialog.setMessage(Html.fromHtml("兑换码：" + goodsInfo.getExt1()
						+ "<br/>可在积分兑换页右上角\"<font color=\"#ff00a3f8\">奖品记录</font>\"中查看"));
				popDialog.setPositiveHint("复制");
				popDialog.setDialogListener(new DialogListener() {

					@Override
					public void onPositiveClick() {
						GameUtils.copyToClipboard(goodsInfo.getExt1()); // 将兑换码复制到剪切板
						ToastUtil.showToastWithImage(activity, "复制成功");
						if (lotteryView != null) {
							lotteryView.start();
						}
					}

					@Override
					public void onOptionClick(DialogOption option) {
					}

					@Override
					public void onNegativeClick() {
						if (lotteryView != null) {
							lotteryView.start();
						}
					}
				});
				break;

			// 序列号/密码
			case 3:
				final String prompt = "恭喜您获得“" + goodsInfo.getName() + "”。";
				popDialog.setTitle(prompt);
				String serialAndPwd = goodsInfo.getExt1();

				// ext1 is split at the first "|": "AB12|9x|z" gives serial "AB12" and password
				// "9x|z". Without a "|", no message is set and only the title shows.
				if (serialAndPwd != null && serialAndPwd.contains("|")) {
					int splitPosi = serialAndPwd.indexOf("|");
					String serial = serialAndPwd.substring(0, splitPosi);
					String pwd = serialAndPwd.substring(splitPosi + 1,
							serialAndPwd.length());
					String content4 = "序列号：" + serial + "\n密码：" + pwd;
					popDialog.setMessage(content4);
				}
				popDialog.setPositiveHint("查看详情");
				popDialog.setDialogListener(new DialogListener() {

					@Override
					public void onPositiveClick() {
						FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
						if (lotteryView != null) {
							lotteryView.start();
						}
					}

					@Override
					public void onOptionClick(DialogOption option) {
					}

					@Override
					public void onNegativeClick() {
					}
				});
				break;

			// 实物
			case 4:
				final String prompt3 = "恭喜您获得“" + goodsInfo.getName() + "”。";
				popDialog.setTitle(prompt3);
				String content3 = " 请尽快填写收货资料。\n（奖品会在15个工作日内寄出）";
				popDialog.setMessage(content3);
				popDialog.setPositiveHint("立即填写");
				popDialog.setDialogListener(new DialogListener() {

					@Override
					public void onPositiveClick() {
						launchIntent(GoodsReceiptAddressActivity.createIntent(
								activity, goodsInfo.getGoodsId()));
						if (lotteryView != null) {
							lotteryView.start();
						}
					}

					@Override
					public void onOptionClick(DialogOption option) {
					}

					@Override
					public void onNegativeClick() {
					}
				});
				break;
			}
			popDialog.show();
		}
	}

	/**
	 * 十连抽弹窗
	 */
	private void showTenResultDialog(ArrayList<GoodsInfo> list) {
		if (GameUtils.isActivityAlive(activity)) {
			// A fresh body view is inflated each time, so ticketContainer always points at the
			// rows of the newest dialog.
			View view = inflate(getContext(),
					R.layout.game_view_draw_lottery_dialog_ten, null);

			HashMap<String, Integer> map1 = new HashMap<String, Integer>();
			map1.put(":img1", R.drawable.game_icon_title_prize);
			Spannable content = GameUtils
					.buildEmojiSpannable(activity,
							map1,
							"恭喜您抽中以下奖品\n可在“:img1”查看中奖详情");
			final AlertDialog alertDialog = new AlertDialog(activity);
			alertDialog.setButtonMode(2);
			alertDialog.setTitle(content);
			alertDialog.setBodyView(view);
			ticketContainer = (LinearLayout) view
					.findViewById(R.id.game_layout_content);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setNegativeHint("关闭");
			alertDialog.setPositiveHint("查看详情");
			alertDialog.setDialogListener(new DialogListener() {

				@Override
				public void onPositiveClick() {
					FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
					if (lotteryView != null) {
						lotteryView.start();
					}
				}

				@Override
				public void onOptionClick(DialogOption option) {
				}

				@Override
				public void onNegativeClick() {
					if (lotteryView != null) {
						lotteryView.start();
					}
				}
			});

			// The container comes from a view inflated just above, so this clear only matters if
			// the layout itself declares children.
			if (ticketContainer.getChildCount() > 0) {
				ticketContainer.removeAllViews();
			}

			for (final GoodsInfo goodsInfo : list) {
				View childView = inflate(getContext(),
						R.layout.game_view_draw_lottery_dialog_item, null);
				TextView title = (TextView) childView
						.findViewById(R.id.game_tv_title);
				Button button = (Button) childView
						.findViewById(R.id.game_btn_jump);
				title.setText("你抽中" + goodsInfo.getName());

				// Each row is configured by tag: 4 opens the address form and closes the dialog, 2
				// copies ext1, and 1 adds ext1 as points while the rows are built. Other tags get
				// no listener.
				switch (goodsInfo.getTag()) {
				case 4:
					button.setVisibility(View.VISIBLE);
					button.setText("收货资料");
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							launchIntent(GoodsReceiptAddressActivity
									.createIntent(activity,
											goodsInfo.getGoodsId()));
							// Dismissing here skips the dialog listener, so the wheel is not
							// restarted on this path.
							alertDialog.dismiss();
						}
					});
					break;

				case 2:
					button.setVisibility(View.VISIBLE);
					button.setText("复制串码");
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							GameUtils.copyToClipboard(goodsInfo.getExt1());
							ToastUtil.showToastWithImage(activity, "复制成功");
						}
					});

					break;
				case 1:
					SignInManager.getInstance().addScore(
							Integer.parseInt(goodsInfo.getExt1()));
					break;
				}
				ticketContainer.addView(childView);
			}
			alertDialog.show();
		}

	}

	/**
	 * 抽奖网络问题弹窗
	 */
	private void showNetworkUnstableDialog() {

		if (GameUtils.isActivityAlive(activity)) {
			PopDialog popDialog = new PopDialog(activity);
			// Single-button mode with the negative hidden leaves "知道了" as the only way out, and
			// that button restarts the wheel.
			popDialog.setButtonMode(1);
			popDialog.setNegativeVisible(false);
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			map.put(":img1", R.drawable.game_icon_title_prize);
			Spannable content = GameUtils
					.buildEmojiSpannable(activity,
							map,
							"网络不稳定。\n请稍后到“:img1”查看您的中奖信息。");
			popDialog.setMessage(content);
			popDialog.setPositiveHint("知道了");
			popDialog.setDialogListener(new DialogListener() {

				@Override
				public void onPositiveClick() {
					if (lotteryView != null) {
						lotteryView.start();
					}
				}

				@Override
				public void onOptionClick(DialogOption option) {
				}

				@Override
				public void onNegativeClick() {
				}
			});
			popDialog.setCanceledOnTouchOutside(false);
			popDialog.show();
		}
	}

	/**
	 * 更新抽奖按钮状态
	 */
	private void updateButtonState() {
		// The score is read once, and both buttons compare against it. Example: with score 30, a
		// single cost of 20 and a ten cost of 180, the single button is normal and the ten button
		// is gray.
		int score = SignInManager.getInstance().getScore();

		// Logged-out users always see both buttons in the normal colour, so a click reaches
		// doLottery and gets the login prompt instead of looking disabled.
		if (!isLoggedIn()) {
			setOneTimeBackground(getButtonNormal());
			setTenTimeBackground(getButtonNormal());
		} else {
			// 单抽
			if (!isFirstTimeFree()) { // 不是首抽免费
				// 积分不够
				if (score < oneTimeCostPoints) {
					setOneTimeBackground(getButtonGray());
				} else {
					// 够抽
					setOneTimeBackground(getButtonNormal());
				}
			} else {
				setOneTimeBackground(getButtonNormal());
			}
			if (score < tenTimeCostPoints) { // 积分不够
				setTenTimeBackground(getButtonGray());
			} else {
				// 够抽
				setTenTimeBackground(getButtonNormal());
			}
		}

		// Resetting both tags here also clears the "抽奖中" text that doLottery set, once a result
		// has been handled.
		TextBinder.setText(oneTimeTag, "抽一次");
		TextBinder.setText(tenTimeTag, "十连抽");
		if (isFirstTimeFree()) {
			TextBinder.setText(oneTimeCostView, "(首次免积分)");
		} else {
			TextBinder.setText(oneTimeCostView, "(" + oneTimeCostPoints + "积分)");
		}

		// 十连抽消耗固定
		TextBinder.setText(tenTimeCostView, "(" + tenTimeCostPoints + "积分)");
	}

	/**
	 * 正常状态下的按钮颜色
	 */
	private Drawable getButtonNormal() {
		// Combines the normal and gray rounded drawables, with null pressed and progress variants,
		// into one state-list drawable. A new object is built on every call.
		Drawable normalDrawable = SkinDrawables.getRoundedDrawable(
				buttonNormalColor, 8, false);
		Drawable grayDrawable = SkinDrawables.getRoundedDrawable(
				buttonGrayColor, 8, false);
		Drawable progressDrawable = null;
		Drawable pressedDrawable = null;
		Drawable normalStateListDrawable = SkinDrawables
				.createStateListDrawable(normalDrawable, grayDrawable,
						pressedDrawable, progressDrawable);
		return normalStateListDrawable;
	}

	/**
	 * 无效状态下的按钮颜色
	 */
	private Drawable getButtonGray() {
		// A plain rounded gray drawable with no states, used when the score is below the cost.
		return SkinDrawables.getRoundedDrawable(buttonGrayColor, 8, false);
	}

	/**
	 * 设置单抽旋钮颜色
	 */
	private void setOneTimeBackground(Drawable drawable) {
		// Null checks let these setters run safely even if the layout lacks the button.
		if (oneTimeButton != null) {
			oneTimeButton.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 设置十连抽旋钮颜色
	 */
	private void setTenTimeBackground(Drawable drawable) {
		if (tenTimeButton != null) {
			tenTimeButton.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 是不是首抽免费
	 */
	private boolean isFirstTimeFree() {
		// && binds tighter than ||, so this is true when logged out, or when logged in with a
		// ticket count below 1. Example: userId 0 gives true, userId 5 with 0 tickets gives true,
		// userId 5 with 2 tickets gives false.
		return isLoggedIn()
				&& SignInManager.getInstance().getTicketNum() < 1 // 登陆时
				|| !isLoggedIn(); // 没有登陆过账号
	}

	/**
	 * 是否登录
	 */
	private boolean isLoggedIn() {
		// A user id of 0 is treated as logged out throughout this class.
		return Environment.getUserId() != 0;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id, because this class is the single click listener for the help icon
		// and both draw buttons.
		int id = v.getId();
		if (id == R.id.game_btn_lottery_one_time) { // 单抽
			doLottery(true);
		} else if (id == R.id.game_btn_lottery_ten_time) { // 10连抽
			doLottery(false);
		} else if (id == R.id.game_iv_help) { // 抽奖规则
			showRulesDialog();
		}
	}

	/**
	 * 显示抽奖规则
	 */
	private void showRulesDialog() {
		if (GameUtils.isActivityAlive(activity)) {
			// The dialog is built once and then reused. Rules text is pushed on each opening only
			// if it is non-empty, so clearing the rules later keeps the old text shown.
			if (rulesDialog == null) {
				rulesDialog = new RulesDialog(activity);
				rulesDialog.setTitle("抽奖规则");
			}
			if (!TextUtils.isEmpty(lotteryRules)) {
				rulesDialog.showText(lotteryRules, true);
			}
			rulesDialog.show();
		}
	}

	/**
	 * 执行抽奖
	 */
	private void doLottery(boolean isOneTime) {

		// Checks run cheapest first: network, wheel already spinning (which blocks a double tap),
		// login, sign-in status, then score. Each failure returns before any score is deducted.
		if (activity != null) {
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				showToast("网络异常，请检查网络");
				return;
			}

			if (lotteryView == null || lotteryView.isSpinning()) {
				return;
			}

			if (!isLoggedIn()) { // 未登陆时执行抽奖操作
				try {
					// Login is started with fixed statistic arguments 29 and "8". A failure to
					// open the login page only produces a toast.
					LoginRedirect.startLoginWithStatDefault(activity,
							29, "8");
					showToast("登录账号立即抽奖");
				} catch (Exception e) {
					showToast("打开登录页面失败");
				}
				return;
			}

			int status = SignInManager.getInstance().getStatus();
			// Any sign-in status other than 2 is reported as a network error, and the listener is
			// told through onLotteryError.
			if (status != 2) {
				showToast("网络异常，请检查网络");
				if (lotteryListener != null) { // 获取抽奖状态失败
					lotteryListener.onLotteryError();
				}
				return;
			}

			int score = SignInManager.getInstance().getScore();
			int cost = -1;
			if (isOneTime) {
				cost = oneTimeCostPoints;
				// A single draw is allowed below cost only while isFirstTimeFree holds. A ten draw
				// has no free case. Example: score 10, single cost 20 and 0 tickets lets the draw
				// through.
				if (score < cost && false == isFirstTimeFree()) { // 不是免费情况下
					showToast("积分不足无法抽奖，快去做任务赚积分吧");
					return;
				}
			} else {
				cost = tenTimeCostPoints;
				if (score < cost) {
					showToast("积分不足无法抽奖，快去做任务赚积分吧");
					return;
				}
			}

			// 首抽免费不消耗积分
			if (false == isFirstTimeFree()) {
				SignInManager.getInstance().subtractScore(cost);
			}

			// Stopping the wheel before notifying the listener leaves the view ready for
			// showResult in startLotteryAnimation.
			lotteryView.stop();
			showToast("抽奖开始");
			if (isOneTime) {
				oneTimeTag.setText("抽奖中");
			} else {
				tenTimeTag.setText("抽奖中");
			}
			if (lotteryListener != null) {
				lotteryListener
						.onLotteryStart((isOneTime ? DrawGoodsApi.DRAW_ONCE
								: DrawGoodsApi.DRAW_TEN_TIMES));
			}

			sendDrawStatistics(isOneTime);
		}
	}

	/**
	 * 发送抽奖相关统计（非中奖）
	 */
	private void sendDrawStatistics(boolean isOneTime) {
		// 开始抽奖:50, 免费抽奖开始:72
		// 十连抽开始: 51
		GcStatisManager.sendStatistics(
				29,
				0,
				isOneTime ? (isFirstTimeFree() ? 72
						: 50)
						: 51, "0", "0", "0", "0", 0);
	}

	/**
	 * 接受广播
	 */
	public void onActionReceived(Context context, Intent intent) {
		// Every recognised action ends in updateButtonState, so labels and colours follow login,
		// score and draw-count changes.
		String action = intent.getAction();
		// A login also reloads the score and draw count; the other actions recompute the button
		// state from SignInManager and the login state.
		if (action.equals("com.zaltatro.android.user_login_success")) { // 登录成功重新刷新积分和抽奖次数
			SignInManager.refreshSignIn();
			updateButtonState();
		} else if (action.equals("com.zaltatro.game.action_score_num_changed")) { // 更新积分
			updateButtonState();
		} else if (TextUtils.equals(action,
				"com.zaltatro.game.action_lottery_draw_num_changed")) { // 更新抽奖次数
			updateButtonState();
		} else if (TextUtils.equals(action, "com.zaltatro.android.user_logout")) { // 退出登录状态
			updateButtonState();
		}
	}

	/**
	 * 创建奖品列表中间转盘的动画效果
	 */
	public void startLotteryAnimation(ArrayList<GoodsInfo> list) {
		if (lotteryView != null) {
			// The callback receives the result list from LotteryView. A null or empty list reaches
			// showLotteryResult and opens the network-unstable dialog.
			lotteryView.showResult(list, new LotteryView.OnResultListener() {

				@Override
				public void onResult(ArrayList<GoodsInfo> list) {
					showLotteryResult(list);
					// Runs before refreshSignIn, so the buttons first reflect the locally deducted
					// score and are updated again when a score-change broadcast arrives.
					updateButtonState();
					SignInManager.refreshSignIn();
				}
			});
		}
	}

	/**
	 * 设置抽奖奖励配置
	 * 
	 * @param onceCost
	 *            单抽需要消耗积分
	 * @param tenCost
	 *            10连抽消耗积分
	 * @param info
	 *            拉取的奖品数据
	 */
	public void setLotteryData(int onceCost, int tenCost,
			ArrayList<LotteryGoodsClassInfo> info) {
		if (lotteryView != null) {
			// The prize classes go straight to the wheel, and the two costs drive the labels and
			// affordability checks from now on.
			lotteryView.setData(info);
		}
		this.oneTimeCostPoints = onceCost;
		this.tenTimeCostPoints = tenCost;
		updateButtonState();
	}

	/**
	 * 从服务器请求抽奖结果
	 */
	public ArrayList<GoodsInfo> fetchPrizeList(int ways) {
		// The request runs synchronously within this call. It returns null for a null or disabled
		// result, an empty goods list, or any exception, and callers treat null as a failed draw.
		try {
			DrawGoodsApi.GoodsListResult result = new DrawGoodsApi().requestDraw(
					Environment.getUserId(), ways);

			if (result != null && result.getEnabled()
					&& result.getGoodsList() != null
					&& result.getGoodsList().size() > 0) {
				return result.getGoodsList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置数据
	 */
	public void setFlipperData(ArrayList<BoxRollAdInfo> list) {
		// Each call rebuilds the flipper from scratch, with one single-line, end-ellipsised
		// TextView per entry. A null or empty list hides the whole announcement row instead.
		if (activity != null) {
			if (list != null && list.size() != 0) {
				announcementLayout.setVisibility(View.VISIBLE);
				announcementFlipper.removeAllViews();
				int length = list.size();
				for (int i = 0; i < length; i++) {
					TextView textView = new TextView(activity);
					textView.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					textView.setTextColor(activity.getResources()
							.getColorStateList(R.color.game_white_b2ffffff));
					textView.setSingleLine();
					textView.setEllipsize(TextUtils.TruncateAt.END);
					textView.setText(list.get(i).getNickname() + "抽到了"
							+ list.get(i).getAwardName());
					announcementFlipper.addView(textView);
				}
				// Flipping is restarted on every call, using the push-up animations set in init.
				announcementFlipper.startFlipping();
			} else {
				announcementLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置监听
	 */
	public void setLotteryListener(LotteryListener listener) {
		this.lotteryListener = listener;
	}

	public String getLotteryRules() {
		return lotteryRules;
	}

	public void setLotteryRules(String lotteryRules) {
		this.lotteryRules = lotteryRules;
	}

	/**
	 * 设置标题字体颜色
	 */
	public void setTitleColor(int color) {
		// Uses the title view looked up in init, so it works any time after construction.
		titleView.setTextColor(color);
	}

	/**
	 * 设置抽奖按钮颜色
	 */
	public void setLotteryButtonColor(int color) {
		// Affects only backgrounds built after this point, which updateButtonState rebuilds
		// straight away.
		buttonNormalColor = color;
		updateButtonState();
	}

	/**
	 * 抽奖状态监听
	 */
	public interface LotteryListener {
		// 抽奖失败
		void onLotteryError();

		// 开始抽奖
		void onLotteryStart(int type);
	}
}
