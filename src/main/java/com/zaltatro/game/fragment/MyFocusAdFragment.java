/*
 * Lists the user's favored topic ads, with a text empty page that links to the topic list.
 * Whenever the fragment is shown to the user, it calls onFocusChanged(1, false) and saves the ids
 * of newly favored ads. On the first page load it calls onFocusChanged(1, true) if some new
 * favorite isn't saved yet and the page is hidden. hasUnfocusedAd compares the list against the
 * saved id string and keeps the current ids in adIdsText for dispatchVisibility to store.
 * Unfavorite broadcasts remove single rows, and other favorite broadcasts reload the list.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.AdListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.entity.AdInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.AdListRequest;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;

import java.util.ArrayList;
import java.util.Iterator;

public class MyFocusAdFragment extends BaseListFragment<AdInfo> implements AdListAdapter.OnAdClickListener {
    private AdListAdapter adAdapter;
    /**
     * Comma-separated ids of the ads flagged as new favorites in the last list checked; null until
     * hasUnfocusedAd first runs.
     */
    private String adIdsText;
    private View emptyView;
    private TextView jumpLinkView;
    public OnFocusStateListener listener;
    /**
     * Last value given to setUserVisibleHint, kept so redispatchVisibility can repeat it.
     */
    private boolean userVisible;

    public interface OnFocusStateListener {
        void onFocusChanged(int position, boolean focused);
    }

    public MyFocusAdFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEmptyView();
        // bindJumpListener needs jumpLinkView, so initEmptyView must run first.
        bindJumpListener();
    }

    public void redispatchVisibility() {
        dispatchVisibility(this.userVisible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        dispatchVisibility(this.userVisible);
    }

    private void dispatchVisibility(boolean isVisibleToUser) {
        // Acts only while visible with a listener set. Saving adIdsText here means a later
        // hasUnfocusedAd call finds these ids among the stored ones.
        if (isVisibleToUser && this.listener != null) {
            this.listener.onFocusChanged(1, false);
            if (this.adIdsText != null) {
                GameConfig.getInstance().setMyFocusAdNewRecord(this.adIdsText);
            }
        }
    }

    private void initEmptyView() {
        this.emptyView = this.inflater.inflate(R.layout.game_view_my_focus_text_empty, null);
        ((TextView) this.emptyView.findViewById(R.id.game_tv_tips)).setText("暂无收藏专题，");
        this.jumpLinkView = (TextView) this.emptyView.findViewById(R.id.game_tv_jump_ad_list);
        this.jumpLinkView.setText(Html.fromHtml("<u>去逛逛>></u>"));
    }

    private void bindJumpListener() {
        this.jumpLinkView.setOnClickListener(new View.OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                // Opens the topic list with 43, the same value this fragment reports as its page
                // id.
                SpecialTopicListFragment.openTopicListAt(43);
            }
        });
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
        actions.add("com.zaltatro.game.action_care_special");
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent mIntent) {
        super.onReceiveBroadcast(context, mIntent);
        if ("com.zaltatro.game.action_care_special".equals(mIntent.getAction())) {
            long adId = mIntent.getLongExtra("adId", 0L);
            // A missing isFocus reads as 1 and triggers a full reload; only an explicit 0 removes
            // the ad.
            int isFocus = mIntent.getIntExtra("isFocus", 1);
            if (isFocus == 0) {
                if (this.adAdapter != null && this.adAdapter.removeAd(adId)) {
                    this.adAdapter.notifyDataSetChanged();
                    // Called to refresh adIdsText from the remaining rows; its result is ignored
                    // here.
                    hasUnfocusedAd(this.adAdapter.getItems());
                    if (this.adAdapter.getCount() == 0) {
                        // Emptying the list by removal posts the same 4100 message that shows the
                        // empty page.
                        sendEmptyMessage(4100);
                    }
                }
            } else {
                reload();
            }
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 1:
                // Message 1 comes from showAdsHintIfNeeded and forwards (1, true) to the listener.
                if (this.listener != null) {
                    this.listener.onFocusChanged(1, true);
                    return;
                }
                return;
            case 4100:
                if (getLoadingCount() == 0) {
                    // Unlike MyCommentFragment, this adds the empty view to the tips layout
                    // instead of replacing its custom view.
                    this.tipsLayout.addCustomView(this.emptyView, 10);
                    this.tipsLayout.showState(3);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected BaseListAdapter<AdInfo> createAdapter() {
        this.adAdapter = new AdListAdapter(getActivity(), this.listView, this);
        return this.adAdapter;
    }

    @Override
    protected ArrayList<AdInfo> loadData() {
        try {
            // getLoadingCount() is sent as the page index, together with pageSize.
            AdListRequest.AdListResult result = new AdListRequest().fetchAds(getLoadingCount(), this.pageSize);
            if (result == null || !result.getEnabled()) {
                return null;
            }
            ArrayList<AdInfo> list = result.getAds();
            // The hint check runs only when getLoadingCount() is 1, so later pages never raise it.
            // Null or disabled results and exceptions return null.
            if (getLoadingCount() != 1) {
                return list;
            }
            showAdsHintIfNeeded(list);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showAdsHintIfNeeded(ArrayList<AdInfo> adList) {
        // Raises the hint only while the page is not visible to the user.
        if (hasUnfocusedAd(adList) && !this.userVisible) {
            sendEmptyMessage(1);
        }
    }

    // Remembers the ids of newly favored ads and tells whether any of them is not among the stored ids.
    private boolean hasUnfocusedAd(ArrayList<AdInfo> list) {
        String[] adIds = null;
        // Empty or missing saved text leaves adIds null, so every new favorite counts as not
        // stored.
        String adIdsText = GameConfig.getInstance().getMyFocusAdNewRecord();
        if (!TextUtils.isEmpty(adIdsText)) {
            adIds = adIdsText.split(",");
        }
        StringBuffer sb = new StringBuffer();
        int unfocusCount = 0;
        int unfocusedIdCount = 0;
        Iterator<AdInfo> it = list.iterator();
        while (it.hasNext()) {
            AdInfo info = it.next();
            // Only ads whose getIsNewFavor() is 1 are collected and counted; all others are
            // ignored.
            if (info.getIsNewFavor() == 1) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(String.valueOf(info.getAdId()));
                unfocusCount++;
                // Counts how many stored ids equal this ad's id; a stored list holding the same id
                // twice counts it twice.
                if (adIds != null && adIds.length > 0) {
                    String[] strArr = adIds;
                    int i = 0;
                    int length = strArr.length;
                    while (i < length) {
                        if (String.valueOf(info.getAdId()).equals(strArr[i])) {
                            unfocusedIdCount++;
                        }
                        i++;
                    }
                }
            }
        }
        // Overwritten on every call; when no new favorite is found it becomes an empty string,
        // which dispatchVisibility would then save.
        this.adIdsText = sb.toString();
        // Example: saved "5,7" and new favorites 5 and 9 give sb "5,9", unfocusCount 2 and
        // unfocusedIdCount 1, so the result is true. New favorites 5 and 7 give 2 of 2 and false.
        if (unfocusedIdCount < unfocusCount) {
            return true;
        }
        return false;
    }

    @Override
    public void onAdClick(int pos, AdInfo adInfo) {
        // Type 1 opens the topic detail with the ad parceled and its status set to 43. Type 3
        // opens the ad's link in a web page. Other types open nothing but are still reported.
        if (adInfo.getType() == 1) {
            adInfo.setStatus(43);
            Bundle data = new Bundle();
            data.putParcelable("ad_info_extra", adInfo);
            FragmentLauncher.startFragment(SpecialTopicDetailFragment.class, data);
        } else if (adInfo.getType() == 3) {
            FragmentLauncher.startFragment(GameWebFragment.class, GameWebFragment.buildArguments(adInfo.getLink(), null, true));
        }
        reportAdStatistics(adInfo.getAdId());
    }

    private void reportAdStatistics(long adId) {
        // Sends statistic 43 with the ad id as text.
        GcStatisManager.sendStatistics(43, 0, 9, "" + adId, "0", "0", "0", 0);
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {
        params.setPageId(43);
    }

    public void setAdListener(OnFocusStateListener listener) {
        this.listener = listener;
    }
}
