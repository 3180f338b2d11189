/*
 * Installs APK files through one shared helper: the archive is checked on the caller's thread, and
 * the install runs from a dedicated handler thread. init must run first, because it sets the
 * static application context, package manager, pending-install table and the handler that
 * installApk posts to. The handler unpacks path, package name and version code and calls
 * handleApkInstall. That method starts the installer and records the package-to-path pair, so
 * deleteInstalledApk can later remove the file. An optional listener hears each finish, and also
 * the start for packages other than the host app; release stops the handler thread.
 */
package com.zaltatro.game.reward;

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

import com.zaltatro.game.core.GameCore;
import com.zaltatro.game.download.DownloadInfoConverter;
import com.zaltatro.game.download.DownloadManager;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.ApkInstaller;
import com.zaltatro.game.util.FileUtils;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 安装packageName 文件的 		
 */
@SuppressLint("HandlerLeak")
public class InstallHelper 
{
	private static HandlerThread handlerThread;
	static private InstallHelper instance = null;
	static private InstallHandler handler;
	/**
	 * Maps a package name to the APK path given to the installer; handleApkInstall fills it and
	 * deleteInstalledApk empties it per package. Hashtable synchronizes these calls across the
	 * worker threads.
	 */
	static private Hashtable<String,String> pendingInstalls;
	static private PackageManager packageManager;
	static private Context appContext;
	private InstallListener listener;
	
	public interface InstallListener {
		
		void onInstallStart(String filePath,String packageName,int versionCode);
		
		void onInstallStatus(String filePath,String packageName,int versionCode,int status);
		
		void onInstallSuccess(String filePath,String packageName,int versionCode);
		
		void onInstallFinished(String filePath,String packageName,int versionCode);
	}
	
	public void setListener(InstallListener listener)  {
		
		this.listener = listener;
	}
	
	
	/**
	 * Lazily creates the shared instance, which holds only the listener; all other state is static
	 * and set by init.
	 */
	static public InstallHelper getInstance() {
		if (instance == null) {
			instance = new InstallHelper();
		}
		return instance;
	}
	
	public void init(Context context) {
		
		appContext = context.getApplicationContext();
		packageManager = appContext.getPackageManager();
				
		pendingInstalls = new Hashtable<String,String>();
		
		// Each init call starts a new HandlerThread and replaces the static handler and the
		// pending table.
		handlerThread = new HandlerThread("InstallHelper " + getClass().getSimpleName());
		handlerThread.start();
		handler = new InstallHandler(handlerThread.getLooper(),this);
	}

	public void release() {
		if (handler != null) {
			handler.release();
		}
	}
	
	public void installFromFile(String filePath) {
		if (!TextUtils.isEmpty(filePath) && FileUtils.exists(filePath)) {
			installApk(filePath);
		} else {
			 ToastUtils.show("文件路径错误.");  
		}
	}
	
	public void installApk(final String filePath)
	{
		if (TextUtils.isEmpty(filePath) || !FileUtils.exists(filePath))
		{
			return;
		}
		// Reading the archive's package info checks the file before queuing. A null result counts
		// as a damaged package: code 61 is reported for the matching download and the install
		// stops.
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath,0);
		if (packageInfo == null) {
			reportStatistics(61, filePath);
			ToastUtils.show("安装包已损坏");
			return;
		}
		
		final String packageName = packageInfo.packageName;
		final int versionCode = packageInfo.versionCode;
		
		if (isInstalling(packageName)) {
			 ToastUtils.show("正在安装，请稍候..");  
			return;
		}
		
		// Path, package name and version code travel in the message bundle, so the handler thread
		// works only from these values.
		Message msg = handler.obtainMessage();
		msg.what = InstallHandler.MSG_INSTALL_FROM_FILE;
		Bundle data = new Bundle();
		data.putString("filePath", filePath);
		data.putString("packageName", packageName);
		data.putInt("versionCode", versionCode);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	public boolean isInstalling(String packageName)
	{
		return false;
	}

