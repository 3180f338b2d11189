/*
 * Shows the user's favourited rush-buy goods as a list backed by a RushBuyManager, which holds the
 * displayed items and their countdown timer. loadData fetches each page from RushBuyClassTask, and
 * filterData hands any non-empty page to the manager so that the adapter shows the manager's
 * display list. Every fetched item with time left is broadcast with a "key_from" marker.
 * Broadcasts from other senders pass through worker message 17 into handleUpdateInfo, while this
 * fragment's own broadcasts are dropped. On the first page, newly favourited ids are compared with
 * a stored record, and the listener is signalled if the page is hidden; becoming visible clears
 * the signal and saves the ids.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.RushBuyListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.RushBuyClassTask;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.widgets.rushbuy.RushBuyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 我的收藏-拼手速
 */
public class MyFocusGoodFragment extends BaseListFragment<RushBuyGoodsClassInfo> {

    // 列表显示的自己的关注的拼手速
    private RushBuyManager focusWidget;
    // List适配器
    private RushBuyListAdapter goodsAdapter;
    // 空图布局
    protected View emptyView;
    /**
     * Comma-joined ids of the newly favourited goods from the latest first page. It is written by
     * hasUnseenGoods and stays null until a first page has been checked.
     */
    private String pendingGoodsIds;
    /**
     * Mirrors the last setUserVisibleHint value. requestIfNewGoods signals only while this is
     * false.
     */
    private boolean userVisible;//用户可见
    /**
     * Gate for refreshAdapterData. It stays false until markDataReady is called, and it is never
     * reset here.
     */
    private boolean dataReady;
    /**
     * Gets onFocusChanged(2, true) when unseen goods arrive while the page is hidden, and
     * onFocusChanged(2, false) when the page is shown.
     */
    public MyFocusAdFragment.OnFocusStateListener adListener;

    @Override
    public void onViewCreated(View view,
                                 Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once and reused by both refreshAdapterData and message 4100.
        emptyView = View.inflate(getActivity(), R.layout.game_view_my_focus_icon_empty, null);
        TextView title = (TextView) emptyView.findViewById(R.id.game_tv_title);
        TextView tips = (TextView) emptyView.findViewById(R.id.game_tv_tips);
        title.setText("暂无收藏抢购奖品");
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put(":img1", R.drawable.game_img_heart_white);
        map.put(":img2", R.drawable.game_icon_focus_btn);
        // replaceImagePlaceholders swaps ":img1" and ":img2" in this text for the heart and
        // focus-button icons.
        tips.setText(replaceImagePlaceholders(map, "抢购奖品详情页点“ :img1 ”收藏，宝箱页点“ :img2 ”，即可了解抢购奖品最新动态"));

        // Created from listView and goodsAdapter after super.onViewCreated. goodsAdapter is
        // assigned in createAdapter, and the manager gets whatever the field holds at this point.
        focusWidget = new RushBuyManager(listView, goodsAdapter);
    }

    public void requestAdapterRefresh() {
        sendEmptyMessage(2);
    }

    public void markDataReady() {
        dataReady = true;
    }

