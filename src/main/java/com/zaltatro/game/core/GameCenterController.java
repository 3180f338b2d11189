/*
 * Process-wide singleton that sets up the game center once. Setup opens the download database,
 * creates directories, wires the install listener into ApkInstallHelper and registers receivers
 * for package changes, file-manager service start, connectivity and login/logout. release undoes
 * the registrations, shuts the task executor, destroys the install helper and clears the
 * initialized flag, so a later init runs the whole setup again. Registration with
 * DownloadController is triggered both by the download service connecting and by the file-manager
 * broadcast.
 */
package com.zaltatro.game.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonEnv;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderTypes;
import com.zaltatro.common.service.download.DownloadServiceUtil;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.db.DownloadDbHelper;
import com.zaltatro.game.download.DownloadController;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.exchange.ApkInstallHelper;
import com.zaltatro.game.exchange.LocalAppUpdateChecker;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.receiver.AppStateReceiver;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.util.TaskExecutor;

public class GameCenterController implements DownloadServiceUtil.ConnectionListener {

	private static GameCenterController instance;
	private AppStateReceiver appStateReceiver;
	/**
	 * Optional override: getRequestQueue falls back to the application's shared image loader while
	 * this is null, and release cancels, releases and drops it.
	 */
	private com.zaltatro.common.volley.toolbox.ImageFetcher requestQueue;
	private boolean initialized;
	private ApkInstallHelper.ApkInstallListener installListener;

	private final Context context;
	private final FileHolder fileHolder;
	
	/**
	 * Starts at 1 and is replaced only through setState; GameMethods maps its source values onto
	 * it.
	 */
	private int state = 1;
	
	public static synchronized GameCenterController getInstance() {
		if (instance == null) {
			instance = new GameCenterController();
		}
		return instance;
	}

	public com.zaltatro.common.volley.toolbox.ImageFetcher getRequestQueue() {
		return requestQueue==null?KGCommonApplication.getImageLoader():requestQueue;
	}
	
	public void setRequestQueue(com.zaltatro.common.volley.toolbox.ImageFetcher requestQueue) {
		this.requestQueue = requestQueue;
	}

	public Context getContext() {
		return context;
	}

	public FileHolder getFileHolder() {
		return fileHolder;
	}

	/**
	 * Private so all access goes through getInstance; takes the application context and builds the
	 * file holder from the GAME type's id and name.
	 */
	private GameCenterController() {
		context = KGCommonApplication.getContext();
		int type = FileHolderTypes.GAME.getId();
		String path = FileHolderTypes.GAME.getName();
		fileHolder = new FileHolder(type, path);
	}

