/*
 * Lists games by server opening time through a timeline adapter. Each page from PlayRecordRequest
 * is scanned, and the adapter records the first overall list position whose first server opens
 * today, from tomorrow on, and before today. A tap opens the game detail and sends a statistic,
 * and start() launches the page with no arguments.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.TimelineServerAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ServerInfo;
import com.zaltatro.game.request.PlayRecordRequest;
import com.zaltatro.game.statictics.GcStatisManager;

import java.util.ArrayList;

/**
 * 游戏"更多"之"开服"
 */
public class MoreOpenServerFragment extends CommonAppFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitleBar();
		initHeaderView();
		initFooterView();
	}

	protected void initTitleBar() {
		initDelegate();
		getTitleBarDelegate().showBackButton();
		getTitleBarDelegate().setBackButtonImage(2130838533);
		getTitleBarDelegate().setTitle("开服");
	}

	/**
	 * Empty hooks called from onViewCreated; a subclass can override them to add a header or a
	 * footer.
	 */
	protected void initHeaderView() {

	}

	@Override
	protected void openAppDetail(AppInfo appInfo) {
		FragmentLauncher.startFragment(GameDetailFragment.class,
				GameDetailFragment.createDefaultArguments(appInfo,
						appInfo.getPositionId(), 0, 0L));
    	GcStatisManager.sendStatistics(143, 9, appInfo.getAppId() + "");
	}

	protected void initFooterView() {

	}

	@Override
	protected BaseListAdapter<AppInfo> createAdapter() {
		return new TimelineServerAdapter(context, listView);
	}

	@Override
	protected ArrayList<AppInfo> loadData() {
		try {
			PlayRecordRequest request = new PlayRecordRequest();
			PlayRecordRequest.PlayRecordResult result = request.fetchPlayRecords(getLoadingCount(), pageSize, 2);
			if(result != null && result.getEnabled()){
				// The cast relies on createAdapter returning a TimelineServerAdapter; the indices
				// live in the adapter, so they persist across pages.
				TimelineServerAdapter timelineAdapter = (TimelineServerAdapter)adapter;
				Long todaytimestamp = result.getTodayTime();
				// Tomorrow begins 24 * 3600 = 86400 after the server's today timestamp, so today
				// covers the range from todaytimestamp up to, but not including, that value.
				Long tommorowtimestamp = todaytimestamp + 1 * (24 * 3600L);    //明天开服时间戳
				ArrayList<AppInfo> tmpPlayedApps = result.getPlayedApps();
				for(int i = 0; i < tmpPlayedApps.size(); i++){
					ArrayList<ServerInfo> serverInfos = tmpPlayedApps.get(i).getServerInfos();
					if(serverInfos != null && serverInfos.size() > 0) {
						Long timestamp = serverInfos.get(0).getServerTime();
						// Each index is set only while it is still -1, so the first match across
						// all pages wins. Position = (getLoadingCount() - 1) * pageSize + i; for
						// example, page 2 with pageSize 20 and i = 3 gives 23.
						if (timelineAdapter.getTodayIndex() == -1 && timestamp >= todaytimestamp && timestamp < tommorowtimestamp) {
							timelineAdapter.setTodayIndex((getLoadingCount() - 1) * pageSize + i);
						}
						if (timelineAdapter.getTomorrowIndex() == -1 && timestamp >= tommorowtimestamp) {
							timelineAdapter.setTomorrowIndex((getLoadingCount() - 1) * pageSize + i);
						}
						if (timelineAdapter.getYesterdayIndex() == -1 && timestamp < todaytimestamp) {
							timelineAdapter.setYesterdayIndex((getLoadingCount() - 1) * pageSize + i);
						}
					}
				}
				return result.getPlayedApps();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.game_common_title_listview;
	}

    public static void start() {
        FragmentLauncher.startFragment(MoreOpenServerFragment.class, null);
    }

}
