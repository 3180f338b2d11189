/*
 * Shows the H5 game library as a paged list whose header holds an auto-scrolling banner and a
 * recently-played strip. loadData fetches each page from CategoryAppApi; on the first page it also
 * posts messages that handleUiMessage turns into showing or hiding the banner and the recent-play
 * area, which onListViewReady inflated earlier. Banner exposure is reported from two places: a
 * one-second delayed message after the banner is filled, which reports only while bannerExposed is
 * still false, and onPageVisible, which reports whenever the banner is visible. A login broadcast
 * reloads the list and a logout broadcast hides the recent-play area. Tapping a game reports a
 * statistic and opens it either as a plugin activity or as an in-app web page, depending on its
 * URL and game type.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.H5PluginGameActivity;
import com.zaltatro.game.adapter.WebGameAdapter;
import com.zaltatro.game.adapter.RecentH5Adapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.request.CategoryAppApi;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.AutoBannerWithIndicate;
import com.zaltatro.game.widgets.HorizontalListView;

import java.util.ArrayList;

/**
 * H5游戏库列表，包括Banner和最近玩过两个区域
 */
public class H5GameListFragment extends CommonAppFragment {

    /**
     * UI message codes posted by loadData and onReceiveBroadcast. The delayed exposure message
     * uses what 0 instead, which is handled in its own case.
     */
    private static final int MSG_SHOW_BANNER = 0x1110;
    private static final int MSG_HIDE_BANNER = 0x1111;
    private static final int MSG_HIDE_RECENT_PLAY = 0x1112;
    private static final int MSG_SHOW_RECENT_PLAY = 0x1113;

    /**
     * ListView的HeaderView
     */
    private LinearLayout headerView;

    private AutoBannerWithIndicate bannerView;

    /**
     * 最近玩过列表的区域
     */
    private LinearLayout recentPlayLayout;

    /**
     * 最近玩过的游戏
     */
    private RecentH5Adapter recentPlayAdapter;

    private HorizontalListView recentPlayList;

    /**
     * Set only by reportBannerExposure and read only by the delayed case 0 handler, so
     * onPageVisible can still report again after it is true.
     */
    private boolean bannerExposed = false;

    /**
     * 点击列表中的游戏时上报统计并打开游戏
     */
    View.OnClickListener gameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Precondition: the clicked view's tag holds the AppInfo for that row. The app id is
            // sent as a string, for example 1234 becomes "1234".
            AppInfo game = (AppInfo) v.getTag();
            GcStatisManager.sendStatistics(77, 80, game.getAppId() + "");

