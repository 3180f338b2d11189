/*
 * Runs a rush-buy request and follow or unfollow requests for one goods class on background
 * threads, then reports each outcome on the main thread through its own Handler callback.
 * setGoodsClassInfo must be called first, because rushBuy, follow and unfollow do nothing while
 * the class info is null. The worker threads post MSG_UI_* messages, and handleMessage turns them
 * into dialogs, toasts and broadcasts of the updated goods class info. That class info object is
 * read and modified both by the worker threads and by the main-thread handlers.
 */
package com.zaltatro.game.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.dialog.CancelFavoriteDialog;
import com.zaltatro.game.dialog.FavoriteSuccessDialog;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.ActionRequest;
import com.zaltatro.game.request.GoodsDetailTask;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.widgets.RushBuyButton;

import java.util.HashMap;

/**
 * 用途: 抢购任务辅助类
 *
 */
public class RushBuyHelper implements Handler.Callback {

    // 关注/取消关注状态
    private boolean careInProgress;
    // 抢购请求状态
    private boolean rushBuyInProgress;
    /**
     * Dialogs built from this context are shown only after GameUtils.isActivityAlive(context)
     * passes.
     */
    private Context context;
    private Handler handler;
    // 前提 抢购商品分类信息
    private RushBuyGoodsClassInfo goodsClassInfo;

