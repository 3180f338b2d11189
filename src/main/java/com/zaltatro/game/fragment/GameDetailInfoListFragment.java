/*
 * Shows one game's news as a list in which each row is a whole list of NewsInfo items, taken from
 * the AppInfo passed to newInstance. onCreate reads the non-empty news lists from that AppInfo,
 * and loadData hands them to the base list fragment. When the UI handler gets message 4100 while
 * getLoadingCount() is zero, the tips layout is switched to a view inflated from
 * game_view_loading_nodata.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.NewsAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.NewsInfo;

import java.util.ArrayList;

public class GameDetailInfoListFragment extends BaseListFragment<ArrayList<NewsInfo>> {

    private ArrayList<ArrayList<NewsInfo>> infoLists;
    private AppInfo appInfo;
    private View loadingView;

    public GameDetailInfoListFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Unlike the gift list, the arguments bundle is always set here, even when appInfo is null.
     */
    public static GameDetailInfoListFragment newInstance(AppInfo appInfo) {
        GameDetailInfoListFragment f = new GameDetailInfoListFragment();
        Bundle data = new Bundle();
        data.putParcelable("appInfo", appInfo);
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appInfo = getArguments().getParcelable("appInfo");
            // Only non-empty news lists are kept, so the adapter never gets an empty row.
            infoLists = appInfo.getNonEmptyNewsLists();
        }
        setRemoveFooterOnEnd(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated with no parent so the tips layout can take it as its custom view later.
        loadingView = inflater.inflate(
                R.layout.game_view_loading_nodata, null);
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Both conditions are needed: message 4100 alone does not change the tips layout while
        // getLoadingCount() is above zero.
        if (msg.what == 4100 && getLoadingCount() == 0) {
            tipsLayout.setCustomView(loadingView);
            tipsLayout.showState(3);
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
    protected BaseListAdapter<ArrayList<NewsInfo>> createAdapter() {
        return new NewsAdapter(getActivity(), listView);
    }

    @Override
    protected ArrayList<ArrayList<NewsInfo>> loadData() {
        // A null list means no rows; otherwise message 4099 is posted to the UI handler before the
        // lists are returned.
        if (infoLists != null) {
            sendEmptyMessage(4099);
            return infoLists;
        }
        return null;
    }

}
