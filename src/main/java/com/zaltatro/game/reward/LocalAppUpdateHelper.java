/*
 * Scans installed apps on a background thread, asks AppUpdateChecker which of them have updates,
 * and keeps that list in a static field that all methods share. A successful check stores the list
 * and sends a broadcast, after which getUpdatedApps and findAppByPackage can read it.
 * removeAppsByPackage drops entries by package name.
 */
package com.zaltatro.game.reward;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastUtil;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.game.protocol.AppUpdateChecker;
import com.zaltatro.game.core.GameCore;
import com.zaltatro.game.core.InstalledAppScanner;
import com.zaltatro.game.entity.AppInfo;

import java.util.ArrayList;

public class LocalAppUpdateHelper {
	static private ArrayList<AppInfo> updatedApps;

	synchronized public static void checkUpdate() {

		// Once a check has stored a list, later calls do nothing; until then, each call starts a
		// new scan.
		if (updatedApps != null) {
			return;
		}

		Thread checkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<AppInfo> appinfo = null;
				appinfo = InstalledAppScanner.getInstalledApps(GameCore.getInstance().getContext());
				// No installed apps, or a check that fails or throws, leaves updatedApps null and
				// sends no broadcast; exceptions are only printed.
				if (appinfo == null || appinfo.size() <= 0) {
					return;
				}

				try {
					AppUpdateChecker updateChecker = new AppUpdateChecker();
					AppUpdateChecker.Result localAppUpdateResult = updateChecker.check(appinfo);
					if (localAppUpdateResult != null && localAppUpdateResult.isSuccess()) {
						updatedApps = localAppUpdateResult.getUpdateList();
						LogUtil.debug("devtag", "checkUpdate--updatesize-->"
								+ updatedApps.size());
						Intent intent = new Intent(
								"com.zaltatro.game.action_local_app_check_update_finish");
						BroadcastUtil.sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},"LocalAppUpdateHelper_checkUpdate");
		checkThread.start();
	}

	static public AppInfo findAppByPackage(String packageName) {

		if (updatedApps == null || TextUtils.isEmpty(packageName)) {
			return null;
		}

		for (AppInfo info : updatedApps) {
			// The stored package name is trimmed before comparing, so entries with surrounding
			// spaces still match.
			if (packageName.equals(info.getPackageName().trim())) {
				return info;
			}
		}
		return null;
	}

	public static void removeAppsByPackage(String packageName) {

		if (updatedApps == null || TextUtils.isEmpty(packageName)) {
			return;
		}

		// Matches are collected first and removed afterwards, because removing from the list
		// inside the for-each loop would throw ConcurrentModificationException.
		ArrayList<AppInfo> new_array = new ArrayList<AppInfo>();
		for (AppInfo info : updatedApps) {

			if (packageName.equals(info.getPackageName())) {

				new_array.add(info);
			}
		}

		if (new_array.size() > 0) {
			updatedApps.removeAll(new_array);
		}
	}

	public static ArrayList<AppInfo> getUpdatedApps() {
		return updatedApps;
	}
}
