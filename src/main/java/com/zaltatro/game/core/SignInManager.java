/*
 * Keeps one shared copy of the user's credit, coins, draw count and sign-in state, filled by
 * background threads that each run one request. refreshSignIn loads the credit info and, when the
 * server reports today as signed but no sign info is held yet, goes on to checkSignInInfo;
 * requestSignIn signs in, shows the result dialog and then refreshes again. Every change is pushed
 * to the static listener list outside the instance lock, and score, coin and draw changes are also
 * broadcast. reset bumps a generation counter so that any request still in flight discards its
 * result.
 */
package com.zaltatro.game.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.dialog.SignDialog;
import com.zaltatro.game.entity.SignInfo;
import com.zaltatro.game.entity.UserDataEx;
import com.zaltatro.game.request.CreditInfoRequest;
import com.zaltatro.game.request.CreditInfoRequest.CreditInfo;
import com.zaltatro.game.request.SignRequest;
import com.zaltatro.game.request.SignRequest.SignResponse;

import java.util.ArrayList;

/**
 * 用户签到与积分信息：积分、游币、抽奖次数、签到状态。
 * 数据由 CreditInfoRequest(1106) 和 SignRequest(1104/1105) 获取，变化时通知 SignInListener 并发送广播。
 */
public class SignInManager {

    /**
     * 状态回调，可能在任意线程调用
     */
    public interface SignInListener {
        /**
         * 积分信息状态改变
         * @param state 新的状态 (getStatus())：0 未获取，1 获取失败，2 已获取，3 获取中
         */
        void onStateChanged(int state);

        /**
         * 签到状态改变
         * @param state 1 签到失败，2 开始签到，3 签到成功，4 签到信息获取失败
         */
        void onSignInStateChanged(int state, SignInfo signInfo);
    }

    // getStatus()
    public static final int STATUS_NONE = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_LOADED = 2;
    public static final int STATUS_LOADING = 3;

    // getSignState()：签到按钮的状态
    public static final int SIGN_NOT_SIGNED = 0;
    public static final int SIGN_SIGNED = 1;
    public static final int SIGN_SIGNING = 2;
    public static final int SIGN_FAILED = 3;
    public static final int SIGN_INFO_LOADED = 4; // 今日已签到，签到信息已获取
    public static final int SIGN_INFO_LOADING = 5;
    public static final int SIGN_INFO_FAILED = 6;

    /**
     * These intents carry no extras, so receivers must read the new values back through
     * getInstance().
     */
    private static final String ACTION_SCORE_CHANGED = "com.zaltatro.game.action_score_num_changed";
    private static final String ACTION_YOUBI_CHANGED = "com.zaltatro.game.action_youbi_num_changed";
    private static final String ACTION_LOTTERY_DRAW_CHANGED = "com.zaltatro.game.action_lottery_draw_num_changed";

    /**
     * Created lazily under the class lock, while the instance state is guarded by the instance's
     * own monitor.
     */
    private static SignInManager instance;

    /**
     * Static and guarded by its own monitor, so listeners survive reset and are never cleared
     * here.
     */
    private static final ArrayList<SignInListener> listeners = new ArrayList<SignInListener>();

    private int status = STATUS_NONE;
    private int signState = SIGN_NOT_SIGNED;
    private int score;
    private int youbi;
    private int ticketNum;
    private SignInfo signInfo;
    private UserDataEx userData = new UserDataEx();
    /**
     * Incremented only by reset; each worker captures it at start and drops its result if it has
     * changed, so a reply that arrives after logout cannot refill the cleared state.
     */
    private int refreshGeneration;

    public static synchronized SignInManager getInstance() {
        if (instance == null) {
            instance = new SignInManager();
        }
        return instance;
    }