	public void init() {
		// Only the flag check and set are under the lock, so one caller proceeds past here until
		// release clears the flag; the rest of setup runs outside the lock.
		synchronized (this) {
			if (initialized) {
				return;
			}
			initialized = true;
			LogUtils.debug("gamecenter", "GameControler init.");
		}
		GameConfig.getInstance().setGameCenterVersion(430);
		try {
			// Opening a readable database makes the helper create or upgrade it now; any failure
			// is swallowed so setup continues.
			DownloadDbHelper.getInstance(context).getReadableDatabase();
		} catch(Exception e) {}
		GamePaths.createDirs();
		DownloadServiceUtil.addConnectionListener(this);

		installListener = new DownloadInstallListener(context);

		//安装完成监听
		ApkInstallHelper.getInstance().init(context);
		ApkInstallHelper.getInstance().setListener(installListener);
				
		appStateReceiver = new AppStateReceiver();
		IntentFilter pkgIntent = new IntentFilter();
		pkgIntent.addAction("android.intent.action.PACKAGE_ADDED");
		pkgIntent.addAction("android.intent.action.PACKAGE_REPLACED");
		pkgIntent.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package broadcasts carry a package: data URI, and a filter without this scheme would
		// match none of them.
		pkgIntent.addDataScheme("package");
		BroadcastHelper.registerReceiver(appStateReceiver, pkgIntent);

		//监听文件管理器服务
		IntentFilter filemgrIntent = new IntentFilter();
		filemgrIntent.addAction("com.zaltatro.android.action.filemgr_service_created");
		BroadcastHelper.registerReceiver(filemgrReceiver, filemgrIntent);

		//监听网络
		IntentFilter networkIntent = new IntentFilter();
		networkIntent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		BroadcastHelper.registerReceiver(connectivityReceiver, networkIntent);
		
		IntentFilter logoutIntent = new IntentFilter();
        logoutIntent.addAction("com.zaltatro.android.user_logout");
        logoutIntent.addAction(KgUserLoginAndRegActivity.ACTION_LOGIN);
        // These go through the local receiver path, unlike the three receivers above, so release
        // unregisters this one with the matching local call.
        BroadcastHelper.registerLocalReceiver(logoutReceiver, logoutIntent);

        //检查apk更新
        LocalAppUpdateChecker.checkUpdate();
        PayManager.initPayRatio(null);
        // Records the first init: the flag at key 40001 is set once and key 40002 gets the time in
        // seconds, e.g. a clock of 1,700,000,000,000 ms stores 1,700,000,000.
        if(!CommonEnv.getInstance().getBoolean(40001,false)){
            CommonEnv.getInstance().putBoolean(40001,true);
            CommonEnv.getInstance().putLong(40002,System.currentTimeMillis()/1000L);
        }
	}

	/**
	 * Every step sits in one try block, so an exception from an earlier step skips all later ones
	 * and is only printed.
	 */
	public void release() {
		try{
			LogUtils.debug("gamecenter", "release");
			if (requestQueue != null) {
				requestQueue.cancelAll();
				requestQueue.release();
				requestQueue = null;
			}
			// Cleared before unregistering so the next init redoes the full setup.
			initialized = false;
		
			if (appStateReceiver != null) {
				BroadcastHelper.unregisterReceiver(appStateReceiver);
			}
			
			if(filemgrReceiver != null){
				BroadcastHelper.unregisterReceiver(filemgrReceiver);
			}
			
			if(connectivityReceiver != null){
				BroadcastHelper.unregisterReceiver(connectivityReceiver);
			}
			
			if (logoutReceiver != null) {
	            BroadcastHelper.unregisterLocalReceiver(logoutReceiver);
	        }
		
			TaskExecutor.getInstance().shutdown();
			ApkInstallHelper.getInstance().destroy();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 退出后台进程
	 */
	public void onExitBackProcess() {

	}
	
	private final BroadcastReceiver filemgrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.action.filemgr_service_created".equals(action)) {
                LogUtils.debug("gamecenter", "action=ACTION_FILEMGR_SERVICE_CREATED");
                DownloadController.register();
            }
        }
    };

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // On Wi-Fi, downloads are restarted; otherwise the toast shows only when
                // autoStopDownloads returns true, meaning it paused something.
                if (NetworkUtils.isWifiConnected(GameCenterController.getInstance().getContext())) {//联通
                    DownloadHelper.autoStartDownloads();
                } else if (DownloadHelper.autoStopDownloads()) {
                    Toast.makeText(context, "wifi已断开，游戏下载暂停，连接wifi后自动恢复下载", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zaltatro.android.user_logout")) {
                SignInManager.reset();
            } else if (TextUtils.equals(action, KgUserLoginAndRegActivity.ACTION_LOGIN)) {
                LoginRedirect.resetRequestCode();
            }
        }
    };
    
	@Override
	public void onDownloadServiceConnected(boolean connected) {
		if (connected) {
			LogUtils.debug("gamecenter", "onDownloadServiceConnected");
			DownloadController.register();
		}
	}

	@Override
	public void onDownloadServiceDisconnected() {
		//空实现
	}
	
	public void setState(int state)
	{
		this.state = state;
	}
	
	public int getState()
    {
	    return state;
    }
}
