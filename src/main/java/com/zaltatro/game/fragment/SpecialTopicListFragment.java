/*
 * Shows a titled list of ad items loaded page by page and opens a tapped item either as a topic
 * detail or as a web page, depending on its type. openTopicList and openTopicListAt pack a
 * position id and a page id into the launch arguments. handleArguments reads them back, and
 * logFragmentResume sends them with each page-view statistic. loadData runs the ad request for the
 * next page.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.adapter.AdListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseTitleListFragment;
import com.zaltatro.game.entity.AdInfo;
import com.zaltatro.game.request.AdListRequest2;
import com.zaltatro.game.statictics.GcStatisManager;

import java.util.ArrayList;

public class SpecialTopicListFragment extends BaseTitleListFragment<AdInfo>
		implements AdListAdapter.OnAdClickListener {
	private int positionId;
	private String gamePageId;

	public SpecialTopicListFragment() {
	}

	@Override
	protected void handleArguments(Bundle args) {
		super.handleArguments(args);
		if (args != null) {
			// Defaults apply only when a key is missing; if args itself is null, positionId stays
			// 0 and gamePageId stays null.
			positionId = args.getInt("key_position_Id", 0);
			gamePageId = args.getString("key_game_page_Id", "0");
		}
	}

	@Override
	protected void initContentViews() {
		setTitle("活动");
	}

	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();
		GcStatisManager.sendPVstaticsWithId(34, positionId, gamePageId);
	}

	@Override
	protected View createFooterView() {
		// No footer view is supplied for this list.
		return null;
	}

	@Override
	protected BaseListAdapter<AdInfo> createAdapter() {
		return new AdListAdapter(getActivity(), listView, this);
	}

	@Override
	protected ArrayList<AdInfo> loadData() {
		try {
			AdListRequest2.AdListResponse response = new AdListRequest2()
					.getAdList(getLoadingCount(), pageSize);
			// A null response, a disabled response and an exception all end in the same null
			// return.
			if ((response != null) && response.getEnabled()) {
				return response.getAdList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onAdClick(int position, AdInfo item) {
		// Type 1 opens the detail fragment with the item as a parcelable extra, and type 3 opens
		// the item's link in GameWebFragment. Any other type opens nothing but still sends the
		// click statistic below.
		if (item.getType() == 1) {
			// The status is set before the item is put in the bundle, so the detail fragment
			// receives this value.
			item.setStatus(34);
			Bundle b = new Bundle();
			b.putParcelable("ad_info_extra", item);
			FragmentLauncher.startFragment(SpecialTopicDetailFragment.class, b);
		} else if (item.getType() == 3) {
			FragmentLauncher.startFragment(GameWebFragment.class,
					GameWebFragment.buildArguments(item.getLink(), null, true));
		}
		GcStatisManager.sendStatistics(34, 0, 9, item.getAdId() + "", "0", "0",
				"0", 0);
	}

	public static void openTopicListAt(int positionId) {
		// Uses "0" as the page id, the same value handleArguments falls back to.
		openTopicList("0", positionId);
	}

	public static void openTopicList(String gamePageId, int positionId) {
		Bundle b = new Bundle();
		b.putInt("key_position_Id", positionId);
		b.putString("key_game_page_Id", gamePageId);
		FragmentLauncher.startFragment(SpecialTopicListFragment.class, b);
	}
}
