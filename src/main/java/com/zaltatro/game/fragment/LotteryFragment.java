/*
 * Runs a lottery page. onLoadData shows loading and posts worker message 3, the worker queries the
 * lottery info and posts UI message 2, and showLotteryInfo either fills the page or shows the
 * error state. A draw starts from the LotteryLayout listener: worker message 1 fetches the prize
 * list for the given count, and UI message 1 passes it to the layout's animation. A draw error
 * posts worker message 2, which refreshes sign-in. Login, logout, score and draw-count broadcasts
 * are forwarded to the layout, and positionId from the arguments goes out with the page-view
 * statistic.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.request.LotteryQuery;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.LotteryLayout;

import java.util.ArrayList;

/**
 * 抽奖页
 */
public class LotteryFragment extends BaseTitleFragment {

    private LotteryLayout lotteryLayout;
    private NetworkImageView bannerImage;
    private TextView introduceTitleView;
    private TextView introduceView;
    /**
     * Read from key_position_id, or 0 when the key is absent; it is used only for the page-view
     * statistic in logFragmentResume.
     */
    private int positionId;


    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        if (arguments != null) {
            positionId = arguments.getInt("key_position_id", 0);
        }
    }

    @Override
    protected void initTitle() {
        // Placeholder title until showLotteryInfo replaces it with title2, and only when title2 is
        // non-empty.
        setTitle("加载中");
    }

    @Override
    protected void initContentViews() {
        setContentLayout(R.layout.game_fragment_lottery);
        lotteryLayout = (LotteryLayout) findChildView(R.id.game_ll_lottery);
        bannerImage = (NetworkImageView) findChildView(R.id.game_iv_top_bg);
        introduceView = (TextView) findChildView(R.id.game_tv_introduce);
        introduceTitleView = (TextView) findChildView(R.id.game_tv_introduce_title);
        introduceView.setDrawingCacheEnabled(false);

    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Both callbacks only post worker messages, so fetchPrizeList and refreshSignIn run on the
        // worker thread rather than inside the layout's callback.
        lotteryLayout.setLotteryListener(new LotteryLayout.LotteryListener() {

            @Override
            public void onLotteryStart(int double_count) {

                Message message = obtainWorkerMessage();
                message.what = 1;
                // double_count is passed unchanged in arg1 to fetchPrizeList.
                message.arg1 = double_count;
                message.sendToTarget();
            }

            @Override
            public void onLotteryError() {
                Message message = obtainWorkerMessage();
                message.what = 2;
                message.sendToTarget();
            }
        });

    }

    @Override
    protected void onRefresh() {
        // A refresh reloads exactly as the first load does.
        onLoadData();
    }

    @Override
    protected void onLoadData() {
        showLoadingState();
        postEmptyWorkerMessage(3);
    }

    @Override
    protected void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        // Each action string added here names a broadcast for this page; onReceiveBroadcast hands
        // every received intent to the layout.
        if (actions != null) {
            actions.add("com.zaltatro.android.user_login_success");
            actions.add("com.zaltatro.android.user_logout");
            actions.add("com.zaltatro.game.action_score_num_changed");
            actions.add("com.zaltatro.game.action_lottery_draw_num_changed");
        }
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        if (lotteryLayout != null) {
            lotteryLayout.onActionReceived(context, intent);
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 1:
                if (lotteryLayout != null) {

                    // Runs on the worker thread; a null list is still sent, and the UI side then
                    // passes null to startLotteryAnimation.
                    ArrayList<GoodsInfo> result = lotteryLayout.fetchPrizeList(msg.arg1);
                    Message message = obtainMessage();
                    message.what = 1;
                    message.obj = result;
                    message.sendToTarget();
                }
                break;
            case 2:
                SignInManager.refreshSignIn();
                break;
            case 3:
                requestLotteryInfo();
                break;
        }
    }

    private void requestLotteryInfo() {
        LotteryQuery query = new LotteryQuery();
        // Message 2 is sent even when the query throws; obj then stays null, which showLotteryInfo
        // turns into the error state.
        Message message = obtainMessage();
        message.what = 2;
        try {
            LotteryQuery.LotteryResult result = query.queryLottery();
            message.obj = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        message.sendToTarget();
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {

            case 1:
                // Both branches start the animation; a null obj reaches the layout as null.
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<GoodsInfo> lotteryResult = (ArrayList<GoodsInfo>) msg.obj;
                    lotteryLayout.startLotteryAnimation(lotteryResult);
                } else {
                    lotteryLayout.startLotteryAnimation(null);
                }
                break;
            case 2:
                showLotteryInfo(msg);
                break;
            default:
                break;
        }
    }

    private void showLotteryInfo(Message msg) {
        LotteryQuery.LotteryResult result;
        if (msg.obj != null) {
            result = (LotteryQuery.LotteryResult) msg.obj;

            // A null obj or a disabled result shows the error state, while an enabled result shows
            // the content even if its lists are empty.
            if (result.getEnabled()) {
                showContent();
                if (lotteryLayout != null) {
                    lotteryLayout.setLotteryRules(result.getRules());
                    // Only when both goods classes and roll ads are non-empty are the flipper,
                    // costs, goods, title, banner, explanation and colors applied; otherwise only
                    // the rules are set.
                    if (GameUtils.isNotEmpty(result.getGoodsClasses()) &&
                            GameUtils.isNotEmpty(result.getRollAds())) {
                        lotteryLayout.setFlipperData(result.getRollAds());
                        lotteryLayout.setLotteryData(result.getCost1(),
                                result.getCost10(), result.getGoodsClasses());
                        if (!TextUtils.isEmpty(result.getTitle2())) {
                            setTitle(result.getTitle2());
                        }
                        // The default image is set before the URL, so NetworkImageView shows it
                        // until the URL's image loads.
                        bannerImage.setDefaultImageResId(R.drawable.game_default_image);
                        bannerImage.setImageUrl(result.getBannerImage(), KGCommonApplication.getImageLoader());
                        introduceView.setText(result.getExplain());
                        // Color.parseColor throws IllegalArgumentException on an unknown color
                        // string. If this call or the background call below fails, the layout's
                        // colors stay, as in the block below.
                        try {
                            introduceTitleView.setTextColor(Color.parseColor(result.getLabelColor()));

                            findChildView(R.id.game_ll_introduce).setBackgroundColor(Color.parseColor(result.getExplainBackground()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Kept apart from the block above so that a bad color there does not skip
                        // these three calls; inside this block, a bad background color skips both
                        // the title and the button color.
                        try {
                            lotteryLayout.setBackgroundColor(Color.parseColor(result.getBackground()));
                            lotteryLayout.setTitleColor(Color.parseColor(result.getLabelColor()));
                            lotteryLayout.setLotteryButtonColor(Color.parseColor(result.getBtnColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                showErrorState();
            }
        } else {
            showErrorState();
        }


    }

    @Override
    protected void logFragmentResume() {
        super.logFragmentResume();
        // positionId is attached to the page-view statistic.
        GcStatisManager.sendPVstatics(136, positionId);
    }

    /**
     * Stores positionId under key_position_id, which handleArguments reads back.
     */
    public static void start(int positionId) {
        Bundle arguments = new Bundle();
        arguments.putInt("key_position_id", positionId);
        FragmentLauncher.startFragment(LotteryFragment.class,
                arguments);
    }
}
