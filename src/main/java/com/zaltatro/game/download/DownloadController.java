/*
 * Drives the file service for the game download list and keeps DownloadCache and the database in
 * step with it. register must run first: it points the file service at the game directories,
 * attaches DownloadFileListener, passes 4 as the maximum download count and starts the cache
 * restore. startDownload, stopDownload and cancelDownload identify a task by its file hash, looked
 * up through DownloadCache. The static listener list is told about cancellations on the caller's
 * thread.
 */
package com.zaltatro.game.download;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.FileServiceUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.db.dao.DownloadOperator;

import java.util.ArrayList;

public class DownloadController {
    
    /**
     * Holds registered listeners, including HandlerDownloadListener wrappers; ArrayList allows
     * duplicates, so a listener added twice is notified twice.
     */
    private static ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

    public static void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public static ArrayList<DownloadListener> getListeners() {
        return listeners;
    }


    /**
     * 注册文件listener
     */
    public static void register(){
        // 更改下载存放路径
        FileServiceUtil.setDownloadPath(
                GameCenterController.getInstance().getFileHolder().getId(), 
                GamePaths.APK_DIR);
        FileServiceUtil.setTempPath(
                GameCenterController.getInstance().getFileHolder().getId(), 
                GamePaths.TEMP_DIR);
        
        // 注册下载监听
        FileServiceUtil.registerListener(
                GameCenterController.getInstance().getFileHolder().getId(), 
                new DownloadFileListener(), 
                true);
        // 开启下载线程
        FileServiceUtil.setMaxDownloadCount(
                4, 
                GameCenterController.getInstance().getFileHolder());

        // The cache restore starts last and runs on background threads, so its completion is only
        // signalled by the cache-inited broadcast.
        LogUtils.debug("", "register");
        
        // 初始化下载缓存
        DownloadCache.init();
    }
    
    /**
     * 开始下载文件
     */
    public static boolean startDownload(GameDownloadingInfo downloadInfo) {
        // The hash set as fileHash is also the cache key and the value later passed to
        // FileServiceUtil.deleteFile, so all three come from getFileName.
        KGFile file = new KGFile();
        file.setDisplayName(downloadInfo.getAppName());
        file.setExtName(".apk");
        file.setFileHash(downloadInfo.getFileName());
        
        file.setUrl(downloadInfo.getResUrl());
        
        String key = downloadInfo.getFileName();
        // For a task already cached, the passed record is not stored; only adType (when non-null
        // and different), adClickUnlockDown and the deletion flag are copied onto the cached one.
        GameDownloadingInfo memInfo = DownloadCache.get(key);
        // cache已存在
        if (memInfo != null) {
            // 更新ad链(重新下载)
            if (downloadInfo.getAdType() != null && !downloadInfo.getAdType().equalsIgnoreCase(memInfo.getAdType())) {
                memInfo.setAdType(downloadInfo.getAdType());
            }
            memInfo.setAdClickUnlockDown(downloadInfo.getAdClickUnlockDown());
            memInfo.setIsDelete(0); // 重新下载，标记未删除
        } else {
            // A new task gets its database id before entering the cache, so cached records carry
            // their row id.
            long id = DownloadOperator.getInstance().insert2(downloadInfo);
            downloadInfo.setId(id);
            
            DownloadCache.insert(key, downloadInfo);
        }

        // The file service is asked to download in both cases, and true is returned whatever
        // happens.
        FileServiceUtil.download(file, GameCenterController.getInstance().getFileHolder(), true);

        return true;
    }
    
    /**
     * 停止下载
     * @param key
     * @param pause 为true时清空广告类型标记
     */
    public static void stopDownload(String key, boolean pause){
        GameDownloadingInfo downloadInfo = DownloadCache.get(key);
        if (downloadInfo != null) {
            // pause true clears adType and with it any auto_download mark; autoStopDownloads
            // passes false to keep it. An unknown key does nothing.
            if (pause) {
                downloadInfo.setAdType("");
            }
            downloadInfo.setNotDoTask("1");
            FileServiceUtil.stopDownload(downloadInfo.getFileId());
        }
    }
    
    /**
     * 删除下载文件
     * @param downloadInfo
     * @param realDelete 是否真实删除，true=删除文件和数据库记录，false=数据库标记为已删除
     */
    public static void cancelDownload(GameDownloadingInfo downloadInfo, boolean realDelete) {
        // Stops first so the file is no longer being fetched when it is removed. The real branch
        // deletes file, row and cache entry; the soft branch only sets the deletion flag in the
        // database and memory, leaving the entry cached.
        String key = downloadInfo.getFileName();
        stopDownload(key, true);
        
        LogUtils.debug("", "cancelDownload--(realDelete)-->" + realDelete);
        
        if (realDelete) { // 真删除
            // 删除文件 
            boolean deleteFile = FileServiceUtil.deleteFile(key);

            LogUtils.debug("", "FileServiceUtil.deleteFile-->" + deleteFile);

            // 删除数据库记录
            long deleteDb = DownloadOperator.getInstance().deleteByKey(key);

            LogUtils.debug("", "DownloadOperator.getInstance().delete-->" + deleteDb);
            
            // 从内存中删除
            DownloadCache.remove(key);       
        } else { // 假删除

            // 标记数据库为已删除状态
            boolean markDeleted = DownloadOperator.getInstance().markDeletedByKey(key) > 0;

            LogUtils.debug("", "DownloadOperator.getInstance().setDownloadFileDeleted-->" + markDeleted);

            // 在内存中标记已删除
            DownloadHelper.markDeleted(key);
        }
        
        // 通知下载状态改变
        for (DownloadListener listener : listeners) {
            // Listeners receive the caller's record with -1 for state and error, on this thread;
            // HandlerDownloadListener reposts to the main thread.
            listener.onStateChanged(downloadInfo, -1, -1);
        }
        Intent stateIntent = DownloadHelper.buildStateIntent(key, -1, -1);
        BroadcastHelper.sendBroadcast(stateIntent);
    }
}