    /**
     * 将输入的文本中放入drawable中对应的图文
     *
     * @param map  占位符与drawable资源id的对应关系
     * @param text
     * @return 含有图文的SpannableStringBuilder对象
     */
    private Spannable replaceImagePlaceholders(HashMap<String, Integer> map, String text) {
        // The placeholder characters stay in the text; an ImageSpan laid over them draws the icon
        // in their place.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (map.size() > 0) {
            // Only a ':' can start a placeholder. An empty map returns the text with no spans, and
            // a ':' that matches no key stays plain text.
            for (int i = 0; i < ssb.length(); ++i) {
                String str = Character.toString(ssb.charAt(i));
                if (str.equals(":")) {
                    Set<Entry<String, Integer>> set = map.entrySet();
                    Iterator<Entry<String, Integer>> it = set.iterator();
                    Entry<String, Integer> entry = null;
                    boolean findPlaceHolder = false;
                    int end = i;
                    // Keys are tried in HashMap iteration order and the first key matching at i
                    // wins. So when one key is a prefix of another, that order decides which one
                    // is used.
                    while (it.hasNext()) {
                        entry = it.next();
                        int length = entry.getKey().length();
                        // The bound check keeps a match from reading past the end. For ":img1" at
                        // index 10, the match covers 10 to 15 and end becomes 15.
                        if (end + length <= ssb.length() && ssb.subSequence(end, end + length).toString().equals(entry.getKey())) {
                            end += length;
                            findPlaceHolder = true;
                            break;
                        }

                    }
                    if (findPlaceHolder) {
                        Drawable drawable = getResources().getDrawable(entry.getValue());
                        int intrinsicWidth = drawable.getIntrinsicWidth();
                        int intrinsicHeight = drawable.getIntrinsicHeight();
                        // Multiplying and dividing by 10.0 leaves the bounds at the drawable's
                        // intrinsic size.
                        drawable.setBounds(0, 0, (int) (intrinsicWidth * 10.0 / 10.0),
                                (int) (intrinsicHeight * 10.0 / 10.0));
                        // Tints the icon with the active skin's ICON colour.
                        drawable.setColorFilter(SkinManager.getInstance().getColorFilter(
                                SkinManager.getInstance().getColor(SkinColors.ICON)));
                        drawable.mutate();
                        ImageSpan span = new ImageSpan(drawable,
                                DynamicDrawableSpan.ALIGN_BASELINE);
                        ssb.setSpan(span, i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Moves i to the last placeholder character, so the loop's ++i resumes
                        // just after it (at 15 in the example above).
                        i = end - 1;
                    }
                }
            }
        }
        return ssb;
    }

