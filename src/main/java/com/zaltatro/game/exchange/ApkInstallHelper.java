/*
 * Queues APK installs onto a private handler thread and deletes each package file once the system
 * reports that package installed. installApk parses the archive for its package name and version
 * and posts them to InstallHandler. The handler calls handleApkInstall on its own thread, which
 * starts the install through ApkStorage and records the file under its package name in
 * pendingFilePaths. A later onPackageInstalled call for that name removes the record, deletes the
 * file, shows a toast and notifies the listener. init must run first, because it creates the
 * package manager, the pending map and the handler that the other methods use.
 */
package com.zaltatro.game.exchange;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.ApkStorage;
import com.zaltatro.game.util.FileUtils;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 安装apk工具类
 */
@SuppressLint("HandlerLeak")
public class ApkInstallHelper {
    private static PackageManager packageManager;
    private static Context appContext;
    private ApkInstallListener listener;
    /**
     * Keyed by package name, so a second install of the same package replaces the earlier path and
     * only the latest file is deleted. Hashtable synchronizes each call, which matters because the
     * handler thread, spawned install threads and the caller of onPackageInstalled all touch it.
     */
    private static Hashtable<String, String> pendingFilePaths;//待删除安装包
    private static final int MSG_INSTALL_APK = 32;
    private static HandlerThread handlerThread;
    private static InstallHandler handler;
    private static ApkInstallHelper instance;

    public static ApkInstallHelper getInstance() {
        if (instance == null)
            instance = new ApkInstallHelper();

        return instance;
    }

    /**
     * Sets all static state. Calling it again replaces the map, which drops any paths still
     * waiting for deletion, and starts another handler thread.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        packageManager = appContext.getPackageManager();
        pendingFilePaths = new Hashtable<>();
        handlerThread = new HandlerThread("InstallHelper " + getClass().getSimpleName());
        handlerThread.start();
        handler = new InstallHandler(handlerThread.getLooper(), this);
    }

    /**
     * After release the handler's looper has quit and its owner reference is cleared, so later
     * install messages are not processed until init runs again.
     */
    public void destroy() {
        if (handler != null)
            handler.release();
    }

    /**
     * 从指定路径安装
     */
    public void installFromPath(String filePath) {
        if (TextUtils.isEmpty(filePath) || !FileUtils.fileExists(filePath)) {
            ToastUtil.postToast("文件路径错误.");
            return;
        }
        installApk(filePath);
    }