    /**
     * Packs an install state into an Intent whose extra keys match those of the install message
     * bundle.
     */
    public static Intent buildInstallIntent(String action,int state, String packageName,int versionCode,String filePath){
    	Intent intent  = new Intent(action);
    	intent.putExtra("state", state);
    	intent.putExtra("packageName", packageName);
    	intent.putExtra("versionCode", versionCode);
    	intent.putExtra("filePath", filePath);
    	return intent;
    }
	
    public void deleteInstalledApk(String packageName) {
    	
    	// Only a package recorded by handleApkInstall has a file to delete; other packages are
    	// ignored, and a removed entry cannot be deleted twice.
    	if(pendingInstalls.containsKey(packageName)) {
    		
    		String filePath = pendingInstalls.remove(packageName);
    		FileUtils.delete(filePath);
    		ToastUtils.show(GameUtils.getAppName(appContext, packageName) +"已安装成功\n      安装包已删除");
    		
    	}
    }
    
    private void handleApkInstall(final String apkPath,final String packageName, final int versionCode ){
    	
    	// Other packages install on a fresh thread with start and finish callbacks; the host app's
    	// own package installs directly on the handler thread and reports only the finish.
    	if(!GameCore.getInstance().getContext().getPackageName().equals(packageName)){
    	
    		new Thread(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onInstallStart(apkPath, packageName, versionCode);
					}

					ApkInstaller.install(appContext, apkPath);
					// The path is recorded only after the installer call returns, keyed by package
					// for deleteInstalledApk.
					pendingInstalls.put(packageName, apkPath);

					if (listener != null) {
						listener.onInstallFinished(apkPath,packageName,versionCode);
					}
				}
			},"InstallHelper_handleApkInstall").start();
    		
    	}else{
    		ApkInstaller.install(appContext, apkPath);
    		pendingInstalls.put(packageName, apkPath);
    		if(listener != null)listener.onInstallFinished(apkPath,packageName,versionCode);
    	}
    	
	}
    
    private void reportStatistics(int speed, String filePath) {

    	AppInfo info = findAppInfoByFilePath(filePath);
    	if (info != null) {

    		GcStatisManager.sendStatistics(info.getStatisticsSource(), info.getStatisticsPage(), speed, info.getAppId()+"", "0", "0", "0",0);
    	}
    }
    
    private AppInfo findAppInfoByFilePath(String filePath) {

    	// Looks the path up among current downloads; with no matching download the result is null
    	// and no statistics are sent.
    	ArrayList<GameDownloadingInfo> downloadings = DownloadManager.getDownloadingList();
    	if (downloadings == null || TextUtils.isEmpty(filePath)) {
    		return null;
    	}

    	for(GameDownloadingInfo info : downloadings) {
    		if (filePath.equals(info.getFilePath())) {
    			return DownloadInfoConverter.toAppInfo(info);

    		}
    	}
    	return null;
    }
	
	final static class InstallHandler extends Handler 
	{
		static final int MSG_INSTALL_FROM_FILE = 32;
		/**
		 * The weak reference keeps the handler from holding the helper alive; once it is cleared,
		 * arriving messages are dropped.
		 */
		private final WeakReference<InstallHelper> ownerRef;

		InstallHandler(Looper looper,InstallHelper owner)
		{
			super(looper);
			
			ownerRef = new WeakReference<InstallHelper>(owner);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			InstallHelper owner = ownerRef == null ? null : ownerRef.get();
			if(owner == null) {
				return;

			}
			switch (msg.what)
			{
			case MSG_INSTALL_FROM_FILE:
				Bundle data = msg.getData();
				String filePath = data.getString("filePath");
				String packageName = data.getString("packageName");
				int versionCode = data.getInt("versionCode");
				
				// A missing package name becomes "", so the equals check and the Hashtable put in
				// handleApkInstall never receive null.
				if (packageName == null) {
				    packageName = "";
				}
				owner.handleApkInstall(filePath, packageName, versionCode);
				break;
			}
		}
		
		public void release()
		{
			// Quitting the looper ends the handler thread; queued messages are removed and the
			// owner reference cleared, so anything still delivered finds no owner and returns.
			if (getLooper() != null)
				getLooper().quit();
			removeCallbacksAndMessages(null);
			ownerRef.clear();
		}
	}
	
}
