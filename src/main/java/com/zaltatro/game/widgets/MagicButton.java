/*
 * Works out a game's download or install state, shows a matching label and background, and acts on
 * a click according to that state. computeState derives one of the codes 32–38 from the download
 * cache, the download queue, available updates, the installed package and whether the downloaded
 * file still exists. updateState stores that code and refreshView renders it. onAppClick
 * recomputes the state before acting and records an operation code for statistics. After a fresh
 * download, CheckTask fetches a game count and, when it is enabled and equals 1, posts message 1
 * so that onHandleMessage shows a tappable toast.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.base.CommonHelper;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.H5PluginGameActivity;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.exchange.ApkInstallHelper;
import com.zaltatro.game.exchange.LocalAppUpdateChecker;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.GameCountTask;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.BitmapLoader;
import com.zaltatro.game.util.FileUtils;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.TaskExecutor;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.util.TouchToast;

import java.lang.ref.SoftReference;

/**
 * 查询并显示游戏下载状态的按钮
 */
public class MagicButton extends BaseMagicButton {

	/**
	 * Last code from computeState: 32 nothing local, 33 downloading, 34 queued, 35 unfinished
	 * download not running, 36 update with no usable file, 37 installed, 38 finished file on disk
	 * ready to install.
	 */
	protected int state;
	/**
	 * 16 checks installation by package name only; any other value also requires the AppInfo
	 * versionCode to be installed.
	 */
	protected int checkType;
	protected boolean showProgress;
	protected boolean useSmallFree;
	protected boolean showUnionFree;
	protected boolean checkUpdate;
	protected boolean useDefaultBg;
	/**
	 * Sent as a string with the click statistics, but only for downloadable games.
	 */
	protected long circleId;
	protected boolean showGiftTips;