    /**
     * 安装APK
     */
    public void installApk(String filePath) {
        // Ignores an empty or missing path without a toast, unlike installFromPath.
        if (TextUtils.isEmpty(filePath) || !FileUtils.fileExists(filePath))
            return;
        // A null result means the file could not be parsed as a package; that case is reported
        // with status 61 and a toast.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, 0);
        if (packageInfo == null) {
            reportStatistics(61, filePath);
            ToastUtil.postToast("安装包已损坏");
            return;
        }
        String packageName = packageInfo.packageName;
        int versionCode = packageInfo.versionCode;
        // isInstalling returns false for every name, so this branch is not taken.
        if (isInstalling(packageName)) {
            ToastUtil.postToast("正在安装，请稍候..");
            return;
        }
        // Only the parse runs on the caller's thread; the Bundle carries its results to the
        // handler thread, which performs the install.
        Message message = handler.obtainMessage();
        message.what = MSG_INSTALL_APK;
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("packageName", packageName);
        bundle.putInt("versionCode", versionCode);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * 处理安装请求
     *
     * @param filePath    安装路径
     * @param packageName 包名
     * @param versionCode 版本号
     */
    private void handleApkInstall(String filePath, String packageName, int versionCode) {
        // Compares against the host app's own package. A self-update installs directly on the
        // handler thread without notifying the listener. Any other package gets its own thread,
        // which calls onInstallStart first.
        boolean isGameCenterInstall = GameCenterController.getInstance().getContext().getPackageName().equals(packageName);
        if (isGameCenterInstall) {
            ApkStorage.installApk(appContext, filePath);
            // Recorded after the install call so that onPackageInstalled can find and delete this
            // file.
            pendingFilePaths.put(packageName, filePath);
        } else {
            //先安装，后删除apk文件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInstallStart(filePath, packageName, versionCode);
                    }
                    ApkStorage.installApk(appContext, filePath);
                    pendingFilePaths.put(packageName, filePath);
                }
            }, "InstallHelper_handleApkInstall").start();
        }
    }

    /**
     * Sends nothing when the file matches no entry in the download cache.
     */
    private void reportStatistics(int status, String filePath) {
        AppInfo appInfo = findDownloadingInfo(filePath);
        if (appInfo != null) {
            GcStatisManager.sendStatistics(
                    appInfo.getPositionId(),
                    appInfo.getPositionFrom(),
                    status, "" + appInfo.getVersionCode(), "0", "0", "0", 0);
        }
    }

    /**
     * Scans the download cache linearly and converts the first entry whose stored path equals
     * filePath exactly. Returns null when the cache is null, the path is empty or nothing matches.
     */
    private AppInfo findDownloadingInfo(String filePath) {
        ArrayList<GameDownloadingInfo> downloadingInfos = DownloadCache.getAll();
        if (downloadingInfos == null || TextUtils.isEmpty(filePath))
            return null;
        for (GameDownloadingInfo downloadingInfo : downloadingInfos) {
            if (filePath.equals(downloadingInfo.getPath())) {
                return DownloadHelper.toAppInfo(downloadingInfo);
            }
        }
        return null;
    }

    public boolean isInstalling(String pkName) {
        return false;
    }

    /**
     * 构建携带安装信息的Intent
     *
     * @param action      Intent的action
     * @param state       状态
     * @param packageName 包名
     * @param versionCode 版本号
     * @param filePath    安装包路径
     * @return 构建好的Intent
     */
    public static Intent buildInstallIntent(String action, int state,
                                            String packageName, int versionCode, String filePath) {
        // Packs the values under the keys state, packageName, versionCode and filePath, so a
        // receiver must read them back with those same keys.
        Intent intent = new Intent(action);
        intent.putExtra("state", state);
        intent.putExtra("packageName", packageName);
        intent.putExtra("versionCode", versionCode);
        intent.putExtra("filePath", filePath);
        return intent;
    }

    /**
     * Acts only for packages installed through this helper and ignores other names. The listener
     * receives version code 0 because the map stores only the path.
     */
    public void onPackageInstalled(String packageName) {
        if (pendingFilePaths.containsKey(packageName)) {
            String filePath = pendingFilePaths.remove(packageName);
            FileUtils.deleteFile(filePath);
            ToastUtil.postToast(GameUtils.getAppLabel(appContext, packageName) + "已安装成功\n      安装包已删除");
            if (listener != null) {
                listener.onInstallSuccess(filePath, packageName, 0);
            }
        }
    }

    /**
     * Holds its owner weakly so a queued message does not keep the helper alive. Messages that
     * arrive after the owner is gone or released are dropped.
     */
    static final class InstallHandler extends Handler {
        private final WeakReference<ApkInstallHelper> ownerRef;

        InstallHandler(Looper looper, ApkInstallHelper owner) {
            super(looper);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ownerRef == null || ownerRef.get() == null)
                return;
            switch (msg.what) {
                case MSG_INSTALL_APK:
                    Bundle data = msg.getData();
                    String filePath = data.getString("filePath");
                    String packageName = data.getString("packageName");
                    int versionCode = data.getInt("versionCode");
                    // An empty name keeps Hashtable.put in handleApkInstall from throwing on a
                    // null key.
                    if (packageName == null) {
                        packageName = "";
                    }
                    ownerRef.get().handleApkInstall(filePath, packageName, versionCode);
                    break;
            }
        }

        /**
         * Quitting the looper ends the handler thread. Clearing pending messages and the owner
         * reference makes any message still delivered return early.
         */
        public void release() {
            if (getLooper() != null)
                getLooper().quit();
            removeCallbacksAndMessages(null);
            ownerRef.clear();
        }
    }

    public interface ApkInstallListener {
        void onInstallStart(String filePath, String packageName, int versionCode);

        void onInstallFailure(String filePath, String packageName, int versionCode, int errorCode);

        void onInstallCancel(String filePath, String packageName, int versionCode);

        void onInstallSuccess(String filePath, String packageName, int versionCode);
    }

    public void setListener(ApkInstallListener listener) {
        this.listener = listener;
    }
}
