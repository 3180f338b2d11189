/*
 * Holds the in-memory table of download records, keyed by file hash, that the download queries
 * read. init runs once and restores the table from the database on a background thread, then sends
 * a cache-inited broadcast; until that broadcast, lookups may see an empty or partial table.
 * insert, update and remove keep the table in step with DownloadController, and update can also
 * write the record back through DownloadOperator. The public methods lock on the class, but the
 * restore thread calls the Hashtable directly.
 */
package com.zaltatro.game.download;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.FileServiceUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.db.dao.DownloadOperator;
import com.zaltatro.game.util.GameUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DownloadCache {
    /**
     * Keyed by GameDownloadingInfo.getFileName, which holds the file hash; the same key is used
     * for the database row and the file service.
     */
    private static Hashtable<String, GameDownloadingInfo> cache = new Hashtable<String, GameDownloadingInfo>();
    
    /**
     * Set before the threads start, so a second init call returns at once even while the first
     * restore is still running.
     */
    private static boolean initialized = false;
    
    public static synchronized void init() {
        if (!initialized) {
            initialized = true;
            
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    GameUtils.restoreLocalGames();
                }
            }, "DCM_initDF_localGameRestore").start();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Cleared before reloading so the table matches only what the database holds
                    // after restoreDownloads.
                    cache.clear();
                    
                    GameUtils.restoreDownloads();
                    
                    List<GameDownloadingInfo> list = DownloadOperator.getInstance().query2(null, null, null);
                    if (list != null && list.size() > 0) {
                        KGFileDownloadInfo downloadInfo = null;
                        for (GameDownloadingInfo info : list) {
                            String url = info.getFileName();
                            int state = info.getState();

                            // Rows with no hash or no app name cannot be looked up or shown, so
                            // they are deleted from the database and never cached.
                            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(info.getAppName())) {
                                DownloadOperator.getInstance().deleteById(info.getId());
                            } else {
                                // downloading/waitting状态的文件，先检查是否还在下载中
                                if (state == DownloadState.WAITING
                                        || state == DownloadState.DOWNLOADING) {
                                    // Whatever the file service reports for this hash, a record
                                    // left WAITING or DOWNLOADING from a previous run is restored
                                    // as FAILED.
                                    downloadInfo = FileServiceUtil.getFileDownloadInfo(url);
                                    if (downloadInfo == null
                                            || downloadInfo.getDownloadState() == DownloadState.WAITING
                                            || downloadInfo.getDownloadState() == DownloadState.DOWNLOADING) {
                                        info.setState(DownloadState.FAILED); // 这两种状态文件都标记为错误状态
                                    } else {
                                        info.setState(DownloadState.FAILED);
                                    }
                                }
                                // Records of every other state go into the table unchanged.
                                cache.put(info.getFileName(), info);
                            }
                        }
                    }

                    // Sent once the table is filled, so receivers of this action can read the full
                    // cache.
                    Intent cacheInit = new Intent("com.zaltatro.game.action_download_cache_inited");
                    BroadcastHelper.sendBroadcast(cacheInit);
                    
                    LogUtils.debug("downloadcache", "initDownloadFile. size=" + cache.size());
                }
                
            }, "DCM_initDF_downloadTableRestore").start();
        }
    }

    /**
     * 插入一个下载文件
     */
    public static synchronized void insert(String key, GameDownloadingInfo info) {
        // An empty key is ignored without error; a repeated key replaces the earlier record.
        if (!TextUtils.isEmpty(key)) {
            cache.put(key, info);
            LogUtils.debug("downloadcache", "insertDownloadFile. file=" + info.toString());
        }
    }
    
    /**
     * 更新一个下载文件
     */
    public static synchronized void update(String key, KGDownloadingInfo downloadInfo, boolean updateDb) {
        // Only keys already in the table are updated; fields are copied onto the cached object
        // rather than replacing it, so references held elsewhere see the change.
        if (!TextUtils.isEmpty(key)
                && cache.containsKey(key)) {
            GameDownloadingInfo downloadingInfo = cache.get(key);
            if (downloadingInfo != null) {
                downloadingInfo.copyFrom(downloadInfo);
                
                if (updateDb) {
                    DownloadOperator.getInstance().updateByKey(key, downloadingInfo);
                }
                LogUtils.debug("downloadcache", "updateDownloadFile. file=" + downloadInfo.toString());
            }
        }
    }
    
    /**
     * 删除一个下载文件
     */
    public static synchronized void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            cache.remove(key);
            
            LogUtils.debug("downloadcache", "removerDownloadFile. key="+key);
        }
    }
    
    /**
     * 根据key，获取一个下载文件
     */
    public static synchronized GameDownloadingInfo get(String key) {
        if (!TextUtils.isEmpty(key)) {
            return cache.get(key);
        }
        return null;
    }
    
    /**
     * 获取cache表中的全部下载文件
     */
    public static synchronized ArrayList<GameDownloadingInfo> getAll() {
        // The returned list is new, but it holds the cached objects themselves, so setters called
        // on its items (as markAllDeleted does) change the cache.
        Enumeration<String> enumeraion = cache.keys();
        
        ArrayList<GameDownloadingInfo> allCacheFiles = new ArrayList<GameDownloadingInfo>();
        while (enumeraion.hasMoreElements()) {
            String key = enumeraion.nextElement();
            GameDownloadingInfo info = cache.get(key);
            if (info != null) {
                allCacheFiles.add(info);
            }
        }
        
        LogUtils.debug("downloadcache", "getAllCacheFiles. size="+allCacheFiles.size());
        
        return allCacheFiles;
    }

}
