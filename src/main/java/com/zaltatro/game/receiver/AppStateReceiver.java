/*
 * Listens for package added, removed and replaced broadcasts and takes the package name from the
 * intent data. It re-broadcasts each event under an app-specific action, with that name as the
 * "packageName" extra. For added and replaced packages it also removes the package from the
 * updatable-app list, lets the install helper react when auto delete is configured, and sends a
 * statistics event. App details come only from the download cache, matched on each entry's getExt2
 * value, so packages not found there get no last-installed record and no statistics event.
 */
package com.zaltatro.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.exchange.ApkInstallHelper;
import com.zaltatro.game.exchange.LocalAppUpdateChecker;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.statictics.GcStatisManager;

import java.util.ArrayList;

public class AppStateReceiver extends BroadcastReceiver {

	public AppStateReceiver() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtils.log("gamecenter", "action:" + action);

		// Initialisation runs on every broadcast, before any of the helpers below are called.
		GameCenterController.getInstance().init();

		String packageName = "";
		String uriStr = intent.getDataString();
		// The data string looks like "package:com.example.game", and the name is everything after
		// its first eight characters, giving "com.example.game". With no data the name stays empty
		// and is still put into the re-broadcast.
		if (uriStr != null && uriStr.contains("package:")) {
			packageName = uriStr.substring("package:".length());
		}

		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			Intent call = new Intent("com.zaltatro.game.action_app_remove");
			call.putExtra("packageName", packageName);
			BroadcastHelper.sendBroadcast(call);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			Intent call = new Intent("com.zaltatro.game.action_app_install");
			call.putExtra("packageName", packageName);
			BroadcastHelper.sendBroadcast(call);

			handleAppInstalled(packageName);
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			Intent call = new Intent("com.zaltatro.game.action_app_replace");
			call.putExtra("packageName", packageName);
			BroadcastHelper.sendBroadcast(call);
		}

		// Added and replaced packages share these steps, and removed packages never reach them.
		// Each step is skipped when the name is empty.
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			if (!TextUtils.isEmpty(packageName)) {
				if (GameConfig.getInstance().isAutoDeletePackage()) {
					ApkInstallHelper.getInstance().onPackageInstalled(packageName);
				}
			}
			if (!TextUtils.isEmpty(packageName)) {
				LocalAppUpdateChecker.removeUpdatableApp(packageName);
			}
			// 应用安装后发送统计
            if (!TextUtils.isEmpty(packageName)) {
			    sendAppStatistics(packageName);
            }
		}

	}

	private void handleAppInstalled(String packageName) {
		// get game info by package name
		AppInfo appInfo = findAppInfo(packageName);
		if (appInfo != null) {
			GameConfig.getInstance().setLastInstallGame(appInfo.getAppName());
		}
	}

	private void sendAppStatistics(String packageName) {
		AppInfo appInfo = findAppInfo(packageName);
		if (appInfo != null) {
			GcStatisManager.sendStatistics(appInfo.getPositionId(), appInfo.getPositionFrom(), 60, appInfo.getAppId() + "", "0", "0", "0", 0);
		}
	}

	/**
	 * Returns the first cache entry whose getExt2 equals the package name, converted to AppInfo.
	 * Returns null when the cache is null or nothing matches.
	 */
	private AppInfo findAppInfo(String packageName) {
		ArrayList<GameDownloadingInfo> gameInfoList = DownloadCache.getAll();
		if (gameInfoList != null) {
			for (GameDownloadingInfo gameInfo : gameInfoList) {
				if (gameInfo.getExt2() != null && gameInfo.getExt2().equals(packageName)) {
					// find it.
					return DownloadHelper.toAppInfo(gameInfo);
				}
			}
		}
		return null;
	}
}
