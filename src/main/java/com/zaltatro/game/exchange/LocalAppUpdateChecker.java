/*
 * Asks the server which locally installed apps have updates and keeps the answer in a static list
 * for lookups. checkUpdate scans installed apps on a new thread and sends them to GameListQuery.
 * When the result is enabled, it stores the returned app list and broadcasts a finish action.
 * findUpdatableApp and removeUpdatableApp then read and edit that list by package name.
 */
package com.zaltatro.game.exchange;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.core.AppScanner;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.request.GameListQuery;

import java.util.ArrayList;

/**
 * 检测本地应用更新
 */
public class LocalAppUpdateChecker {
    /**
     * Null until a query succeeds. It is written from the worker thread and read by the other
     * methods without locking.
     */
    private static ArrayList<AppInfo> updatableApps;

    /**
     * 检测本地应用更新,保存需要更新的应用信息到updatableApps,更新完成后发送广播
     */
    public synchronized static void checkUpdate() {
        // The null check is the only guard. Once a list is stored, later calls do nothing. An
        // empty scan, a thrown exception or a disabled result leaves the list null, so the next
        // call tries again.
        if (updatableApps == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<AppInfo> localApps = AppScanner.getInstalledApps(GameCenterController.getInstance().getContext());
                    if (localApps != null && localApps.size() > 0) {
                        try {
                            GameListQuery.GameListResult result = new GameListQuery().queryGameList(localApps);
                            if (result != null && result.getEnabled()) {
                                updatableApps = result.getAppList();
                                LogUtils.debug("kay", "checkUpdate--updatesize-->" + updatableApps.size());
                                Intent updateFinish = new Intent("com.zaltatro.game.action_local_app_check_update_finish");
                                BroadcastHelper.sendBroadcast(updateFinish);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "LocalAppUpdateHelper_checkUpdate").start();
        }
    }

    /**
     * 查找可更新的应用信息
     *
     * @param packageName 设置的安装包名
     * @return 有更新的应用信息
     */
    public static AppInfo findUpdatableApp(String packageName) {
        if (updatableApps == null || TextUtils.isEmpty(packageName))
            return null;
        for (AppInfo updatableApp : updatableApps) {
            // Trims the stored package name before comparing; the argument is compared as given.
            if (packageName.equals(updatableApp.getPackageName().trim())) {
                return updatableApp;
            }
        }
        return null;
    }

    /**
     * 移除可更新集合中指定包名的对象
     *
     * @param packageName 已更新安装包名
     */
    public static void removeUpdatableApp(String packageName) {
        if (updatableApps == null || TextUtils.isEmpty(packageName))
            return;
        ArrayList<AppInfo> updatedApps = new ArrayList<>();
        for (AppInfo updatableApp : updatableApps) {
            // Matches are collected first and removed afterwards, because removing inside the
            // for-each would throw ConcurrentModificationException.
            if (packageName.equals(updatableApp.getPackageName())) {
                updatedApps.add(updatableApp);
            }
        }
        if (updatedApps.size() > 0)
            updatableApps.removeAll(updatedApps);
    }

    /**
     * Returns the live list, or null before the first successful check.
     */
    public static ArrayList<AppInfo> getUpdatableApps() {
        return updatableApps;
    }
}
