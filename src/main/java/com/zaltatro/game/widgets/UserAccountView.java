/*
 * Shows the user's avatar, nickname, score, coin and flower counts, plus a sign-in button whose
 * label follows SignInManager's status and sign state. SignInManager listener callbacks are turned
 * into UiHandler messages, so handleUiMessage updates the views on the thread that built the view.
 * The login, score and coin broadcasts are handled by a receiver that refreshes or writes labels
 * directly. Taps on the sign layout start login, retry the info refresh, sign in, recheck sign
 * info, or open the sign dialog, depending on the same states. release removes the listener,
 * unregisters the receiver and stops the worker looper that the constructor set up.
 */
package com.zaltatro.game.widgets;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.widget.KGArcNetWorkImageview;
import com.zaltatro.game.R;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.core.SignInManager.SignInListener;
import com.zaltatro.game.dialog.SignDialog;
import com.zaltatro.game.entity.SignInfo;
import com.zaltatro.game.entity.UserDataEx;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.TextBinder;
import com.zaltatro.game.util.ToastUtil;

import java.lang.ref.WeakReference;

public class UserAccountView extends FrameLayout implements View.OnClickListener, SignInListener {
    private KGArcNetWorkImageview avatarView;
    private TextView nicknameView;
    private ImageView signIcon;
    private TextView signTextView;
    private ImageView arrowView;
    private TextView scoreView;
    private TextView coinView;
    private TextView flowerView;
    private View signLayout;

    private View loggedInLayout;
    private View notLoggedInLayout;

    /**
     * Timestamp taken when a sign tap has to go through login first. It is passed to the login
     * flow and checked again with LoginRedirect.consumeRequestCode when the login-state message
     * arrives; a true result continues into trySignIn.
     */
    private long lastSignTime;
    /**
     * Page id attached to login redirects, sign-in requests and statistics; it stays 0 until
     * setSignButtonPageId is called.
     */
    private int signPageId = 0;

    /**
     * Non-null while the shake is running, which keeps startSignAnimation from starting a second
     * animator.
     */
    private ObjectAnimator rotateAnimator;
    protected WorkerHandler workerHandler;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * view.
     */
    protected UiHandler uiHandler = new UiHandler(this);
    private HandlerThread workerThread;
    private AccountReceiver accountReceiver;