    public static void addListener(SignInListener listener) {
        synchronized (listeners) {
            // Null and an already-registered listener are ignored, so each listener is called at
            // most once per event.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(SignInListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Snapshot so callbacks run with no lock held and may add or remove listeners while being
     * notified.
     */
    private static SignInListener[] copyListeners() {
        synchronized (listeners) {
            return listeners.toArray(new SignInListener[listeners.size()]);
        }
    }

    private static void notifyStateChanged(int state) {
        for (SignInListener listener : copyListeners()) {
            listener.onStateChanged(state);
        }
    }

    private static void notifySignInStateChanged(int state, SignInfo info) {
        for (SignInListener listener : copyListeners()) {
            listener.onSignInStateChanged(state, info);
        }
    }

    private static void sendBroadcast(String action) {
        BroadcastHelper.sendBroadcast(new Intent(action));
    }

    /**
     * 重新获取积分信息(1106)，未登录时不请求
     */
    public static void refreshSignIn() {
        final SignInManager manager = getInstance();
        final int generation;
        synchronized (manager) {
            // Only one credit request at a time; a second call while one is loading returns
            // without any notification.
            if (manager.status == STATUS_LOADING) {
                return;
            }
            // A logged-out user (id 0) gets STATUS_NONE without a request and without notifying
            // listeners.
            if (Environment.getUserId() == 0) {
                manager.status = STATUS_NONE;
                return;
            }
            manager.status = STATUS_LOADING;
            generation = manager.refreshGeneration;
        }
        // Listeners are told outside the lock, so a callback that calls back into this class
        // cannot deadlock against it.
        notifyStateChanged(STATUS_LOADING);
        new Thread(new Runnable() {

            @Override
            public void run() {
                CreditInfo info = new CreditInfoRequest().fetchCreditInfo();
                // On failure the previous score, coins and draw count are kept; only the status
                // changes.
                if (info == null || !info.getEnabled()) {
                    synchronized (manager) {
                        if (manager.refreshGeneration != generation) {
                            return;
                        }
                        manager.status = STATUS_FAILED;
                    }
                    notifyStateChanged(STATUS_FAILED);
                    return;
                }
                boolean checkSignInfo = false;
                synchronized (manager) {
                    if (manager.refreshGeneration != generation) {
                        return;
                    }
                    manager.status = STATUS_LOADED;
                    manager.score = info.getCredit();
                    manager.youbi = info.getGameMoney();
                    manager.ticketNum = info.getDrawNum();
                    // Level and credit are both taken from the same credit value.
                    manager.userData.setLevel(info.getCredit());
                    manager.userData.setCoins(info.getGameMoney());
                    manager.userData.setDayCount(info.getFlowerNum());
                    manager.userData.setCredit(info.getCredit());
                    // Not signed today gives SIGN_NOT_SIGNED; signed with sign info already held
                    // gives SIGN_INFO_LOADED unless this session's sign-in set SIGN_SIGNED, which
                    // is kept; signed without sign info leaves the state alone and asks for the
                    // info below.
                    if (!info.isSigned()) {
                        manager.signState = SIGN_NOT_SIGNED;
                    } else if (manager.signInfo == null) {
                        checkSignInfo = true;
                    } else if (manager.signState != SIGN_SIGNED) {
                        manager.signState = SIGN_INFO_LOADED;
                    }
                }
                notifyStateChanged(STATUS_LOADED);
                sendBroadcast(ACTION_SCORE_CHANGED);
                sendBroadcast(ACTION_YOUBI_CHANGED);
                sendBroadcast(ACTION_LOTTERY_DRAW_CHANGED);
                // Started after the lock is released and the broadcasts are sent; checkSignInInfo
                // takes the lock itself and runs on its own thread.
                if (checkSignInfo) {
                    checkSignInInfo();
                }
            }
        }, "SignInManager_refresh").start();
    }

    /**
     * 签到(1105)，成功后显示签到结果并刷新积分
     */
    public static void requestSignIn(final Context context, int pageId) {
        final SignInManager manager = getInstance();
        final int generation;
        synchronized (manager) {
            // Sign-in and the info check share signState, so neither can start while either is in
            // flight; SIGN_FAILED and SIGN_INFO_FAILED allow a retry.
            if (manager.signState == SIGN_SIGNING || manager.signState == SIGN_INFO_LOADING) {
                return;
            }
            manager.signState = SIGN_SIGNING;
            generation = manager.refreshGeneration;
        }
        // Code 2 ("started") is sent for both sign-in and the info check.
        notifySignInStateChanged(2, null);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Passes true here and false in checkSignInInfo.
                SignResponse response = new SignRequest().getSignInfo(true);
                // A missing response, a disabled response and a response without sign info all
                // count as a failure.
                if (response == null || !response.getEnabled() || response.getSignInfo() == null) {
                    synchronized (manager) {
                        if (manager.refreshGeneration != generation) {
                            return;
                        }
                        manager.signState = SIGN_FAILED;
                    }
                    notifySignInStateChanged(1, null);
                    return;
                }
                final SignInfo info = response.getSignInfo();
                synchronized (manager) {
                    if (manager.refreshGeneration != generation) {
                        return;
                    }
                    manager.signInfo = info;
                    manager.signState = SIGN_SIGNED;
                }
                notifySignInStateChanged(3, info);
                if (context != null) {
                    // The dialog is built and shown on the main looper because Android views must
                    // be created on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            // A dialog that cannot be shown, for example because the context is
                            // gone, is only printed, so the refresh below still runs.
                            try {
                                new SignDialog(context, info).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Updates the credit that the sign-in changed; because signInfo is now set and
                // signState is SIGN_SIGNED, that refresh keeps SIGN_SIGNED.
                refreshSignIn();
            }
        }, "SignInManager_sign").start();
    }

    /**
     * 获取今日的签到信息(1104)
     */
    public static void checkSignInInfo() {
        final SignInManager manager = getInstance();
        final int generation;
        synchronized (manager) {
            if (manager.signState == SIGN_SIGNING || manager.signState == SIGN_INFO_LOADING) {
                return;
            }
            manager.signState = SIGN_INFO_LOADING;
            generation = manager.refreshGeneration;
        }
        notifySignInStateChanged(2, null);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Fetches today's sign info without signing in.
                SignResponse response = new SignRequest().getSignInfo(false);
                if (response == null || !response.getEnabled() || response.getSignInfo() == null) {
                    synchronized (manager) {
                        if (manager.refreshGeneration != generation) {
                            return;
                        }
                        manager.signState = SIGN_INFO_FAILED;
                    }
                    notifySignInStateChanged(4, null);
                    return;
                }
                SignInfo info = response.getSignInfo();
                synchronized (manager) {
                    if (manager.refreshGeneration != generation) {
                        return;
                    }
                    manager.signInfo = info;
                    // Listeners receive code 3 here as well as after a sign-in; getSignState()
                    // tells them apart (SIGN_INFO_LOADED against SIGN_SIGNED).
                    manager.signState = SIGN_INFO_LOADED;
                }
                notifySignInStateChanged(3, info);
            }
        }, "SignInManager_check").start();
    }

    /**
     * 退出登录时清空
     */
    public static void reset() {
        SignInManager manager = getInstance();
        // All fields are cleared under one lock, so a reader sees either the old user's data or
        // none at all.
        synchronized (manager) {
            manager.status = STATUS_NONE;
            manager.signState = SIGN_NOT_SIGNED;
            manager.score = 0;
            manager.youbi = 0;
            manager.ticketNum = 0;
            manager.signInfo = null;
            // A new object is assigned, so a UserDataEx reference obtained earlier keeps the old
            // user's values.
            manager.userData = new UserDataEx();
            manager.refreshGeneration++;
        }
        // Only the credit-state listeners are told; sign-state listeners receive no call on reset.
        notifyStateChanged(STATUS_NONE);
    }

    /**
     * 用户等级对应的图标，没有图标时为0
     */
    public static int getIconRes(int level) {
        return 0;
    }

    public synchronized int getStatus() {
        return status;
    }

    /**
     * 签到按钮的状态 (SIGN_*)
     */
    public synchronized int getSignState() {
        return signState;
    }

    /**
     * 已参与抽奖次数
     */
    public synchronized int getTicketNum() {
        return ticketNum;
    }

    public synchronized SignInfo getSignInfo() {
        return signInfo;
    }

    /**
     * Returns the live object that refreshSignIn and setScore update in place, not a copy.
     */
    public synchronized UserDataEx getUserData() {
        return userData;
    }

    public synchronized int getScore() {
        return score;
    }

    public void setScore(int score) {
        // The fields change under the lock and the broadcast goes out after it; no SignInListener
        // is called.
        synchronized (this) {
            this.score = score;
            userData.setLevel(score);
            userData.setCredit(score);
        }
        sendBroadcast(ACTION_SCORE_CHANGED);
    }

    public void addScore(int value) {
        // The read and the write take the lock separately.
        setScore(getScore() + value);
    }

    public void subtractScore(int value) {
        setScore(getScore() - value);
    }

    public synchronized int getYoubi() {
        return youbi;
    }

    public void setYoubi(int youbi) {
        synchronized (this) {
            this.youbi = youbi;
            userData.setCoins(youbi);
        }
        sendBroadcast(ACTION_YOUBI_CHANGED);
    }
}
