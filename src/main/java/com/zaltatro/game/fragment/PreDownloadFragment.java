/*
 * Loads a pre-download app list page by page and opens the detail screen for a tapped app.
 * loadData asks AppListRequest2 for the page at getLoadingCount() with pageSize items. An enabled
 * response gives back its app list, and a non-empty title from it goes to handleUiMessage, which
 * passes it to the listener set by the host. An exception or a null or disabled response gives
 * null.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;
import android.os.Message;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.request.AppListRequest2;
import com.zaltatro.game.statictics.GcStatisManager;

import java.util.ArrayList;

public class PreDownloadFragment extends CommonAppFragment {
	/**
	 * Null until setTitleListener is called; a title that arrives before then is dropped in
	 * handleUiMessage.
	 */
	private OnTitleListener titleListener;

	public PreDownloadFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	protected ArrayList<AppInfo> loadData() {
		try {
			AppListRequest2 request = new AppListRequest2();
			AppListRequest2.AppListResponse response = request.fetchAppList(getLoadingCount(), pageSize);
			if (response != null && response.getEnabled()) {
				String title = response.getTitle3();
				// Only a non-empty title is posted. It goes through the handler, so the listener
				// runs in handleUiMessage rather than inside loadData.
				if (title != null && title.length() > 0) {
					Message msg = obtainMessage();
					msg.obj = title;
					msg.what = MSG_NOTIFY_1;
					sendMessage(msg);
				}
				return response.getAppList();
			}
		} catch (Exception e) {
			// The exception is only printed, and control falls through to the null return.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void openAppDetail(AppInfo appInfo) {
		if (appInfo != null) {
			// The detail arguments carry 99, the same value sent with the click statistic below,
			// which records the app id as a string.
			Bundle b = GameDetailFragment.createDefaultArguments(appInfo,
					99, 0, 0L);
			FragmentLauncher.startFragment(GameDetailFragment.class, b);
			GcStatisManager.sendStatistics(99, 0, 9, "" + appInfo.getAppId(), "0", "0", "0", 0);
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
			case MSG_NOTIFY_1:
				String title = (String) msg.obj;
				if (title != null && titleListener != null) {
					titleListener.onTitleChanged(title);
				}
				break;

			default:
				break;
		}
	}

	public void setTitleListener(OnTitleListener l) {
		titleListener = l;
	}

	private static final int MSG_NOTIFY_1 = 0x1101;

	public interface OnTitleListener {
		void onTitleChanged(String title);
	}
}
