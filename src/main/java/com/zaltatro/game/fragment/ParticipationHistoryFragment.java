/*
 * Shows a paged list of participation records for one id, which is passed in the arguments under
 * "key_id". A header view sits above the list and there is no footer. loadData fetches 20 records
 * per page and returns null when there is no response or the request fails.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.ParticipationHistoryAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseTitleListFragment;
import com.zaltatro.game.request.ParticipationRequest;
import com.zaltatro.game.request.ParticipationRequest.ParticipationResponse;
import com.zaltatro.game.entity.ParticipationInfo;
import com.zaltatro.common.module.launcher.FragmentLauncher;

import java.util.ArrayList;

// 参与记录
public class ParticipationHistoryFragment extends
        BaseTitleListFragment<ParticipationInfo> {

    /**
     * Read from the arguments in handleArguments and sent with every page request.
     */
    private long participationId;

    public ParticipationHistoryFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        if (arguments != null) {
            participationId = arguments.getLong("key_id");
        }
    }

    @Override
    protected void initContentViews() {
        this.setTitle((CharSequence) "参与记录");
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        showEmptyMessage("暂无参与记录");
        // Sets the page size to 20 here, before any page is requested.
        pageSize = 20;
    }
    
    @Override
    protected View createFooterView() {
        // Returning null means the list gets no footer view.
        return null;
    }

    @Override
    protected void onListViewReady(ListView listView) {
        super.onListViewReady(listView);
        listView.addHeaderView(inflateView(R.layout.game_view_header_partiicipation_history));
    }

    @Override
    protected BaseListAdapter<ParticipationInfo> createAdapter() {
        return new ParticipationHistoryAdapter(getActivity(), listView);
    }

    @Override
    protected ArrayList<ParticipationInfo> loadData() {
        ParticipationRequest request = new ParticipationRequest();
        try {
            // The request passes the id, the current page number from getLoadingCount() and the
            // page size.
            ParticipationResponse response = request.fetchParticipations(participationId, getLoadingCount(), pageSize);
            if (response != null) {
                return response.getParticipations();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Opens this fragment with the id stored under "key_id", the key that handleArguments reads.
     */
    public static void start(long id) {
        Bundle bundle = new Bundle();
        bundle.putLong("key_id", id);
        FragmentLauncher.startFragment(ParticipationHistoryFragment.class, bundle);
    }
}
