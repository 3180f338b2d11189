/*
 * Loads pages of apps for a list and reports an optional page title from the response to a
 * TitleListener. The title is not handed over in loadData; it is posted as a message with code
 * 4353, and handleUiMessage forwards it to the listener. Tapping an app opens GameDetailFragment
 * and sends a click statistic.
 */
package com.zaltatro.game.fragment;

import android.os.Message;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.request.AppListApi2;
import com.zaltatro.game.statictics.GcStatisManager;

import java.util.ArrayList;

public class TodayOnlineFragment extends CommonAppFragment {
	public TodayOnlineFragment() {
	}

	private TitleListener titleListener;

	public interface TitleListener {
		void onTitleChanged(String title);
	}

	@Override
	protected ArrayList<AppInfo> loadData() {
		try {
			AppListApi2.AppListResult response = new AppListApi2()
					.fetchAppList(getLoadingCount(), pageSize);
			if ((response != null) && response.getEnabled()) {
				String pageTitle = response.getTitle4();
				// A null or empty title sends no message, so the host keeps its current title.
				if ((pageTitle != null) && (pageTitle.length() > 0)) {
					Message msg = obtainMessage();
					msg.obj = pageTitle;
					// This code must match the case in handleUiMessage.
					msg.what = 4353;
					sendMessage(msg);
				}
				// The app list is returned whether or not a title was sent.
				return response.getAppList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void openAppDetail(AppInfo item) {
		// A null item opens nothing and sends no statistic.
		if (item != null) {
			FragmentLauncher.startFragment(GameDetailFragment.class,
					GameDetailFragment.createDefaultArguments(item, 98, 0, 0L));
			GcStatisManager.sendStatistics(98, 0, 9, item.getAppId() + "", "0",
					"0", "0", 0);
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		// The base class handles its own message codes first; this switch only adds code 4353.
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 4353: {
			String title = (String) msg.obj;
			// A title that arrives before setTitleListener is called is dropped, not stored.
			if ((title != null) && (titleListener != null))
				titleListener.onTitleChanged(title);
			break;
		}
		}
	}

	public void setTitleListener(TitleListener titleListener) {
		this.titleListener = titleListener;
	}
}
