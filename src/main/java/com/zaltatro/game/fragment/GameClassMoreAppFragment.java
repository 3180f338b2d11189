/*
 * Supplies the more-apps list by fetching one page of apps from the app list API, offset by
 * getLoadingCount() and sized by pageSize.
 */
package com.zaltatro.game.fragment;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.request.AppListApi;
import com.zaltatro.game.request.AppListApi.AppListResult;

import java.util.ArrayList;

/**
 * @desc: 分类-->游戏分类,更多应用
 */
public class GameClassMoreAppFragment extends CommonAppFragment {

	public GameClassMoreAppFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	protected ArrayList<AppInfo> loadData() {
		try {
			AppListResult response = new AppListApi().fetchAppList(
					getLoadingCount(), pageSize);
			// A null response, a disabled response and any exception all return null.
			if (response != null && response.getEnabled()) {
				return response.getApps();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
