/*
 * Shows a recommended game as a popup with a cover image loaded by Glide and an action row whose
 * label depends on whether the game is installed, its package is downloaded, or neither. The
 * constructor keeps the recommendation and its app info. onCreate lays out the views and sizes the
 * window, then loads the cover into the view found during layout. Tapping close, the cover or the
 * action row dismisses the dialog; the cover opens the game's detail page and the action row
 * launches, installs or downloads the game, each reporting a statistics event when app info is
 * present.
 */
package com.zaltatro.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.module.nav.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.download.DownloadInfoConverter;
import com.zaltatro.game.download.DownloadManager;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ImportantRecommendationInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.reward.InstallHelper;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ToastUtils;

/**
 * 首页Banner弹窗
 */
public class RecommendationPopupDialog extends Dialog implements View.OnClickListener {

    private ImportantRecommendationInfo recommendInfo;

    /**
     * Null when the recommendation or its app info is null; every app-specific label, click action
     * and statistics event is then skipped.
     */
    private AppInfo appInfo;

    private ImageView closeButton;

    private ImageView actionIcon;
    private ImageView coverImage;
    private TextView actionText;
    private View detailView;


    public RecommendationPopupDialog(Context context, ImportantRecommendationInfo info) {
        super(context, 2131427531);
        recommendInfo = info;

        if (info != null) {
            appInfo = info.getAppInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews must run first because loadCover draws into coverImage, which is only
        // assigned there.
        setupViews();
        loadCover();
    }

    private void loadCover() {
        String url = recommendInfo.getImageUrl();
        //加载封面图
        Glide.with(getContext())
                .load(url)
                .b(R.drawable.bw)
                .into(coverImage);
    }

    private void setupViews() {
        setContentView(R.layout.an);

        //Screen width minus 40px
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.width = width - 40;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        closeButton = (ImageView) findViewById(R.id.g5);
        actionIcon = (ImageView) findViewById(R.id.gl);
        coverImage = (ImageView) findViewById(R.id.as);
        actionText = (TextView) findViewById(R.id.gm);
        detailView = findViewById(R.id.b2);

        closeButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        detailView.setOnClickListener(this);

        // Without app info the action label and icon keep whatever the layout defines.
        if (appInfo != null) {
            if (GameUtils.isAppInstalled(getContext(), appInfo.getPackageName())) {
                //已安装
                actionText.setText("启动游戏");
                actionIcon.setImageResource(R.drawable.d9);
            } else {
                //未安装
                //是否已经下载完成安装包
                GameDownloadingInfo downloadingInfo = DownloadManager.getDownloadingInfo(appInfo.getDownloadKey());
                // The package counts as installable only when a download record exists and its key
                // reports a downloaded package; otherwise the download label is shown with the
                // file size formatted by GameUtils.
                if (downloadingInfo != null && DownloadInfoConverter.isApkDownloaded(downloadingInfo.getDownloadKey())) {
                    //立即安装
                    actionText.setText("立即安装(安装包已下载)");
                    actionIcon.setImageResource(R.drawable.d8);
                } else {
                    //下载游戏
                    actionText.setText("下载游戏(" + GameUtils.formatFileSize(appInfo.getFileSize()) + ")");
                    actionIcon.setImageResource(R.drawable.e9);
                }
            }
        }
    }

    /**
     * Every event from this dialog uses 27 as the first statistics argument, followed by the op
     * code and the app id as a string.
     */
    private void sendClickStatistics(AppInfo appInfo, int opCode) {
        GcStatisManager.sendStatistics(27, 0,
                opCode, appInfo.getId() + "", "0", "0", "0", 0);
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            if (appInfo != null) {
                sendClickStatistics(appInfo, 22);
            }
            dismiss();
        } else if (view == coverImage) {
            // Taps on the cover and the action row dismiss first, so the dialog is already closed
            // when a page change, launch, install or download begins.
            dismiss();
            // The detail page gets the app info read again from recommendInfo, with 27 as its
            // second argument, the same value used for the statistics events.
            if (appInfo != null) {
                //跳转详情页
                FragmentLauncher.startFragment(GameDetailFragment.class,
                        GameDetailFragment.buildArguments(recommendInfo.getAppInfo(), 27, 0, 0L));
                sendClickStatistics(appInfo, 20);
            }
        } else if (view == detailView) {
            dismiss();
            // opCode is set to 7 on launch, 6 on install and 3 on starting a download; it stays 0
            // when the game is already downloading or waiting, and that 0 is still reported.
            if (appInfo != null) {
                //游戏信息
                int opCode = 0;
                //判断游戏是否安装
                if (GameUtils.isAppInstalled(getContext(), appInfo.getPackageName())) {
                    opCode = 7;
                    GameUtils.launchApp(appInfo.getPackageName());
                } else {
                    GameDownloadingInfo gameDownloadingInfo = DownloadManager.getDownloadingInfo(appInfo.getDownloadKey());
                    if (gameDownloadingInfo != null) {
                        int downloadingState = gameDownloadingInfo.getState();
                        //判断游戏是否已下载安装包
                        if (DownloadInfoConverter.isApkDownloaded(gameDownloadingInfo.getDownloadKey())) {
                            opCode = 6;
                            //直接安装
                            String savePath = gameDownloadingInfo.getSavePath();
                            InstallHelper.getInstance().installFromFile(savePath);
                        } else if (downloadingState == DownloadState.DOWNLOADING || downloadingState == DownloadState.WAITING) {
                            ToastUtils.show("游戏正在下载中");
                        } else {
                            // Any other state of an existing record starts the download again, the
                            // same as when no record exists.
                            opCode = 3;
                            ToastUtils.show("开始下载");
                            GameUtils.startDownload(getContext(), appInfo, null);
                        }
                    } else {
                        opCode = 3;
                        ToastUtils.show("开始下载");
                        GameUtils.startDownload(getContext(), appInfo, null);
                    }
                }
                sendClickStatistics(appInfo, opCode);
            }
        }
    }
}
