package com.zaltatro.game.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.db.dao.DownloadOperator;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.util.FileUtils;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.util.StorageUtils;
import com.zaltatro.game.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DownloadHelper {
    
    @Deprecated
    public static void startDownloadApp(AppInfo appInfo) {
        // Converting first makes the app's file hash the key used for the cache and database.
        startDownloadTask(toDownloadInfo(appInfo));
    }
    
    @Deprecated
    public static void startDownloadTask(GameDownloadingInfo taskInfo) {
        Context context = GameCenterController.getInstance().getContext();
        // Each failed precondition posts a toast and returns before any cache, database or file
        // service change.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.postToast("未找到可用的网络连接");
            return;
        }
        if (!StorageUtils.isSdCardReady()) {
            ToastUtil.postToast("");
            return;
        }
        if (!StorageUtils.hasEnoughSpace(taskInfo.getFileSize())) {
            ToastUtil.postToast("");
            return;
        }
        
        // 如果下载目录文件夹不存在，创建
        if (!FileUtils.fileExists(GamePaths.TEMP_DIR) 
                || !FileUtils.fileExists(GamePaths.APK_DIR))
        {
            // Both directories are recreated if either is missing, since register pointed the file
            // service at them.
            GamePaths.createDirs();
        }
        
        String key = taskInfo.getFileName();
        // An empty hash could never be cached, because DownloadCache.insert ignores empty keys, so
        // the task is refused here.
        if (TextUtils.isEmpty(key)) {
            ToastUtil.postToast("文件hash不能为空.");
            return;
        }
        
        // 填充cache表标识当前是否为新下载文件
        GameDownloadingInfo memTask = DownloadCache.get(key);
        // Must be read before startDownload, which inserts new tasks into the cache; read
        // afterwards, every task would look existing.
        boolean isNewTask = memTask == null;
        
        // 开始下载
        DownloadController.startDownload(taskInfo);

        // Only first-time tasks fire the start-animation broadcast and the APM record; restarting
        // a cached task does neither.
        if (isNewTask) {
            // 发出开始下载动画播放广播
            Intent showAnim = new Intent("com.zaltatro.game.action_start_download_app");
            showAnim.putExtra("animImgKey", taskInfo.getImgUrl());
            BroadcastHelper.sendBroadcast(showAnim);

            // 真正下载开始
            ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_DOWNLOAD, -2L);
        }
    }
    
    /**
     * Reads only the cached state, which DownloadCache.update refreshes; an unknown key counts as
     * not downloading.
     */
    public static boolean isDownloading(String key) {
        GameDownloadingInfo memTask = DownloadCache.get(key);
        if (memTask != null) {
            int state = memTask.getState();
            if (state == DownloadState.DOWNLOADING) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same lookup as isDownloading, for the WAITING state.
     */
    public static boolean isWaiting(String key) {
        GameDownloadingInfo memTask = DownloadCache.get(key);
        if (memTask != null) {
            int state = memTask.getState();
            if (state == DownloadState.WAITING) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Always stops as a pause, so adType is cleared and autoStartDownloads will not resume this
     * task.
     */
    public static void stopDownload(String key) {
        DownloadController.stopDownload(key, true);
    }

    public static void cancelDownload(GameDownloadingInfo task, boolean realDelete) {
        DownloadController.cancelDownload(task, realDelete);
    }
    
    /**
     * Builds a fresh record from the catalogue entry; the file hash becomes fileName, the key used
     * everywhere else. Example: needAutoDownload 1 gives adType auto_download, any other value an
     * empty string.
     */
    public static GameDownloadingInfo toDownloadInfo(AppInfo appInfo) {
        long masterId = appInfo.getAppId();
        String url = appInfo.getDownloadUrl();
        String hash = appInfo.getFileHash();
        String name = appInfo.getAppName();
        // getFilePath and buildFileName derive the same base name, so path and saveFileName agree.
        String localPath = getFilePath(appInfo);
        String fileName = buildFileName(appInfo);
        long fullSize = appInfo.getFileSize();
        String imgUrl = appInfo.getIconUrl();
        String pkgName = appInfo.getPackageName();
        String versionCode = String.valueOf(appInfo.getVersionCode());
        String versionName = appInfo.getVersionName();
        String adClickStartDown = String.valueOf(appInfo.getAdClickStartDown());
        String adClickUnlockDown = String.valueOf(appInfo.getAdClickUnlockDown());
        String adType = appInfo.getNeedAutoDownload() == 1 ? "auto_download" : "";  // 自动下载标记(1-自动下载、0-不自动下载)
        String notDoTask = String.valueOf(appInfo.getNotDoTask());
        
        GameDownloadingInfo downloadInfo = new GameDownloadingInfo();
        downloadInfo.setFileName(hash);
        downloadInfo.setResUrl(url);
        downloadInfo.setPath(localPath);
        downloadInfo.setSaveFileName(fileName);
        downloadInfo.setFileSize(fullSize);
        downloadInfo.setKind(1);
        downloadInfo.setAppName(name);
        downloadInfo.setImgUrl(imgUrl);
        downloadInfo.setPackageName(pkgName);
        downloadInfo.setVersionCode(versionCode);
        downloadInfo.setVersionName(versionName);
        downloadInfo.setMasterId(String.valueOf(masterId));
        downloadInfo.setExtra("");
        downloadInfo.setSource(appInfo.getSource());
        downloadInfo.setAdClickStartDown(adClickStartDown);
        downloadInfo.setAdType(adType);
        downloadInfo.setAdClickUnlockDown(adClickUnlockDown);
        downloadInfo.setNotDoTask(notDoTask);
        
        return downloadInfo;
    }
    
    public static AppInfo toAppInfo(GameDownloadingInfo info) {
        try {
            AppInfo appInfo = null;
            String key = info.getFileName();            
            // 下载地址
            String downloadUrl = info.getResUrl();
            // 文件路径
            String localPath = info.getPath();
            // 文件大小
            long fullSize = info.getFileSize();
            String iconUrl = info.getImgUrl();
            // 广告类型
            String adCategory = info.getAdCategory();
            String packageName = info.getPackageName();
            // 开始下载时间
            Integer adStartDownloadTime = info.getAdStartDownloadTime() != null ? Integer.parseInt(info
                    .getAdStartDownloadTime()) : 0;
            // 下载成功后的回调url(上报)
            String adReportUrl = info.getAdReportUrl();
            // 用户id
            Long userId = info.getUserId() != null ? Long.parseLong(info.getUserId()) : -1;
            // 应用名称
            String appName = info.getAppName();
            int positionId = info.getPositionId() != null ? Integer.parseInt(info.getPositionId()) : 0;
            // 自动下载标记(1-自动下载、0-不自动下载)
            int autoDownFlag = "auto_download"
                    .equalsIgnoreCase(info.getAdType()) ? 1 : 0;
            // 解锁游戏任务id
            int advertId = info.getAdvertId() != null ? Integer.parseInt(info.getAdvertId()) : 0;

            appInfo = new AppInfo(positionId);
            appInfo.setAppId(info.getExt5() != null ? Long.parseLong(info.getExt5()) : 0);
            appInfo.setUserId(userId);
            appInfo.setFileSize(fullSize);
            appInfo.setAppName(appName);
            appInfo.setDownloadUrl(downloadUrl);
            appInfo.setFileHash(key);
            appInfo.setFilePath(localPath);
            appInfo.setFileSize(fullSize);
            appInfo.setAdCategory(adCategory);
            appInfo.setPackageName(packageName);
            appInfo.setAdStartDownloadTime(adStartDownloadTime);
            appInfo.setAdReportUrl(adReportUrl);
            appInfo.setPositionId(positionId);
            appInfo.setNeedAutoDownload(autoDownFlag);
            appInfo.setAdvertId(advertId);
            if (!TextUtils.isEmpty(iconUrl)) {
                appInfo.setIconUrl(iconUrl);
            }
            return appInfo;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Example: package com.example.game and hash abc123.apk give APK_DIR followed by
     * com.example.game-abc123.apk.
     */
    public static String getFilePath(AppInfo appInfo) {
        return GamePaths.APK_DIR + buildFileName(appInfo) + ".apk";
    }
    
    /**
     * Every .apk in the hash is stripped so getFilePath does not double the extension.
     * sanitizeFileName returns null for an empty or null part, and concatenation then writes the
     * word null into the name.
     */
    private static String buildFileName(AppInfo appInfo) {
        String hash = appInfo.getFileHash();
        if (hash != null) {
            hash = hash.replace(".apk", "");
        }
        String pkgName = sanitizeFileName(appInfo.getPackageName());
        String md5 = sanitizeFileName(hash);
        
        return pkgName + "-" + md5;
    }
    
    /**
     * Removes each listed character wherever it appears; other characters, dots and spaces
     * included, pass through unchanged.
     */
    private static String sanitizeFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // is this ok on almost every system?
        // maybe it should search for the first "allowed" character instead... less allowed chars though
        return name
                .replace("/", "") // for linux
                .replace("?", "") // for various
                .replace(":", "") // for windows
                .replace("\\", "") // for windows
                .replace("*", "") // for windows
                .replace("\"", "") // for windows
                .replace(">", "") // for windows
                .replace("<", "") // for windows
                .replace("|", ""); // for windows
    }
    
    /**
     * 获取进度百分比
     */
    public static int getProgress(GameDownloadingInfo downloadingInfo){
        // Result runs from 0 to 100. Example: haveRead 512 of fileSize 2048 gives 0.25, so 25; a
        // zero or negative fileSize leaves 0, and haveRead above fileSize is capped at 100.
        int progress = 0;
        if (downloadingInfo != null) {
            // 当前进度
            long readyCompleteSize = downloadingInfo.getHaveRead();
            // 下载文件大小
            long downloadSize = downloadingInfo.getFileSize();
            // 计算下载进度
            if (downloadSize > 0) {
                // Assigning to a float first makes the division fractional; long division would
                // give 0 until completion.
                float percent = readyCompleteSize;
                percent /= downloadSize;
                percent = Math.abs(percent);
                progress = Math.min((int) (100 * percent), 100);                
            }
        }
        return progress;
    }
    
    /**
     * 获取下载进度
     */
    public static String getProgressText(GameDownloadingInfo downloadingInfo) {
        String str = "";
        if (downloadingInfo != null) {
            // 当前进度
            long readyCompleteSize = downloadingInfo.getHaveRead();
            // 下载文件大小
            long downloadSize = downloadingInfo.getFileSize();
            // Empty text when nothing is read, the size is zero, or haveRead divided by fileSize
            // in whole numbers is 1, that is from completion up to just under twice the size.
            // Example: 1024 of 2048 gives 50.00, 2048 of 2048 gives empty text.
            if (readyCompleteSize != 0 && downloadSize != 0 && readyCompleteSize / downloadSize != 1) {
                if (downloadSize > 0) {
                    float percent = readyCompleteSize;
                    percent /= downloadSize;
                    percent = Math.abs(percent);
                    percent = Math.min((100 * percent), 100);
                    // The 0.00 pattern always prints two decimals, so 12.5 becomes 12.50.
                    DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
                    str += df.format(percent);// 返回的是String类型
                }
            }
        }
        return str;
    }
    
    public static int getProgressByKey(String key){
        GameDownloadingInfo downloadingInfo = DownloadCache.get(key);
        if (downloadingInfo != null) {
            return getProgress(downloadingInfo);
        }
        return 0;
    }
    
    public static String getProgressTextByKey(String key){
        GameDownloadingInfo downloadingInfo = DownloadCache.get(key);
        if (downloadingInfo != null) {
            return getProgressText(downloadingInfo);
        }
        // An unknown key gives "0" here, while a known record with nothing read gives empty text
        // from getProgressText.
        return "0";
    }
    
    /**
     * The number is speedNow divided by 1024 and truncated, e.g. 5000 gives 4; an unknown key
     * gives empty text.
     */
    public static String getSizeKbByKey(String key){
        String str = "";
        GameDownloadingInfo downloadingInfo = DownloadCache.get(key);
        if (downloadingInfo != null) {
            // 已下载大小
            int downloadedSize = (int) (downloadingInfo.getSpeedNow() / 1024);
            str += downloadedSize;
        }
        return str;
    }
    
    /**
     * Picks cached tasks that are not FINISHED and whose adType is auto_download in any letter
     * case. Selection runs on the caller's thread from a snapshot; the starts run in list order on
     * one background thread.
     */
    public static void autoStartDownloads() {
        ArrayList<GameDownloadingInfo> allFiles = DownloadCache.getAll();
        
        // 自动下载队列
        final ArrayList<GameDownloadingInfo> cachedAutoDownFiles = new ArrayList<GameDownloadingInfo>();
        
        for (GameDownloadingInfo file : allFiles) {                
            // 被自动下载的条件：
            // 1.已下载完成的文件不自动下载
            // 2.自动下载标记
            if (file.getState() != DownloadState.FINISHED) {
                String adType = file.getAdType();

                if ("auto_download".equalsIgnoreCase(adType)) {
                    cachedAutoDownFiles.add(file);
                }
            }
        }
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                for (GameDownloadingInfo info : cachedAutoDownFiles) {
                    LogUtils.debug("222", "auto start -> " + info.getAppName());
                    // Goes through the full precondition checks, so with no network each task only
                    // posts a toast.
                    startDownloadTask(info);
                }
            }
        }, "DH_ASD_download").start();
    }
    
    /**
     * Returns true when any cached task is DOWNLOADING or WAITING, before the stops run on a
     * background thread. Stopping with pause false keeps adType, so auto_download tasks stay
     * eligible for autoStartDownloads.
     */
    public static boolean autoStopDownloads() {
        boolean haveRunningTask = false;
        
        final ArrayList<GameDownloadingInfo> downloadingOrWaittingFiles = getActiveDownloads();
        if (downloadingOrWaittingFiles != null && downloadingOrWaittingFiles.size() > 0) {
            haveRunningTask = true;
        }
        
        if (haveRunningTask) {
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    for (GameDownloadingInfo info : downloadingOrWaittingFiles) {
                        LogUtils.debug("222", "auto stop -> " + info.getAppName());
                        DownloadController.stopDownload(info.getFileName(), false);
                    }
                }
            }, "DH_ASD_downloadingOrWaittingFiles").start();
        }
        
        return haveRunningTask;
    }
    
    /**
     * isDownloading and isWaiting look each key up again, so a state change after getAll is seen.
     */
    public static ArrayList<GameDownloadingInfo> getActiveDownloads() {
        ArrayList<GameDownloadingInfo> allFiles = DownloadCache.getAll();
        ArrayList<GameDownloadingInfo> activeFiles = new ArrayList<GameDownloadingInfo>();
        
        for (GameDownloadingInfo file : allFiles) {
            String key = file.getFileName();
            if (isDownloading(key) || isWaiting(key)) {
                activeFiles.add(file);
            }
        }
        return activeFiles;
    }

    /**
     * 判断指定应用的下载文件是否是下载了的，且有效的文件
     */
    public static boolean isDownloadedFileValid(String key) {
        // True only for a FINISHED cached task whose file still exists at its recorded path; an
        // empty or unknown key gives false.
        boolean valid = false;
        
        if (!TextUtils.isEmpty(key)) {
            GameDownloadingInfo memTask = DownloadCache.get(key);
            if (memTask != null) {
                int state = memTask.getState();
                String localPath = memTask.getPath();
                valid = state == DownloadState.FINISHED
                        && FileUtils.fileExists(localPath);
            }
        }
        
        return valid;
    }
    
    /**
     * 判断指定文件是否下载完成
     */
    public static boolean isDownloadFinished(String key) {
        // Checks the cached state only, unlike isDownloadedFileValid, so a finished task whose
        // file is gone still counts.
        boolean finished = false;
        
        if (!TextUtils.isEmpty(key)) {
            GameDownloadingInfo memTask = DownloadCache.get(key);
            if (memTask != null) {
                int state = memTask.getState();
                finished = state == DownloadState.FINISHED;
            }
        }
        
        return finished;
    }
    
    /**
     * 构造下载状态改变intent
     * @param key 下载文件key
     * @param downState 下载状态
     * @param errorType 错误类型
     * @return 构造的广播intent
     */
    public static Intent buildStateIntent(String key, int downState, int errorType) {
        // Receivers read the extras named key, fileState and errorType; cancelDownload sends -1
        // for both numbers.
        Intent intent = new Intent("com.zaltatro.game.action_download_state_changed");

        intent.putExtra("key", key);
        intent.putExtra("fileState", downState);
        intent.putExtra("errorType", errorType);
        
        return intent;
    }
    
    /**
     * 获取已下载文件
     * 
     * @param keepDeleted
     *            是否保留已删除的文件
     */
    public static ArrayList<GameDownloadingInfo> getDownloadedFiles(
            boolean keepDeleted) {
        ArrayList<GameDownloadingInfo> allFiles = DownloadCache.getAll();
        LogUtils.debug("", "allCacheFiles--size:" + allFiles.size());
        ArrayList<GameDownloadingInfo> allDownloaded = new ArrayList<GameDownloadingInfo>();

        Context context = GameCenterController.getInstance().getContext();

        // A FINISHED task counts if its file exists or its package is installed, so an installed
        // app stays listed after the file is removed. Tasks with isDelete 1 are dropped unless
        // keepDeleted is true.
        for (GameDownloadingInfo file : allFiles) {
            if (file != null
                    && file.getState() == DownloadState.FINISHED
                    && ((FileUtils.fileExists(file.getPath())) || (GameUtils
                            .isAppInstalled(context, file.getPackageName())))) {
                if (keepDeleted) {
                    allDownloaded.add(file);
                } else if (file.getIsDelete() != 1) {
                    allDownloaded.add(file);
                }
            }
        }

        LogUtils.debug("", "allDownloadedFiles--size:" + allDownloaded.size());

        return allDownloaded;
    }
    
    /**
     * 标记一个文件为已删除
     */
    public static void markDeleted(String key) {
        GameDownloadingInfo memTask = DownloadCache.get(key);
        if (memTask != null) {
            memTask.setIsDelete(1);
        }
    }
    
    /**
     * 标记所有已下载文件为已删除
     */
    public static void markAllDeleted(){
        // 标记内存中的
        ArrayList<GameDownloadingInfo> allFiles = DownloadCache.getAll();
        // Only FINISHED records in memory are marked; records in other states keep their isDelete
        // value.
        for (GameDownloadingInfo info : allFiles) {
            if (info.getState() == DownloadState.FINISHED) {
                info.setIsDelete(1); // 标记删除
            }
        }
        
        // 标记数据库中的
        DownloadOperator.getInstance().markAllDeleted();
    }
    
    /**
     * 获取下载中的文件
     */
    public static ArrayList<GameDownloadingInfo> getDownloadingFiles() {
        ArrayList<GameDownloadingInfo> allFiles = DownloadCache.getAll();
        ArrayList<GameDownloadingInfo> allDownloading = new ArrayList<GameDownloadingInfo>();
        
        LogUtils.debug("", "allCacheFiles--size:" + allFiles.size());

        // Anything not FINISHED and not soft-deleted counts, so FAILED tasks are listed beside
        // active ones.
        for (GameDownloadingInfo file : allFiles) {
            if (file != null 
                    && file.getState() != DownloadState.FINISHED
                    && file.getIsDelete()!=1)
            {
                allDownloading.add(file);

                LogUtils.debug("", "filename" + file.getAppName() + "--createtime:" + file.getBeginTime());
            }
        }

        LogUtils.debug("", "allDownloadingFiles--size:" + allDownloading.size());
        
        return allDownloading;
    }
    
    /**
     * 判断指定文件是否还没开始下载
     */
    public static boolean isNotStarted(String key) {
        // True for any cached task in a state other than DOWNLOADING, WAITING or FINISHED, such as
        // the FAILED state that init gives interrupted tasks.
        return DownloadCache.get(key) != null
                && !isDownloading(key)
                && !isWaiting(key)
                && !isDownloadFinished(key);
    }
    
    /**
     * 先随机生成一个比例，然后计算两部分的值
     */
    public static String getSplitRanges(String key){
        // Splits speedNow in kilo units into two parts that add up to it. If the rate were 0.2 and
        // the value 1000, the text would be 800 + 200; a speed under 1024 gives empty text.
        GameDownloadingInfo downloadingInfo = DownloadCache.get(key);
        if (downloadingInfo != null) {
            int fullSizeKb = (int) (downloadingInfo.getSpeedNow() / 1024);
            
            if (fullSizeKb == 0) {            
                return "";
            }
            
            float randomRate = GameUtils.randomRate(15, 25);
            
            int randomPercent = (int) ((1 - randomRate) * fullSizeKb);
            
            int left = randomPercent;
            int right = (fullSizeKb - randomPercent);
            
            return left + " + " + right + "";
        }
        return "";
    }
    
    /**
     * 计算一个目标进度百分比
     */
    public static int calcTargetProgress(GameDownloadingInfo downloadingInfo){
        // Tasks that are not downloading return plain getProgress and nothing is stored. For a
        // DOWNLOADING task a stored target starts at 80% of real progress, then a bonus shrinks as
        // speed in kilo units rises, and the stored value never drops. Example: progress 50 at 80
        // kb gives 40 + 4 = 44.
        int targetProgress = 0;
        
        if (downloadingInfo != null) {
            // 服务器进度
            int svrProgress = getProgress(downloadingInfo);
            // 初始进度
            targetProgress = svrProgress;
            
            String key = downloadingInfo.getFileName();
            boolean isDownloading = isDownloading(key);
            
            if (isDownloading) {
                int fullSizeKb = (int) (downloadingInfo.getSpeedNow() / 1024);
                targetProgress = downloadingInfo.getTargetProgress(); // 取缓存
                
                // A stored 0 counts as unset, so the starting point becomes 80% of real progress.
                if (targetProgress == 0) {
                    targetProgress = (int) (svrProgress * 0.8f);
                }
                
                // 计算目标进度，不低于缓存的进度
                if (fullSizeKb > 0) {
                    int cachedProgress = targetProgress;
                    int xiaoshu = (int) (svrProgress * 0.8f);
                    if (fullSizeKb < 50) {
                        targetProgress = xiaoshu + (int) (svrProgress * 0.1f);
                    } else if (fullSizeKb < 100) {
                        targetProgress = xiaoshu + (int) (svrProgress * 0.08f);
                    } else if (fullSizeKb < 150) {
                        targetProgress = xiaoshu + (int) (svrProgress * 0.06f);
                    } else if (fullSizeKb < 250) {
                        targetProgress = xiaoshu + (int) (svrProgress * 0.05f);
                    } else {
                        targetProgress = xiaoshu + (int) (svrProgress * 0.03f);
                    }
                    targetProgress = Math.max(cachedProgress, targetProgress);
                }
                
                downloadingInfo.setTargetProgress(targetProgress);
            }
        }
        
        return targetProgress;
    }
    
    /**
     * 计算剩余时间
     */
    public static String getRemainingTime(GameDownloadingInfo downloadingInfo) {
        StringBuffer str = new StringBuffer();
        if (downloadingInfo != null) {
            // 已下载完成大小
            long downloadedSize = downloadingInfo.getHaveRead();
            // 下载文件大小
            long downloadSize = downloadingInfo.getFileSize();
            // 下载速度
            long downloadRate = downloadingInfo.getSpeedNow();
            str.append("");
            if (downloadRate > 0) {
                // Remaining bytes over speedNow in whole units; at 60 or more the value is divided
                // by 60. Example: 6,000,000 left at 50,000 gives 120, printed as 2. A zero or
                // negative speed prints --.
                int remainingTime = (int) ((downloadSize - downloadedSize) / downloadRate);
                if (remainingTime >= 60) {
                    str.append((remainingTime / 60) + "");
                } else {
                    str.append(remainingTime + "");
                }
            } else {
                str.append("--");
            }
        }
        return str.toString();
    }
    
}
