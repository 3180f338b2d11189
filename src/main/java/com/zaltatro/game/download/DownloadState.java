/*
 * Integer codes shared by the download cache, DownloadListener and the state broadcast.
 */
package com.zaltatro.game.download;

/**
 * 下载状态常量
 */
public class DownloadState {

    // GameDownloadingInfo.getState() 的取值，即文件服务下载状态(KGDownloadingInfo 的状态枚举)的序号
    public static final int INITIAL = 0;
    /**
     * These values are enum ordinals, so they stay correct only while the enum keeps its
     * declaration order.
     */
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int FINISHED = 4;
    public static final int FAILED = 5;

    // DownloadListener.onStateChanged(info, fileState, errorType) 与广播 action_download_state_changed 的 fileState，
    // 状态变化时即新的状态; -1 为删除
    public static final int STATE_ADDED = 100; // 新建下载任务

    // 没有 fileState 时的缺省值
    public static final int STATE_NONE = -100;
}