            openGame(game);
        }
    };

    @Override
    public void collectActions(ArrayList<String> filter) {
        // The parent's actions are kept, and the two account actions are added so
        // onReceiveBroadcast receives them.
        super.collectActions(filter);
        filter.add("com.zaltatro.android.user_login_success");
        filter.add("com.zaltatro.android.user_logout");
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        String action = intent.getAction();
        if (TextUtils.equals("com.zaltatro.android.user_login_success", action)) {
            // Login reloads the whole list. Logout below only hides the recent-play area and
            // leaves the banner and the loaded games as they are.
            reload();
        } else if (TextUtils.equals("com.zaltatro.android.user_logout", action)) {
            // 用户退出登录
            sendEmptyMessage(MSG_HIDE_RECENT_PLAY);
        }
    }

    public static H5GameListFragment newInstance() {
        H5GameListFragment fragment = new H5GameListFragment();
        return fragment;
    }

    @Override
    protected void onListViewReady(final ListView listView) {
        super.onListViewReady(listView);
        // Inflated with no parent. The whole root, not only headerView, becomes the list header at
        // the end of this method.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.game_view_banner_h5, null);
        headerView = (LinearLayout) rootView.findViewById(R.id.game_ll_h5_header);

        bannerView = (AutoBannerWithIndicate) headerView.findViewById(R.id.game_banner_layout);
        // 根据宽高比设置banner的高度
        bannerView.getLayoutBanner().setRatio(720F / 200F, 1, 0);
        bannerView.setPositionId(93);

        recentPlayLayout = (LinearLayout) headerView.findViewById(R.id.game_ll_recent_play_layout);
        recentPlayList = (HorizontalListView) headerView.findViewById(R.id.game_gv_recent_play);
        listView.addHeaderView(rootView);
    }

    /**
     * 页面可见时上报Banner曝光
     */
    public void onPageVisible() {
        // Unlike the delayed report, this ignores bannerExposed, so each visible call sends
        // another exposure while the banner is shown.
        reportBannerExposure();
    }

    @Override
    protected void openAppDetail(AppInfo app) {
        // Detail requests from the base list are routed to GameDetailFragment.
        openGameDetail(app);
    }

    private void openGameDetail(AppInfo app) {
        if (app != null) {
            Bundle bundle = GameDetailFragment.createDefaultArguments(app, 77, 0, 0L);
            FragmentLauncher.startFragment(GameDetailFragment.class, bundle);
        }
    }

    private void openGame(AppInfo game) {
        if (game != null) {
            String openUrl = game.getDownloadUrl();
            if (!TextUtils.isEmpty(openUrl) && (openUrl.toLowerCase().startsWith("http://") || openUrl.toLowerCase().startsWith("https://"))) {
                // Type 2 opens H5PluginGameActivity. Every other type opens GameWebFragment inside
                // the app.
                if (game.getGameType() == 2) {
                    startActivity(H5PluginGameActivity.createIntent(context, game.getAppName(), openUrl));
                } else {
                    // 打开网页
                    Bundle arguments = GameWebFragment.buildArgumentsWithPosition(openUrl, null, false, 77);
                    FragmentLauncher.startFragment(GameWebFragment.class, arguments);
                }
            } else {
                showToast("无效游戏链接");
            }
        }
    }

    @Override
    protected BaseListAdapter<AppInfo> createAdapter() {
        return new WebGameAdapter(context, listView, gameClickListener);
    }

    @Override
    protected ArrayList<AppInfo> loadData() {
        try {
            ArrayList<AppInfo> appList = null;
            CategoryAppApi requestApi = new CategoryAppApi();
            // getLoadingCount() is passed as the page index together with pageSize; the other two
            // arguments are fixed.
            CategoryAppApi.CategoryAppResult result = requestApi.fetchCategoryApps(getLoadingCount(), pageSize,
                    128L, 1);
            // A null or disabled result leaves appList null, so null is returned and the header is
            // left untouched. An exception also ends in null.
            if (result != null && result.getEnabled()) {
                appList = result.getApps();
                // 将Banner和最近玩过都放在首次加载显示
                if (getLoadingCount() == 1) {
                    if (result.getBanners() != null && result.getBanners().size() > 0) {
                        Message msg = obtainMessage();
                        Bundle bundle = new Bundle();
                        // The banners travel as parcelables under the key "banners", which
                        // handleUiMessage reads back.
                        bundle.putParcelableArrayList("banners", result.getBanners());
                        msg.setData(bundle);
                        msg.what = MSG_SHOW_BANNER;
                        sendMessage(msg);
                    } else {
                        sendEmptyMessage(MSG_HIDE_BANNER);
                    }

                    // If recommended apps exist but none survive the filter, no message is sent
                    // and the recent-play area keeps its previous visibility. For example, the
                    // types [2, 2] yield an empty list.
                    if (result.getRecommendedApps() != null && result.getRecommendedApps().size() > 0) {
                        ArrayList<AppInfo> filterResult = filterGamesByType(result.getRecommendedApps());
                        if (filterResult != null && filterResult.size() > 0) {
                            Message msg = obtainMessage();
                            msg.what = MSG_SHOW_RECENT_PLAY;
                            msg.obj = filterResult;
                            msg.sendToTarget();
                        }
                    } else {
                        sendEmptyMessage(MSG_HIDE_RECENT_PLAY);
                    }
                }
            }
            return appList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null only for null input. Otherwise it returns a new list holding the type-1 entries
     * in their original order; for example, types [1, 2, 1] keep the first and the third.
     */
    private ArrayList<AppInfo> filterGamesByType(ArrayList<AppInfo> recommendedApps) {
        ArrayList<AppInfo> h5Game = null;
        if (recommendedApps != null) {
            h5Game = new ArrayList<AppInfo>();
            for (int i = 0; i < recommendedApps.size(); i++) {
                // 只保留游戏类型为1的游戏
                if (recommendedApps.get(i).getGameType() == 1) {
                    h5Game.add(recommendedApps.get(i));
                }
            }
        }
        return h5Game;
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_SHOW_BANNER:
                ArrayList banners = msg.getData().getParcelableArrayList("banners");
                if (banners != null && banners.size() > 0 && bannerView != null) {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setBanners(banners);
                    // What 0 is handled below about one second later, so the exposure is reported
                    // only if the banner is still visible by then.
                    sendEmptyMessageDelayed(0, 1000L);
                }
                break;

            case MSG_HIDE_BANNER:
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                }
                break;
            case MSG_HIDE_RECENT_PLAY:
                if (recentPlayLayout != null) {
                    recentPlayLayout.setVisibility(View.GONE);
                }
                break;
            case MSG_SHOW_RECENT_PLAY:
                if (headerView != null) {
                    ArrayList<AppInfo> games = null;
                    if (msg.obj != null) {
                        games = (ArrayList<AppInfo>) msg.obj;
                    }
                    if (games != null && games.size() > 0) {
                        recentPlayLayout.setVisibility(View.VISIBLE);
                        setupRecentPlayList(games);
                    }
                }
                break;
            case 0:
                // reportBannerExposure checks visibility again, so if the banner was hidden within
                // that second nothing is sent and the flag stays false.
                if (!bannerExposed) {
                    // Banner显示后上报一次曝光
                    reportBannerExposure();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上报统计曝光数据
     */
    private void reportBannerExposure() {
        // Exposure counts only while the banner is visible. The position 93 matches the one given
        // to bannerView in onListViewReady.
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            GcStatisManager.sendBannerDisplayStatistics(93);
            bannerExposed = true;
        }
    }

    /**
     * 设置最近玩过列表
     * 
     * @param games
     */
    private void setupRecentPlayList(ArrayList<AppInfo> games) {
        if (recentPlayList != null && games != null && games.size() > 0) {
            // Each call builds a fresh adapter and overwrites recentPlayAdapter, which onDestroy
            // releases.
            recentPlayAdapter = new RecentH5Adapter(getActivity(), recentPlayList);
            recentPlayAdapter.setData(games);
            // The parent fragment must be an AbsFrameworkFragment or null, or this cast throws.
            recentPlayList.setDelegateFragment((AbsFrameworkFragment) getParentFragment());
            recentPlayList.setAdapter(recentPlayAdapter);
            recentPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Banner and adapter resources are released after the parent's own teardown.
        bannerView.release();
        if (recentPlayAdapter != null) {
            recentPlayAdapter.release();
        }
    }
}
