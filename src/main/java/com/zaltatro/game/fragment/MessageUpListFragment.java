/*
 * Shows a pull-to-refresh list of messages that grows at the front. Each load posts worker message
 * 8192, which takes lastMessageId from the adapter's first item, or "0" when the adapter is empty,
 * sends UI message 4096, and calls loadData on the worker. Results return as UI messages: 4097
 * adds the items, 4098 reports a failure, 4100 an empty page, and 4099 marks a short page. A
 * lastMessageId of null or "0" marks a first load or refresh; only then are full-screen tips shown
 * and the stored message time and count updated in loadData.
 */
package com.zaltatro.game.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.skinpro.utils.SkinProfileUtil;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.MessageListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.entity.MessageInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.MessageListTask;
import com.zaltatro.game.widgets.TipsLayout;

import java.util.ArrayList;

public class MessageUpListFragment extends BaseTitleFragment {

    protected PullToRefreshListView pullRefreshListView;
    private ListView refreshableListView;
    protected BaseListAdapter<MessageInfo> adapter;
    private View emptyView;


    /**
     * Page size sent with each request; a reply with fewer items than this sets loadedAll.
     */
    protected int pageSize = 10;
    /**
     * Reset to 0 by a first load or refresh and incremented otherwise in the 4096 handler; a value
     * of 0 also triggers the jump to the last row after success.
     */
    protected int pageIndex = 0;
    /**
     * Id of the newest message held, sent as the request cursor; null or "0" means start from
     * scratch.
     */
    private String lastMessageId;
    /**
     * Set once a page returns fewer than pageSize items, and not reset in this class.
     */
    public boolean loadedAll;
    /**
     * Only false in this class, so initContentViews always posts the first load.
     */
    private boolean autoLoaded = false;


    @Override
    protected void initTitle() {
        setTitle("酷狗游戏");
    }