    public UserAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The views are looked up before the listener and receiver are registered, so early
        // callbacks find the fields set.
        initViews();
        registerReceivers();
    }

    /**
     * When logged in, only a SignInManager refresh is requested, and its state callbacks update
     * the views later; when logged out, the views are updated at once.
     */
    public void refreshAccount() {
        if (Environment.isLogin()) {
            SignInManager.refreshSignIn();
        } else {
            updateAccountInfo();
        }
    }

    /**
     * The codes come from onStateChanged and onSignInStateChanged. Error and sign-end refresh the
     * counters, which also refreshes the button. The four sign-result codes refresh only the
     * button.
     */
    public boolean handleUiMessage(Message msg) {
        switch (msg.what) {
            case UiHandler.MSG_ON_ERROR:
                refreshScoreViews();
                break;

            case UiHandler.MSG_ON_LOGIN_STATE:
                updateAccountInfo();
                // Resumes a sign tap that first had to go through login, using the timestamp saved
                // in onClick.
                if (LoginRedirect.consumeRequestCode(lastSignTime)) {
                    trySignIn();
                }
                break;

            case UiHandler.MSG_ON_SIGN_END:
                refreshScoreViews();
                break;

            case UiHandler.MSG_ON_SIGN_RESULT_ERROR:
                refreshSignButton();
                break;

            case UiHandler.MSG_ON_SIGN_RESULT_OK:
                refreshSignButton();
                break;

            case UiHandler.MSG_ON_SIGN_START:
                refreshSignButton();
                break;

            case UiHandler.MSG_ON_SIGN_STATUS_INVALID:
                refreshSignButton();
                break;
        }
        return true;
    }

    private void registerReceivers() {
        SignInManager.addListener(this);

        accountReceiver = new AccountReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Each action here matches one branch in AccountReceiver.onReceive.
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.game.action_score_num_changed");
        intentFilter.addAction("com.zaltatro.game.action_youbi_num_changed");
        if (getContext() != null)
            BroadcastHelper.registerReceiver(accountReceiver, intentFilter);
    }

    private void initViews() {
        inflate(getContext(), R.layout.game_view_user_info_account, this);

        avatarView = (KGArcNetWorkImageview) findViewById(R.id.game_iv_avatar);
        signTextView = (TextView) findViewById(R.id.game_tv_sign);
        signIcon = (ImageView) findViewById(R.id.game_iv_sign);
        arrowView = (ImageView) findViewById(R.id.game_iv_arrow);
        signLayout = findViewById(R.id.game_layout_sign);
        loggedInLayout = findViewById(R.id.game_layout_logined);
        nicknameView = (TextView) findViewById(R.id.game_tv_nickname);
        scoreView = (TextView) findViewById(R.id.game_tv_score);
        coinView = (TextView) findViewById(R.id.game_tv_coin);
        flowerView = (TextView) findViewById(R.id.game_tv_flower);
        notLoggedInLayout = findViewById(R.id.game_layout_not_login);
        signLayout.setOnClickListener(this);
        findViewById(R.id.game_tv_login_now).setOnClickListener(this);

        // 初始化游戏币的显示和隐藏
        if (GameConfig.getInstance().isShowRechargeModule()) {
            coinView.setVisibility(View.VISIBLE);
        } else {
            coinView.setVisibility(View.GONE);
        }

        // Shows the logged-out head before any login state is known.
        loadDefaultAvatar();

        workerThread = new HandlerThread("worker:" + getClass().getSimpleName());
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper(), this);
    }

    private void loadDefaultAvatar() {
        // Both the default and the error image are the logged-out head, so whatever the loader
        // shows for the fixed URL is that head.
        avatarView.setErrorImageResId(R.drawable.game_icon_user_head_not_login);
        avatarView.setDefaultImageResId(R.drawable.game_icon_user_head_not_login);
        avatarView.setImageUrl("http://erro", GameCenterController.getInstance().getRequestQueue());
    }

    public void updateAccountInfo() {
        if (Environment.isLogin()) { // 已登录
            loggedInLayout.setVisibility(View.VISIBLE);
            notLoggedInLayout.setVisibility(View.GONE);
            TextBinder.setText(nicknameView, Environment.getUserName());
            // The nickname gets a trailing rank icon chosen by SignInManager.getIconRes from the
            // user's ranking.
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, SignInManager.getIconRes(SignInManager.getInstance().getUserData().getRanking()), 0);

            // While logged in, the not-logged-in head shows during loading and the default head
            // shows on failure.
            avatarView.setDefaultImageResId(R.drawable.game_icon_user_head_not_login);
            avatarView.setErrorImageResId(R.drawable.game_icon_user_head_default);
            avatarView.setImageUrl(Environment.getHeadUrl(), GameCenterController.getInstance().getRequestQueue());

            int status = SignInManager.getInstance().getStatus();
            // Statuses 0 and 1 trigger a refresh whose callbacks update the counters later; any
            // other status fills the counters from the cached data now.
            if (status == 1 || status == 0) {
                SignInManager.refreshSignIn();
            } else {
                refreshScoreViews();
            }
        } else { // 未登录
            loggedInLayout.setVisibility(View.GONE);
            notLoggedInLayout.setVisibility(View.VISIBLE);
            refreshSignButton();
            loadDefaultAvatar();
        }
    }

    private void refreshSignButton() {
        // Nothing changes while the layout is not VISIBLE, including after hideSignLayout.
        // Otherwise the button is first reset to enabled white text without the icon, and then the
        // login state, the status and the sign state override that reset.
        if (signLayout.getVisibility() == View.VISIBLE) {
            signLayout.setBackgroundDrawable(SkinDrawables.getSecondaryButtonDrawable());
            signIcon.setVisibility(View.GONE);
            signTextView.setEnabled(true);
            signTextView.setTextColor(Color.parseColor("#ffffff"));
            if (!Environment.isLogin()) {
                signIcon.setVisibility(View.VISIBLE);
                signTextView.setText("签到");
                return;
            }
            int status = SignInManager.getInstance().getStatus();
            // Status 1 shows the retry label and status 3 a disabled loading label, which matches
            // how onClick treats those two statuses.
            if (status == 1) {
                signTextView.setText("点击重试");
            } else if (status == 3) {
                signTextView.setEnabled(false);
                signTextView.setText("内容获取中..");
            } else {
                // Sign states come in pairs. 0 is not signed; 1 and 4 are signed; 2 and 5 are in
                // progress (disabled); 3 and 6 are retry. onClick uses the same grouping. Unknown
                // values keep the defaults.
                switch (SignInManager.getInstance().getSignState()) {
                    case 0:
                        signIcon.setVisibility(View.VISIBLE);
                        signTextView.setText("签到");
                        return;
                    case 1:
                        signTextView.setText("已签到");
                        return;
                    case 2:
                        signTextView.setText("签到中..");
                        signTextView.setEnabled(false);
                        return;
                    case 3:
                        signTextView.setText("点击重试");
                        return;
                    case 4:
                        signTextView.setText("已签到");
                        return;
                    case 5:
                        signTextView.setText("签到中..");
                        signTextView.setEnabled(false);
                        return;
                    case 6:
                        signTextView.setText("点击重试");
                        return;
                    default:
                        return;
                }
            }
        }
    }

    private void trySignIn() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtil.postToast("请检查您的网络连接");
            return;
        }
        // States other than 1 and 4 reach requestSignIn, including the in-progress states 2 and 5;
        // onClick handles those with a toast before this point.
        int signState = SignInManager.getInstance().getSignState();
        // 已签到时不再请求
        if (signState == 1
                || signState == 4) {
            return;
        }
        SignInManager.requestSignIn(getContext(), signPageId);
    }

    /**
     * Counts taps that retry the info refresh while the status is 1. Taps one to three refresh
     * (the count goes 0, 1, 2, each below 3), later taps do nothing, and the count lasts for the
     * life of the view.
     */
    private int retryCount;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.game_tv_login_now) {
            // The login-now tap starts login only when the user id is 0; otherwise it does
            // nothing.
            if (Environment.getUserId() == 0)
                LoginRedirect.startLoginWithStatDefault(getContext(), signPageId, "4");

        } else if (id == R.id.game_layout_sign) {
            // A logged-out sign tap saves lastSignTime and passes it to login so that
            // handleUiMessage can continue into trySignIn afterwards; statistic 48 records the
            // tap.
            if (Environment.getUserId() == 0) {
                lastSignTime = System.currentTimeMillis();
                LoginRedirect.startLoginWithStat(getContext(), signPageId, "7", lastSignTime);
                reportStat(48);
                return;
            }

            // Status 1 retries the refresh at most three times and status 3 ignores the tap, so
            // sign states are only read once the status is usable.
            int status = SignInManager.getInstance().getStatus();
            if (status == 1) {
                if (retryCount++ < 3) {
                    SignInManager.refreshSignIn();
                }
                return;
            } else if (status == 3) {
                return;
            }
            int signState = SignInManager.getInstance().getSignState();
            // States 0 and 3 attempt sign-in, with statistic 48 only for state 0. State 6 rechecks
            // sign info with statistic 59. States 2 and 5 show an in-progress toast. States 1 and
            // 4 open the dialog with the current sign info.
            if (signState == 3
                    || signState == 0) {
                trySignIn();
                if (signState == 0) {
                    reportStat(48);
                }

            } else if (signState == 6) {
                SignInManager.checkSignInInfo();
                reportStat(59);

            } else if (signState == 2
                    || signState == 5) {
                ToastUtil.showToast(getContext(), "签到中，请稍候...");
            } else if (signState == 1
                    || signState == 4) {
                SignDialog dialog = new SignDialog(getContext(), SignInManager.getInstance().getSignInfo());
                dialog.show();
            }
        }
    }

    private void reportStat(int statEventId) {
        // Sends the event under signPageId, with every other statistic field fixed at 0 or "0".
        GcStatisManager.sendStatistics(signPageId, 0, statEventId, "0", "0", "0", "0", 0);
    }

    @Override
    public void onSignInStateChanged(int status, SignInfo result) {
        // Each status becomes a UiHandler message, so the button is redrawn on the handler's
        // looper rather than here; statuses outside 1 to 4 are ignored.
        switch (status) {
            case 1:
                uiHandler.sendEmptyMessage(UiHandler.MSG_ON_SIGN_RESULT_ERROR);
                break;

            case 2:
                uiHandler.sendEmptyMessage(UiHandler.MSG_ON_SIGN_START);
                break;

            case 3:
                uiHandler.sendEmptyMessage(UiHandler.MSG_ON_SIGN_RESULT_OK);
                break;

            case 4:
                uiHandler.sendEmptyMessage(UiHandler.MSG_ON_SIGN_STATUS_INVALID);
                break;
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Maps 1 to the error refresh, 2 to the login-state update and 3 to the sign-end refresh;
        // other states are ignored.
        switch (state) {
            case 1:
                uiHandler.sendEmptyMessage(UiHandler.MSG_ON_ERROR);
                break;

            case 2:
                uiHandler.sendEmptyMessage(UiHandler.MSG_ON_LOGIN_STATE);
                break;

            case 3:
                uiHandler.sendEmptyMessage(UiHandler.MSG_ON_SIGN_END);
                break;
        }
    }

    /**
     * Applies only to logins, sign-ins and statistics started after the call.
     */
    public void setSignButtonPageId(int pageId) {
        signPageId = pageId;
    }

    public void setGameCoinVisibility(int visibility) {
        if (coinView != null) {
            coinView.setVisibility(visibility);
        }
    }

    public void hideSignLayout() {
        if (signLayout != null) {
            // INVISIBLE keeps the layout's space, and refreshSignButton then stops updating it
            // because it acts only on a VISIBLE layout.
            signLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showArrow() {
        if (arrowView != null && arrowView.getVisibility() != View.VISIBLE) {
            arrowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loops the shake on the avatar once every 1.5 seconds until stopSignAnimation; the null check
     * prevents stacking animators.
     */
    public void startSignAnimation() {
        if (avatarView != null && rotateAnimator == null) {
            // A rate of 3.1 gives a horizontal swing of plus or minus 9.3 pixels.
            rotateAnimator = createShakeAnimator(avatarView, 3.1F);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setDuration(1500);
            rotateAnimator.start();
        }
    }

    /**
     * Lowers the repeat count instead of cancelling, and drops the reference so that a later
     * startSignAnimation can build a new animator.
     */
    public void stopSignAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.setRepeatCount(0);
            rotateAnimator = null;
        }
    }

    /**
     * One cycle scales the view to 1.1 from the 10% to the 90% keyframe, and swings translationX
     * between +3 and -3 times shakeRate at each tenth. It returns to 0 at 90% and to scale 1 at
     * the end.
     */
    public ObjectAnimator createShakeAnimator(final View view, float shakeRate){

        PropertyValuesHolder scaleXValuesHolder =PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.1f, 1.1f),
                Keyframe.ofFloat(0.2f, 1.1f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f));

        PropertyValuesHolder scaleYValuesHolder =PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.1f, 1.1f),
                Keyframe.ofFloat(0.2f, 1.1f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f));

        PropertyValuesHolder TranslationXValuesHolder =PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, shakeRate * 3),
                Keyframe.ofFloat(0.2f, -shakeRate * 3),
                Keyframe.ofFloat(0.3f, shakeRate * 3),
                Keyframe.ofFloat(0.4f, -shakeRate * 3),
                Keyframe.ofFloat(0.5f, shakeRate * 3),
                Keyframe.ofFloat(0.6f, -shakeRate * 3),
                Keyframe.ofFloat(0.7f, shakeRate * 3),
                Keyframe.ofFloat(0.8f, -shakeRate * 3),
                Keyframe.ofFloat(0.9f, 0f),
                Keyframe.ofFloat(1f, 0));

        ObjectAnimator objAnimator = ObjectAnimator.ofPropertyValuesHolder(view,  scaleXValuesHolder, scaleYValuesHolder, TranslationXValuesHolder);
        return  objAnimator;

    }

    public void setOnAccountViewClick(OnClickListener listener) {
        // A null listener is ignored, so an existing listener is never cleared through this
        // method.
        if (listener != null) {
            setOnClickListener(listener);
        }
    }

    public void refreshScoreViews() {
        UserDataEx userData = SignInManager.getInstance().getUserData();
        // Status 2 fills the labels from user data, with the score from getLevel and flowers from
        // getDayCount. Statuses 1 and 3 show "--" placeholders. Any other status leaves the text
        // unchanged. The sign button is refreshed in every case.
        switch (SignInManager.getInstance().getStatus()) {
            case 2:
                scoreView.setText("积分：" + userData.getLevel());
                coinView.setText("游币：" + userData.getCoins());
                flowerView.setText("鲜花：" + userData.getDayCount());
                break;

            case 3:
            case 1:
                scoreView.setText("积分：--");
                coinView.setText("游币：--");
                flowerView.setText("鲜花：--");
                break;
        }
        refreshSignButton();
    }

    public void release() {
        // Exceptions are printed and swallowed, so release can be called during teardown without
        // throwing.
        try {
            stopSignAnimation();
            SignInManager.removeListener(this);
            if (accountReceiver != null)
                BroadcastHelper.unregisterReceiver(accountReceiver);

            if (workerHandler != null) {
                workerHandler.quitWorker();
                workerHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message codes 0 to 6 are used only between the listener callbacks and handleUiMessage.
     */
    private static class UiHandler extends Handler {
        private static final int MSG_ON_LOGIN_STATE = 1;
        private static final int MSG_ON_ERROR = 2;
        private static final int MSG_ON_SIGN_END = 0;
        private static final int MSG_ON_SIGN_RESULT_ERROR = 4;
        private static final int MSG_ON_SIGN_RESULT_OK = 5;
        private static final int MSG_ON_SIGN_START = 3;
        private static final int MSG_ON_SIGN_STATUS_INVALID = 6;
        private final WeakReference<UserAccountView> viewRef;

        public UiHandler(UserAccountView mView) {
            viewRef = new WeakReference<UserAccountView>(mView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef.get() != null) {
                viewRef.get().handleUiMessage(msg);
            }
        }
    }

    private static class WorkerHandler extends Handler {

        private WeakReference<UserAccountView> viewRef = null;

        public WorkerHandler(Looper looper, UserAccountView mView) {
            super(looper);
            viewRef = new WeakReference<UserAccountView>(mView);
        }

        @Override
        public void handleMessage(Message msg) {
            UserAccountView mView = viewRef.get();
            if (mView == null) {
                return;
            }
            int command = msg.what;

        }

        /**
         * Quits the worker looper, drops queued messages and clears the view reference, so any
         * later delivery finds no view.
         */
        public void quitWorker() {
            if (getLooper() != null) {
                getLooper().quit();
            }
            removeCallbacksAndMessages(null);
            viewRef.clear();
        }
    }

    private class AccountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zaltatro.android.user_login_success")) {
                SignInManager.refreshSignIn();

            } else if (action.equals("com.zaltatro.game.action_score_num_changed")) {
                UserDataEx userData = SignInManager.getInstance().getUserData();
                scoreView.setText("积分：" + userData.getLevel());

            } else if (action.equals("com.zaltatro.game.action_youbi_num_changed")) {
                UserDataEx userData = SignInManager.getInstance().getUserData();
                coinView.setText("游币：" + userData.getCoins());
            }
        }
    }

}
