package com.zaltatro.game.download;

/**
 * 下载状态监听，由 DownloadController 通知
 */
public interface DownloadListener {

    /**
     * 下载进度更新
     */
    void onStateChanged(GameDownloadingInfo info);

    /**
     * 下载状态改变
     * @param fileState DownloadState.STATE_* (删除时为-1)
     * @param errorType 错误类型 (删除时为-1)
     */
    void onStateChanged(GameDownloadingInfo info, int fileState, int errorType);
}
