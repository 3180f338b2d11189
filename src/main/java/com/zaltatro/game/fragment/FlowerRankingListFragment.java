/*
 * Shows a paged flower-gift ranking for one circle. The first three entries of page one go into a
 * header "podium" and the rest go into a ListView. Pages load on a worker thread:
 * handleWorkerMessage (what 8192) raises pageIndex, fetches a page, splits off the top three on
 * page one, and posts UI messages 4096–4101. handleUiMessage applies those messages to the header,
 * adapter, footer and tips layout. The shared pageIndex and allLoaded fields link the two threads:
 * a failed or empty page rolls pageIndex back, and allLoaded stops further scroll loads. Tapping
 * an empty podium slot sends a flower through FlowerPresenter, and a successful send clears the
 * list and reloads from page one.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.base.CommonHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.utils.ActivityHelper;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.RankingAdapter2;
import com.zaltatro.game.base.BaseFragment;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.request.RankingApi;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.FlowerPresenter;
import com.zaltatro.game.delegate.DelegateActivity;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.entity.UserRankingInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.FlowerRankUserView;
import com.zaltatro.game.widgets.LoadingView;
import com.zaltatro.game.widgets.TipsLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 鲜花送出后排行榜
 */

public class FlowerRankingListFragment extends BaseWorkerFragment implements View.OnClickListener, FlowerPresenter.OnFlowerSentListener {
    /**
     * Full-screen loading/error state, used only while page one loads; its refresh button posts a
     * new load.
     */
    protected TipsLayout tipsLayout;
    protected BaseListAdapter<UserRankingInfo> adapter;
    /**
     * Footer row whose loading view also serves as an in-flight flag for scroll and tap loads (see
     * ScrollLoadListener).
     */
    protected View footerView;
    //每页加载的数量
    protected int pageSize = 20;
    /**
     * Set by UI messages 4099 and 4100 and cleared by onFlowerSent; while true, scroll and footer
     * taps post no more loads.
     */
    public boolean allLoaded;
    //参与加载的圈子的id
    private String circleId;
    //作者的id
    private String circleAuthor;
    private ListView listView;
    private FlowerPresenter loader;
    private FlowerRankUserView firstRankView;
    private FlowerRankUserView secondRankView;
    private FlowerRankUserView thirdRankView;

    private LinearLayout tipsContainer;
    private TextView titleView;

    /**
     * Creates the presenter once and registers this fragment as its listener so onFlowerSent
     * fires; onDestroy stops it only if it was ever created.
     */
    private FlowerPresenter getLoader() {
        if (loader == null) {
            loader = new FlowerPresenter(getActivity());
            loader.setOnFlowerSentListener(this);
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_fragment_flower_ranking, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitleBar();
        readArguments();
        initListView();
        // Kicks off page one. readArguments and initListView must run first because the load needs
        // circleId, and its UI messages touch listView, footerView and tipsLayout.
        postEmptyWorkerMessage(8192);
    }

    private void initListView() {
        listView = (ListView) findChildView(R.id.game_lv_list);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.game_view_flower_ranking_empty, null);
        listView.setEmptyView(emptyView);
        tipsLayout = (TipsLayout) findChildView(R.id.game_custom_tipslayout);
        // The listener keeps only a weak reference, so the list does not hold the fragment alive.
        listView.setOnScrollListener(new ScrollLoadListener(this));

        //添加头部
        initHeader(listView);
        //添加底部
        addFooter();
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        adapter = createAdapter();
        listView.setAdapter(adapter);

        // Type 2 always posts a reload; this is the retry path after page one fails (UI message
        // 4098 with pageIndex back at 0).
        tipsLayout.setOnRefreshButtonClickListener(new RetryClickListener(this, 2));
        bindDelegateScroll();
    }

    private BaseListAdapter<UserRankingInfo> createAdapter() {
        return new RankingAdapter2(getActivity(), listView, this);
    }

