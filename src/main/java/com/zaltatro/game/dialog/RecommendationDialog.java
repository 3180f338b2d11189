/*
 * Shows a recommendation image with a close button and, when the info gives a close time, a
 * seconds countdown that dismisses the dialog automatically. Views are built in onCreate, show
 * starts the entrance animation and the timer, and the dismiss listener cancels any running timer.
 * Tapping the image opens the info's JSON link, or otherwise launches, installs or downloads its
 * game. It then reports statistics and dismisses.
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
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ImportantRecommendationInfo;
import com.zaltatro.game.exchange.ApkInstallHelper;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.ToastUtil;

public class RecommendationDialog extends Dialog implements View.OnClickListener {
    /**
     * Appended to the remaining seconds, e.g. "5S后关闭" (closes in 5 seconds).
     */
    private final String dismissLabel = "S后关闭";
    private Activity ownerActivity;
    private ImportantRecommendationInfo info;
    private Bitmap image;
    private ImageView closeView;//关闭
    private ImageView activeView;//活动图
    private TextView countDownView;//倒计时
    private CountDownTimer countDownTimer;

    public RecommendationDialog(Activity activity, ImportantRecommendationInfo info, Bitmap bitmap) {
        // dialog theme resource
        super(activity, 2131427555);
        this.ownerActivity = activity;
        this.image = bitmap;
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.game_dialog_important_recommoned_page_auto_dismiss);
        closeView = (ImageView) findViewById(R.id.game_iv_close);
        activeView = (ImageView) findViewById(R.id.game_iv_active);
        countDownView = (TextView) findViewById(R.id.game_tv_count_down);
        // A null or already recycled bitmap is skipped, leaving the image view empty.
        if (image != null && !image.isRecycled()) {
            activeView.setImageBitmap(image);
        }
        closeView.setOnClickListener(this);
        activeView.setOnClickListener(this);
        // A close time of 0 or less hides the countdown, and show then starts no timer, so the
        // dialog stays until closed.
        if (info.getCloseTime() > 0) {
            countDownView.setText(info.getCloseTime() + dismissLabel);
        } else {
            countDownView.setVisibility(View.GONE);
        }
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling here keeps the timer from firing onFinish after a manual close.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            GcStatisManager.sendStatistics(144, 22);
            dismiss();
        } else if (v == activeView) {
            //有活动链接
            if (!TextUtils.isEmpty(info.getData())) {
                GcStatisManager.sendStatistics(144, 20);
                Navigator.openByJson(ownerActivity, info.getData(), 1);
            } else {
                AppInfo appInfo = info.getGame();
                //包含游戏配置
                if (appInfo != null) {
                    // Action codes reported in the statistic: 7 launch, 6 install, 3 download;
                    // checking in this order means an installed game is never reinstalled or
                    // downloaded.
                    int type = 3;
                    if (GameUtils.isAppInstalled(ownerActivity, appInfo.getPackageName())) {
                        type = 7;//启动游戏
                        GameUtils.launchApp(appInfo.getPackageName());
                    } else if (DownloadHelper.isDownloadedFileValid(appInfo.getFileHash())) {
                        type = 6;//"安装游戏"执行安装
                        GameDownloadingInfo game = DownloadCache.get(appInfo.getFileHash());
                        // With no cache entry for the hash the install is skipped, but the
                        // statistic still reports 6.
                        if (game != null) {
                            ApkInstallHelper.getInstance().installApk(game.getPath());
                        }
                    } else {
                        type = 3;//"下载游戏"
                        ToastUtil.postToast("开始下载");
                        GameUtils.downloadApp(ownerActivity, appInfo, null);
                    }
                    GcStatisManager.sendStatistics(144,
                            0, type, appInfo.getAppId() + "", "0", "0", "0", 0);
                }
            }
            // Every tap on the image dismisses, including when there is neither data nor a game.
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // super.show() creates the dialog on first show, which runs initViews, so the views are in
        // place here.
        if (activeView != null) {
            activeView.setVisibility(View.VISIBLE);
            animateIn(activeView, 0);
        }
        if (info.getCloseTime() > 0) {
            // Cancelling an earlier timer keeps repeated show calls from running two countdowns.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // A close time of 5 gives 5000 ms with one-second ticks; each tick shows whole seconds
            // rounded down, e.g. 4 for 4999 ms left, and onFinish writes 0 and dismisses.
            countDownTimer = new CountDownTimer(info.getCloseTime() * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    countDownView.setText((millisUntilFinished / 1000) + dismissLabel);
                }

                public void onFinish() {
                    countDownView.setText("0" + dismissLabel);
                    // Cleared before dismiss so the dismiss listener finds no timer to cancel.
                    countDownTimer = null;
                    GcStatisManager.sendStatistics(144, 128);
                    dismiss();//推荐页自动关闭
                }
            }.start();
        }
    }

    protected void animateIn(View view, long startOffset) {
        Context context = getContext();
        if (context == null || view == null) {
            return;
        }

        // entrance animation resource
        Animation animation = AnimationUtils.loadAnimation(context, 2130968652);
        // The loaded animation's duration is overridden to 500 ms, it slows toward its end, and
        // startOffset delays its start.
        animation.setDuration(500);
        animation.setStartOffset(startOffset);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }
}
