/*
 * Shows the new-games list: a header with a banner, a capped "today online" grid and a capped
 * "pre-download" list, followed by paged recommended apps, with a favorite toggle on each list
 * item. loadData fetches each page from HomePageRequest, and for the first page it also posts the
 * response as UI message 4101 so that bindHomeData can fill the header. A favorite click either
 * queues the bundle until login or posts worker message 16. handleWorkerMessage submits the action
 * and replies with UI message 0, 1 or 2, which bring the adapter's isFocus values back in line.
 * Download callbacks and install or login broadcasts update the header rows or reload the list.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.DividerHidingListAdapter;
import com.zaltatro.game.adapter.NewGameListAdapter;
import com.zaltatro.game.adapter.TodayOnlineListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.dialog.CancelFavoriteDialog;
import com.zaltatro.game.dialog.FavoriteSuccessDialog;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.ActionRequest;
import com.zaltatro.game.request.ActionRequest.ActionResult;
import com.zaltatro.game.request.HomePageRequest;
import com.zaltatro.game.request.HomePageRequest.HomePageResponse;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.BannerInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.AutoBannerWithIndicate;
import com.zaltatro.game.widgets.HomeItemTitleLayoutView;
import com.zaltatro.game.widgets.InnerGridView;
import com.zaltatro.game.widgets.InnerListView;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.ProgressTextView;

import java.util.ArrayList;

// 新游列表
public class NewGameListFragment extends CommonAppFragment {
    // 游戏专区头部
    private View todayOnlineView, preDownloadView;
    private HomeItemTitleLayoutView todayOnlineTitle, preDownloadTitle, focusTitle;
    private InnerGridView todayOnlineGrid;
    private InnerListView preDownloadList;
    private NewGameListAdapter homeAdapter;
    private View todayOnlineLine, preDownloadLine;
    private DividerHidingListAdapter preDownloadAdapter;
    private TodayOnlineListAdapter todayOnlineAdapter;
    private AutoBannerWithIndicate homeBanner;
    /**
     * Favorite clicks made while logged out wait here. Message 4097 replays them oldest first, and
     * refresh() drops them all if no user id is set.
     */
    private ArrayList<Bundle> pendingBundles = new ArrayList<Bundle>();

    /**
     * The view's tag must hold a Bundle with an "appInfo" parcelable. Items already favorited
     * (isFocus 1) go through the unfavorite confirmation. Every other value goes straight to
     * handleFavoriteClick.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = (Bundle) v.getTag();
            AppInfo appInfo = bundle.getParcelable("appInfo");
            if (bundle != null && appInfo != null) {
                if (appInfo.getIsFocus() == 1) {
                    confirmUnfavorite(bundle);
                } else {
                    handleFavoriteClick(bundle);
                }
            }
        }
    };

    public NewGameListFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Turns one click into at most one server request. When logged out it queues the bundle, sends
     * statistic 40 (favorite) or 41 (unfavorite) and opens the login page. When logged in it posts
     * worker message 16, with arg1 set to 1 to favorite or -1 to unfavorite.
     */
    private void handleFavoriteClick(Bundle bundle) {
        AppInfo appInfo = bundle.getParcelable("appInfo");
        if (!Environment.isLogin()) {
            pendingBundles.add(bundle);
            // Type 40 marks a favorite attempt and 41 an unfavorite. Only the favorite case shows
            // the login hint toast.
            int type = 40;
            if (appInfo.getIsFocus() == 0) {
                showToast("登录后马上收藏游戏动态");
            } else {
                type = 41;
            }
            try {
                sendGameStatistics(appInfo.getAppId(), type);
                LoginRedirect
                        .startLoginWithStatDefault(getActivity(), 33, "3");
            } catch (Exception e) {
                showToast("打开登录页面失败");
            }
        } else {
            Message msg = obtainWorkerMessage();
            msg.what = 16;
            msg.obj = bundle;
            // The bundle's AppInfo may be stale. The adapter's current copy for the same appId
            // decides, so a second tap during a pending request sees the in-progress value.
            int type = 0, originalIsFocus = appInfo.getIsFocus();
            AppInfo lastestAppInfo = homeAdapter.getAppInfoById(appInfo.getAppId());
            if (lastestAppInfo != null) {
                originalIsFocus = lastestAppInfo.getIsFocus();
            }
            // 该游戏设置已经关注并且用户已经关注了
            if (appInfo.getIsFocus() == 1 && originalIsFocus == 1) {
                msg.arg1 = -1;
                msg.sendToTarget();
                type = 41;
            } else if (appInfo.getIsFocus() == 0 && originalIsFocus == 0) {
                // The value 2 marks a pending favorite so that further taps fall into the else
                // branch. For example, tap once: the bundle and the adapter copy are both 0, so
                // the copy becomes 2 and a request is sent. Tap again: the bundle still says 0 but
                // the copy says 2, so nothing is sent.
                if (lastestAppInfo != null) {
                    lastestAppInfo.setIsFocus(2);
                }
                homeAdapter.notifyDataSetChanged();
                msg.arg1 = 1;
                msg.sendToTarget();
                type = 40;
            } else {
                // The two values disagree, for example while a request is pending, so no message
                // is sent and no statistic is reported.
                type = -1;
            }
            if (type != -1) {
                sendGameStatistics(appInfo.getAppId(), type);
            }
        }
    }

    /**
     * When the notice setting is on and the activity is alive, a confirmation dialog runs first.
     * Only its positive button goes on to handleFavoriteClick. When the setting is off, the click
     * goes through at once.
     */
    private void confirmUnfavorite(final Bundle bundle) {
        if (GameConfig.getInstance().isNotice()) {
            if (GameUtils.isActivityAlive(getActivity())) {
                CancelFavoriteDialog dialog = new CancelFavoriteDialog(getActivity());
                dialog.setMessage("取消收藏，你将接收不到最新游戏动态，是否取消收藏？");
                dialog.setDialogListener(new DialogListener() {
                    {
                        if (DebugConfig.enabled) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onPositiveClick() {
                        handleFavoriteClick(bundle);
                    }
                    
                    @Override
                    public void onOptionClick(DialogOption option) {
                        
                    }
                    
                    @Override
                    public void onNegativeClick() {
                        
                    }
                });
                dialog.show();
            }
        } else {
            handleFavoriteClick(bundle);
        }
    }

    /**
     * Runs only after a confirmed favorite (message 0 with arg1 1 and result 1), and only while
     * the notice setting is on.
     */
    private void showFavoriteSuccessDialog() {
        if (GameUtils.isActivityAlive(getActivity()) && GameConfig.getInstance().isNotice()) {
            FavoriteSuccessDialog dialog = new FavoriteSuccessDialog(getActivity());
            dialog.setTitle("收藏成功!");
            dialog.setMessage(GameUtils.buildInboxSpannable(context, (CharSequence) "新游戏动态(上线、礼包、活动等)，将通过广播及"));
            dialog.show();
        }
    }

    /**
     * Adds five actions to the broadcasts the base class listens for: favorite changes, install
     * state, install, removal and login success.
     */
    @Override
    public void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        actions.add("com.zaltatro.game.action_care_game");
        actions.add("com.zaltatro.game.action_install_state_changed");
        actions.add("com.zaltatro.game.action_app_install");
        actions.add("com.zaltatro.game.action_app_remove");
        actions.add("com.zaltatro.android.user_login_success");
    }

    @Override
    public void onReceiveBroadcast(Context ctx, Intent intent) {
        super.onReceiveBroadcast(ctx, intent);
        String action = intent.getAction();
        if ("com.zaltatro.game.action_care_game".equals(action)) {
            // The intent defaults apply when the extras are missing: appId 0 and isFocus 1. The
            // list is redrawn only when updateCollectState reports a change.
            long appId = intent.getLongExtra("appId", 0);
            int isFocus = intent.getIntExtra("isFocus", 1);
            if (homeAdapter.updateCollectState(appId, isFocus)) {
                homeAdapter.notifyDataSetChanged();
            }
        } else if ("com.zaltatro.game.action_app_install".equals(action)
                || "com.zaltatro.game.action_app_remove".equals(action)
                || "com.zaltatro.game.action_install_state_changed".equals(action)) {
            if (todayOnlineAdapter != null) {
                todayOnlineAdapter.notifyDataSetChanged();
            }
            if (preDownloadAdapter != null) {
                preDownloadAdapter.notifyDataSetChanged();
            }
        } else if (TextUtils.equals(action, "com.zaltatro.android.user_login_success")) {
            // Reloading after login lets the queued favorite bundles be processed.
            reload();// 判断已登录，进行收藏操作
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Messages that arrive after the activity has gone or is finishing are dropped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            switch (msg.what) {
                case 2: {
                    showToast("网络异常，请稍候重试");
                    // A network failure during a favorite (arg1 1) returns the entry from the
                    // pending value 2 to 0. An unfavorite failure leaves the state as it was.
                    if (msg.arg1 == 1 && msg.obj instanceof Bundle) {
                        AppInfo appInfo = ((Bundle) msg.obj).getParcelable("appInfo");
                        if (homeAdapter.updateCollectState(appInfo.getAppId(), 0)) {
                            homeAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 4097: {
                    // Takes only the first queued bundle for each 4097 message. Any others stay
                    // queued for later messages.
                    if (pendingBundles != null && pendingBundles.size() > 0) {
                        handleFavoriteClick(pendingBundles.remove(0));
                    }
                    break;
                }
                case 0: {
                    Bundle b = (Bundle) msg.obj;
                    AppInfo appInfo = b.getParcelable("appInfo");
                    int result = msg.arg2;
                    // arg1 is the direction that was requested, and arg2 is the state the server
                    // returned. The success dialog and the unfavorite toast appear only when the
                    // two agree, but the server's state is written to the adapter in every case.
                    if (msg.arg1 == 1 && result == 1) {
                        showFavoriteSuccessDialog();
                    } else if (msg.arg1 == -1 && result == 0) {
                        showToast("取消收藏成功");
                    }
                    if (homeAdapter.updateCollectState(appInfo.getAppId(), result)) {
                        homeAdapter.notifyDataSetChanged();
                    }
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.game.action_care_game"));
                    break;
                }
                case 1: {
                    Bundle b2 = (Bundle) msg.obj;
                    AppInfo appInfo = (AppInfo) b2.getParcelable("appInfo");
                    // A failed favorite resets the entry from 2 to 0. A failed unfavorite only
                    // shows a toast, because its state was never changed.
                    if (msg.arg1 == 1) {
                        showToast("收藏失败");
                        if (homeAdapter.updateCollectState(appInfo.getAppId(), 0)) {
                            homeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showToast("取消收藏失败");
                    }
                    break;
                }
                case 4101:
                    if (msg.obj != null) {
                        HomePageResponse result = (HomePageResponse) msg.obj;
                        if (result != null) {
                            bindHomeData(result);
                        }
                    }
                    break;
                // Message 3 is posted one second after bindBanner. It reports the banner display
                // only if nothing has reported it since bannerShown was last cleared.
                case 3:
                    if (!bannerShown) {
                        reportBannerDisplay();
                    }
                    break;
            }
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            // Runs off the UI thread. submitAction gets the user id, action code 2, the app id and
            // the direction from arg1. The reply is message 0 only when the response exists, is
            // enabled and succeeded; otherwise it is message 1.
            case 16: {
                Bundle b = (Bundle) msg.obj;
                AppInfo appInfo = (AppInfo) b.getParcelable("appInfo");
                if (appInfo != null) {
                    try {
                        ActionRequest request = new ActionRequest();
                        ActionResult response = request.submitAction(
                                Environment.getUserId(),
                                2, appInfo.getAppId(),
                                msg.arg1);
                        Message resultMessage = obtainMessage();
                        if (response != null && response.getEnabled()
                                && response.isSuccess()) {
                            resultMessage.what = 0;
                        } else {
                            resultMessage.what = 1;
                        }
                        resultMessage.arg1 = msg.arg1;
                        // With no response, arg2 falls back to 0, which message 0 and message 1
                        // both treat as not favorited.
                        resultMessage.arg2 = response != null ? response.getResult() : 0;
                        resultMessage.obj = b;
                        resultMessage.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception becomes message 2, the network toast, which also resets
                        // the entry of a failed favorite from 2 to 0.
                        Message msg3 = obtainMessage();
                        msg3.what = 2;
                        msg3.arg1 = msg.arg1;
                        msg3.obj = b;
                        msg3.sendToTarget();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void openAppDetail(AppInfo info) {
        if (info != null) {
            FragmentLauncher.startFragment(GameDetailFragment.class,
                    GameDetailFragment.createDefaultArguments(info, 33, 0, 0));
            // The statistic type tells the two entry kinds apart: 9 when the app has no banner
            // URL, 2 when it has one.
            int type = TextUtils.isEmpty(info.getBannerUrl()) ? 9 : 2;
            sendGameStatistics(info.getAppId(), type);
        }
    }

    private void sendGameStatistics(long appId, int type) {
        // Every statistic from this screen uses page id 33. Only the event type and the app id
        // vary.
        GcStatisManager.sendStatistics(33, 0, type, appId + "", "0", "0", "0", 0);
    }

    @Override
    protected BaseListAdapter<AppInfo> createAdapter() {
        // The adapter is also kept in homeAdapter, because favorite handling and broadcasts look
        // items up in it by appId.
        homeAdapter = new NewGameListAdapter(context, listView, itemClickListener);
        return homeAdapter;
    }

    @Override
    protected ArrayList<AppInfo> loadData() {
        try {
            HomePageRequest request = new HomePageRequest();
            HomePageResponse response = request
                    .fetchHomePage(getLoadingCount(), pageSize);
            if (response != null && response.getEnabled()) {
                // Only the first page carries the header sections, so only that page posts message
                // 4101 to bind them.
                if (getLoadingCount() == 1) {
                    Message msg = obtainMessage();
                    msg.what = 4101;
                    msg.obj = response;
                    sendMessage(msg);
                }
                return response.getRecommendedApps();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onListViewReady(ListView listView) {
        super.onListViewReady(listView);
        // The header is inflated once per list view and added above the recommended items. All its
        // sections stay unbound until message 4101 arrives.
        View headView = LayoutInflater.from(context).inflate(
                R.layout.game_view_newgame_head, null);
        preDownloadView = headView.findViewById(R.id.game_v_predownload);
        todayOnlineView = headView.findViewById(R.id.game_v_tdonline);
        todayOnlineTitle = (HomeItemTitleLayoutView) headView
                .findViewById(R.id.game_ll_today_online);
        preDownloadTitle = (HomeItemTitleLayoutView) headView
                .findViewById(R.id.game_ll_pre_download);
        todayOnlineGrid = (InnerGridView) headView
                .findViewById(R.id.game_grid_today_online);
        todayOnlineLine = headView.findViewById(R.id.game_v_tdonline_bold_line);
        preDownloadList = (InnerListView) headView
                .findViewById(R.id.game_lv_pre_download);
        preDownloadLine = headView
                .findViewById(R.id.game_v_pre_download_bold_line);
        focusTitle = (HomeItemTitleLayoutView) headView
                .findViewById(R.id.game_ll_deserve_focus);
        focusTitle.getVMore().setVisibility(View.GONE);
        homeBanner = (AutoBannerWithIndicate) headView.findViewById(R.id.game_banner_layout);
        // Fixes the banner's aspect ratio at 3.6 to 1. The banner stays hidden until bindBanner
        // finds banner data.
        homeBanner.getLayoutBanner().setRatio(3.6f, 1, 0);// 设置比例
        homeBanner.setPositionId(97);
        homeBanner.setVisibility(View.GONE);
        preDownloadTitle.setBtnMoreOnClickListener(new View.OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            public void onClick(View v) {
                FragmentLauncher.startFragment(PreDownloadACFragment.class,
                        new Bundle());
            }
        });
        todayOnlineTitle.setBtnMoreOnClickListener(new View.OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            public void onClick(View v) {
                startFragment(TodayOnlineACFragment.class, new Bundle());
            }
        });
        listView.addHeaderView(headView);
    }

    /**
     * Each section hides itself when its data is missing, so a partial response still lays out.
     */
    private void bindHomeData(HomePageResponse result) {
        if (result.getRecommendedTitle() != null) {
            focusTitle.setTitle(result.getRecommendedTitle());
        }
        bindBanner(result);
        bindTodayOnline(result);
        bindPreDownload(result);
    }

    /**
     * A non-null but empty banner list still makes the banner visible and schedules the delayed
     * display report, but setBanners is not called for it.
     */
    private void bindBanner(HomePageResponse result) {
        if (result.getBanners() != null) {
            homeBanner.setVisibility(View.VISIBLE);
            ArrayList<BannerInfo> flowBanners = result.getBanners();
            if (flowBanners != null && flowBanners.size() > 0) {
                homeBanner.setBanners(flowBanners);
            }
            sendEmptyMessageDelayed(3, 1000); // 延迟上报
        } else {
            homeBanner.setVisibility(View.GONE);// 如果影藏了不需要占据显示区域
        }
    }

    /**
     * Shows at most four hot apps. For example, six apps show the first four with the "more"
     * button, and three apps show all three with "more" hidden. An empty or missing list hides the
     * title, the grid and the divider line.
     */
    private void bindTodayOnline(HomePageResponse result) {
        if (result.getHotTitle() != null && result.getHotApps() != null) {
            todayOnlineTitle.getTvTitle().setText(result.getHotTitle());
            final ArrayList<AppInfo> hotItems = result.getHotApps();
            ArrayList<AppInfo> newItems = new ArrayList<AppInfo>();
            if (hotItems.size() > 0) {
                if (hotItems.size() > 4) {
                    for (int i = 0; i < 4; i++) {
                        newItems.add(hotItems.get(i));
                    }
                    todayOnlineTitle.getVMore().setVisibility(View.VISIBLE);
                } else {
                    todayOnlineTitle.getVMore().setVisibility(View.GONE);
                    newItems = hotItems;
                }
                // A new adapter is built on every bind, so a reload replaces the grid's old items
                // instead of adding to them.
                todayOnlineAdapter = new TodayOnlineListAdapter(context,
                        todayOnlineGrid);
                todayOnlineGrid.setAdapter(todayOnlineAdapter);
                todayOnlineAdapter.addItems(newItems);
                todayOnlineAdapter.notifyDataSetChanged();
                todayOnlineGrid
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            {
                                if (DebugConfig.enabled) {
                                    System.out.println(Hack.class);
                                }
                            }

                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                AppInfo item = (AppInfo) todayOnlineAdapter
                                        .getItem(position);
                                if (item != null) {
                                    FragmentLauncher
                                            .startFragment(GameDetailFragment.class,
                                                    GameDetailFragment
                                                            .createDefaultArguments(
                                                                    item, 33,
                                                                    0, 0));
                                }
                            }
                        });
            } else {
                todayOnlineTitle.setVisibility(View.GONE);
                todayOnlineGrid.setVisibility(View.GONE);
                todayOnlineLine.setVisibility(View.GONE);
            }
        } else {
            todayOnlineTitle.setVisibility(View.GONE);
            todayOnlineGrid.setVisibility(View.GONE);
            todayOnlineLine.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same steps as the today-online section but shows at most two items. It also
     * hides the whole section container when there is no data.
     */
    private void bindPreDownload(HomePageResponse result) {
        if (result.getNewestTitle() != null && result.getNewestApps() != null) {
            preDownloadTitle.getTvTitle().setText(result.getNewestTitle());
            final ArrayList<AppInfo> preItems = result.getNewestApps();
            ArrayList<AppInfo> newItems = new ArrayList<AppInfo>();
            if (preItems.size() > 0) {
                if (preItems.size() > 2) {
                    for (int i = 0; i < 2; i++) {
                        newItems.add(preItems.get(i));
                    }
                    preDownloadTitle.getVMore().setVisibility(View.VISIBLE);
                } else {
                    preDownloadTitle.getVMore().setVisibility(View.GONE);
                    newItems = preItems;
                }
                preDownloadAdapter = new DividerHidingListAdapter(context,
                        preDownloadList);
                preDownloadList.setAdapter(preDownloadAdapter);
                preDownloadAdapter.addItems(newItems);
                preDownloadAdapter.notifyDataSetChanged();
                preDownloadList
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            {
                                if (DebugConfig.enabled) {
                                    System.out.println(Hack.class);
                                }
                            }

                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                AppInfo item = preDownloadAdapter
                                        .getAppInfo(position);
                                if (item != null) {
                                    FragmentLauncher
                                            .startFragment(GameDetailFragment.class,
                                                    GameDetailFragment
                                                            .createDefaultArguments(
                                                                    item, 33,
                                                                    0, 0));
                                }
                            }
                        });
            } else {
                preDownloadTitle.setVisibility(View.GONE);
                preDownloadView.setVisibility(View.GONE);
                preDownloadList.setVisibility(View.GONE);
                preDownloadLine.setVisibility(View.GONE);
            }
        } else {
            preDownloadTitle.setVisibility(View.GONE);
            preDownloadView.setVisibility(View.GONE);
            preDownloadList.setVisibility(View.GONE);
            preDownloadLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStateChanged(final GameDownloadingInfo info) {
        if (info != null) {
            String key = info.getFileName();
            View layout = null;
            // 查找缓存中是否有该游戏对应的item，有则更新进度数据，没有则不处理
            if (layout == null && todayOnlineAdapter != null
                    && todayOnlineAdapter.getCount() > 0) {
                // A today-online cell only shows a percentage on its button, and shows "100%" as
                // soon as the downloaded file is valid. It returns early so the pre-download
                // lookup is skipped.
                layout = todayOnlineGrid.findViewWithTag(key);
                if (layout != null) {
                    String progressText = DownloadHelper.getProgressText(info) + "%";
                    if (DownloadHelper.isDownloadedFileValid(key)) {
                        progressText = "100%";
                    }
                    MagicButton button = (MagicButton) layout.findViewById(R.id.game_btn_magic);
                    if (button != null) {
                        button.setText(progressText);
                    }
                    return;
                }
            }
            if (layout == null && preDownloadAdapter != null
                    && preDownloadAdapter.getCount() > 0) {
                layout = preDownloadList.findViewWithTag(key);
            }
            if (layout != null) {
                ProgressBar pb = (ProgressBar) layout.findViewById(R.id.game_pb_downloading);
                ProgressTextView percent = (ProgressTextView) layout.findViewById(R.id.game_tv_downloading_percent);
                TextView remaintime = (TextView) layout.findViewById(R.id.game_tv_downloading_remaintime);
                TextView speed = (TextView) layout.findViewById(R.id.game_tv_downloading_speed);
                // Stores the latest download info on the row under the loading-layout key.
                layout.setTag(R.id.game_loading_layout, info);
                int progress = DownloadHelper.getProgress(info);
                int progressTarget = DownloadHelper.calcTargetProgress(info);
                String progressText = DownloadHelper.getProgressText(info);
                if (percent != null) {
                    percent.setText(progressText + "%");
                    int width = percent.getWidth();
                    int textWidth = (int) Layout.getDesiredWidth(percent.getText(), percent.getPaint());
                    int paddingLeft = percent.getPaddingLeft();
                    // Places the percent label so that its text follows the progress edge, clamped
                    // so that it stays inside the view. With width 200, text width 40, left
                    // padding 10 and progress 50, percentWidth is 100 and leftMargin is -70, so
                    // setPercent(70). At progress 100 the margin would be -170, so it is clamped
                    // to -150. At progress 10 the margin is +10, so the label is not moved.
                    int percentWidth = progress * width / 100;
                    int leftMargin = (int) -(percentWidth - textWidth * 0.5 - paddingLeft);
                    if (leftMargin < -width + textWidth + paddingLeft) {
                        leftMargin = -width + textWidth + paddingLeft;
                    }
                    if (leftMargin < 0) {
                        percent.setPercent(-leftMargin);
                    }
                }
                if (pb != null) {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(progress);
                    pb.setSecondaryProgress(progressTarget);
                }
                if (remaintime != null) {
                    remaintime.setText(DownloadHelper.getRemainingTime(info));
                }
                if (speed != null) {
                    speed.setText(DownloadHelper.getSplitRanges(key));
                }
            }
        }
    }

    @Override
    public void onStateChanged(GameDownloadingInfo info, int fileState, int errorType) {
        if (preDownloadAdapter != null) {
            preDownloadAdapter.notifyDataSetChanged();
        }
        if (todayOnlineAdapter != null) {
            todayOnlineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner and releases both header adapters. The adapters exist only if their
        // sections had items.
        homeBanner.stop();
        if (preDownloadAdapter != null) {
            preDownloadAdapter.release();
        }
        if (todayOnlineAdapter != null) {
            todayOnlineAdapter.release();
        }
    }

    /**
     * When no user id is set, the queued favorites are dropped. When a user is set, the list
     * reloads only if favorites are waiting.
     */
    public void refresh() {
        if (Environment.getUserId() != 0) {
            if (pendingBundles != null && pendingBundles.size() > 0) {
                reload();// 有待执行的收藏，进行收藏操作
            }
        } else {
            if (pendingBundles != null) {
                pendingBundles.clear();
            }
        }
        if (homeBanner != null) {
            homeBanner.refresh();
        }
        // This report runs whenever the banner is visible and does not check bannerShown, unlike
        // message 3.
        reportBannerDisplay();
    }

    /**
     * Set to true by the first visible-banner report. It only suppresses the delayed report from
     * message 3.
     */
    private boolean bannerShown = false;

    private void reportBannerDisplay() {
        if (homeBanner != null && homeBanner.getVisibility() == View.VISIBLE) {
            GcStatisManager.sendBannerDisplayStatistics(97);
            bannerShown = true;
        }
    }
}
