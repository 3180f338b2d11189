/*
 * Shows a near-full-width popup that promotes one game, with its image loaded from the
 * recommendation's URL and a bottom action that changes with the game's state. The state can be
 * installed, already downloaded with a valid package, or neither. The constructor takes the game
 * out of the recommendation, and onCreate builds the views before loading the image into them.
 * Each click handler dismisses the dialog before acting. The close button, the icon and the bottom
 * bar each send a statistics event through reportStatistics, with an action code chosen by the
 * path taken.
 */
package com.zaltatro.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ImportantRecommendationInfo;
import com.zaltatro.game.exchange.ApkInstallHelper;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ToastUtil;

/**
 * 重点推荐弹窗
 */
public class ImportantRecommendationDialog extends Dialog implements
		View.OnClickListener {

	private ImageView mCloseButton;
	private ImageView mMagicIcon;
	private ImageView mAppIcon;
	private TextView mActionText;
	private View mBottomLayout;

	private ImportantRecommendationInfo mRecommendationInfo;
	/**
	 * Stays null when no recommendation or no game is given; the label setup and both click
	 * actions then do nothing beyond dismissing, and reportStatistics returns early.
	 */
	private AppInfo mAppInfo;

	public ImportantRecommendationDialog(Context context,
			ImportantRecommendationInfo importantRecommendationInfo) {
		super(context, R.style.game_Dialog_Login);
		if (DebugConfig.enabled)
			System.out.println(Hack.class);
		this.mRecommendationInfo = importantRecommendationInfo;
		if (mRecommendationInfo != null) {
			mAppInfo = mRecommendationInfo.getGame();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
		// Must follow setupViews, because mAppIcon, the image target, is only looked up there.
		loadIcon();
	}

	private void loadIcon() {
		String url = mRecommendationInfo.getImageUrl();
		GameCenterController.getInstance().getRequestQueue()
				.loadImage(url, mAppIcon, R.drawable.game_default_image);
	}

	private void setupViews() {
		setContentView(R.layout.game_dialog_important_recommoned_page);
		WindowManager.LayoutParams params = getWindow().getAttributes();// 通过Window得到Window的LayoutParams
		// The dialog spans the screen width less 40 pixels (a 1080 px wide screen gives 1040 px),
		// and its height follows the content.
		params.width = getContext().getResources().getDisplayMetrics().widthPixels - 40;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;// 可以自行设置
		getWindow().setAttributes(params);

		mCloseButton = (ImageView) findViewById(R.id.game_iv_close);
		mMagicIcon = (ImageView) findViewById(R.id.game_iv_magic);
		mAppIcon = (ImageView) findViewById(R.id.game_iv_app_icon);
		mActionText = (TextView) findViewById(R.id.game_tv_magic);
		mBottomLayout = findViewById(R.id.game_layout_bottom);

		mCloseButton.setOnClickListener(this);
		mAppIcon.setOnClickListener(this);
		mBottomLayout.setOnClickListener(this);

		// The label is checked in the same order as the bottom-bar click: installed means launch,
		// then a cached download whose file is valid means install, and anything else offers a
		// download with the formatted file size.
		if (mAppInfo != null) {
			if (GameUtils.isAppInstalled(getContext(),mAppInfo.getPackageName())) {
				mActionText.setText("启动游戏");
				mMagicIcon.setImageResource(R.drawable.game_icon_launch);
			} else {
				GameDownloadingInfo downloadInfo = DownloadCache.get(mAppInfo
						.getFileHash());
				// A download record in the cache is not enough on its own; its file must also pass
				// the validity check, or the dialog falls back to offering a download.
				if (downloadInfo != null
						&& DownloadHelper.isDownloadedFileValid(downloadInfo
								.getFileName())) {
					mActionText.setText("立即安装(安装包已下载)");
					mMagicIcon.setImageResource(R.drawable.game_icon_install);
				} else {
					mActionText.setText("下载游戏("
							+ GameUtils.formatFileSize(mAppInfo.getFileSize())
							+ ")");
					mMagicIcon
							.setImageResource(R.drawable.game_img_down_important);
				}
			}
		}
	}

	/***
	 * 上报统计
	 */
	private void reportStatistics(AppInfo appInfo, int action) {
		if (appInfo == null)
			return;
		GcStatisManager.sendStatistics(27, 0, action, appInfo.getAppId() + "",
				"0", "0", "0", 0);
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseButton) {
			// Action code 22 is reported before dismissing; with a null game nothing is sent.
			reportStatistics(mAppInfo, 22);
			this.dismiss();

		} else if (v == mAppIcon) {
			this.dismiss();
			if (mAppInfo != null) {
				// The detail page is opened with the game from the recommendation and the value
				// 27, the same module value that reportStatistics sends.
				FragmentLauncher.startFragment(
						GameDetailFragment.class,
						GameDetailFragment
								.createDefaultArguments(mRecommendationInfo.getGame(),
										27, 0, 0L));
				reportStatistics(mAppInfo, 20);
			}

		} else if (v == mBottomLayout) {
			this.dismiss();
			if (mAppInfo != null) {
				// The reported action starts at 3 and is overwritten along the way. It becomes 7
				// after a launch, 6 after an install, and 0 when a download is already running or
				// waiting. A newly started download keeps 3.
				int state = 3;
				if (GameUtils.isAppInstalled(getContext(),mAppInfo.getPackageName())) {
					GameUtils.launchApp(mAppInfo.getPackageName());
					state = 7;
				} else {
					GameDownloadingInfo downloadingInfo = DownloadCache
							.get(mAppInfo.getFileHash());
					if (downloadingInfo != null) {
						int downloadState = downloadingInfo.getState();
						// File validity is checked before the download state, so a valid file is
						// installed even if the record's state says otherwise.
						if (DownloadHelper.isDownloadedFileValid(downloadingInfo
								.getFileName())) {
							String path = downloadingInfo.getPath();
							ApkInstallHelper.getInstance().installFromPath(path);
							state = 6;
						} else {
							if (downloadState == DownloadState.DOWNLOADING
									|| downloadState == DownloadState.WAITING) {
								ToastUtil.postToast("游戏正在下载中");
								state = 0;
							} else {
								ToastUtil.postToast("开始下载");
								GameUtils.downloadApp(
										getContext(), mAppInfo, null);
							}

						}
					} else {
						ToastUtil.postToast("开始下载");
						GameUtils.downloadApp(getContext(), mAppInfo,
								null);
					}
				}
				// One report is sent per bottom-bar click, carrying whichever code the branches
				// above left in state.
				reportStatistics(mAppInfo, state);
			}
		}

	}
}
