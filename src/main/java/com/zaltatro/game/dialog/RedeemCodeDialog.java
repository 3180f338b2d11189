/*
 * Shows a gift redeem code with a copy button, an optional remark and a tip that depends on where
 * the code came from, plus a close button and one action button for the game. makeBodyView builds
 * the body and finds the views. bindContent, run from the constructor, fills them and picks the
 * action from the game's state in a fixed order: web game first, then installed, then package
 * downloaded, otherwise download. Each choice sets its own positive label and a click listener
 * whose option and negative callbacks do nothing.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.OnDialogClickListener;
import com.zaltatro.common.module.nav.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.download.DownloadInfoConverter;
import com.zaltatro.game.download.DownloadManager;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.reward.InstallHelper;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ToastUtils;

public class RedeemCodeDialog extends BaseDialog {

    private Button copyButton;

    /**
     * All of bindContent depends on it: when null, the code, remark, tip, copy action and positive
     * button are left unset.
     */
    private AppInfo appInfo;
    private String redeemCode;
    private TextView codeText;
    private TextView tipText;
    private TextView remarkText;
    private String remark;
    /**
     * Selects which of the two tip texts is shown below the code.
     */
    private boolean fromTaobao;

    public RedeemCodeDialog(Context context, AppInfo appInfo, boolean fromTaobao,
                            String rc, String remark) {
        super(context);
        this.appInfo = appInfo;
        this.fromTaobao = fromTaobao;
        this.redeemCode = rc;
        this.remark = remark;
        // bindContent reads the views assigned in makeBodyView, so it has to run after the body
        // view has been built.
        bindContent();
    }

    @Override
    protected View makeBodyView() {
        // Only the close label is set here; the positive label and its listener are set later by
        // bindContent according to the game's state.
        setButtonMode(2);
        setNegativeHint("关闭");
        setTitleVisible(false);
        View view = View.inflate(getContext(), R.layout.e4, null);

        codeText = (TextView) view.findViewById(R.id.us);
        copyButton = (Button) view.findViewById(R.id.ut);
        tipText = (TextView) view.findViewById(R.id.uu);
        remarkText = (TextView) view.findViewById(R.id.uv);

        return view;
    }

    private void bindContent() {
        if (appInfo == null) {
            return;
        }

        //设置兑换码
        codeText.setText(redeemCode);

        //设置兑换码备注
        if (remark == null || remark.trim().length() == 0) {
            // Reached when the remark is null or only whitespace; a non-blank remark is shown
            // below untrimmed.
            remarkText.setVisibility(View.GONE);
        } else {
            remarkText.setVisibility(View.VISIBLE);
            remarkText.setText(remark);
        }

        //设置提示
        if (fromTaobao) {
            tipText.setText("淘号的兑换码不一定能使用，请尽快下载游戏兑换礼包");
        } else {
            tipText.setText("请尽快下载游戏使用，否则礼包会进入淘号");
        }

        //设置复制
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copying leaves the dialog open; it copies the full code and confirms with a
                // toast shown in this dialog's context.
                GameUtils.copyToClipboard(redeemCode);
                ToastUtils.showInContext(mContext, "兑换码复制成功");
            }
        });

        //设置按钮的文案
        int buttonActionType;
        // The order matters: a game type of 1 selects the web action even if an app with that
        // package is installed, and an installed game wins over a downloaded package. For example,
        // a game of another type that is not installed but has a downloaded package gets 2.
        if (appInfo.getGameType() == 1) {
            buttonActionType = 4;
        } else if (GameUtils.isAppInstalled(mContext, appInfo.getPackageName())) {
            buttonActionType = 1;
        } else if (DownloadInfoConverter.isApkDownloaded(appInfo.getDownloadKey())) {
            buttonActionType = 2;
        } else {
            buttonActionType = 3;
        }

        switch (buttonActionType) {
            case 1:
                //已经安装游戏
                setPositiveHint("启动游戏");
                setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Launching is skipped when the app info or its package name is missing.
                        if (appInfo == null || appInfo.getPackageName() == null) {
                            return;
                        }
                        GameUtils.launchApp(appInfo.getPackageName());
                    }

                    @Override
                    public void onOptionClick(DialogOption option) {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
                break;
            case 2:
                //安装包已下载，但未安装游戏
                setPositiveHint("安装游戏");
                setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        GameDownloadingInfo gameDownloadingInfo = DownloadManager.getDownloadingInfo(appInfo.getDownloadKey());
                        // If the package is reported downloaded but no download record is found,
                        // the tap does nothing.
                        if (gameDownloadingInfo != null) {
                            InstallHelper.getInstance().installApk(gameDownloadingInfo.getSavePath());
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
            case 3:
                //下载游戏
                setPositiveHint("下载游戏");
                setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        String toast = "游戏开始下载";

                        // A download that is already running or waiting is not restarted; in both
                        // cases a toast reports what happened.
                        if (DownloadInfoConverter.isDownloading(appInfo.getDownloadKey())
                                || DownloadInfoConverter.isWaiting(appInfo.getDownloadKey())) {
                            //游戏是否正在下载
                            toast = "当前游戏正在下载";
                        } else {
                            //下载游戏
                            GameUtils.startDownload(mContext, appInfo, null);
                        }
                        ToastUtils.show(toast);
                    }

                    @Override
                    public void onOptionClick(DialogOption option) {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
                break;
            case 4:
                //H5链接
                setPositiveHint("进入游戏");
                setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The click is reported with the app's source and id before the web page
                        // opens with the app's web URL and the same source.
                        GcStatisManager.sendStatistics(appInfo.getSource(), 101, appInfo.getId() + "");
                        FragmentLauncher.startFragment(GameWebFragment.class, GameWebFragment.buildArguments(appInfo.getWebUrl(), null, false, appInfo.getSource()));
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
    }
}
