/*
 * Shows a splash advertisement image in a dialog that fades in when shown and, if the
 * recommendation gives a positive countdown, closes itself when a one-second CountDownTimer runs
 * out. The constructor only stores the activity, bitmap and recommendation. Views are found in
 * onCreate, which the first show() triggers, and show() then starts the fade and the timer.
 * Tapping the close button or the image dismisses the dialog; an image tap first opens the link
 * URL or, if there is none, launches, installs or downloads the recommended app and reports which
 * path ran. The dismiss listener and show() share the timer field, so only one timer runs and none
 * outlives the dialog.
 */
package com.zaltatro.game.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.R;
import com.zaltatro.game.download.DownloadManager;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.download.DownloadInfoConverter;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ImportantRecommendationInfo;
import com.zaltatro.game.reward.InstallHelper;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LinkHandler;
import com.zaltatro.game.util.ToastUtils;

/**
 * 开屏弹窗
 */
public class AdSplashDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private ImageView closeButton, adImage;
    private TextView countdownText;
    private CountDownTimer countDownTimer;
    private Bitmap bitmap;
    /**
     * Suffix appended after the remaining seconds in the countdown label, e.g. 5 gives "5S后关闭".
     */
    private final String closeHint = "S后关闭";
    private ImportantRecommendationInfo info;

    public AdSplashDialog(Activity activity, ImportantRecommendationInfo info, Bitmap bitmap) {
        super(activity, 2131427536);
        this.activity = activity;
        this.bitmap = bitmap;
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.ao);
        closeButton = (ImageView) findViewById(R.id.g5);
        adImage = (ImageView) findViewById(R.id.gn);
        countdownText = (TextView) findViewById(R.id.go);
        // A missing or recycled bitmap is skipped, because drawing a recycled bitmap throws; the
        // image view then keeps what its layout defines.
        if (bitmap != null && !bitmap.isRecycled()) {
            adImage.setImageBitmap(bitmap);
        }
        closeButton.setOnClickListener(this);
        adImage.setOnClickListener(this);
        // The label shows the full count before the timer's first tick; a count of zero or below
        // hides the label, and show() then starts no timer.
        if (info.getCountdownSeconds() > 0) {
            countdownText.setText(info.getCountdownSeconds() + closeHint);
        } else {
            countdownText.setVisibility(View.GONE);
        }
        // Cancelling here stops a running timer from calling dismiss and sending the timeout
        // statistic after a tap has already closed the dialog.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            GcStatisManager.sendStatistics(144, 22);
            dismiss();
        } else if (view == adImage) {
            // A non-empty link URL takes priority over the app info; the app branch runs only when
            // the URL is null or empty.
            if (!TextUtils.isEmpty(info.getLinkUrl())) {
                GcStatisManager.sendStatistics(144, 20);
                LinkHandler.openLink(activity, info.getLinkUrl(), 1);
            } else {
                AppInfo appInfo = info.getAppInfo();
                // With app info, opCode records the branch taken for the statistics call: 7 after
                // launching, 6 for installing the downloaded package, 3 for starting a download;
                // without app info nothing is reported.
                if (appInfo != null) {
                    //游戏信息
                    int opCode = 0;
                    //判断游戏是否安装
                    if (GameUtils.isAppInstalled(activity, appInfo.getPackageName())) {
                        opCode = 7;
                        GameUtils.launchApp(appInfo.getPackageName());
                    }
                    //判断游戏是否已下载安装包
                    else if (DownloadInfoConverter.isApkDownloaded(appInfo.getDownloadKey())) {
                        opCode = 6;
                        //直接安装
                        GameDownloadingInfo gameDownloadingInfo = DownloadManager.getDownloadingInfo(appInfo.getDownloadKey());
                        // If the package counts as downloaded but no download record is found,
                        // nothing is installed, yet opCode 6 is still reported.
                        if (gameDownloadingInfo != null) {
                            InstallHelper.getInstance().installApk(gameDownloadingInfo.getSavePath());
                        }
                    } else {
                        opCode = 3;
                        ToastUtils.show("开始下载");
                        GameUtils.startDownload(activity, appInfo, null);
                    }
                    GcStatisManager.sendStatistics(144, 0,
                            opCode, appInfo.getId() + "", "0", "0", "0", 0);
                }
            }
            // The dialog closes after any image tap, including when there is neither a link nor
            // app info.
            dismiss();
        }
    }

    @Override
    public void show() {
        // super.show() must come first: the first show runs onCreate, which assigns adImage and
        // countdownText used below.
        super.show();
        if (adImage != null) {
            adImage.setVisibility(View.VISIBLE);
            fadeIn(adImage, 0);
        }
        if (info.getCountdownSeconds() > 0) {
            // A timer left from an earlier show() is cancelled so two timers never update the
            // label or dismiss twice.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The 1000L factor makes the duration a long in milliseconds, e.g. 5 seconds gives
            // 5000 ms with a tick every 1000 ms.
            countDownTimer = new CountDownTimer(info.getCountdownSeconds() * 1000L, 1000L) {
                @Override
                public void onTick(long l) {
                    // Integer division truncates the remaining milliseconds, so 3999 ms shows 3.
                    countdownText.setText(l / 1000 + closeHint);
                }

                @Override
                public void onFinish() {
                    countdownText.setText("0" + closeHint);
                    // Clearing the field before dismiss lets the dismiss listener skip cancelling
                    // a timer that has already finished.
                    countDownTimer = null;
                    GcStatisManager.sendStatistics(144, 128);
                    dismiss();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Loads the animation resource, then overrides its duration to 500 ms, its delay to
     * startOffSet and its easing to a decelerating curve; a null context or view does nothing.
     */
    protected void fadeIn(View view, long startOffSet) {
        Context context = getContext();
        if (context == null || view == null)
            return;
        Animation animation = AnimationUtils.loadAnimation(context, 2130968652);
        animation.setDuration(500);
        animation.setStartOffset(startOffSet);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }
}