	/**
	 * Defaults are a package-name check, state 32, update checks, its own background and gift tips
	 * on; progress percentage, small tip and free-tip background start off.
	 */
	public MagicButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.checkType = 16;
		state = 32;
		checkUpdate = true;
		useDefaultBg = true;
		circleId = 0;
		showGiftTips = true;
	}

	public void setCircleId(long circleId) {
		this.circleId = circleId;
	}

	public long getCircleId() {
		return circleId;
	}

	public MagicButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 是否需要检测更新状态
	 * 
	 * @param checkUpdate
	 */
	public void setCheckUpdate(boolean checkUpdate) {
		this.checkUpdate = checkUpdate;
	}

	/**
	 * 设置是否需要使用自带的背景
	 * 
	 * @param useDefaultBg
	 */
	public void setUseDefaultBg(boolean useDefaultBg) {
		this.useDefaultBg = useDefaultBg;
	}

	/**
	 * 设置{@link MagicButton}的样式，使用大一点还是小一点的样式
	 * 
	 * @param useSmallFree
	 *            true表示小一点的样式
	 */
	public void setUseSmallFree(boolean useSmallFree) {
		this.useSmallFree = useSmallFree;
	}

	/**
	 * 设置是否显示免流量标识
	 * 
	 * @param showUnionFreeImg
	 */
	public void setShowUnionFreeImg(boolean showUnionFreeImg) {
		this.showUnionFree = showUnionFreeImg;
	}

	/**
	 * 检查类型
	 * 
	 * @param checkType
	 *            16表示检测包名，否则检测版本号
	 */
	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	/**
	 * 在下载进行中的时候，显示的内容是百分比还是暂停 控制是否需要显示进度的百分比
	 * 
	 * @param showProgress
	 *            true显示%
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	/**
	 * 设置是否需要显示礼包提示
	 * 
	 * @param showGiftTips
	 *            true显示
	 */
	public void setShowGiftTips(boolean showGiftTips) {
		this.showGiftTips = showGiftTips;
	}

	public int getState() {
		return state;
	}

	@Override
	protected void onAppClick(AppInfo info) {
		// Game type and URL come from the inherited appInfo field, while the download branches
		// below use the info argument.
		if (info != null) {
			// Both H5 types open in the app instead of downloading and record operation 93; a
			// timestamp that is not positive is sent as "0".
			if (appInfo.getGameType() == 1) {// H5游戏内嵌
				Navigator.openH5Game();
				FragmentLauncher.startFragment(GameWebFragment.class, GameWebFragment.buildArguments(appInfo.getDownloadUrl(), null, false));
				GcStatisManager.sendStatistics(appInfo.getPositionId(),
						appInfo.getPositionFrom(), 93,
						appInfo.getAppId() + "",
						(info.getTimestamp() > 0 ? info.getTimestamp() + ""
								: "0"), "0", "0", 0);
			} else if (appInfo.getGameType() == 2) {// H5插件游戏
				context.startActivity(H5PluginGameActivity.createIntent(context, info.getAppName(), appInfo.getDownloadUrl()));
				GcStatisManager
						.sendStatistics(
								appInfo.getPositionId(),
								appInfo.getPositionFrom(),
								93,
								appInfo.getAppId() + "",
								(info.getTimestamp() > 0 ? info.getTimestamp()
										+ "" : "0"), "0", "0", 0);
			} else {
				String fileHash = info.getFileHash();
				String packageName = info.getPackageName();
				// Recomputes state with updateText false so only the background changes before
				// acting; the local state then shadows the field with that fresh value.
				updateState(false);
				int state = getState();
				int posId = info.getPositionId();
				int from = info.getPositionFrom();
				String gameId = info.getAppId() + "";
				String circleId = this.circleId + "";
				final int opps;
				// Operation codes by state: 33/34 stop the download (5), 36 fetch the update (15),
				// 37 launch (7), 38 install (6), 35 resume (4), anything else start a new download
				// (3).
				if (state == 33 || state == 34) {
					DownloadHelper.stopDownload(fileHash);
					opps = 5;
				} else if (state == 36) {
					AppInfo updateInfo = LocalAppUpdateChecker
							.findUpdatableApp(packageName);
					// If no updatable app is found any more, nothing downloads but operation 15 is
					// still recorded.
					if (updateInfo != null) {
						GameUtils.downloadApp(context, updateInfo, null);
					}
					opps = 15;
				} else if (state == 37) {
					GameUtils.launchApp(packageName);
					opps = 7;
					GameConfig.getInstance().setLastPlayGame(info.getAppName());// 标记当前启动游戏
				} else if (state == 38) {
					if (ApkInstallHelper.getInstance().isInstalling(packageName)) {
						ToastUtil.postToast("正在安装中..");
					} else {
						GameDownloadingInfo di = DownloadCache.get(fileHash);
						// Installing needs a FINISHED cache entry whose file still exists;
						// otherwise the user is told to download again.
						if (di != null
								&& di.getState() == DownloadState.FINISHED
								&& FileUtils.fileExists(di.getPath())) {
							String path = di.getPath();
							ApkInstallHelper.getInstance().installFromPath(path);
						} else {
							ToastUtil.postToast("安装文件已删除，请重新下载");
						}
					}
					opps = 6;
				} else {
					GameUtils.downloadApp(context, info, null);
					if (state == 35) {
						opps = 4;
					} else {
						opps = 3;
						// Only a fresh download, not a resume, queues the gift-count check.
						queueStatusCheck();
					}
				}
				GcStatisManager.sendStatistics(posId, from, opps, gameId,
						(info.getTimestamp() > 0 ? info.getTimestamp() + ""
								: "0"), "0", circleId, 0);
			}
		}
	}

	public void queueStatusCheck() {
		// With showGiftTips off no count is fetched, so the toast for message 1 never appears.
		if (showGiftTips) {
			CheckTask checkTask = new CheckTask(appInfo);
			TaskExecutor.getInstance().execute(checkTask);
		}
	}

	public void refreshState() {
		updateState(true);
	}

	/**
	 * 状态刷新方法
	 * 
	 * @param updateText
	 *            是否需要更新按钮的文案，如果为false则只更新背景
	 */
	protected void updateState(boolean updateText) {
		if (appInfo != null) {
			String packageName = appInfo.getPackageName();
			// The field keeps this value, which getState returns and onAppClick branches on.
			state = computeState(appInfo, checkUpdate, checkType);
			refreshView(updateText, packageName, state);
		}
	}

	/**
	 * 计算游戏状态 在刷新状态的时候使用，只获取状态不做别的
	 * 
	 * @param appInfo
	 *            应用信息
	 * @param checkUpdate
	 *            是否需要检测更新
	 * @param checkType
	 *            采用检测包名还是版本名称的方式检测游戏是否安装
	 */
	public static final int computeState(AppInfo appInfo, boolean checkUpdate,
			int checkType) {
		// The initial 38 is always overwritten by one of the branches below.
		int state = 38;
		Context context = GameCenterController.getInstance().getContext();
		String fileHash = appInfo.getFileHash();
		String packageName = appInfo.getPackageName();
		int versionCode = appInfo.getVersionCode();
		GameDownloadingInfo info = DownloadCache.get(fileHash);
		boolean isDownloading = DownloadHelper.isDownloading(fileHash);
		boolean isDownloadWaiting;
		// A running download wins, so the waiting queue is only asked when nothing is running.
		if (isDownloading) {
			isDownloadWaiting = false;
		} else {
			isDownloadWaiting = DownloadHelper.isWaiting(fileHash);
		}
		if (isDownloading || isDownloadWaiting) {
			if (isDownloading) {
				state = 33;
			} else {
				state = 34;
			}
		} else {
			// 未下载或者下载完成以后的状态处理
			if (info == null || info.getState() == DownloadState.FINISHED) {
				// Reached when there is no cache entry or the entry is FINISHED; an unfinished
				// entry that is neither running nor waiting falls through to 35.
				AppInfo updateInfo = LocalAppUpdateChecker
						.findUpdatableApp(packageName);
				// An available update comes before the installed check: with no usable file it
				// gives 36, and with a finished file still on disk it gives 38. Example: entry
				// FINISHED, file present, update found, checkUpdate true, result 38.
				if (checkUpdate && updateInfo != null) {
					// 如果存在更新的包，但是，已经下载完成，那么就使用安装按钮
					// 需要检查更新的时候，不需要考虑已经安装的版本号是不是大于需要安装的版本号
					if (info == null
							|| info.getState() != DownloadState.FINISHED
							|| !FileUtils.fileExists(info.getPath())) {
						state = 36;
					} else {
						state = 38;
					}
				} else if (checkType == 16) {
					// An installed package gives 37 even when a finished file exists; otherwise a
					// finished file on disk gives 38 and anything else 32.
					if (GameUtils.isAppInstalled(context, packageName)) {
						state = 37;
					} else {
						if (info != null && info.getState() == DownloadState.FINISHED
								&& FileUtils.fileExists(info.getPath())) {
							state = 38;
						} else {
							state = 32;
						}
					}
				} else {
					// Same rule as above, except the installed app must match versionCode, so an
					// older installed version leads to 38 or 32.
					if (GameUtils.isAppVersionInstalled(context, packageName,
							versionCode)) {
						state = 37;
					} else {
						if (info != null && info.getState() == DownloadState.FINISHED
								&& FileUtils.fileExists(info.getPath())) {
							state = 38;
						} else {
							state = 32;
						}
					}
				}
			} else {
				state = 35;
			}
		}
		return state;
	}

	/**
	 * 刷新view
	 * 
	 * @param updateText
	 *            是否需要更新按钮的文案
	 * @param packageName
	 *            包名
	 * @param state
	 *            刷新的状态
	 */
	protected void refreshView(boolean updateText, String packageName, int state) {
		String text = "";
		ColorStateList list;
		StateListDrawable drawable = createDefaultBackground();
		// Re-enabled on every refresh, so a button disabled during an install becomes clickable
		// again once isInstalling reports false.
		setEnabled(true);
		// H5 games always show the play label on the default background, whatever the state.
		if (appInfo.getGameType() == 1 || appInfo.getGameType() == 2) {
			text = "开始玩";
		} else if (state == 33 || state == 34) {
			if (state == 34) {
				text = "等待中..";
			} else {
				if (showProgress) {
					if (appInfo != null) {
						// Progress text comes from the download cache entry; a missing entry shows
						// 0%.
						GameDownloadingInfo info = DownloadCache.get(appInfo.getFileHash());
						text = info != null ? DownloadHelper.getProgressText(info) + "%" : "0%";
					} else {
						text = "0%";
					}
				} else {
					text = "暂停";
				}
			}

		} else if (state == 36) {
			text = "更新";
			// The free-tip background is used only when showUnionFree is set and the GameUtils
			// user check passes; useSmallFree picks the smaller tip image.
			if (showUnionFree && GameUtils.isUnicomUser()) {
				drawable = getSkinBackground(useSmallFree);
			}
		} else if (state == 37) {
			text = "启动";
		} else if (state == 38) {
			if (ApkInstallHelper.getInstance().isInstalling(packageName)) {
				setEnabled(false);
				text = "安装中..";
			} else {
				text = "安装";
			}
		} else if (state == 35) {
			text = "继续";
			// State 35 uses a red outline, with the free tip under the same conditions as above,
			// and gets red text from getTextColor.
			drawable = showUnionFree && GameUtils.isUnicomUser() ? getRedSkinBackground(useSmallFree) : getRedBackground();
		} else {
			text = "下载";
			if (showUnionFree && GameUtils.isUnicomUser()) {
				drawable = getSkinBackground(useSmallFree);
			}
		}
		list = getTextColor(state);
		if (updateText) {
			setText(text);
		}
		// With useDefaultBg false neither background nor text color is touched, though the text
		// may still change.
		if (useDefaultBg) {
			setBackgroundDrawable(drawable);
			setTextColor(list);
		}
	}

	/**
	 * 消息处理<br>
	 * 子类请继承该方法添加自己的逻辑
	 * 
	 * @param msg
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			final AppInfo info = (AppInfo) msg.obj;
			if (info != null) {
				final Fragment fragment = CommonHelper.getCurrentFragment();
				// The toast needs a current fragment to attach to; without one the message is
				// dropped.
				if (fragment != null && info != null) {
					OnClickListener toastClickListener = null;
					if (fragment instanceof GameDetailFragment) {
						// On the detail page the toast is shown only when getSelectedTab() is not 1,
						// and its click selects tab 1 there. Elsewhere the click opens the detail
						// page with argument 1.
						if (((GameDetailFragment) fragment).getSelectedTab() != 1) {
							toastClickListener = new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (fragment != null) {
										((GameDetailFragment) fragment).selectTab(1);
										sendClickStatistics(info);
									}
								}
							};
						}
					} else {
						toastClickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (info != null) {
									FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment.createDefaultArguments(info,
											info.getPositionId(), 1, 0L));
									sendClickStatistics(info);
								}
							}
						};
					}
					// A null listener, as on a detail page already at tab 1, means no toast is
					// shown.
					if (toastClickListener != null) {
						TouchToast toast = new TouchToast(fragment);
						toast.setMessage(info.getAppName());
						toast.setJumpListener(toastClickListener);
						toast.show();
					}
				}
			}
			break;
		}
	}

	private void sendClickStatistics(AppInfo info) {
		int pos = 0;
		int from = 0;
		String gameId = "0";
		if (info != null) {
			pos = info.getPositionId();
			from = info.getPositionFrom();
			gameId = info.getAppId() + "";
		}
		// Toast clicks are recorded as operation 86, with zeros when info is missing.
		GcStatisManager.sendStatistics(pos, from, 86,
				gameId);
	}

	protected ColorStateList getTextColor(int state) {
		return state == 35 ? SkinDrawables.getRedTextColors() : SkinDrawables.getSecondaryTextColors();
	}

	protected StateListDrawable createDefaultBackground() {
		// Every slot uses a 4 dp corner radius; the fourth slot is a SECONDARY outline at alpha
		// 77, about 30% of 255, and the third slot is left empty.
		final int r = 4;
		// @formatter:off
		return SkinDrawables.createStateListDrawable(
				createDrawable(SkinColors.PRIMARY, r, 255, true, false, false),
				createDrawable(SkinColors.PRIMARY, r, 255, false, false, false),
				null,
				createDrawable(SkinColors.SECONDARY, r, 77, true, false, false));
		// @formatter:on
	}

	protected StateListDrawable getRedBackground() {
		final int r = 4;
		// Like the default background, but the first two layers use the fixed red color, giving an
		// outlined and a filled red variant.
		int color = getResources().getColor(R.color.game_red_ff5b5b);
		// @formatter:off
		return SkinDrawables.createStateListDrawable(
				createStrokeDrawable(color, r, 255, true, false, false),
				createStrokeDrawable(color, r, 255, false, false, false),
				null,
				createDrawable(SkinColors.SECONDARY, r, 77, true, false, false));
		// @formatter:on
	}

	/**
	 * Same layers as the default background with showFree true, so each one draws the free-tip
	 * bitmap on top.
	 */
	protected StateListDrawable getSkinBackground(boolean smallTip) {
		final int r = 4;
		// @formatter:off
		return SkinDrawables.createStateListDrawable(
				createDrawable(SkinColors.PRIMARY, r, 255, true, true, smallTip),
				createDrawable(SkinColors.PRIMARY, r, 255, false, true, smallTip),
				null,
				createDrawable(SkinColors.SECONDARY, r, 77, true, true, smallTip));
		// @formatter:on
	}

	protected StateListDrawable getRedSkinBackground(boolean smallTip) {
		final int r = 4;
		int color = getResources().getColor(R.color.game_red_ff5b5b);
		// @formatter:off
		return SkinDrawables.createStateListDrawable(
				createStrokeDrawable(color, r, 255, true, true, smallTip),
				createStrokeDrawable(color, r, 255, false, true, smallTip),
				null,
				createDrawable(SkinColors.SECONDARY, r, 77, true, true, smallTip));
		// @formatter:on
	}

	protected Drawable createDrawable(SkinColors color, int roundRadius,
			int alpha, boolean needStroke, boolean showFree, boolean smallTip) {
		return createStrokeDrawable(SkinManager.getInstance().getColor(color), roundRadius,
				alpha, needStroke, showFree, smallTip);
	}

	protected Drawable createStrokeDrawable(int color, int roundRadius,
			int alpha, boolean needStroke, final boolean showFree,
			final boolean smallTip) {
		// Draws the free-tip bitmap at the top-left corner over the normal shape; smallTip swaps
		// in the smaller bitmap.
		GradientDrawable drawable = new GradientDrawable() {
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				try {
					if (showFree) {
						Bitmap bitmap1 = BitmapLoader.loadBitmap(
								SkinDrawables.getAppContext(),
								R.drawable.game_free_tip);
						canvas.drawBitmap(smallTip ? BitmapLoader.loadBitmap(
								SkinDrawables.getAppContext(),
								R.drawable.game_free_tip_small) : bitmap1, 0, 0, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error err) {
					err.printStackTrace();
				}
			}
		};
		drawable.setCornerRadius(GameUtils.dpToPxAppContext((float) roundRadius));
		// Below 255 the color's own alpha is replaced rather than scaled: 0xFF112233 with alpha 77
		// becomes 0x4D112233. At 255 the color passes through unchanged.
		if (alpha < 255) {
			int r = color >> 16 & 0xff;
			int g = color >> 8 & 0xff;
			int b = color >> 0 & 0xff;
			color = Color.argb(alpha, r, g, b);
		}
		// Outlined drawables are a 1 dp border with a transparent fill; the others are a solid
		// fill.
		if (needStroke) {
			drawable.setStroke(GameUtils.dpToPxAppContext(1f), color);
			drawable.setColor(Color.TRANSPARENT);
		} else {
			drawable.setColor(color);
		}
		return drawable;
	}

	private class CheckTask extends TaskExecutor.Task {

		private SoftReference<AppInfo> appInfoRef;

		public CheckTask(AppInfo appInfo) {
			// The SoftReference lets the AppInfo be reclaimed before the task runs, in which case
			// nothing is fetched.
			appInfoRef = new SoftReference<AppInfo>(appInfo);
		}

		@Override
		public void run() {
			if (appInfoRef != null && appInfoRef.get() != null) {
				AppInfo appInfo = appInfoRef.get();
				if (appInfo != null) {
					GameCountTask task = new GameCountTask();
					try {
						GameCountTask.GameCountResult result = task.fetchGameCount(String.valueOf(appInfo.getAppId()));
						if (result != null) {
							if (result.getEnabled()) {
								// Only an enabled result with a count of exactly 1 posts message
								// 1, carrying the AppInfo that onHandleMessage reads as msg.obj;
								// exceptions from the fetch are printed and ignored.
								if (result.getCount() == 1) {
									Message msg = MagicButton.this.handler.obtainMessage();
									msg.what = 1;
									msg.obj = appInfo;
									MagicButton.this.handler.sendMessage(msg);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void discard() {
		}
	}

}
