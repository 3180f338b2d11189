/*
 * Shows one ranking list, selected by rankType from the fragment arguments. loadData fetches a
 * page for that type. On the first load, filterData strips the top three apps, keeps them in
 * topThreeApps and posts message 1. handleUiMessage then binds them into the header added in
 * onListViewReady, and the remaining apps go to the list adapter. Header download buttons are
 * refreshed whenever download state changes or the list refreshes. Clicks on the header and the
 * list both report a statistic keyed by rank type.
 */
package com.zaltatro.game.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.constant.SkinConstants;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.RankingListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.request.CategoryAppApi.CategoryAppResult;
import com.zaltatro.game.request.RankingListTask;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.util.AsyncGifLoader;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.RankingMagicButton;
import com.zaltatro.game.widgets.TopCropImageView;
import com.zaltatro.game.widgets.gif.GifView;

import java.util.ArrayList;

public class RankingListFragment extends CommonAppFragment implements
		View.OnClickListener {

	/**
	 * Filled only on the first load and read by handleUiMessage when it handles message 1.
	 */
	private ArrayList<AppInfo> topThreeApps;// 前三个

	/**
	 * Ordered middle, left, right, so rank 1 goes to the middle slot, rank 2 to the left and rank
	 * 3 to the right.
	 */
	private ArrayList<View> headerItemViews;

	// 榜单类型
	private int rankType;

	private AsyncGifLoader imageLoader;

	public RankingListFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		// Created once per instance and cleared in onDestroyView.
		imageLoader = new AsyncGifLoader();
	}

	@Override
	protected void onListViewReady(ListView lv) {
		super.onListViewReady(lv);
		View view = View.inflate(context, R.layout.game_view_ranking_header,
				null);
		lv.addHeaderView(view);

		TopCropImageView bi = (TopCropImageView) view
				.findViewById(R.id.game_view_bg_header);
		View line = view.findViewById(R.id.game_view_line);

		// Uses the skin's drawable for the header background, so it follows the active skin.
		bi.setImageDrawable(SkinManager.getInstance().getDrawable(
				"skin_kg_navigation_local_entry_bg",
				2130842087));

		headerItemViews = new ArrayList<View>();
		headerItemViews.add(view.findViewById(R.id.game_layout_item_middle));
		headerItemViews.add(view.findViewById(R.id.game_layout_item_left));
		headerItemViews.add(view.findViewById(R.id.game_layout_item_right));

		boolean isSkinDay = SkinManager.getInstance().isSkinType(SkinConstants.SKIN_TYPE_DAY);

		if (line != null) {
			// The divider line shows only with the day skin.
			line.setVisibility(isSkinDay ? View.VISIBLE : View.GONE);
		}

	}

	private void bindTopThree(ArrayList<AppInfo> list) {
		// The list comes from filterData, which caps it at three items, so each index maps to a
		// header slot. Fewer apps leave the later slots unbound.
		if (headerItemViews != null && headerItemViews.size() >= 3
				&& list != null) {
			for (int i = 0; i < list.size(); i++) {
				View view = headerItemViews.get(i);
				AppInfo     appInfo = list.get(i);
				
				bindRankItem(i, view, appInfo);

				// The tag carries the AppInfo that onClick reads to open the detail page.
				view.setTag(appInfo);
				view.setOnClickListener(this);
			}
		}
	}

	private void bindRankItem(int position, View view, AppInfo appInf) {
		if (view != null && appInf != null) {

			TextView tvDownloadNum = (TextView) view
					.findViewById(R.id.game_tv_download_num);
			GifView ivAppIcon = (GifView) view
					.findViewById(R.id.game_iv_app_icon);
			ImageView ivRankNum = (ImageView) view
					.findViewById(R.id.game_iv_rank_num);
			TextView tvAppName = (TextView) view
					.findViewById(R.id.game_tv_app_name);
			TextView tvAppType = (TextView) view
					.findViewById(R.id.game_tv_app_type);
			TextView tvAppFilesize = (TextView) view
					.findViewById(R.id.game_tv_app_filesize);
			RankingMagicButton magicButton = (RankingMagicButton) view
					.findViewById(R.id.game_btn_magic);

			// 如果是第一个,调整icon的大小
			if (position == 0) {
				ViewGroup.LayoutParams params = ivAppIcon.getLayoutParams();
				params.width = GameUtils.dpToPx(context, 90.0F);
				params.height = GameUtils.dpToPx(context, 90.0F);
				ivAppIcon.setLayoutParams(params);
			}

			// Type 1 puts a daily-download label before the number. Every other type appends a
			// people-downloaded label after it.
			if (rankType == 1) {
				tvDownloadNum.setText("日下载"
						+ GameUtils.formatNumber((long) appInf.getDownloadNum()));
			} else {
				tvDownloadNum.setText(GameUtils.formatNumber((long) appInf.getDownloadNum())
						+ "人下载");
			}

			tvAppName.setText(appInf.getAppName());
			tvAppType.setText(appInf.getClassName());
			tvAppFilesize.setText(GameUtils.formatFileSize(appInf.getFileSize()));

			// 中划线
			if (GameUtils.isUnicomUser()) {
				// setFlags replaces the whole flag set, so non-Unicom users get 0 and lose the
				// strike line.
				tvAppFilesize.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				tvAppFilesize.getPaint().setFlags(0);
			}

			magicButton.setTag(appInf);
			magicButton.setShowUnionFreeImg(true);
			magicButton.setShowProgress(true);
			magicButton.refreshState();
			imageLoader.show(ivAppIcon, appInf.getIconUrl(),
					R.drawable.game_img_default_icon);

			switch (position) {
			case 0:
				ivRankNum.setImageResource(R.drawable.game_ic_rank_first);
				break;

			case 1:
				ivRankNum.setImageResource(R.drawable.game_ic_rank_second);
				break;

			case 2:
				ivRankNum.setImageResource(R.drawable.game_ic_rank_third);
				break;
			}
		}
	}

	private void refreshMagicButtons() {
		if (headerItemViews != null && headerItemViews.size() >= 3) {
			// Assumes each of the three header views contains a magic button.
			for (int i = 0; i < 3; i++) {
				MagicButton iv = (MagicButton) headerItemViews.get(i)
						.findViewById(R.id.game_btn_magic);
				iv.refreshState();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag() instanceof AppInfo) {
			openAppDetail((AppInfo) v.getTag());
		}
	}

	/**
	 * 创建该fragment的实例
	 * 
	 * @param rankType
	 *            榜单类型
	 * 
	 * @return
	 */
	public static RankingListFragment newInstance(int rankType) {
		// Passes rankType through the arguments, where onCreate reads it back.
		RankingListFragment fragment = new RankingListFragment();

		Bundle args = new Bundle();
		args.putInt("rankType", rankType);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		// A fragment created without arguments fails here, because rankType has no default.
		if (bundle == null) {
			throw new RuntimeException("获取的bundle为空");
		}
		this.rankType = bundle.getInt("rankType");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		// Message 1 is posted by filterData once the top three are stored.
		case 1:
			bindTopThree(topThreeApps);
			break;

		default:
			break;
		}
	}

	@Override
	protected BaseListAdapter<AppInfo> createAdapter() {
		return new RankingListAdapter(getActivity(), listView, rankType);
	}

	@Override
	protected ArrayList<AppInfo> loadData() {
		try {
			RankingListTask task = new RankingListTask();
			// getLoadingCount, pageSize and rankType select the page. A null result, a disabled
			// result or an exception all return null.
			CategoryAppResult result = task.fetchRankingList(
					getLoadingCount(), pageSize, rankType);

			if (result != null && result.getEnabled()) {
				return result.getApps();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从list中过滤出榜首
	 */
	@Override
	protected ArrayList<AppInfo> filterData(ArrayList<AppInfo> list) {
		if (list != null) {

			// 如果是第一次加载,取前三个
			if (getLoadingCount() == 1) {
				int end = Math.min(list.size(), 3);
				// Copies the sublists, so the header and the list do not share the original
				// backing list.
				topThreeApps = new ArrayList<AppInfo>(list.subList(0, end));
				sendEmptyMessage(1);
				list = new ArrayList<AppInfo>(list.subList(end, list.size()));
			}
		}

		return list;
	}

	@Override
	protected void openAppDetail(AppInfo appInfo) {
		super.openAppDetail(appInfo);
		GcStatisManager.sendStatistics(getStatisticsId(rankType), 0,
				9, appInfo.getAppId() + "", "0", "0",
				"0", 0);
	}
	
	/**
	 * Type 1 maps to 47, type 3 to 49, and type 2 or any other value to 48. The same id serves
	 * both page-duration and click statistics.
	 */
	private int getStatisticsId(int rankType) {
		if (rankType == 1) {
			return 47;
		} else if (rankType == 3) {
			return 49;
		} else {
			return 48;
		}
	}

	@Override
	protected void collectPageParams(PageDurationStaticsParams params) {
		params.setPageId(getStatisticsId(rankType));
	}
	
	@Override
	public void onStateChanged(GameDownloadingInfo bean) {
		super.onStateChanged(bean);
		// Keeps the header buttons in step with download progress, since they sit outside the
		// adapter.
		refreshMagicButtons();
	}
	
	@Override
	protected void refreshList() {
		super.refreshList();
		refreshMagicButtons();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (imageLoader != null) {
			// Releases the loader when the view goes away. The fragment instance and its loader
			// may outlive the view.
			imageLoader.clearAll();
		}
	}
}
