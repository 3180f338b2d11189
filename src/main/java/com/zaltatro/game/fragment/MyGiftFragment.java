/*
 * Lists the user's claimed gift packs, grouped by app, in an expandable list whose groups cannot
 * be toggled by tapping. loadItems asks AppListTask for 10 apps per page index for
 * Environment.getUserId(). A refresh broadcast triggers reload, and message 4100 shows a "no
 * gifts" view only on the first page. Gift rows get copyClickListener through the adapter, and it
 * copies a gift's code to the clipboard.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.GiftListAdapter;
import com.zaltatro.game.base.BaseExpandableListFragment;
import com.zaltatro.game.request.AppListTask;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.GiftInfo;
import com.zaltatro.game.statictics.PageDurationStaticsParams;

import java.util.ArrayList;

/**
 * 我的礼包-全部
 */
public class MyGiftFragment extends BaseExpandableListFragment<AppInfo> {
    private View emptyView;

    /**
     * Needs no arguments; all state comes from the lifecycle and from loadItems.
     */
    public static MyGiftFragment newInstance() {
        MyGiftFragment fragment = new MyGiftFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEmptyView();
        initGroupClickListener();
    }

    private void initEmptyView() {
        // Inflated once and reused whenever message 4100 shows the empty state.
        emptyView = inflater.inflate(R.layout.game_view_loading_nodata, null);
        TextView textView = ((TextView) emptyView
                .findViewById(R.id.game_tv_loading_wrong));
        textView.setText("暂无已领礼包");
    }

    private void initGroupClickListener() {
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the tap, so the list's default expand or collapse never
                // runs on a group header.
                return true;
            }
        });
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 4100:
                // Only page index 0 switches to the empty view; on later pages this case changes
                // nothing.
                if (getPageIndex() == 0) {
                    tipsLayout.setCustomView(emptyView);
                    tipsLayout.showState(3);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_fragment_gift_list_all;
    }

    @Override
    protected View getCustomFooter() {
        return null;
    }

    @Override
    public void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        actions.add("com.zaltatro.game.action_notify_mygift_refresh");
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        String action = intent.getAction();
        if ("com.zaltatro.game.action_notify_mygift_refresh".equals(action)) {
            reload();
        }
    }

    @Override
    protected ArrayList<AppInfo> loadItems() {
        ArrayList<AppInfo> list = null;
        // Any exception from the request is printed and swallowed, and the method returns null,
        // the same as for a missing or disabled result.
        try {
            AppListTask.AppListResult result = new AppListTask().fetchAppList(
                    Environment.getUserId(), getPageIndex(), 10);
            if (result != null && result.getEnabled()) {
                list = result.getApps();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the clicked view's tag to be a Bundle holding a GiftInfo under "giftInfo";
            // if either is missing, this throws.
            Bundle tag = (Bundle) v.getTag();
            GiftInfo giftInfo = tag.getParcelable("giftInfo");
            GameUtils.copyToClipboard(giftInfo.getCardNo());
            // 复制成功，提示toast
            ToastUtil.showToastWithImage(context, "兑换码复制成功");
        }
    };

    @Override
    protected GiftListAdapter createAdapter() {
        return new GiftListAdapter(context, listView, copyClickListener);
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {
        params.setPageId(9);
    }
}
