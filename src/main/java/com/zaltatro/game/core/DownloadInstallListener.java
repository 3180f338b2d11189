/*
 * Turns install callbacks from ApkInstallHelper into broadcasts on one shared action, tagging each
 * with a state code (1 start, 2 success, 3 failure, 4 cancel) plus the package name, app id and
 * file path. On success the package file may be deleted first when the config asks for it. On
 * failure a toast message is also posted, chosen from the error code.
 */
package com.zaltatro.game.core;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.game.exchange.ApkInstallHelper;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.util.FileUtils;
import com.zaltatro.game.util.ToastUtil;

public class DownloadInstallListener implements ApkInstallHelper.ApkInstallListener {

    private Context context;

    public DownloadInstallListener(Context context) {
        this.context = context;
    }

    @Override
    public void onInstallStart(String filePath,String packageName,int appId) {
        //安装开始
        Intent intent = ApkInstallHelper.buildInstallIntent("com.zaltatro.game.action_install_state_changed", 1, packageName, appId, filePath);
        BroadcastHelper.sendBroadcast(intent);
    }

    @Override
    public void onInstallSuccess(String filePath,String packageName, int appId) {
        // Deletion happens before the success broadcast, so when auto-delete is on, receivers of
        // state 2 may find the file already gone.
        if (GameConfig.getInstance().isAutoDeletePackage()) {
            FileUtils.deleteFile(filePath);
        }

        Intent intent = ApkInstallHelper.buildInstallIntent("com.zaltatro.game.action_install_state_changed",2,packageName, appId, filePath);
        BroadcastHelper.sendBroadcast(intent);
        //安装成功
    }

    @Override
    public void onInstallFailure(String filePath, String packageName, int appId, int errorCode) {
        //安装失败
        Intent intent = ApkInstallHelper.buildInstallIntent("com.zaltatro.game.action_install_state_changed", 3, packageName, appId, filePath);
        BroadcastHelper.sendBroadcast(intent);
        // Default text for any code not matched below; -2, -4, -7 and -12 each replace it with a
        // specific message, e.g. -4 selects the insufficient-space text.
        String errorMsg = "安装失败，请重试";
        switch(errorCode) {
            case -2:
                errorMsg = "安装包出错";
                break;
            case -4:
                errorMsg = "安装空间不足";
                break;
            case -7:
                errorMsg = "签名不一致";
                break;
            case -12:
                errorMsg = "SDK版本过低";
                break;
        }
        ToastUtil.postToast(errorMsg);
    }

    @Override
    public void onInstallCancel(String filePath,String packageName, int appId) {
        //取消安装
        Intent intent = ApkInstallHelper.buildInstallIntent("com.zaltatro.game.action_install_state_changed", 4, packageName, appId, filePath);
        BroadcastHelper.sendBroadcast(intent);
    }
}
