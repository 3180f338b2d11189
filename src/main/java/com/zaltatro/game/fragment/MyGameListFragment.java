/*
 * Shows the installed games, taken from GameUtils.getInstalledGameList, as a titled list. When
 * message 4100 arrives, a tips view with an underlined game-center link takes the content area.
 * The footer becomes a fixed "find more games" link: setupLoadingTips puts link text where the
 * loading spinner was, and updateFooterState reapplies it whatever the status. Both links open the
 * game center and send statistics, the tips link with 86 and the footer with 102.
 */
package com.zaltatro.game.fragment;

import android.graphics.Paint;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.MyGameListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseTitleListFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.LoadingView;

import java.util.ArrayList;

/**
 * 我的游戏-在玩
 */
public class MyGameListFragment extends BaseTitleListFragment
        implements View.OnClickListener {

    private TextView goCenterText;
    protected View tipsView;

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // Built once here; handleUiMessage uses it only after a null check.
        tipsView = inflater.inflate(R.layout.game_view_my_game_tips, null);
        goCenterText = (TextView) tipsView
                .findViewById(R.id.game_tv_go_game_center);
        // setFlags replaces the paint's flags instead of adding to them, so only the underline is
        // left. For the footer, setupLoadingTips turns anti-aliasing back on afterwards.
        goCenterText.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);
        goCenterText.setOnClickListener(this);
    }

    @Override
    protected void initContentViews() {
        setTitle("在玩游戏");
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 4100:
                if (tipsView != null) {
                    tipsLayout.setCustomView(tipsView);
                    tipsLayout.showState(3);
                }
                break;
        }
    }

    @Override
    protected BaseListAdapter createAdapter() {
        MyGameListAdapter adapter = new MyGameListAdapter(getActivity(),
                listView);
        adapter.setTabId(86);
        return adapter;
    }

    @Override
    protected ArrayList loadData() {
        return GameUtils.getInstalledGameList(getActivity());
    }

    @Override
    protected View createFooterView() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        View footer = inflater.inflate(R.layout.game_view_footer_loading, null);
        // Clickable so that a tap anywhere on the footer row opens the game center.
        footer.setClickable(true);
        footer.setVisibility(View.GONE);

        TextView tipsText = (TextView) footer
                .findViewById(R.id.game_tv_loading_tips);
        LoadingView loadingView = (LoadingView) footer
                .findViewById(R.id.game_custom_loading_view);

        setupLoadingTips(tipsText, loadingView);
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GcStatisManager.sendStatistics(102, 78);
                Navigator.openGameCenter(0,
                        102);
            }
        });
        return footer;
    }

    @Override
    protected void updateFooterState(int status) {
        TextView tipsText = (TextView) footerView
                .findViewById(R.id.game_tv_loading_tips);
        LoadingView loadingView = (LoadingView) footerView
                .findViewById(R.id.game_custom_loading_view);
        if (tipsText != null && loadingView != null) {
            setupLoadingTips(tipsText, loadingView);
        }
    }

    /**
     * Shared by createFooterView and updateFooterState, so the footer looks the same before and
     * after each state update.
     */
    private void setupLoadingTips(TextView tipsText, LoadingView loadingView) {
        String text = "找更多游戏玩 >>";
        tipsText.setText(text);
        tipsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tipsText.getPaint().setAntiAlias(true);
        tipsText.setTextColor(SkinManager.getInstance().getColor(
                SkinColors.LINK_TEXT));
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the tips link uses this listener; the footer has its own.
        if (v.getId() == R.id.game_tv_go_game_center) {
            Navigator.openGameCenter(0,
                    86);
            GcStatisManager.sendStatistics(86, 78);
        }
    }

}