    public RushBuyHelper(Context context) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever worker thread
        // posts the message.
        handler = new Handler(Looper.getMainLooper(), this);
        careInProgress = false;
        rushBuyInProgress = false;
        this.context = context;
    }

    public void setGoodsClassInfo(RushBuyGoodsClassInfo goodsClassInfo) {
        this.goodsClassInfo = goodsClassInfo;
    }

    /**
     * True only during the goods-detail fetch in rushBuy.
     */
    public boolean isRushBuying() {
        return rushBuyInProgress;
    }

    /**
     * 发起抢购
     *
     * @param gameToken token
     */
    public void rushBuy(final String gameToken) {
        if (hasGoodsClassInfo()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GoodsInfo temp = new GoodsInfo();
                    temp.setGoodsClassId(goodsClassInfo.getGoodsClassId());
                    temp.setTag(1);

                    // Set on the worker thread just around the network call, and cleared before
                    // the result is examined.
                    rushBuyInProgress = true;
                    // 及时更新状态
                    GoodsDetailTask.GoodsDetailResult result = new GoodsDetailTask().fetchGoodsInfo(goodsClassInfo.getGoodsClassId(), gameToken);
                    rushBuyInProgress = false;
                    // Possible outcomes: a null result, or an enabled result without goods, posts
                    // a failure with no text; a disabled result posts its error message as the
                    // tip; an enabled result with goods refreshes sign-in and posts a success.
                    if (result != null) {
                        if (result.getEnabled()) {
                            GoodsInfo goodsInfo = result.getGoodsInfo();
                            if (goodsInfo != null) {
                                // Sign-in state is refreshed from the worker thread before the UI
                                // handles the success.
                                SignInManager.refreshSignIn();
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_UI_RUSH_BUY_SUCCEED;
                                msg.obj = goodsInfo;
                                msg.sendToTarget();
                            } else {
                                handler.sendEmptyMessage(MSG_UI_RUSH_BUY_FAILED);
                            }
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_UI_RUSH_BUY_FAILED;
                            msg.obj = result.getErrorMessage();
                            msg.sendToTarget();
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_UI_RUSH_BUY_FAILED);
                    }
                }
            }, "RushBuyHelper_rushBuy").start();
        }
    }

    private boolean hasGoodsClassInfo() {
        return goodsClassInfo != null;
    }

    /**
     * 处理抢购成功
     *
     * @param goodsInfo
     */
    private void handleRushBuySuccess(GoodsInfo goodsInfo) {
        // Copies the id, total and balance from the bought goods into the shared class info, sets
        // leftTime to 0, then broadcasts it with RushBuyButton named as the source.
        if (goodsInfo != null && hasGoodsClassInfo()) {
            Intent intent = new Intent("com.zaltatro.game.action_score_purchase_succeed");
            goodsClassInfo.setGoodsClassId(goodsInfo.getGoodsClassId());
            goodsClassInfo.setTotalNum(goodsInfo.getTotalNum());
            goodsClassInfo.setBalance(goodsInfo.getBalance());
            goodsClassInfo.setLeftTime(0);
            intent.putExtra("key_update_info", goodsClassInfo);
            intent.putExtra("key_from", RushBuyButton.class.getCanonicalName());
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    // 关注
    public void follow() {
        // A call made while a request is running is dropped, not queued.
        if (!careInProgress) {
            requestCare(1);
        }
    }

    // 取消关注
    public void unfollow() {
        if (!careInProgress) {
            requestCare(-1);
        }
    }

    /**
     * 关注/取消关注
     *
     * @param type 1 关注，-1 取消关注
     */
    private void requestCare(final int type) {
        if (hasGoodsClassInfo()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flag is cleared on both the normal and the exception path, so later
                        // follow or unfollow calls are not blocked.
                        careInProgress = true;
                        ActionRequest.ActionResult result = new ActionRequest().submitAction(Environment.getUserId(), 3,
                                goodsClassInfo.getGoodsClassId(), type);
                        careInProgress = false;
                        // A null or disabled result posts MSG_UI_FOLLOW_FAILED; an enabled result
                        // whose isSuccess is false posts nothing.
                        if (result != null && result.getEnabled()) {
                            if (result.isSuccess()) {
                                // Follow success goes through the handler so that the guide dialog
                                // is shown on the main thread; unfollow success only broadcasts,
                                // and does so from this worker thread.
                                if (type == 1) {
                                    goodsClassInfo.setHasCare(1);
                                    handler.sendEmptyMessage(MSG_UI_FOLLOW_SUCCEED);
                                } else {
                                    goodsClassInfo.setHasCare(0);
                                    broadcastPurchaseSucceed();
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(MSG_UI_FOLLOW_FAILED);
                        }
                    } catch (Exception e) {
                        careInProgress = false;
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_UI_FOLLOW_FAILED);
                    }
                }
            }, "RushBuyHelper_careTask").start();
        }
    }

    private void broadcastPurchaseSucceed() {
        Intent broadcast = new Intent("com.zaltatro.game.action_score_purchase_succeed");
        broadcast.putExtra("key_update_info", goodsClassInfo);
        broadcast.putExtra("key_from", RushBuyButton.class.getCanonicalName());
        BroadcastHelper.sendBroadcast(broadcast);
    }

    /**
     * 展示TIP 提示
     *
     * @param tip 提示
     */
    private void showRushBuyTip(String tip) {
        if (GameUtils.isActivityAlive(context)) {
            // The template's ":img1" key is mapped to a drawable for buildEmojiSpannable; a
            // non-empty tip replaces the whole message as plain text.
            HashMap<String, Integer> replacements = new HashMap<String, Integer>();
            replacements.put(":img1", R.drawable.game_icon_title_prize);
            String temp = "您当前网络不稳定\n请稍后在“:img1”查看你的抢购信息";
            Spannable spannable = GameUtils.buildEmojiSpannable(context, replacements, temp);

            if (!TextUtils.isEmpty(tip)) {
                spannable = new SpannableString(tip);
            }
            PopDialog popDialog = new PopDialog(context);
            popDialog.setButtonMode(1);
            popDialog.setMessage(spannable);
            popDialog.setPositiveHint("知道了");
            popDialog.setTitleVisible(false);
            popDialog.show();
        }
    }

    /**
     * 关注成功后的引导界面
     */
    private void showFollowGuide() {
        // The guide is shown only when the rush-buy notice setting is on; otherwise a follow ends
        // with the broadcast alone.
        if (GameConfig.getInstance().isNoticeRushbuy() && GameUtils.isActivityAlive(context)) {
            FavoriteSuccessDialog dialog = new FavoriteSuccessDialog(context);
            dialog.setType(1);
            dialog.show();
        }
    }

    /**
     * 取消关注确认对话框
     */
    public void confirmUnfollow() {
        // With the notice setting off, unfollow runs at once without asking.
        if (GameConfig.getInstance().isNoticeRushbuy()) {
            if (GameUtils.isActivityAlive(context)) {
                final CancelFavoriteDialog dialog = new CancelFavoriteDialog(context);
                dialog.setType(1);
                dialog.setDialogListener(new DialogListener() {

                    // Only the positive button unfollows; the negative button just dismisses the
                    // dialog.
                    public void onPositiveClick() {
                        unfollow();
                    }

                    public void onOptionClick(DialogOption option) {
                    }

                    public void onNegativeClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            unfollow();
        }
    }

    /**
     * what codes for this helper's own Handler, so they need not differ from codes used by other
     * handlers.
     */
    private static final int MSG_UI_RUSH_BUY_SUCCEED = 0;
    private static final int MSG_UI_RUSH_BUY_FAILED = 1;
    private static final int MSG_UI_FOLLOW_SUCCEED = 2;
    private static final int MSG_UI_FOLLOW_FAILED = 3;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UI_RUSH_BUY_SUCCEED:
                // The instanceof check also rejects a null obj.
                if (msg.obj != null && msg.obj instanceof GoodsInfo) {
                    onRushBuySucceed((GoodsInfo) msg.obj);
                }
                break;

            case MSG_UI_RUSH_BUY_FAILED:
                // 没有提示文字时显示默认提示
                onRushBuyFailed(msg.obj instanceof String ? (String) msg.obj : null);
                break;

            case MSG_UI_FOLLOW_SUCCEED:
                showFollowGuide();
                broadcastPurchaseSucceed();
                break;

            case MSG_UI_FOLLOW_FAILED:
                ToastUtil.postToast("网络连接异常，请稍后重试吧");
                break;

            default:
                break;
        }
        // Every message is reported as handled, including unknown codes.
        return true;
    }

    private void onRushBuyFailed(String tip) {
        showRushBuyTip(tip);
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.game.action_score_rush_buy_fail"));
    }

    private void onRushBuySucceed(GoodsInfo info) {
        //显示dialog
        handleRushBuyResult(info);
        // 更新商品分类状态并广播
        handleRushBuySuccess(info);
    }

    private void handleRushBuyResult(GoodsInfo info) {
        if (GameUtils.isActivityAlive(context) && info != null) {
            // State 2 shows the sold-out dialog; any other state adds one to the exchange count
            // and shows the award dialog. In both cases onRushBuySucceed still sends the success
            // broadcast afterwards.
            if (info.getState() == 2) {
                showSoldOutDialog();
            } else {
                GameUtils.addExchangeCount(1);
                GoodsAwardDialogs.showGoodsDialog(context, info);
            }
        }
    }

    private void showSoldOutDialog() {
        PopDialog popDialog = new PopDialog(context);
        popDialog.setButtonMode(1);
        popDialog.setPositiveHint("知道了");
        popDialog.setTitleVisible(false);
        popDialog.setMessage("啊，下手慢了一点点，奖品已经被抢完啦");
        popDialog.show();
    }
}