    private void refreshAdapterData() {
        // Does nothing before markDataReady is called, or after onDestroy has cleared focusWidget.
        if (dataReady && focusWidget != null && goodsAdapter != null) {
            // Finished goods are dropped first, so the empty check and the adapter both see only
            // the remaining items.
            focusWidget.removeFinishedGoods();
            if (focusWidget.getDisplayList().size() == 0) {
                // Shows the empty view when nothing remains, but still clears and refills the
                // adapter so that no stale rows stay.
                tipsLayout.addCustomView(emptyView, 10);
                tipsLayout.showState(3);
            }
            goodsAdapter.clearItems();
            goodsAdapter.addItems(focusWidget.getDisplayList());
            goodsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        handleUserVisible(isVisibleToUser);
    }

    private void handleUserVisible(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (adListener != null) {
                // Clears the new-goods signal and stores the pending ids as seen, so the next
                // check counts them as seen. Both steps happen only when a listener is set.
                adListener.onFocusChanged(2, false);
                if (pendingGoodsIds != null) {
                    GameConfig.getInstance().setMyFocusGoodNewRecord(pendingGoodsIds);
                }
            }
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 4097:
                focusWidget.startTimer();
                break;
            // Posted by requestAdapterRefresh.
            case 2:
                refreshAdapterData();
                break;
            case 4100:
                // Message 4100 shows the empty view only when getLoadingCount() is 0.
                if (getLoadingCount() == 0) {
                    tipsLayout.addCustomView(emptyView, 10);
                    tipsLayout.showState(3);
                }
                break;
            case 1:
                // Message 1 is sent by requestIfNewGoods when unseen goods are found while the
                // page is hidden.
                if (adListener != null) {
                    adListener.onFocusChanged(2, true);
                }
                break;
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 17:
                // onReceiveBroadcast posts message 17 with the broadcast Intent as obj; any other
                // kind of obj is ignored.
                if (msg.obj != null && msg.obj instanceof Intent) {
                    handleUpdateInfo((Intent) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    private void handleUpdateInfo(Intent intent) {
        RushBuyGoodsClassInfo info = (RushBuyGoodsClassInfo) intent
                .getParcelableExtra("key_update_info");
        if (focusWidget != null) {
            // The timer is restarted after the insert so that the new item's countdown is
            // included.
            focusWidget.insertGoods(info);
            // 刷新timer
            focusWidget.restartTimer();
        }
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
    public void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        actions.add("com.zaltatro.game.action_score_purchase_succeed");
        actions.add("com.zaltatro.game.action_app_install");
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        String action = intent.getAction();
        if ("com.zaltatro.game.action_score_purchase_succeed".equals(action)) {
            String from = intent.getStringExtra("key_from");
            // Broadcasts that carry this class's name under "key_from" come from loadData and are
            // ignored, so the fragment's own updates do not come back as inserts.
            if (!TextUtils.isEmpty(from) && from.equals(MyFocusGoodFragment.class.getCanonicalName())) {
                return;
            }
            Message msg = new Message();
            msg.what = 17;
            msg.obj = intent;
            postWorkerMessage(msg);
        } else if (TextUtils.equals(action, "com.zaltatro.game.action_app_install")) {
            String packageName = intent.getStringExtra("packageName");
            // Redraws only when the installed package belongs to a listed item.
            if (goodsAdapter != null && goodsAdapter.hasAppPackage(packageName)) {
                goodsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected BaseListAdapter<RushBuyGoodsClassInfo> createAdapter() {
        goodsAdapter = new RushBuyListAdapter(getActivity(), listView,
                75);
        goodsAdapter.setHideCareStatus(false);
        goodsAdapter.setListType(2);
        return goodsAdapter;
    }

    @Override
    protected ArrayList<RushBuyGoodsClassInfo> loadData() {
        RushBuyClassTask.RushBuyClassResult result = new RushBuyClassTask()
                .fetchRushBuyClasses(pageSize, getLoadingCount(),
                        0,
                        2);
        // A null or disabled result returns null to the base class.
        if (result == null || !result.getEnabled()) {
            return null;
        }
        ArrayList<RushBuyGoodsClassInfo> list = result.getClasses();
        if (list != null) {
            // Only the first load checks for unseen, newly favourited goods.
            if (getLoadingCount() == 1) {
                requestIfNewGoods(list);
            }
            for (RushBuyGoodsClassInfo info : list) {
                if (info != null && info.getLeftTime() > 0) {
                    Intent broadcast = new Intent(
                            "com.zaltatro.game.action_score_purchase_succeed");
                    broadcast.putExtra("key_update_info", info);
                    broadcast.putExtra("key_from",
                            MyFocusGoodFragment.class.getCanonicalName());
                    BroadcastHelper.sendBroadcast(broadcast);
                }
            }
        }
        return result.getClasses();
    }

    @Override
    protected ArrayList<RushBuyGoodsClassInfo> filterData(
            ArrayList<RushBuyGoodsClassInfo> list) {
        // A non-empty page replaces the adapter's items and the manager's goods, and the manager's
        // display list is returned in place of the raw page. A null or empty list, or a cleared
        // manager, falls through to the base filter.
        if (list != null && list.size() > 0) {
            if (goodsAdapter != null && goodsAdapter.getItems() != null) {
                goodsAdapter.clearItems();
            }
            if (focusWidget != null) {
                focusWidget.setGoods(list);
                return focusWidget.getDisplayList();
            }
        }
        return super.filterData(list);
    }

    private void requestIfNewGoods(ArrayList<RushBuyGoodsClassInfo> list) {
        if (hasUnseenGoods(list) && !userVisible) {
            sendEmptyMessage(1);
        }
    }

    /**
     * Counts the items with getIsNewCare() == 1 and how many of them appear in the stored record.
     * For example, record "3,5" with new ids 3, 5 and 7 gives 2 seen out of 3, so the method
     * returns true and pendingGoodsIds becomes "3,5,7". An id listed twice in the record counts
     * twice.
     */
    private boolean hasUnseenGoods(ArrayList<RushBuyGoodsClassInfo> list) {
        boolean show = false;
        String cahceGoodsIds = GameConfig.getInstance().getMyFocusGoodNewRecord();
        String[] arr = null;
        if (!TextUtils.isEmpty(cahceGoodsIds)) {
            arr = cahceGoodsIds.split(",");
        }
        StringBuffer sb = new StringBuffer();
        int seenNum = 0;
        int newGoodsNum = 0;

        for (RushBuyGoodsClassInfo info : list) {
            if (info.getIsNewCare() == 1) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(info.getGoodsClassId());
                newGoodsNum++;
                if ((arr != null) && (arr.length > 0)) {
                    for (String s : arr) {
                        if (String.valueOf(info.getGoodsClassId()).equals(s)) {
                            seenNum++;
                        }
                    }
                }
            }
        }
        pendingGoodsIds = sb.toString();
        // show is always false, so the result is seenNum < newGoodsNum; with no new items it is
        // false.
        return (seenNum < newGoodsNum) ? true : show;
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {
        params.setPageId(75);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, refreshAdapterData and handleUpdateInfo see focusWidget as null and skip
        // their work.
        if (focusWidget != null) {
            focusWidget.stopTimer();
            focusWidget = null;
        }
    }

    public void setAdListener(MyFocusAdFragment.OnFocusStateListener listener) {
        adListener = listener;
    }
}
