/*
 * Shows one game's gift packs in a list and lets the user claim a gift code or fetch a spare one
 * ("淘号"). A row click goes to sendGiftResult, which posts worker message 16 (claim) or 17 (fetch)
 * and changes the row's state at once. handleWorkerMessage calls the server on the worker side and
 * answers with UI messages 0 to 4, which handleUiMessage turns into a code dialog or an error
 * dialog plus a refresh broadcast. A logged-out click queues its bundle on the parent
 * GameDetailFragment, and resendQueuedGift, run from onViewCreated, sends the first queued bundle
 * if the user is logged in by then.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.GiftAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.dialog.GiftCodeDialog;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.GiftInfo;
import com.zaltatro.game.request.GiftApi;
import com.zaltatro.game.request.GiftClaimTask;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.statictics.GcStatisManager;

import java.util.ArrayList;

public class GameDetailGiftListFragment extends BaseListFragment<GiftInfo> {

    /**
     * Taken from the AppInfo argument in loadAppInfo; it stays null when no AppInfo was passed,
     * and loadData then returns null.
     */
    private ArrayList<GiftInfo> giftList;
    /**
     * Kept so UI messages, clicks and broadcasts can update rows after createAdapter has handed it
     * to the base class.
     */
    private GiftAdapter adapter;
    /**
     * Read from the arguments; supplies the game id for statistics and is passed to every
     * GiftCodeDialog.
     */
    private AppInfo appInfo;

    public GameDetailGiftListFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * A null appInfo leaves the fragment without arguments, so it ends up with an empty gift list
     * rather than failing at creation.
     */
    public static GameDetailGiftListFragment newInstance(AppInfo appInfo) {
        GameDetailGiftListFragment f = new GameDetailGiftListFragment();
        if(appInfo != null){
            Bundle data = new Bundle();
            data.putParcelable("appInfo", appInfo);
            f.setArguments(data);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAppInfo();
    }

    /**
     * Runs from onCreate, so giftList is set before the base class asks loadData for rows.
     */
    private void loadAppInfo() {
        Bundle data = getArguments();
        if (data != null) {
            appInfo = data.getParcelable("appInfo");
            if (appInfo != null) {
                giftList = appInfo.getGiftInfos();
            }
        }
        setRemoveFooterOnEnd(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resendQueuedGift();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_common_listview;
    }

    @Override
    protected View createFooterView() {
        return null;
    }

    @Override
    protected BaseListAdapter<GiftInfo> createAdapter() {
        adapter = new GiftAdapter(getActivity(), listView);
        // The shared clickListener is attached here, so every row click reaches the state switch
        // below.
        adapter.setClickListener(clickListener);
        return adapter;
    }

    @Override
    protected ArrayList<GiftInfo> loadData() {
        if (giftList != null) {
            sendEmptyMessage(4099);
            return giftList;
        }
        return null;
    }

    /**
     * 登陆之后,没有点击页面回调的对应中心按钮，自动重新请求接口。后台保存到数据，再显示列表中,刷新动作。
     */
    public void resendQueuedGift() {
        // The queue of pending gift bundles lives on the parent, so it survives while the login
        // page is open.
        GameDetailFragment parent = (GameDetailFragment) getParentFragment();
        if (parent != null) {
            //处于登陆状态，并有要领取的gift
            if (Environment.isLogin() && parent.getGiftBundles().size() > 0) {
                // Only the first queued bundle is taken on each call; any others stay queued for a
                // later call.
                Bundle data = parent.getGiftBundles().remove(0);
                GiftInfo gift = data.getParcelable("giftInfo");
                int type = data.getInt("type");
                //自动领取登录前点击的礼包
                for (int i = 0; i < giftList.size(); i++) {
                    GiftInfo info = giftList.get(i);
                    if (gift.getGiftId() == info.getGiftId()) {
                        sendGiftResult(type, data);
                    }
                }
            } else {
                // Being logged out here discards all queued clicks, so they are not sent later for
                // another account.
                parent.getGiftBundles().clear();
            }
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Worker replies can arrive after the fragment has lost its activity or view, and the
        // dialogs and adapter calls below need both.
        if (getActivity() == null || isDetached() || getView() == null) {
            return;
        }
        switch (msg.what) {
            case 0://领取礼包成功
            {
                // The bundle is the one from the click, with "giftInfo" replaced by the server's
                // gift and "position" kept, so the row at that position gets the new card number
                // and state.
                Bundle data = (Bundle) msg.obj;
                if (data != null) {
                    GiftInfo gift = data.getParcelable("giftInfo");
                    int position = data.getInt("position");
                    adapter.notifyDataSetChanged();
                    adapter.updateItem(position, gift);
                    // The false flag marks a claimed code; the fetch branch below passes true for
                    // the same dialog.
                    new GiftCodeDialog(getActivity(), appInfo, false, gift.getCardNo(), gift.getMethod()).show();

                    //通知我的礼包列表刷新
                    Intent intent = new Intent("com.zaltatro.game.action_notify_mygift_refresh");
                    // The sender's class name lets onReceiveBroadcast in any
                    // GameDetailGiftListFragment ignore this broadcast, while other gift lists
                    // update their copy of the gift.
                    intent.putExtra("className", GameDetailGiftListFragment.this.getClass().getSimpleName());
                    intent.putExtra("giftInfo", gift);
                    BroadcastHelper.sendBroadcast(intent);
                }

            }
            break;

            case 1://领取礼包失败
            {
                showMessageDialog("领取礼包失败");
            }
            break;
            case 2://淘号成功
            {
                // Same flow as the claim success branch, but for a fetched code.
                Bundle data = (Bundle) msg.obj;
                if (data != null) {
                    GiftInfo gift = data.getParcelable("giftInfo");
                    int position = data.getInt("position");
                    adapter.notifyDataSetChanged();
                    adapter.updateItem(position, gift);
                    new GiftCodeDialog(getActivity(), appInfo, true, gift.getCardNo(), gift.getMethod()).show();

                    //通知我的礼包列表刷新
                    Intent intent = new Intent("com.zaltatro.game.action_notify_mygift_refresh");
                    intent.putExtra("className", GameDetailGiftListFragment.this.getClass().getSimpleName());
                    intent.putExtra("giftInfo", gift);
                    BroadcastHelper.sendBroadcast(intent);
                }
            }
            break;
            case 3://淘号失败
            {
                showMessageDialog("淘号失败");
            }
            break;
            case 4://网络异常，请稍后重试
            {
                showMessageDialog("网络异常，请稍候重试");
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {

            case 16://领取礼包
            {
                // Runs off the UI thread; every path ends in exactly one UI message: 0 on success,
                // 1 when the call is enabled but returns no gift, 4 when the result is null,
                // disabled or the call throws.
                if (msg.obj != null) {
                    Bundle data = (Bundle) msg.obj;
                    GiftInfo gift = data.getParcelable("giftInfo");
                    try {
                        GiftClaimTask api = new GiftClaimTask();
                        GiftClaimTask.GiftClaimResult result = api.claimGift(Environment.getUserId(),
                                gift.getGiftId());
                        if (result != null && result.getEnabled()) {
                            if (result.getGift() != null) {
                                Message message = obtainMessage();
                                message.what = 0;
                                // The server's gift overwrites the clicked one in the same bundle,
                                // so the UI handler can still read the row position.
                                data.putParcelable("giftInfo", result.getGift());
                                message.obj = data;
                                message.sendToTarget();
                            } else {
                                sendEmptyMessage(1);
                            }

                        } else {
                            sendEmptyMessage(4);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        sendEmptyMessage(4);
                    }
                }
            }
            break;

            case 17://淘号
            {
                // Same reply scheme as the claim case, with 2 for success and 3 when no gift comes
                // back.
                if (msg.obj != null) {
                    Bundle data = (Bundle) msg.obj;
                    GiftInfo gift = data.getParcelable("giftInfo");
                    try {
                        GiftApi api = new GiftApi();
                        GiftClaimTask.GiftClaimResult result = api.fetchGift(Environment.getUserId(),
                                gift.getGiftId());
                        if (result != null && result.getEnabled()) {
                            if (result.getGift() != null) {
                                Message message = obtainMessage();
                                message.what = 2;
                                data.putParcelable("giftInfo", result.getGift());
                                message.obj = data;
                                message.sendToTarget();
                            } else {
                                sendEmptyMessage(3);
                            }

                        } else {
                            sendEmptyMessage(4);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        sendEmptyMessage(4);
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public void onClick(View v) {
            Bundle data = (Bundle) v.getTag();
            if (data != null) {
                GiftInfo gift = data.getParcelable("giftInfo");
                if (gift != null) {
                    // Sent as "0" when no AppInfo is known; otherwise the app id as text.
                    String statitcGameid = "0";
                    if (appInfo != null) {
                        statitcGameid = appInfo.getAppId() + "";
                    }
                    GameDetailFragment parent = (GameDetailFragment) getParentFragment();
                    // State 2 copies the existing code, state 1 claims, state 4 fetches; any other
                    // state does nothing on click.
                    switch (gift.getState()) {

                        case 2: {
                            GameUtils.copyToClipboard(gift.getCardNo());
                            ToastUtil.showToastWithImage(getActivity(),
                                    "兑换码复制成功");
                        }
                        break;

                        case 1: {
                            if (!Environment.isLogin()) {
                                if (parent != null) {
                                    // The bundle is queued on the parent with its worker message
                                    // id, so resendQueuedGift can resend it after login.
                                    // Without a parent only the login page is opened.
                                    data.putInt("type", 16);
                                    parent.getGiftBundles().add(data);
                                }
                                showToast("登录领取礼包");
                                // The statistics call below runs whether or not the user was
                                // logged in.
                                LoginRedirect.startLoginWithStatDefault(getActivity(), 2, "5");
                            } else {
                                sendGiftResult(16, data);
                            }

                            //统计
                            GcStatisManager.sendStatistics(2, 0, 8, "0", statitcGameid, "0", "0", 0);
                        }
                        break;

                        case 4: {
                            if (!Environment.isLogin()) {
                                if (parent != null) {
                                    // Queued with the fetch worker id, mirroring the claim branch
                                    // above.
                                    data.putInt("type", 17);
                                    parent.getGiftBundles().add(data);
                                }
                                showToast("登录马上淘号");
                                // A failure to open the login page only shows a toast; the bundle
                                // stays queued on the parent.
                                try {
                                    LoginRedirect.startLoginFromPage(getActivity(), 2);
                                } catch (Exception e) {
                                    showToast("打开登录页面失败");
                                }
                            } else {
                                sendGiftResult(17, data);
                            }

                            //统计
                            GcStatisManager.sendStatistics(2, 0, 13, "0", statitcGameid, "0", "0", 0);
                        }
                        break;

                        default:
                            break;
                    }
                }

            }
        }
    };

    /**
     * Shared by clicks and resendQueuedGift: the worker message is posted first, then the row is
     * set to state 100 for a claim or 101 for a fetch so the list changes before the server
     * replies through handleUiMessage.
     */
    private void sendGiftResult(int what, Bundle data) {
        Message message = obtainWorkerMessage();
        message.what = what;
        message.obj = data;
        message.sendToTarget();

        if (what == 16) {
            GiftInfo giftInfo = data.getParcelable("giftInfo");
            giftInfo.setState(100);
            // Passes position -1 rather than a row index, unlike the UI-message path, which passes
            // the stored position.
            adapter.updateItem(-1, giftInfo);
            adapter.notifyDataSetChanged();
        }

        if (what == 17) {
            GiftInfo giftInfo = data.getParcelable("giftInfo");
            giftInfo.setState(101);
            adapter.updateItem(-1, giftInfo);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void collectActions(ArrayList<String> categoryBroadcastActions) {
        super.collectActions(categoryBroadcastActions);
        categoryBroadcastActions.add("com.zaltatro.game.action_notify_mygift_refresh");
        categoryBroadcastActions.add(KgUserLoginAndRegActivity.ACTION_LOGIN_STATE_CHANGED);
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        String action = intent.getAction();
        if ("com.zaltatro.game.action_notify_mygift_refresh".equals(action)) {
            GiftInfo gift = intent.getParcelableExtra("giftInfo");
            // Drops broadcasts sent by any fragment of this class, including this one, since those
            // rows were already updated when the reply arrived.
            if (this.getClass().getSimpleName().equals(intent.getStringExtra("className"))) {
                return;
            }
            if(adapter != null && gift != null){
                adapter.updateItem(-1, gift);
                adapter.notifyDataSetChanged();
            }
        } else if (TextUtils.equals(action,
                KgUserLoginAndRegActivity.ACTION_LOGIN_STATE_CHANGED)) {//登录 退出登录

            // A login or logout only redraws the rows; nothing is reloaded.
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Shows the message in a single dialog without a title and with "知道了" as the confirm text;
     * used for all three failure messages.
     */
    private void showMessageDialog(String msg) {
        PopDialog dialog = new PopDialog(getActivity());
        dialog.setButtonMode(1);
        dialog.setTitleVisible(false);
        dialog.setMessage(msg);
        dialog.setPositiveHint("知道了");
        dialog.show();
    }

}
