/*
 * Lists the user's favored games as app rows, with an empty page whose tip text carries icons.
 * loadData pulls pages from AppListRequest. Install, download and favorite broadcasts keep the
 * rows current by redrawing them, removing one app or reloading. Tapping a row opens game detail
 * only for new or published games and reports statistic 42. buildIconSpannable turns placeholder
 * keys in the tip text into skin-tinted icons.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.FocusGameListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.request.AppListRequest;
import com.zaltatro.game.request.CategoryAppApi;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyFocusGameFragment extends CommonAppFragment {
    private FocusGameListAdapter gameAdapter;

    public MyFocusGameFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public static MyFocusGameFragment newInstance() {
        return new MyFocusGameFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the inherited empty view; the placeholders in the tip text map to the drawables put
        // in the map below.
        this.emptyView = View.inflate(getActivity(), R.layout.game_view_my_focus_icon_empty, null);
        TextView titleView = (TextView) this.emptyView.findViewById(R.id.game_tv_title);
        TextView tipsView = (TextView) this.emptyView.findViewById(R.id.game_tv_tips);
        titleView.setText("暂无收藏游戏");
        HashMap<String, Integer> map = new HashMap<>();
        map.put(":img1", R.drawable.game_img_heart_white);
        map.put(":img2", R.drawable.game_icon_focus_btn);
        tipsView.setText(buildIconSpannable(map, "游戏详情页点“ :img1 ”收藏，新游页点“ :img2 ”，即可了解最新游戏动态"));
    }

    // Replaces each placeholder key found in the text with a tinted image span of its drawable.
    private Spannable buildIconSpannable(HashMap<String, Integer> replaceGroup, String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // With no keys the text comes back without spans.
        if (replaceGroup.size() > 0) {
            // Scans each character; at a ':' it tries every key and spans the first one that
            // matches there.
            for (int i = 0; i < ssb.length(); i++) {
                if (Character.toString(ssb.charAt(i)).equals(":")) {
                    for (Map.Entry<String, Integer> entry : replaceGroup.entrySet()) {
                        int len = entry.getKey().length();
                        // The bound check keeps subSequence inside the text when a key would run
                        // past the end.
                        if (i + len <= ssb.length() && ssb.subSequence(i, i + len).toString().equals(entry.getKey())) {
                            Drawable drawable = getResources().getDrawable(entry.getValue().intValue());
                            // Multiplying by 1.0 keeps the drawable's intrinsic size.
                            drawable.setBounds(0, 0, (int) (((double) drawable.getIntrinsicWidth()) * 1.0d), (int) (((double) drawable.getIntrinsicHeight()) * 1.0d));
                            // mutate gives this drawable its own state, so the color filter does
                            // not tint other uses of the same resource.
                            drawable.mutate();
                            drawable.setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.ICON_COLOR)));
                            // Alignment 1 is ImageSpan.ALIGN_BASELINE and flag 33 is
                            // SPAN_EXCLUSIVE_EXCLUSIVE. The span covers just the key, e.g. ":img1"
                            // at index 10 spans 10 to 15.
                            ssb.setSpan(new ImageSpan(drawable, 1), i, i + len, 33);
                            // Jumps past the key, so after the loop's increment scanning resumes
                            // at i + len, e.g. 15.
                            i += len - 1;
                            break;
                        }
                    }
                }
            }
        }
        return ssb;
    }

    @Override
    protected BaseListAdapter<AppInfo> createAdapter() {
        this.gameAdapter = new FocusGameListAdapter(getActivity(), this.listView);
        return this.gameAdapter;
    }

    @Override
    protected ArrayList<AppInfo> loadData() {
        try {
            // getLoadingCount() is sent as the page index; null or disabled results and exceptions
            // return null.
            CategoryAppApi.CategoryAppResult result = new AppListRequest().fetchApps(getLoadingCount(), this.pageSize);
            if (result == null || !result.getEnabled()) {
                return null;
            }
            return result.getApps();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        // Adds the five actions that onReceiveBroadcast checks.
        actions.add("com.zaltatro.game.action_install_state_changed");
        actions.add("com.zaltatro.game.action_app_install");
        actions.add("com.zaltatro.game.action_app_remove");
        actions.add("com.zaltatro.game.action_download_state_changed");
        actions.add("com.zaltatro.game.action_care_game");
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent mIntent) {
        super.onReceiveBroadcast(context, mIntent);
        String action = mIntent.getAction();
        // Install and download changes only redraw the rows and leave the data unchanged.
        if ("com.zaltatro.game.action_app_install".equals(action) || "com.zaltatro.game.action_app_remove".equals(action) || "com.zaltatro.game.action_install_state_changed".equals(action) || "com.zaltatro.game.action_download_state_changed".equals(action)) {
            this.adapter.notifyDataSetChanged();
        }
        if ("com.zaltatro.game.action_care_game".equals(action)) {
            long appId = mIntent.getLongExtra("appId", 0L);
            // A missing isFocus reads as 1 and reloads the list. Only 0 removes the app by id, and
            // a removal that empties the list posts message 4100.
            int isFocus = mIntent.getIntExtra("isFocus", 1);
            if (isFocus == 0) {
                if (this.gameAdapter != null && this.gameAdapter.removeItemById(appId)) {
                    this.gameAdapter.notifyDataSetChanged();
                    if (this.gameAdapter.getCount() == 0) {
                        sendEmptyMessage(4100);
                    }
                }
            } else {
                reload();
            }
        }
    }

    @Override
    protected void openAppDetail(AppInfo item) {
        // Games that are neither new nor published are ignored: no page opens and nothing is
        // reported.
        if (item.getIsNewGame() != 1 && item.getIsPublish() != 1) {
            return;
        }
        // The detail arguments carry 42, the same value this fragment reports as its page id.
        FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment.createDefaultArguments(item, 42, 0, 0L));
        GcStatisManager.sendStatistics(42, 9, "" + item.getAppId());
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {
        params.setPageId(42);
    }
}
