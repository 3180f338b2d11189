/*
 * Renders a rush-buy button for a RushBuyGoodsClassInfo. When more than 21 hours remain it toggles
 * a favorite; otherwise it runs the purchase flow. A click goes to startPurchase, which runs
 * checkAppInstalled, then the running-purchase and sign-in checks, then opens the countdown dialog
 * or the score dialog, or calls submitPurchaseRequest, which hands an encrypted key to the shared
 * RushBuyHelper. A logged-out click stores a timestamp and starts login, and refreshPurchaseState
 * must be called afterwards to resume with that timestamp. refreshButtonState applies text,
 * enabled state, colors and the lock icon after setGoodsClassInfo, setHideCareStatus or
 * setFollowSkin, and drawableStateChanged then tints that icon.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;
import com.zaltatro.game.exchange.ApkInstallHelper;
import com.zaltatro.game.exchange.RushBuyHelper;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.EncodeUtil;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.FileUtils;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.ToastUtil;

public class RushBuyButton extends Button {

	/**
	 * Current goods; it is null until setGoodsClassInfo receives a non-null value, and every click
	 * is ignored while it is null.
	 */
	private RushBuyGoodsClassInfo goodsClassInfo;
	/**
	 * When true, the favorite flow is skipped: startPurchase goes straight to the purchase checks,
	 * and refreshButtonState shows a disabled 抢购 during the over-21-hour window.
	 */
	private boolean hideCareStatus = false;
	/**
	 * Time of the last logged-out click; it is passed to login and later checked by
	 * refreshPurchaseState to resume the purchase.
	 */
	private long lastClickTime = 0;
	/**
	 * Only one countdown runs at a time, because showCountDownDialog cancels the previous timer
	 * before starting a new one.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Page id sent with statistics and with the login redirect.
	 */
	private int positionId;
	private RushBuyHelper rushBuyHelper;
	/**
	 * Selects skin-following red colors (true) or fixed resource colors (false) in
	 * refreshButtonState.
	 */
	private boolean followSkin = true;

	/**
	 * Applies the skin red text and outline background at once, so the button looks right before
	 * the first refreshButtonState; the helper created here is shared by the favorite and purchase
	 * flows.
	 */
	public RushBuyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		rushBuyHelper = new RushBuyHelper(context);
		ColorStateList ct = SkinDrawables.getRedTextColors();
		StateListDrawable
		bg = SkinDrawables.getRedOutlineButtonDrawable();
		setTextColor(ct);
		setBackgroundDrawable(bg);
		setOnClickListener(new OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View v) {
				if (null == goodsClassInfo) {
					return;
				}
				// A logged-out click records the time so refreshPurchaseState can match it to the
				// login started here; the toast reuses the current label, e.g. 登录后立即收藏 when the
				// button reads 收藏.
				if (!Environment.isLogin()) {
					lastClickTime = System.currentTimeMillis();
					ToastUtil.postToast("登录后立即" + ((Button) v).getText().toString());
					LoginRedirect.startLoginWithStat(getContext(), positionId,
							"11", lastClickTime);
				} else {
					// Passing true lets the favorite branch toggle; calls resumed after login pass
					// false.
					startPurchase(true);
				}
			}
		});
		setGravity(Gravity.CENTER);
	}

	/**
	 * Resumes after login only when LoginRedirect.consumeRequestCode accepts lastClickTime, then
	 * reruns startPurchase as a non-click call. The favorite branch does nothing for non-click
	 * calls, so this method calls follow itself when more than 75600 seconds (21 hours) remain and
	 * the goods is not yet followed.
	 */
	public void refreshPurchaseState() {
		boolean ok = LoginRedirect.consumeRequestCode(lastClickTime);
		if (ok) {
			startPurchase(false);
			if (null != goodsClassInfo && goodsClassInfo.getLeftTime() > 3600 * 21
					&& !goodsClassInfo.isHasCare()) {
				rushBuyHelper.follow();
				GcStatisManager.sendStatistics(positionId, 40, ""+ goodsClassInfo.getGoodsClassId());// 收藏按钮点击
			}

		}
	}

	public RushBuyHelper getRushBuyHelper() {
		return rushBuyHelper;
	}

	public RushBuyGoodsClassInfo getGoodsClassInfo() {
		return goodsClassInfo;
	}

	/**
	 * 设置商品信息
	 */
	public void setGoodsClassInfo(RushBuyGoodsClassInfo goodsClassInfo) {
		// A null argument is ignored, so the previous goods and helper state stay in place.
		if (null != goodsClassInfo) {
			this.goodsClassInfo = goodsClassInfo;
			rushBuyHelper.setGoodsClassInfo(this.goodsClassInfo);
		}
	}

	/**
	 * 设置页面id
	 */
	public void setPositionId(int positionId) {
		this.positionId = positionId;
	}

	/**
	 * 开始抢购
	 */
	private void startPurchase(boolean fromClick) {
		// The first failing check stops the flow: favorite window, install requirement, a running
		// purchase, sign-in status 2, then timing and score. Example: leftTime 80000 exceeds
		// 75600, so it only toggles the favorite; leftTime 30 opens the countdown dialog; leftTime
		// 0 with score 500 against needScore 300 sets 抢购中 and submits.
		if (null != goodsClassInfo) {
			// 大于21小时，走收藏流程
			if (goodsClassInfo.getLeftTime() > 3600 * 21 && !hideCareStatus) {
				handleFavorite(fromClick);
			} else {
				boolean isApp = checkAppInstalled();
				if (isApp) {
					// 判断是否有抢购中的任务
					boolean running = rushBuyHelper.isRushBuying();
					if (running) {
						ToastUtil.postToast("有抢购任务进行中，请稍候...");
					}
					// 积分信息只有获取到了，才能正常进行
					else if (SignInManager.getInstance().getStatus() != 2) {
						ToastUtil.postToast("请获取积分信息后再进行抢购");
					} else if (goodsClassInfo != null) {
						if (goodsClassInfo.getLeftTime() > 0) {
							showCountDownDialog();
						} else {
							// 判断积分是否足够
							if (SignInManager.getInstance().getScore() >= goodsClassInfo.getNeedScore()) {
								setText("抢购中");
								submitPurchaseRequest();
							} else {
								showScoreInsufficientDialog();
							}
						}
						// Sent after the countdown, submit or score-dialog branch, but not when an
						// earlier check stops the flow.
						sendViewStatistics();
					}
				}
			}
		}
	}

	/**
	 * 判断app安装，不满足条件时弹出相应提示
	 */
	private boolean checkAppInstalled() {
		// Returns true when no install requirement applies, that is, when the goods is not top or
		// has no top tip. For a top goods with a tip, it returns true only if the bound game's
		// package is installed; otherwise it sends statistic 87 and shows the download dialog.
		// With no bound game it shows the tip itself, and in both of these cases it returns false.
		boolean result = false;
		if (goodsClassInfo.isTop()
				&& !TextUtils.isEmpty(goodsClassInfo.getTopCannotBuyTip())) {
			if (null != goodsClassInfo.getGameInfo()) {
				if (goodsClassInfo != null
						&& goodsClassInfo.isTop()
						&& goodsClassInfo.getGameInfo() != null
						&& GameUtils.isAppInstalled(getContext(), goodsClassInfo
								.getGameInfo().getPackageName())) {
					result = true;
				} else {
					String appId = "" + goodsClassInfo.getGameInfo().getAppId();
					String goodsId = "" + goodsClassInfo.getGoodsClassId();
					GcStatisManager.sendStatistics(positionId, 0,
							87, appId, goodsId, "0",
							"0", 0);
					showDownloadDialog();
				}
			} else {
				showMessageDialog(goodsClassInfo.getTopCannotBuyTip());
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 绑定了游戏,并且游戏没有安装
	 */
	private boolean shouldPromptDownload() {
		// Unlike checkAppInstalled, it also requires a balance above zero; refreshButtonState and
		// tintCompoundDrawables use it to decide whether to show and tint the lock icon.
		return goodsClassInfo != null
				&& goodsClassInfo.isTop()
				&& !TextUtils.isEmpty(goodsClassInfo.getTopCannotBuyTip())
				&& goodsClassInfo.getBalance() > 0
				&& goodsClassInfo.getGameInfo() != null
				&& !GameUtils.isAppInstalled(getContext(), goodsClassInfo.getGameInfo().getPackageName());
	}

	/**
	 * 弹出下载对话框
	 */
	private void showDownloadDialog() {
		// Does nothing if the activity is gone or no game is bound. The action label is 立即安装 when
		// the downloaded file for the game's hash is valid, else 立即下载.
		if (GameUtils.isActivityAlive(getContext())
				&& null != goodsClassInfo
				&& null != goodsClassInfo.getGameInfo()) {
			final PopDialog dialog = new PopDialog(getContext());

			String actionButtonText = DownloadHelper.isDownloadedFileValid(
					goodsClassInfo.getGameInfo().getFileHash()) ? "立即安装"
					: "立即下载";
			String cancelButtonText = "取消";
			dialog.setButtonMode(2);// 双按钮
			dialog.setNegativeHint(cancelButtonText);
			dialog.setTitleVisible(false);
			dialog.setPositiveHint(actionButtonText);
			dialog.setDialogListener(new DialogListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onPositiveClick() {// 立即下载
					AppInfo appInfo = goodsClassInfo.getGameInfo();
					// Three outcomes: install the finished file, report a download that is running
					// or waiting, or start a new download; statistics use action 6 for install and
					// 3 for download.
					if (DownloadHelper.isDownloadedFileValid(appInfo
							.getFileHash())) {
						GameDownloadingInfo ldi = DownloadCache.get(appInfo
								.getFileHash());
						// The file counts as installable only if the cache entry exists, is
						// FINISHED and its path still exists.
						if (null != ldi
								&& ldi.getState() == DownloadState.FINISHED
								&& FileUtils.fileExists(ldi.getPath())) {
							String appId = ""
									+ goodsClassInfo.getGameInfo().getAppId();
							String goodsId = ""
									+ goodsClassInfo.getGoodsClassId();
							GcStatisManager.sendStatistics(
									110,
									positionId,
									6,
									appId,
									goodsId,
									"0",
									"0", 0);
							final String apkPath = ldi.getPath();
							ApkInstallHelper.getInstance().installFromPath(
									apkPath);
						} else {
							ToastUtil.postToast("安装文件已删除，请重新下载");
						}
					} else if (DownloadHelper.isDownloading(appInfo
							.getFileHash())
							|| DownloadHelper.isWaiting(appInfo.getFileHash())) {
						ToastUtil.postToast("当前游戏正在下载");
					} else {
						String appId = ""
								+ goodsClassInfo.getGameInfo().getAppId();
						String goodsId = ""
								+ goodsClassInfo.getGoodsClassId();
						GcStatisManager.sendStatistics(110, positionId,
								3, appId,
								goodsId, "0", "0", 0);// 立即下载游戏
						ToastUtil.postToast("游戏开始下载");
						GameUtils.downloadApp(getContext(), appInfo, null);

					}
				}

				@Override
				public void onOptionClick(DialogOption dialogOption) {
				}

				@Override
				public void onNegativeClick() {

				}
			});

			dialog.setMessage(goodsClassInfo.getTopCannotBuyTip());
			dialog.show();
		}
	}

	/**
	 * 弹出积分不足提示框
	 */
	private void showScoreInsufficientDialog() {
		// Single-button notice built on the purchase-start layout; its blue line says the sale has
		// started, which fits the leftTime <= 0 branch that calls it.
		AlertDialog dialog = new AlertDialog(getContext());
		dialog.setButtonMode(1);
		dialog.setTitleVisible(false);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.game_view_dialog_purchase_start, null);
		TextView contentTv = (TextView) contentView.findViewById(R.id.game_tv_content);
		TextView contentBlueTv = (TextView) contentView.findViewById(R.id.game_tv_content_blue);
		dialog.setBodyView(contentView);
		contentTv.setText("积分不足，快继续做任务攒积分吧！");
		contentBlueTv.setText("抢购已经开始啦！");
		dialog.setPositiveHint("知道了");
		dialog.show();
	}


	/**
	 * 弹出倒计时对话框
	 */
	private void showCountDownDialog() {
		// canBuy is computed once when the dialog opens, so score changes while it is open do not
		// switch its mode.
		if (GameUtils.isActivityAlive(getContext())
				&& null != goodsClassInfo) {
			final boolean canBuy = SignInManager.getInstance().getScore() >= goodsClassInfo.getNeedScore();
			final AlertDialog dialog = new AlertDialog(getContext());
			dialog.setTitleVisible(false);
			dialog.setButtonMode(1);
			// Keeps the dialog open after the positive button, so in buy mode an early tap does
			// nothing and the user can wait out the countdown; each listener dismisses the dialog
			// itself.
			dialog.setAutoDismiss(false);
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(
					R.layout.game_view_dialog_purchase_count_down, null);
			final TextView contentTv = (TextView) contentView.findViewById(R.id.game_tv_content);
			final TextView countDownTv = (TextView) contentView.findViewById(R.id.game_tv_left_time);
			final TextView countDownTagTv = (TextView) contentView.findViewById(R.id.game_tv_count_down_tag);
			final LinearLayout countDownContainer = (LinearLayout) contentView.findViewById(R.id.game_layout_count_down);
			dialog.setBodyView(contentView);
			if (canBuy) {
				contentTv.setText("积分充足，一定要试试手速哦！");
				dialog.setPositiveHint("抢购");
				dialog.setDialogListener(new DialogListener() {
					@Override
					public void onPositiveClick() {
						// 倒计时结束后才可抢购
						if (goodsClassInfo.getLeftTime() <= 0) {
							setText("抢购中");
							submitPurchaseRequest();
							dialog.dismiss();
							sendCountDownEndStatistics();
						}
					}

					@Override
					public void onOptionClick(DialogOption dialogOption) {
					}

					@Override
					public void onNegativeClick() {
					}
				});
			} else {
				contentTv.setText("积分不足，快继续做任务攒积分吧！");
				dialog.setPositiveHint("知道了");
				dialog.setDialogListener(new DialogListener() {
					@Override
					public void onPositiveClick() {
						dialog.dismiss();
					}

					@Override
					public void onOptionClick(DialogOption dialogOption) {
					}

					@Override
					public void onNegativeClick() {
					}
				});
			}
			if (null != countDownTimer) {
				countDownTimer.cancel();
			}
			// leftTime is in seconds, so 90 gives a 90000 ms timer ticking every 1000 ms; a tick
			// at 89400 ms left shows formatDuration(89).
			countDownTimer = new CountDownTimer(
					goodsClassInfo.getLeftTime() * 1000L, 1000L) {
				@Override
				public void onFinish() {
					// In buy mode the countdown views are hidden and the text invites a tap;
					// otherwise the dialog closes, since this user cannot buy.
					if (canBuy) {
						countDownTagTv.setVisibility(View.GONE);
						countDownContainer.setVisibility(View.GONE);
						contentTv.setText("抢购已经开始啦，赶紧狂戳下方按钮吧！" + "\n");
					} else {
						dialog.dismiss();
					}
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// Stops the timer once the dialog has been closed, so ticks stop updating
					// hidden views.
					if (!dialog.isShowing()) {
						cancel();
						return;
					}
					long second = millisUntilFinished / 1000L;
					countDownTv.setText(GameUtils
							.formatDuration((int) second));
				}
			}.start();
			dialog.show();
		}
	}

	/**
	 * 提交抢购
	 */
	private void submitPurchaseRequest() {
		// appId stays 0 when no game is bound to the goods.
		long appId = 0;
		if (null != goodsClassInfo.getGameInfo()) {
			appId = goodsClassInfo.getGameInfo().getAppId();
		}
		// The plain text is userId|appId|1. It is encrypted, and the result is URL-encoded as GBK
		// to form the purchase key, as the other encrypted request values are.
		String raw = Environment.getUserId() + "|" + appId + "|1";
		String cooked = GameUtils.encryptString(raw);
		String key = EncodeUtil.encode(cooked, "GBK");
		rushBuyHelper.rushBuy(key);
	}

	/**
	 * 展示信息浮层
	 */
	private void showMessageDialog(String msg) {
		// Shown only for a non-empty message while the activity is alive.
		if (GameUtils.isActivityAlive(getContext())
				&& !TextUtils.isEmpty(msg)) {
			final PopDialog dialog = new PopDialog(getContext());
			dialog.setButtonMode(1);// 单按钮
			dialog.setTitleVisible(false);
			dialog.setPositiveHint("知道了");
			dialog.setMessage(msg);
			dialog.show();
		}
	}

	private void handleFavorite(boolean fromClick) {
		// Only user clicks toggle the favorite; calls from refreshPurchaseState pass false and do
		// the follow there. An existing favorite goes through confirmUnfollow (statistic 41) and a
		// new one through follow (statistic 40).
		if (fromClick) {
			if (goodsClassInfo.isHasCare()) {
				rushBuyHelper.confirmUnfollow();
				GcStatisManager.sendStatistics(positionId, 41, ""+ goodsClassInfo.getGoodsClassId());// 取消收藏
			} else {
				rushBuyHelper.follow();
				GcStatisManager.sendStatistics(positionId, 40, ""+ goodsClassInfo.getGoodsClassId());// 收藏按钮点击
			}
		}
	}


	/**
	 * Sends event 67 for this page with the goods id, or -1 when no goods is set.
	 */
	private void sendViewStatistics() {
		GcStatisManager.sendStatistics(positionId, 0,
				67, "0", ""
				+ (goodsClassInfo != null ? goodsClassInfo
				.getGoodsClassId() : -1), "0", "0", 0);
	}

	/**
	 * 抢购倒计时结束统计
	 */
	private void sendCountDownEndStatistics() {
		// Sends the same event 67, but under the fixed position 69 instead of positionId, for a
		// purchase made from the countdown dialog.
		GcStatisManager.sendStatistics(69, 0,
				67, "0", ""
				+ (goodsClassInfo != null ? goodsClassInfo
				.getGoodsClassId() : -1), "0", "0", 0);
	}

	/**
	 * 刷新按钮状态
	 */
	@SuppressWarnings("deprecation")
	public void refreshButtonState() {
		// Later steps override earlier colors: base colors by followSkin, then lock-icon colors
		// when shouldPromptDownload holds, then favorite colors in the over-21-hour window. For
		// text and enabled state, balance comes first: a balance of 0 or below disables the button
		// with 抢光了 whatever the remaining time.
		if(followSkin) {
			ColorStateList ct = SkinDrawables.getRedTextColors();
			StateListDrawable
			bg = SkinDrawables.getRedOutlineButtonDrawable();
			applyColors(ct, bg);
		} else {
			ColorStateList ct = createTextColorList();
			StateListDrawable bg = createStateBackground();
			applyColors(ct, bg);
		}
		Drawable[]o = getCompoundDrawables();
		if(shouldPromptDownload()) {
			// The lock is added only when no left drawable exists and removed only when one does,
			// so repeated refreshes keep the icon already set.
			if(null ==o[0]) {
				Drawable d = getResources().getDrawable(R.drawable.game_rush_buy_lock);
				d.setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager
						.getInstance().getColor(SkinColors.PRIMARY)));
				setCompoundDrawablesWithIntrinsicBounds(d, null, null, null) ;
			}
			applyColors(SkinDrawables.getSecondaryTextColors(),createSkinBackground());
		}  else {
			if(null !=o[0]) {
				setCompoundDrawablesWithIntrinsicBounds(null, null, null, null) ;
			}
		}
		if (goodsClassInfo != null && goodsClassInfo.getBalance() <= 0) {
			// 已抢光状态
			setEnabled(false);
			setText("抢光了");
		} else {
			setEnabled(true);
			if (null != goodsClassInfo
					&& goodsClassInfo.getLeftTime() > 3600 * 21) {
				// With the favorite hidden, the button reads 抢购 but stays disabled until 21 hours
				// or less remain.
				if (hideCareStatus) {
					setEnabled(false);
					setText("抢购");
				} else {
					if (goodsClassInfo.isHasCare()) {
						setText("已收藏");
					} else {
						setText("收藏");
					}
					applyColors(SkinDrawables.getSecondaryTextColors(),SkinDrawables.getPrimaryButtonDrawable());
				}
			} else {
				setText("抢购");
			}
		}
	}

	/**
	 * 随皮肤变化的背景 状态drawable
	 */
	public StateListDrawable createSkinBackground() {
		// Built from the primary skin color at alpha 77 of 255, about 30% opacity, with corner
		// value 4; it is the background used while the lock icon shows.
		return SkinDrawables.createStateListDrawable(
				createRoundDrawable(SkinColors.PRIMARY, 4, 77),
				SkinDrawables.getSkinRoundedDrawableDefaultAlpha(SkinColors.PRIMARY, 4, false),
				null,
				SkinDrawables.getSkinRoundedDrawable(SkinColors.RED, 4, 77, true));
	}
	/**
	 * The stroke keeps the full skin color while the fill takes the given alpha. Example: skin
	 * color 0xFFFF5B5B with alpha 77 gives the fill 0x4DFF5B5B, and an alpha of 255 or more leaves
	 * the color unchanged. rd and the 1-unit stroke width are converted from dp to pixels.
	 */
	public Drawable createRoundDrawable(SkinColors colorName, int rd, int alpha) {
		int strokeColor = SkinManager.getInstance().getColor(colorName);
		int color = SkinManager.getInstance().getColor(colorName);
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(GameUtils.dpToPxAppContext(rd));
		if (alpha < 255)
			color = Color.argb(alpha, (color >> 16) & 0xff,(color >> 8) & 0xff, (color >> 0) & 0xff);
		gd.setStroke(GameUtils.dpToPxAppContext(1), strokeColor);
		gd.setColor(color);
		return gd;
	}
	/**
	 * 不随皮肤变化的字体color 状态
	 */
	private ColorStateList createTextColorList() {
		// Fixed resource colors, unaffected by skin changes, used when followSkin is false.
		int pressed = getResources().getColor(R.color.game_area_red);
		int disabled = getResources().getColor(R.color.game_text_white);
		int normal = getResources().getColor(R.color.game_red_ff5b5b);
		return SkinDrawables.createColorStateList(normal, disabled, 0, pressed);
	}

	/**
	 * 不随皮肤变化的背景 状态drawable
	 */
	private StateListDrawable createStateBackground() {
		return SkinDrawables.createStateListDrawable(
				SkinDrawables.getRoundedDrawable(
						getResources().getColor(R.color.game_red_ff5b5b), 4,
						true),
				SkinDrawables.getRoundedDrawable(
						getResources().getColor(R.color.game_red_ff5b5b), 4,
						false),
				null,
				SkinDrawables.createRoundedSolidDrawable(
						getResources().getColor(R.color.game_text_gray), 4, 77, true));
	}

	private void applyColors(ColorStateList ct, Drawable bg) {
		// Skips each setter when GameUtils.isSameRef reports that the object is already applied,
		// so repeated refreshButtonState calls do not reset unchanged drawables.
		if (null != ct && !GameUtils.isSameRef(ct, getTextColors())) {
			setTextColor(ct);
		}
		if (null != bg && !GameUtils.isSameRef(bg, getBackground())) {
			setBackgroundDrawable(bg);
		}
	}

	/**
	 * 设置状态是否隐藏
	 */
	public void setHideCareStatus(boolean hideCareStatus) {
		this.hideCareStatus = hideCareStatus;
	}

	public void setFollowSkin(boolean followSkin) {
		this.followSkin = followSkin;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		tintCompoundDrawables();
	}

	@SuppressWarnings("deprecation")
	private void tintCompoundDrawables() {
		if (shouldPromptDownload()) {
			Drawable[] drawables = getCompoundDrawables();

			for (Drawable drawable : drawables) {
				if (drawable != null) {
					// mutate() keeps the filter on this drawable instead of on state shared with
					// other drawables from the same resource. Pressed, focused or selected gives
					// white; otherwise the icon takes the primary skin color.
					boolean focused = isPressed() || isFocused()|| isSelected();
					Drawable mutated = drawable.mutate();
					ColorFilter cf = !focused ? SkinManager.getInstance().getColorFilter(SkinManager.getInstance().
							getColor(SkinColors.PRIMARY)) : SkinManager.getInstance().getColorFilter(Color.WHITE);
					mutated.setColorFilter(cf);
				}
			}
		}
	}
}
