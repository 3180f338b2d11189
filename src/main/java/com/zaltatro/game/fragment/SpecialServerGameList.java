/*
 * Shows a paged list of games for the special-server topic, loaded through AppListRequest3 and
 * drawn by OpenServerAdapter. onViewCreated sets up the title bar and then calls initListeners and
 * loadExtra, which do nothing here. Tapping a game opens its detail page and sends a stat event
 * with the app id.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.OpenServerAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.request.AppListRequest3;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.statictics.GcStatisManager;

import java.util.ArrayList;

/**
 * 开服专题列表页面
 * 
 */
public class SpecialServerGameList extends CommonAppFragment {
	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();

		GcStatisManager.sendPVstatics(139);
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);

		// 标题栏初始化
		setupTitleBar();

		// 初始化监听
		initListeners();

		// 加载额外数据
		loadExtra();
	}

	protected void setupTitleBar() {
		// 初始化代理对象，所有对标题栏的控制均委派给该对象
		this.initDelegate();

		// initDelegate above must run before any getTitleBarDelegate() call.
		getTitleBarDelegate().initTitleBar();

		// 返回按钮图片
		getTitleBarDelegate().setBackButtonImage(R.drawable.game_img_back_normal);

		// 标题
		getTitleBarDelegate().setTitle("专服");
	}

	protected void initListeners() {

	}

	protected void loadExtra() {

	}

	@Override
	protected View createFooterView() {
		return null;
	}

	@Override
	protected ArrayList<AppInfo> loadData() {
		AppListRequest3.AppListResponse response = null;
		ArrayList<AppInfo> appList = null;
		try {
			AppListRequest3 appListRequest = new AppListRequest3();
			// getLoadingCount and pageSize page the request, and the third argument is always 2
			// here. The method returns null on an exception, a null response or a disabled
			// response.
			response = appListRequest.getAppList(this.getLoadingCount(),
					pageSize, 2);

			if (response != null && response.getEnabled()) {
				appList = response.getAppList();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return appList;
	}

	@Override
	protected BaseListAdapter<AppInfo> createAdapter() {
		return new OpenServerAdapter(this.context, listView);
	}


	@Override
	protected int getLayoutId() {
		return R.layout.game_common_title_listview;
	}

	@Override
	protected void openAppDetail(AppInfo appInfo) {
		// The detail page receives this page's stat code 139 and zeros for the other arguments,
		// and a stat event with the app id follows.
		FragmentLauncher
				.startFragment(GameDetailFragment.class, GameDetailFragment
						.createDefaultArguments(appInfo,
								139, 0,
								0L));
		GcStatisManager.sendStatistics(
				139,
				9,
				appInfo.getAppId() + "");
	}

	/**
	 * Static entry point that opens this page with no arguments.
	 */
	public static void openSpecialServerList() {
		FragmentLauncher.startFragment(SpecialServerGameList.class, null);
	}

}
