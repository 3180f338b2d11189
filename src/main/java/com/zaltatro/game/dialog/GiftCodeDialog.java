/*
 * Shows a gift exchange code with a copy button, optional usage text and a warning, and turns the
 * positive button into the next step for the gift's game. The constructor stores the gift data and
 * then calls bindGiftInfo, which uses the views assigned in buildContentView, so those must
 * already be set by then. bindGiftInfo picks one of four actions (launch, install, download, or
 * open in a web page) from the game type, install state and download cache. It then sets the
 * matching button label and DialogListener. With a null AppInfo none of this binding happens.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.exchange.ApkInstallHelper;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ToastUtil;

public class GiftCodeDialog extends AlertDialog {

    private AppInfo appInfo;
    private String exchangeCode;//兑换码
    private String introText;//使用文案
    /**
     * Chooses the warning text; true shows the message that the code may not work.
     */
    private boolean fromTaobao;//是否来自淘号

    private TextView carNumText;
    private Button copyButton;
    private TextView tipsText;
    private TextView introView;

    public GiftCodeDialog(Context context, AppInfo info, boolean fromTaobao, String exchangeCode, String introText) {
        super(context);
        this.appInfo = info;
        this.fromTaobao = fromTaobao;
        this.exchangeCode = exchangeCode;
        this.introText = introText;

        bindGiftInfo();
    }

    @Override
    protected View buildContentView() {
        // The negative button reads "关闭" (close); the positive label is set later for each action
        // in bindGiftInfo.
        setButtonMode(2);
        setNegativeHint("关闭");
        setTitleVisible(false);

        View contentView = View.inflate(getContext(), R.layout.game_view_dialgo_gift, null);
        carNumText = (TextView) contentView.findViewById(R.id.game_tv_gift_dialog_car_num_text);
        copyButton = (Button) contentView.findViewById(R.id.game_btn_gift_dialog_copy);
        tipsText = (TextView) contentView.findViewById(R.id.game_tv_gift_dialog_tips);
        introView = (TextView) contentView.findViewById(R.id.game_tv_use_intro);
        return contentView;
    }

    private void bindGiftInfo() {
        if (appInfo != null) {
            carNumText.setText(exchangeCode);
            // Usage text that is null, empty or only whitespace hides the intro view.
            if (introText != null && introText.trim().length() != 0) {
                introView.setVisibility(View.VISIBLE);
                introView.setText(introText);
            } else {
                introView.setVisibility(View.GONE);
            }
            if (fromTaobao) {
                tipsText.setText("淘号的兑换码不一定能使用，请尽快下载游戏兑换礼包");
            } else {
                tipsText.setText("请尽快下载游戏使用，否则礼包会进入淘号");
            }
            copyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Copies the same exchangeCode that is displayed, then confirms with a toast.
                    GameUtils.copyToClipboard(exchangeCode);
                    ToastUtil.showToastWithImage(context, "兑换码复制成功");
                }
            });

            // Action codes: 1 launches the installed app, 2 installs a cached download, 3
            // downloads, 4 opens a web page; 1 remains when the app is installed.
            int type = 1;

            // Game type 1 skips the install checks and always opens the web page, even if a
            // package of that name is installed.
            if (appInfo.getGameType() == 1) {
                type = 4;
            } else {
                // A game that is not installed but has a valid downloaded file, checked by file
                // hash, is offered for install; otherwise it must be downloaded.
                if (!GameUtils.isAppInstalled(context, appInfo.getPackageName())) {
                    if (DownloadHelper.isDownloadedFileValid(appInfo.getFileHash())) {
                        type = 2;
                    } else {
                        type = 3;
                    }
                }
            }
            switch (type) {
                case 1:
                    setPositiveHint("启动游戏");
                    setDialogListener(new DialogListener() {

                        @Override
                        public void onPositiveClick() {
                            // Launching is skipped when the package name is missing.
                            if (null != appInfo) {
                                if (appInfo.getPackageName() != null) {
                                    GameUtils.launchApp(appInfo.getPackageName());
                                }
                            }
                        }

                        @Override
                        public void onOptionClick(DialogOption dialogOption) {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
                    break;
                case 2:
                    setPositiveHint("安装游戏");
                    setDialogListener(new DialogListener() {

                        @Override
                        public void onPositiveClick() {
                            // The install path comes from the download cache under the same file
                            // hash; with no cache entry the click does nothing.
                            GameDownloadingInfo downloadingInfo = DownloadCache.get(appInfo.getFileHash());
                            if (null != downloadingInfo) {
                                ApkInstallHelper.getInstance().installApk(downloadingInfo.getPath());
                            }

                        }

                        @Override
                        public void onOptionClick(DialogOption dialogOption) {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
                    break;
                case 3:
                    setPositiveHint("下载游戏");
                    setDialogListener(new DialogListener() {

                        @Override
                        public void onPositiveClick() {
                            String tips;
                            // A download already running or queued is not started again; the user
                            // only gets a toast saying it is in progress.
                            if (DownloadHelper.isDownloading(appInfo.getFileHash())
                                    || DownloadHelper.isWaiting(appInfo.getFileHash())) {
                                tips = "当前游戏正在下载";
                            } else {
                                GameUtils.downloadApp(context, appInfo, null);
                                tips = "游戏开始下载";
                            }
                            ToastUtil.postToast(tips);

                        }

                        @Override
                        public void onOptionClick(DialogOption dialogOption) {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
                    break;
                case 4:
                    setPositiveHint("进入游戏");
                    setDialogListener(new DialogListener() {

                        @Override
                        public void onPositiveClick() {
                            // Reports the entry with position id and app id before opening; the
                            // game's downloadUrl is the page address.
                            GcStatisManager.sendStatistics(appInfo.getPositionId(), 101, appInfo.getAppId() + "");
                            Bundle bundle = GameWebFragment.buildArgumentsWithPosition(appInfo.getDownloadUrl(), null, false, appInfo.getPositionId());
                            FragmentLauncher.startFragment(GameWebFragment.class, bundle);
                        }

                        @Override
                        public void onOptionClick(DialogOption dialogOption) {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
