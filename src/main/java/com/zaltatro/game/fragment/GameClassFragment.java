/*
 * Builds the category page: an icon grid of categories, followed by a recommended-apps block and a
 * text-category block, stacked in the order of the response's title list. After the view is
 * created, worker message 16 is posted with a 500 ms delay. The worker fetches the entrance data
 * and replies with UI message 1 (loading), 2 (carrying the response to bind) or 3 (failure), and
 * the refresh button posts 16 again. Download progress callbacks and install broadcasts update the
 * recommended app rows in place, and onDestroy releases the three adapters.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.AppListAdapter;
import com.zaltatro.game.adapter.AppDividerAdapter;
import com.zaltatro.game.adapter.ClassIconAdapter;
import com.zaltatro.game.adapter.ClassTextAdapter;
import com.zaltatro.game.base.BaseDownloadFragment;
import com.zaltatro.game.request.HomeEntranceRequest;
import com.zaltatro.game.request.HomeEntranceRequest.HomeEntranceResponse;
import com.zaltatro.game.request.HomeEntranceRequest.HomeTitle;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ClassInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.widgets.HomeItemTitleLayoutView;
import com.zaltatro.game.widgets.InnerGridView;
import com.zaltatro.game.widgets.InnerListView;
import com.zaltatro.game.widgets.ProgressTextView;
import com.zaltatro.game.widgets.TipsLayout;

import java.util.ArrayList;

public class GameClassFragment extends BaseDownloadFragment implements View.OnClickListener {

	private TipsLayout tipsLayout;
	private InnerGridView classImageGrid;

	private InnerListView appListView;
	private InnerGridView classGridView;

	private ClassIconAdapter classImageAdapter;
	private AppListAdapter appListAdapter;
	private ClassTextAdapter classTextAdapter;

	private LinearLayout blockContainer;

	/**
	 * Both block containers are inflated once, detached from the page, and only appear when
	 * bindPage adds them to blockContainer.
	 */
	private LinearLayout appListContainer;
	private LinearLayout classGridContainer;

	private HomeItemTitleLayoutView recommendTitle;
	private HomeItemTitleLayoutView classTitle;

	public GameClassFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();
		GcStatisManager.sendPVstatics(30);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's XML layout params are not resolved against the
		// container.
		return layoutInflater
				.inflate(R.layout.game_activity_game_class, null);
	}

	// 创建页面
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		bindListeners();
		loadData();
	}

	private void initViews() {
		initDelegate();
		getTitleBarDelegate().initTitleBar();
		getTitleBarDelegate().setBackButtonImage(2130838533);
		getTitleBarDelegate().setTitle("分类");
		tipsLayout = (TipsLayout) findChildView(R.id.game_custom_tipslayout);
		classImageGrid = (InnerGridView) findChildView(R.id.game_gv_game_class_img);
		blockContainer = (LinearLayout) findChildView(R.id.game_layout_blocks);
		// These two containers are not yet in the fragment's hierarchy, so their children are
		// looked up on the containers themselves rather than through findChildView.
		appListContainer = (LinearLayout) View.inflate(getActivity(),
				R.layout.game_view_game_class_apps, null);
		classGridContainer = (LinearLayout) View.inflate(getActivity(),
				R.layout.game_view_game_class, null);

		recommendTitle = (HomeItemTitleLayoutView) appListContainer
				.findViewById(R.id.game_list_title_recommend);
		appListView = (InnerListView) appListContainer
				.findViewById(R.id.game_lv_list);

		classGridView = (InnerGridView) classGridContainer
				.findViewById(R.id.game_gv_game_class_text);
		classTitle = (HomeItemTitleLayoutView) classGridContainer
				.findViewById(R.id.game_tv_class_title);

		classImageAdapter = new ClassIconAdapter(getActivity(), classImageGrid);
		classImageGrid.setAdapter(classImageAdapter);

		appListAdapter = new AppDividerAdapter(getActivity(), appListView);
		appListView.setAdapter(appListAdapter);

		classTextAdapter = new ClassTextAdapter(getActivity(), classGridView);
		classGridView.setAdapter(classTextAdapter);
	}

	// 加载数据
	private void loadData() {
		// The first load waits 500 ms; the refresh button posts the same message without a delay.
		postEmptyWorkerMessageDelayed(16, 500L);
	}

	private void bindListeners() {
		classImageGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					{
						if (DebugConfig.enabled) {
							System.out.println(Hack.class);
						}
					}

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						ClassInfo item = (ClassInfo) classImageAdapter
								.getItem(i);
						// The last cell of the icon grid always opens the topic list, whatever
						// entry it holds: with 8 entrances, position 7 goes to the topic list and
						// positions 0–6 open their class lists.
						if (i == adapterView.getCount() - 1) {
							SpecialTopicListFragment.openTopicListAt(30);
						} else if (item != null) {
							Navigator.openGameClassList(item, 1);
						}
						// Icon-grid clicks report position 1 to statistics; text-grid clicks
						// report 2.
						sendClickStatistics(item.getClassId(), 1);
					}
				});

		appListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					{
						if (DebugConfig.enabled) {
							System.out.println(Hack.class);
						}
					}

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						AppInfo appInfo = appListAdapter.getAppInfo(i);
						if (appInfo != null) {
							FragmentLauncher.startFragment(GameDetailFragment.class,
									GameDetailFragment
											.createDefaultArguments(
													appInfo,
													appInfo.getPositionFrom(),
													0, 0L));
						}
					}
				});

		classTextAdapter.setClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View view) {
				// The text adapter's click listener receives the cell view, and the ClassInfo is
				// read from its tag; a cell without a tag opens nothing and sends no statistics.
				ClassInfo tag = (ClassInfo) view.getTag();
				if (tag != null) {
					Navigator.openGameClassList(tag, 1);
					sendClickStatistics(tag.getClassId(), 2);
				}
			}
		});

		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View view) {
				postEmptyWorkerMessage(16);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Only the more button of the recommended block reaches here, and bindPage registers it
		// only when more than two apps came back.
		if (view.getId() == R.id.game_ll_more) {
			// 打开更多应用列表页
			ClassInfo info = new ClassInfo();
			// The ClassInfo carries nothing but a name, copied from the recommended block's title.
			info.setName(recommendTitle.getTvTitle().getText().toString());
			Navigator.openGameClassList(info, 2);
		}
	}

	/**
	 * Rebinds the whole page from one response; a null response leaves the current views
	 * untouched.
	 */
	private void bindPage(HomeEntranceResponse response) {
		if (response != null) {
			classImageAdapter.clearItems();
			classImageAdapter.addItems(response.getEntrances());
			classImageAdapter.notifyDataSetChanged();

			// Clearing first lets a refresh rebuild the blocks instead of stacking new copies
			// under the old ones.
			blockContainer.removeAllViews();
			// Blocks appear in the order of the titles; a key other than appList or classList is
			// skipped, and a block with no title entry is not shown.
			for (HomeTitle title : response.getTitles()) {
				if ("appList".equals(title.getKey())) {
					blockContainer.addView(appListContainer);
					recommendTitle.setTitle(title.getTitle());
					ArrayList<AppInfo> apps = response.getApps();
					ArrayList<AppInfo> tmpList = new ArrayList<AppInfo>();
					// The more button is hidden by default. With 5 apps, only the first 2 are
					// shown and the button appears; with 2 apps, both are shown and it stays
					// hidden.
					recommendTitle.setMoreVisible(false);
					// When the app list is null or empty, the adapter is not cleared, so rows from
					// an earlier bind stay visible.
					if (apps != null && apps.size() > 0) {
						if (apps.size() > 2) {
							for (int i = 0; i < 2; i++) {
								tmpList.add(apps.get(i));
							}
							recommendTitle.setMoreVisible(true);
							recommendTitle.setBtnMoreOnClickListener(this);
						} else {
							tmpList.addAll(apps);
						}
						appListAdapter.clearItems();
						appListAdapter.addItems(tmpList);
						appListAdapter.notifyDataSetChanged();
					}
				} else if ("classList".equals(title.getKey())) {
					blockContainer.addView(classGridContainer);
					classTextAdapter.clearItems();
					classTextAdapter.addItems(response.getClasses());
					classTextAdapter.notifyDataSetChanged();
					classTitle.setTitle(title.getTitle());
				}
			}
		}
	}

	// 页面更新消息分发
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 3:
			// The toast is shown only when the network is down, but the failure state (2) of the
			// tips layout is shown in every case.
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				showToast("网络异常，请检查网络");
			}
			tipsLayout.showState(2);
			break;
		case 2:
			// The tips layout is hidden even when the message carries no response object.
			if (msg.obj != null && msg.obj instanceof HomeEntranceResponse) {
				HomeEntranceResponse response = (HomeEntranceResponse) msg.obj;
				bindPage(response);
			}
			tipsLayout.hide();
			break;
		case 1:
			tipsLayout.showState(1);
			break;
		}
	}

	// 请求数据
	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case 16:
			// UI message 1 is sent before the request so the loading state shows while it runs.
			sendEmptyMessage(1);
			try {
				HomeEntranceRequest request = new HomeEntranceRequest();
				HomeEntranceResponse response = request.fetchHomeEntrance();
				// A response that is present but not enabled is treated the same as a failed
				// request.
				if (response != null && response.getEnabled()) {
					Message result = obtainMessage();
					result.what = 2;
					result.obj = response;
					result.sendToTarget();
				} else {
					sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendEmptyMessage(3);
			}
			break;
		}
	}

	@Override
	public void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);
		// Install and removal events change how the recommended rows draw, so they trigger a
		// redraw in onReceiveBroadcast.
		actions.add("com.zaltatro.game.action_install_state_changed");
		actions.add("com.zaltatro.game.action_app_install");
		actions.add("com.zaltatro.game.action_app_remove");
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		String action = intent.getAction();
		if ("com.zaltatro.game.action_app_install".equals(action) ||
			"com.zaltatro.game.action_app_remove".equals(action) ||
			"com.zaltatro.game.action_install_state_changed".equals(action)) {
			// The adapter is created only in initViews, so a broadcast arriving earlier is
			// ignored.
			if(appListAdapter != null){
				appListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void collectPageParams(PageDurationStaticsParams params) {
	}

	private void sendClickStatistics(long classId, int pos){
		// The class id is sent as its decimal string; the other values are fixed for this page.
		GcStatisManager.sendStatistics(30, pos, 45, "0", "" + classId, "0", "0", 0);
	}
	
	@Override
	public void onStateChanged(GameDownloadingInfo info) {
		if(appListView == null || info == null){
			return ;
		}
		String id = info.getFileName();
		// The row is found by a tag equal to the download's file name; if no row in the list
		// carries that tag, nothing is updated.
		View itemView = appListView.findViewWithTag(id);
		if(itemView != null){
			ProgressBar pbDownload = (ProgressBar) itemView
					.findViewById(R.id.game_pb_downloading);
			ProgressTextView tvDownloadPercent = (ProgressTextView) itemView
					.findViewById(R.id.game_tv_downloading_percent);
			TextView tvDownloadRemainTime = (TextView) itemView
					.findViewById(R.id.game_tv_downloading_remaintime);
			TextView tvDownloadSpeed = (TextView) itemView
					.findViewById(R.id.game_tv_downloading_speed);

			// The latest download info is stored on the row under a keyed tag, separate from the
			// file-name tag used for lookup.
			itemView.setTag(R.id.game_loading_layout, info);

			int progress = DownloadHelper.getProgress(info);
			int secondProgress = DownloadHelper.calcTargetProgress(info);
			String text = DownloadHelper.getProgressText(info);

			if(tvDownloadPercent != null){
				// 设置所在ProgressBar上方的百分比文字
				tvDownloadPercent.setText(text + "%");
				int textWidth = (int) Layout.getDesiredWidth(
						tvDownloadPercent.getText(),
						tvDownloadPercent.getPaint());
				int maxWidth = tvDownloadPercent.getWidth();
				int offset = tvDownloadPercent.getPaddingLeft();
				// Places the percent label's centre over the progress point. With progress 50,
				// width 200, text 40 and left padding 10, this gives -(100 - 20 - 10) = -70, so
				// setPercent receives 70. With progress 10 it gives +10, and the label is left
				// where it is.
				int thisProgress = (int) -((progress * maxWidth / 100)
						- (textWidth * 0.5) - offset);
				// The value is clamped so the text cannot run past the right edge. With the
				// numbers above the bound is -200 + 40 + 10 = -150, so progress 100, which
				// computes -170, becomes -150.
				if (thisProgress < -maxWidth + textWidth + offset) {
					thisProgress = -maxWidth + textWidth + offset;
				}
				// 偏移为负时才更新百分比文字位置
				if (thisProgress < 0) {
					tvDownloadPercent.setPercent(-thisProgress);
				}
			}
			
			if (pbDownload != null) {
				pbDownload.setVisibility(View.VISIBLE);
				pbDownload.setProgress(progress);
				pbDownload.setSecondaryProgress(secondProgress);
			}
			if (tvDownloadRemainTime != null) {
				tvDownloadRemainTime.setText(DownloadHelper
						.getRemainingTime(info));
			}
			if (tvDownloadSpeed != null) {
				tvDownloadSpeed.setText(DownloadHelper.getSplitRanges(id));
			}
		}
	}

	@Override
	public void onStateChanged(GameDownloadingInfo info, int fileState,
			int errorType) {
		// A change carrying a file state redraws the whole list instead of patching a single row.
		if(appListAdapter != null){
			appListAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each adapter is released only if initViews created it.
		if (appListAdapter != null) {
			appListAdapter.release();
		}

		if (classImageAdapter != null) {
			classImageAdapter.release();
		}
		
		if(classTextAdapter != null){
			classTextAdapter.release();
		}
	}
}