    @Override
    protected void initContentViews() {
        setContentLayout(R.layout.game_pullrefresh_listview);

        emptyView = inflateLayout(R.layout.game_view_loading_nodata, null);
        pullRefreshListView = (PullToRefreshListView) findChildView(R.id.game_result_listview);
        tipsLayout = (TipsLayout) findChildView(R.id.game_custom_tipslayout);

        refreshableListView = pullRefreshListView.getRefreshableView();
        // An empty BitmapDrawable as the selector keeps rows from showing a selection highlight.
        refreshableListView.setSelector(new BitmapDrawable());
        if (SkinProfileUtil.isDefaultSkin()) {
            pullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getActivity().getResources().getDrawable(2130838071));
        } else {
            pullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getActivity().getResources().getDrawable(2130838072));
        }
        adapter = createAdapter();

        refreshableListView.setAdapter(adapter);
        tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry button repeats the whole load through worker message 8192.
                postEmptyWorkerMessage(8192);
            }
        });

        if (!autoLoaded) {
            postEmptyWorkerMessage(8192);
        }

    }

    @Override
    protected void onInitData() {
        super.onInitData();
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                lastMessageId = "0";
                // Pulling is limited to the start, and onPullUpToRefresh does nothing.
                pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // Once loadedAll is set, all three pull labels show the all-loaded text, but the
                // load is still posted.
                if (loadedAll) {
                    pullRefreshListView.getLoadingLayoutProxy().setPullLabel("全部加载完成");
                    pullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("全部加载完成");
                    pullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("全部加载完成");
                }
                postEmptyWorkerMessage(8192);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {


            }
        });
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 8192:// 开始请求

                // Example: if the first item's id is 57, lastMessageId becomes "57"; with an empty
                // adapter it becomes "0"; a null first item leaves the previous value.
                if (adapter != null && adapter.getCount() > 0) {// 当数据不为零的时候取第一项id，否则取0

                    MessageInfo messageInfo = adapter.getItem(0);
                    if (messageInfo != null)
                        lastMessageId = "" + messageInfo.getId();
                } else {
                    lastMessageId = "0";
                }

                // 4096 is sent before the blocking loadData, so the UI shows loading or advances
                // pageIndex before results arrive.
                sendEmptyMessage(4096);
                ArrayList<MessageInfo> messages = loadData();
                if (messages != null) {
                    if (messages != null && messages.size() > 0) {
                        Message message = obtainMessage();
                        message.what = 4097;
                        message.obj = messages;
                        message.sendToTarget();
                    } else {
                        sendEmptyMessage(4100);
                    }
                    // Checked after 4097 or 4100 is sent. Example: 3 items with pageSize 10 sends
                    // 4097 then 4099, and an empty list sends 4100 then 4099.
                    if (messages.size() < pageSize) {
                        sendEmptyMessage(4099);
                    }
                } else {
                    // A null from loadData, for a missing or disabled result, becomes failure
                    // message 4098.
                    sendEmptyMessage(4098);
                }
                break;
        }

    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 4096:// 准备开始请求网络或者下载的时候
                // A null or "0" id means a first load or refresh, so the loading tips are shown
                // and paging restarts at 0.
                if (lastMessageId == null || lastMessageId.trim().equals("0")) {// 下拉刷新或者刚开始加载
                    tipsLayout.showState(1);
                    pageIndex = 0;
                } else {
                    pageIndex++;// 每加载一页index加一
                    tipsLayout.hide();
                }
                break;
            case 4097:// 成功返回的时候
                pullRefreshListView.onRefreshComplete();
                if (msg.obj instanceof ArrayList<?>) {
                    @SuppressWarnings("unchecked")
                    ArrayList<MessageInfo> result = (ArrayList<MessageInfo>) msg.obj;
                    // New items go to the front, which matches reading the next cursor from item
                    // 0.
                    adapter.addItemsToFront(result);
                    adapter.notifyDataSetChanged();
                    if (pageIndex == 0) {// 如果是刷新的话设置默认选项
                        refreshableListView.requestFocusFromTouch();
                        refreshableListView.setSelection(adapter.getCount() - 1);
                    }
                }
                tipsLayout.hide();
                // The success, failure and empty paths each end the same MESSAGE_LIST record with
                // -2, so every finished load reports once.
                ApmReporter.getInstance().endRecord(ApmDataEnum.MESSAGE_LIST, -2l);
                break;
            case 4098:// 失败返回
                pullRefreshListView.onRefreshComplete();
                if (lastMessageId == null || lastMessageId.trim().equals("0")) {// 下拉刷新或者刚开始加载
                    // A failed first load shows the full error tips, while a failed later load
                    // keeps the list and shows a toast.
                    tipsLayout.showState(2);
                } else {
                    tipsLayout.hide();
                    showToast("数据加载失败");
                }
                ApmReporter.getInstance().endRecord(ApmDataEnum.MESSAGE_LIST, -2l);
                break;
            case 4099:// 已全部加载
                loadedAll = true;
                break;
            case 4100:
                pullRefreshListView.onRefreshComplete();
                if (lastMessageId == null || lastMessageId.equals("0")) {
                    // An empty first load shows the no-data view inside the tips layout, while an
                    // empty later page only hides the tips.
                    tipsLayout.setCustomView(emptyView);
                    tipsLayout.showState(3);
                } else {
                    tipsLayout.hide();
                }
                ApmReporter.getInstance().endRecord(ApmDataEnum.MESSAGE_LIST, -2l);
                break;
        }

    }


    /**
     * Called from initContentViews after refreshableListView is assigned, so the adapter receives
     * the list view.
     */
    protected BaseListAdapter<MessageInfo> createAdapter() {
        return new MessageListAdapter(getActivity(), refreshableListView);
    }


    /**
     * Runs on the worker thread and returns null when the result is missing or disabled.
     */
    protected ArrayList<MessageInfo> loadData() {
        MessageListTask task = new MessageListTask();
        ArrayList<MessageInfo> messages = null;
        MessageListTask.MessageListResult result = task.fetchMessages(lastMessageId,
                pageSize);
        if (result != null && result.getEnabled()) {


            // Only a first load or refresh updates GameConfig: it stores the larger of the saved
            // and the returned last message times and sets the message count to 0. Example: saved
            // 100 and returned 120 stores 120, while a returned 90 keeps 100.
            if (lastMessageId == null || lastMessageId.trim().equals("0")) {
                long saveSequence = GameConfig.getInstance().getSystemMessageTime();


                long lastSequence = result.getLastMessageTime();
                long sequence;
                if (lastSequence > saveSequence) {
                    sequence = lastSequence;
                } else {
                    sequence = saveSequence;
                }

                GameConfig.getInstance().setSystemMessageTime(sequence);
                GameConfig.getInstance().setMyMsgNum(0);
            }
            messages = result.getMessages();
        }

        return messages;
    }
}
