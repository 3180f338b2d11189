/*
 * Bridges the file service's download callbacks to the game's DownloadController listeners. Each
 * callback first pushes the service's KGDownloadingInfo into DownloadCache and then hands the
 * cached GameDownloadingInfo to a snapshot of the listeners. Only state changes also send a
 * broadcast.
 */
package com.zaltatro.game.download;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.FileServiceListener;
import com.zaltatro.common.utils.LogUtils;

/**
 * 文件服务的下载监听：更新下载缓存和数据库，通知 DownloadController 的监听并发送
 * action_download_state_changed 广播
 */
public class DownloadFileListener implements FileServiceListener {

    /**
     * 下载进度，只更新缓存
     */
    @Override
    public void onProgressChanged(KGDownloadingInfo info) {
        String key = info.getFileKey();
        // Passes false where onStateChanged passes true.
        DownloadCache.update(key, info, false);
        GameDownloadingInfo downloadingInfo = DownloadCache.get(key);
        // Keys that are not in the cache after the update produce no callbacks.
        if (downloadingInfo == null) {
            return;
        }
        // Iterates an array copy, so a listener can unregister during its own callback.
        for (DownloadListener listener : DownloadController.getListeners().toArray(new DownloadListener[0])) {
            listener.onStateChanged(downloadingInfo);
        }
    }

    /**
     * 下载状态改变，更新缓存和数据库；新任务的第一次通知为 STATE_ADDED，其他为新的状态
     */
    @Override
    public void onStateChanged(KGDownloadingInfo info, int errorType) {
        String key = info.getFileKey();
        DownloadCache.update(key, info, true);
        // A new task reports STATE_ADDED (100) whatever its enum state; otherwise the enum ordinal
        // is used, for example 3 for a paused task, matching DownloadState.PAUSED.
        int fileState = info.isNewTask() ? DownloadState.STATE_ADDED : info.getDownloadState().ordinal();

        LogUtils.debug("downloadfile", "onStateChanged. key=" + key + ", fileState=" + fileState + ", errorType=" + errorType);

        GameDownloadingInfo downloadingInfo = DownloadCache.get(key);
        if (downloadingInfo != null) {
            for (DownloadListener listener : DownloadController.getListeners().toArray(new DownloadListener[0])) {
                listener.onStateChanged(downloadingInfo, fileState, errorType);
            }
        }
        // Sent even when the cache holds no entry for the key, so receivers still hear about the
        // change.
        BroadcastHelper.sendBroadcast(DownloadHelper.buildStateIntent(key, fileState, errorType));
    }
}