    /**
     * 初始化头部
     *
     * @param listView
     */
    private void initHeader(ListView listView) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.game_flower_ranking_header, null);
        tipsContainer = (LinearLayout) header.findViewById(R.id.game_ll_flower_ranking_tips);

        firstRankView = (FlowerRankUserView) header.findViewById(R.id.game_userhead_1);
        secondRankView = (FlowerRankUserView) header.findViewById(R.id.game_userhead_2);
        thirdRankView = (FlowerRankUserView) header.findViewById(R.id.game_userhead_3);

        // Slot indices 0–2 match the positions passed to bind when UI message 4101 fills the
        // podium.
        firstRankView.applyRankLayout(0);
        secondRankView.applyRankLayout(1);
        thirdRankView.applyRankLayout(2);

        // onClick opens a slot's user profile if the slot has been bound, or sends a flower if it
        // has not.
        firstRankView.setOnClickListener(this);
        secondRankView.setOnClickListener(this);
        thirdRankView.setOnClickListener(this);


        titleView = (TextView) header.findViewById(R.id.game_tv_flower_ranking_title);

        //设置标题的内容
        int paddingTop = ActivityHelper.getStatusBarHeight(getActivity());
        // A top margin equal to the status-bar height keeps the title below the status bar, since
        // setupTitleBar makes the title bar background transparent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.setMargins(0, paddingTop, 0, 0);
        titleView.setLayoutParams(params);
        titleView.setText("贡献榜");

        listView.addHeaderView(header);
    }

    private void bindDelegateScroll() {
        TitleBarDelegate delegate = null;
        // The title-bar delegate comes from the host activity if it is a DelegateActivity,
        // otherwise from a BaseFragment parent, and is created there if missing. A long press on
        // it scrolls the list back to the top.
        if (getActivity() != null && (Object) getActivity() instanceof DelegateActivity) {
            DelegateActivity delegateActivity = (DelegateActivity) (Object) getActivity();
            if (delegateActivity != null) {
                if (delegateActivity.getTitleBarDelegate() == null) {
                    delegateActivity.initTitleBarDelegate();
                }
                delegate = delegateActivity.getTitleBarDelegate();
            }
        } else if (getParentFragment() != null && getParentFragment() instanceof BaseFragment) {
            BaseFragment parentFragment = (BaseFragment) getParentFragment();
            if (parentFragment != null) {
                if (parentFragment.getTitleBarDelegate() == null) {
                    parentFragment.initDelegate();
                }
                delegate = parentFragment.getTitleBarDelegate();
            }
        }

        if (delegate != null) {
            delegate.setLongPressListener(new TitleBarDelegate.LongPressListener() {
                @Override
                public void onLongPress(View v) {
                    if (listView != null) {
                        listView.setSelection(0);
                    }
                }
            });
        }
    }

    @Override
    protected void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        // Subscribes to the login-success broadcast, so a flower send that needed a login can
        // continue in onReceiveBroadcast.
        actions.add("com.zaltatro.android.user_login_success");
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        if (TextUtils.equals(intent.getAction(), "com.zaltatro.android.user_login_success")) {
            getLoader().resumeAfterLogin();
        }
    }

    /**
     * 请求送花
     */
    private void sendFlower() {
        // This sends a flower to the circle author rather than loading the
        // ranking. On success, onFlowerSent reloads the list.
        getLoader().bindTarget(circleAuthor, 1, circleId);
        getLoader().setStatInfo(128, circleId);
        getLoader().requestSendFlower();
    }

    @Override
    public void onClick(View v) {
        // On a list row, the profile opens only when the row carries a UserRankingInfo tag; the
        // statistic is sent either way.
        if (v.getId() == R.id.game_ll_ranked_list) {

            if (v.getTag() != null) {
                UserRankingInfo info = (UserRankingInfo) v.getTag();
                openUserInfo(info.getKugouId(), info.getNickName(), 128);
            }

            GcStatisManager.sendStatisticsWithId(128, 122, circleId);
        } else if (v.getId() == R.id.game_userhead_1 || v.getId() == R.id.game_userhead_2
                || v.getId() == R.id.game_userhead_3) {

            // A podium slot stays unbound when page one had fewer than three entries for it, and
            // tapping such a slot becomes a flower send.
            if (v instanceof FlowerRankUserView) {
                if (((FlowerRankUserView) v).getUserRankingInfo() != null) {
                    //跳转
                    GcStatisManager.sendStatisticsWithId(128, 122, circleId);

                    UserRankingInfo info = ((FlowerRankUserView) v).getUserRankingInfo();
                    openUserInfo(info.getKugouId(), info.getNickName(), 128);
                } else {
                    //请求送花
                    GcStatisManager.sendStatisticsWithId(128, 118, circleId);
                    sendFlower();
                }
            }
        }
    }

    public void openUserInfo(int classicKug, String nickname, int pageSource) {
        // The current user's own id opens the user centre; any other id opens the friend info page
        // with the given source.
        if (classicKug == Environment.getUserId()) {
            CommonHelper.openUserCenter(4, true, true, true);
        } else {
            Navigator.openFriendInfoList(classicKug, nickname, pageSource);
        }
    }

    @Override
    public void onFlowerSent(String accountId, int flower) {
        // Only a positive count reloads. Resetting pageIndex to 0 makes the next 8192 fetch page
        // 1, which runs splitTopThree again and rebinds the podium.
        if (flower > 0) {
            //送花成功后重新加载排行榜
            pageIndex = 0;
            allLoaded = false;
            if (adapter != null) {
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
            }
            postEmptyWorkerMessage(8192);
        }
    }

    /**
     * Loads the next page when scrolling stops or flings at the end of the list.
     */
    private static class ScrollLoadListener implements AbsListView.OnScrollListener {
        private WeakReference<FlowerRankingListFragment> fragmentRef;

        ScrollLoadListener(FlowerRankingListFragment fragment) {
            fragmentRef = new WeakReference<FlowerRankingListFragment>(fragment);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (fragmentRef.get() != null && fragmentRef.get().listView != null) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && fragmentRef.get().listView != null) {
                    fragmentRef.get().listView.requestLayout();
                }

                // Continues only while a view with the game_loading_layout id is found inside the
                // list.
                if (fragmentRef.get().listView.findViewById(R.id.game_loading_layout) != null) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        // getCount includes the header and footer, so this holds once the last row
                        // (normally the footer) is on screen.
                        if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                            if (fragmentRef.get().allLoaded) {
                                ((TextView) fragmentRef.get().footerView.findViewById(R.id.game_tv_loading_tips)).setText("全部加载完毕");
                                fragmentRef.get().footerView.findViewById(R.id.game_custom_loading_view).setVisibility(View.GONE);
                            } else {
                                // A visible loading view means a request is already pending.
                                // Checking it stops repeated idle and fling events from posting
                                // duplicate loads; updateFooterState hides it again when the load
                                // ends.
                                if (fragmentRef.get().footerView.findViewById(R.id.game_custom_loading_view).getVisibility() != View.VISIBLE) {
                                    fragmentRef.get().footerView.findViewById(R.id.game_custom_loading_view).setVisibility(View.VISIBLE);
                                    fragmentRef.get().postEmptyWorkerMessage(8192);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * 加载失败重试
     */
    private static class RetryClickListener implements View.OnClickListener {
        private WeakReference<FlowerRankingListFragment> fragmentRef;
        /**
         * 1 is the footer "load more" tap; 2 is the full-screen refresh button.
         */
        private int actionType;

        RetryClickListener(FlowerRankingListFragment fragment, int type) {
            fragmentRef = new WeakReference<FlowerRankingListFragment>(fragment);
            this.actionType = type;
        }

        @Override
        public void onClick(View v) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }

            if (actionType == 1) {
                // The footer tap uses the same in-flight check as scrolling and does nothing once
                // allLoaded is set.
                if (fragmentRef.get().getView().findViewById(R.id.game_custom_loading_view).getVisibility() != View.VISIBLE) {
                    if (!fragmentRef.get().allLoaded) {
                        fragmentRef.get().postEmptyWorkerMessage(8192);
                    }
                }
            } else if (actionType == 2) {
                fragmentRef.get().postEmptyWorkerMessage(8192);
            }
        }
    }

    private void addFooter() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.game_view_footer_loading, null);
            // The footer stays hidden until page one delivers rows (UI message 4097 with pageIndex
            // 1).
            footerView.setVisibility(View.GONE);
            footerView.findViewById(R.id.game_custom_loading_view).setVisibility(View.GONE);
            footerView.findViewById(R.id.game_tv_loading_tips).setOnClickListener(new RetryClickListener(this, 1));
        }
        // This runs once from initListView, so the footer is attached a single time.
        listView.addFooterView(footerView);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            circleId = bundle.getString("arg_circle_id");
            circleAuthor = bundle.getString("arg_circle_author");
        }
    }

    /**
     * Shared by the worker and UI threads. 0 means no page has loaded yet; after a successful load
     * it equals the last page fetched.
     */
    private int pageIndex = 0;

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            //加载下一页排行榜
            case 8192:
                pageIndex++;
                // UI message 4096 shows the loading state before the network call blocks this
                // worker thread.
                sendEmptyMessage(4096);
                // pageIndex is raised before the fetch, so the first request asks for page 1 and 0
                // means nothing has loaded yet. fetchRankingList returns null on any exception or a
                // null result, which is treated as a failure (4098).
                ArrayList<UserRankingInfo> list = fetchRankingList();
                if (list != null) {
                    // The server's count is kept before splitting, so the last-page test is not
                    // fooled by the three podium entries. With pageSize 20: if page one returns
                    // 23, the header takes 3, the list gets 20, and more may follow. If page one
                    // returns 2, the header takes both, the tail is empty, and messages 4100 then
                    // 4099 follow.
                    int originas = list.size();
                    if (pageIndex == 1) {
                        list = splitTopThree(list);
                    }

                    if (list != null && list.size() > 0) {
                        Message msg1 = obtainMessage();
                        msg1.what = 4097;
                        msg1.obj = list;
                        msg1.sendToTarget();
                    } else {
                        // Covers a page with no rows, or a first page with at most three rows that
                        // all went to the header.
                        sendEmptyMessage(4100);
                    }

                    if (originas < pageSize) {
                        sendEmptyMessage(4099);
                    }
                } else {
                    sendEmptyMessage(4098);
                }
                break;
        }
    }


    /**
     * 拆分数据的前三名，显示头部
     *
     * @param list
     */
    protected ArrayList<UserRankingInfo> splitTopThree(ArrayList<UserRankingInfo> list) {
        // Posts up to three leading entries as UI message 4101 and returns the remainder. A null
        // list is passed through unchanged.
        if (list != null) {
            ArrayList<UserRankingInfo> head = new ArrayList<>();
            if (list != null && list.size() > 0) {
                head.add(list.get(0));
            }
            if (list != null && list.size() > 1) {
                head.add(list.get(1));
            }
            if (list != null && list.size() > 2) {
                head.add(list.get(2));
            }

            // This is sent before the caller posts 4097, 4100 or 4099, so the podium is filled
            // first.
            Message msg = obtainMessage();
            msg.obj = head;
            msg.what = 4101;
            msg.sendToTarget();

            ArrayList<UserRankingInfo> tail = new ArrayList<>();
            if (list.size() > 3) {
                for (int i = 3; i < list.size(); i++) {
                    tail.add(list.get(i));
                }
            }
            return tail;
        }
        return list;
    }

    /**
     * Passes the already-raised pageIndex, so page numbers start at 1.
     */
    protected ArrayList<UserRankingInfo> fetchRankingList() {
        RankingApi rankingApi = new RankingApi();
        try {
            RankingApi.RankingResult rankingResult = rankingApi.requestRanking(circleId, pageIndex, pageSize);
            if (rankingResult != null) {
                return rankingResult.getRankingList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void setupTitleBar() {
        // The delegate is set up here, before bindDelegateScroll looks up the host or parent
        // delegate.
        initDelegate();
        getTitleBarDelegate().initTitleBar();
        getTitleBarDelegate().setTitleBarBackgroundRes(R.drawable.game_top_transparent_title_back);
        getTitleBarDelegate().setBackButtonImage(R.drawable.game_topbar_back_img_white);

        findChildView(R.id.game_common_titile_shadow).setVisibility(View.GONE);
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            //开始加载
            case 4096:
                // Page one shows the full-screen loading state; later pages show only the footer
                // spinner.
                if (pageIndex == 1) {
                    tipsLayout.showState(1);
                } else {
                    updateFooterState(1);
                    tipsLayout.hide();
                }
                break;

            //列表数据加载成功
            case 4097:
                if (msg.obj instanceof ArrayList) {
                    ArrayList<UserRankingInfo> items = (ArrayList<UserRankingInfo>) msg.obj;
                    // The header tips are hidden as soon as any list rows arrive.
                    if (tipsContainer != null) {
                        tipsContainer.setVisibility(View.GONE);
                    }

                    adapter.addItems(items);
                    adapter.notifyDataSetChanged();

                    if (pageIndex == 1) {
                        //第一页, 列表滚动到顶部
                        listView.setSelection(0);
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
                updateFooterState(2);
                tipsLayout.hide();
                // The APM record for this screen is closed on every outcome that ends a load: rows
                // (4097), failure (4098) and empty (4100).
                ApmReporter.getInstance().endRecord(ApmDataEnum.APM_FLOWER_RANKING, -2L);
                break;

            //已无更多数据
            case 4099:
                allLoaded = true;
                updateFooterState(3);
                break;
            //加载失败
            case 4098:
                // The rollback means a retry asks for the same page again. If page 3 fails,
                // pageIndex returns to 2, the footer resets and a toast appears. If page 1 fails,
                // pageIndex returns to 0 and the full-screen error shows.
                if (pageIndex > 0) {
                    pageIndex--;
                }

                if (pageIndex != 0) {
                    updateFooterState(2);
                    tipsLayout.hide();
                    showToast("数据加载失败");
                } else {
                    tipsLayout.showState(2);
                }

                ApmReporter.getInstance().endRecord(ApmDataEnum.APM_FLOWER_RANKING, -2L);
                break;
            //返回数据为空
            case 4100:
                // An empty page also rolls back and ends paging. With nothing loaded, the tips
                // layout is hidden so the list's empty view shows instead.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                if (pageIndex == 0) {
                    tipsLayout.hide();
                }

                allLoaded = true;
                updateFooterState(3);

                ApmReporter.getInstance().endRecord(ApmDataEnum.APM_FLOWER_RANKING, -2L);
                break;
            //显示前三名
            case 4101:
                // Makes the list visible before binding, so the podium shows even when page one
                // has no further rows.
                listView.setVisibility(View.VISIBLE);
                ArrayList<UserRankingInfo> topList = (ArrayList<UserRankingInfo>) msg.obj;
                if (topList != null && topList.size() > 0) {
                    firstRankView.bind(topList.get(0), 0);
                    if (topList.size() > 1) {
                        secondRankView.bind(topList.get(1), 1);
                    }
                    if (topList.size() > 2) {
                        thirdRankView.bind(topList.get(2), 2);
                    }
                }
                break;
        }
    }

    /**
     * State 1 means loading, 2 means idle ("load more") and 3 means finished. Any other value
     * leaves the footer unchanged.
     */
    protected void updateFooterState(int state) {
        TextView tipsTv = (TextView) footerView.findViewById(R.id.game_tv_loading_tips);
        LoadingView loadingView = (LoadingView) footerView.findViewById(R.id.game_custom_loading_view);

        if (tipsTv != null && loadingView != null) {
            if (state == 1) {
                tipsTv.setText("正在加载...");
                loadingView.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                tipsTv.setText("加载更多");
                loadingView.setVisibility(View.GONE);
            } else if (state == 3) {
                tipsTv.setText("全部加载完毕");
                loadingView.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter and the presenter's worker are released here.
        if (adapter != null) {
            adapter.release();
        }
        if (loader != null) {
            loader.stopWorker();
        }
    }

}
