/*
 * Network checks that gate animated-image downloads. Both read the context held by
 * GameCenterController.
 */
package com.zaltatro.game.util;

import com.zaltatro.game.core.GameCenterController;

/**
 * 动图是否可以下载到本地
 */
public class DownloadPolicy {

    /**
     * 有网络连接时可以下载
     */
    public static boolean isAllowed() {
        return NetworkUtils.isNetworkAvailable(GameCenterController.getInstance().getContext());
    }

    /**
     * 是否自动下载 size 字节以内的动图：wifi 或联通免流量时自动下载，其他网络不自动下载
     */
    public static boolean isAutoAllowed(long size) {
        // A size of 0 or less is never auto-downloaded on any network. Any positive size passes on
        // wifi or when GameUtils.isUnicomUser() holds.
        return size > 0 && (NetworkUtils.isWifiConnected(GameCenterController.getInstance().getContext())
                || GameUtils.isUnicomUser());
    }
}
