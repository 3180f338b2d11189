/*
 * Runs an H5 game inside a plugin view, showing a loading screen while the engine plugin is
 * checked, downloaded and attached. The intent supplies the title and url, and the url's query
 * parameters supply the flags and the screen orientation. initPlugin creates the PluginHost and
 * PluginLoader and posts worker message 17. That runs an update check for "laya" and sends code 1
 * or code 2 to handleUiMessage, which starts loadGamePlugin or shows a network toast. The
 * PluginHost.Listener callbacks then update the progress text, attach the plugin and swap its view
 * into gameLayout. The lifecycle calls are forwarded to the PluginHost.
 */
package com.zaltatro.game.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseWorkerFragmentActivity;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.request.UpdateCheckTask;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.FloatToolBar;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ShortcutHelper;
import com.minovan.PluginHost;
import com.minovan.PluginLoader;
import com.minovan.ilayaplugin.IPlugin;

import java.util.HashMap;

public class H5PluginGameActivity extends BaseWorkerFragmentActivity implements PluginHost.Listener {

	private String gameName;
	private String gameUrl;
	private String statFlag;
	private String gcFlag;
	private PluginHost layaView;
	private PluginLoader pluginLoader;
	private LinearLayout rootLayout, gameLayout, loadingLayout;
	private ImageView loadingDog;
	private TextView progressText;
	private Handler handler2;
	private int loadingTicks;
	private int orientation;
	private HashMap<String, String> urlParams;

	public H5PluginGameActivity() {
		// 开关打开时引用 Hack 类
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	protected boolean isRunInSupportProcess() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initPlugin must run first, because initViews reads gameName, orientation, gcFlag and
		// statFlag that it fills in.
		initPlugin();
		initViews();
	}

	private void initPlugin() {
		final Intent intent = getIntent();
		gameName = intent.getStringExtra("game_name");
		gameUrl = intent.getStringExtra("url");
		urlParams = GameUtils.parseQueryParams(gameUrl);
		// When the url yields no parameters, both flags stay null and orientation stays 0, so the
		// screen is portrait and reportLaunch shows no toolbar.
		if(urlParams != null) {
			gcFlag = urlParams.get(GameWebFragment.kgPageTypeKey);
			statFlag = urlParams.get(GameWebFragment.statAppIdKey);
			orientation = GameUtils.getScreenMode(urlParams);
		}
		layaView = new PluginHost(this, this);
		layaView.setOption("url", gameUrl);
		pluginLoader = new PluginLoader(appContext, this);
		// The update check is queued before any view exists; its UI-side result only calls
		// pluginLoader or shows a toast.
		postEmptyWorkerMessage(17);
	}

	private void initViews() {
		setContentView(R.layout.game_activity_h5_loading);
		initTitleBarDelegate();
		getTitleBarDelegate().setTitleBarBackgroundColor(0);
		getTitleBarDelegate().showBackButton();
		getTitleBarDelegate().setBackButtonImage(2130838533);
		// Falls back to a fixed title when the game_name extra is null or empty.
		getTitleBarDelegate().setTitle(TextUtils.isEmpty(gameName) ? "星乐游戏" : gameName);
		rootLayout = (LinearLayout) findViewById(R.id.game_layout_root);
		gameLayout = (LinearLayout) findViewById(R.id.game_layout_game);
		progressText = (TextView) findViewById(R.id.game_tv_progress);
		loadingLayout = (LinearLayout) findViewById(R.id.game_layout_loading);
		loadingDog = (ImageView) findViewById(R.id.game_iv_running_dog);
		((AnimationDrawable)loadingDog.getDrawable()).start();
		
		setOrientation(orientation);
		reportLaunch();
		setProgressVisible(false);
	}

	/**
	 * Maps the url's screen mode as follows: 1 locks to sensor landscape, 2 follows the sensor,
	 * and any other value, including the default 0, locks to portrait.
	 */
	protected void setOrientation(int orientation) {
		int sensorType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if(orientation == 1) {
			// 横屏 landscape
			sensorType = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else if(orientation == 2) {
			// 随传感器旋转
			sensorType = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}
		setRequestedOrientation(sensorType);
	}
	
	private void reportLaunch() {
		// The floating toolbar is set up only when shortcuts are supported and the page-type flag
		// is exactly "1"; a null flag fails the check.
		if(ShortcutHelper.isShortcutSupported() && TextUtils.equals(gcFlag, "1")) {
			final FloatToolBar floatToolBar = new FloatToolBar(this, 2);
			floatToolBar.updateToolBarInfo(statFlag, GameUtils.appendNavParam(gameUrl), 2);
			floatToolBar.reset();
		}
	}
	
	@Override
	public void handleUiMessage(Message msg) {
		 super.handleUiMessage(msg);
		 switch (msg.what) {
		case 1:
			// Only an UpdateInfo payload is acted on; its version and getUrl2 value are passed to
			// loadGamePlugin.
			if (msg.obj != null && msg.obj instanceof UpdateCheckTask.UpdateInfo) {
				final UpdateCheckTask.UpdateInfo updateInfo = (UpdateCheckTask.UpdateInfo)msg.obj;
				if(pluginLoader != null) {
					pluginLoader.loadGamePlugin(updateInfo.getVersion(), updateInfo.getUrl2());
				}
			}
			break;
		case 2:
			showToast("网络异常，请检查");
			break;
		default:
			break;
		}
	}
     
     @Override
     public void handleWorkerMessage(Message msg) {
     	super.handleWorkerMessage(msg);
     	// Results go back to handleUiMessage: code 1 with the update info, code 2 for the
     	// network-error toast. A null or unavailable update and any exception all take code 2.
     	switch (msg.what) {
		case 17:
			try {
				final UpdateCheckTask task = new UpdateCheckTask();
				final UpdateCheckTask.UpdateInfo updateInfo = task.checkUpdate("laya");
				if(updateInfo != null && updateInfo.getEnabled()) {
					final Message updateMsg = this.obtainMessage();
					updateMsg.what = 1;
					updateMsg.obj = updateInfo;
					sendMessage(updateMsg);
				} else {
					sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendEmptyMessage(2);
			}
			break;
		default:
			break;
		}
     }
     
    @Override
    protected void onResume() {
    	super.onResume();
    	if(layaView != null) {
    		layaView.onResume();
    	}
    	// Page-view statistics are sent on every resume, not just the first, with the parsed
    	// parameters, which may be null.
    	GcStatisManager.sendPVH5statics(urlParams);
    }
     
    @Override
    protected void onPause() {
    	super.onPause();
    	if(layaView != null) {
    		layaView.onPause();
    	}
    }
     
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(layaView != null) {
    		layaView.stop();
    	}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(layaView != null) {
    		layaView.onConfigChanged(newConfig);
    	}
	}

	@Override
	public void onLoadStart() {
		// Progress callbacks are wrapped in runOnUiThread so progressText is only changed on the
		// UI thread.
		runOnUiThread(new Runnable() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void run() {
				showDownloadProgress(0);
			}
		});
	}

	@Override
	public void onProgress(final int progress) {
		runOnUiThread(new Runnable() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void run() {
				showDownloadProgress(progress);
			}
		});
	}

	@Override
	public void onLoadFailed() {
		// A load failure reuses UI code 2, giving the same network toast as a failed update check.
		sendEmptyMessage(2);
	}

	@Override
	public void onPluginLoaded(final IPlugin plugin) {
		// A null plugin is ignored, which leaves the loading screen and its last progress text in
		// place.
		if(plugin == null) 
			return;
		
		runOnUiThread(new Runnable() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void run() {
				// Resets the text to the loading phase at 0% before the plugin is attached.
				showLoadingProgress(0);
				layaView.attachPlugin(plugin);
			}
		});
	}

	@Override
	public void onShowPluginView(View view) {
		gameLayout.removeAllViews();
		gameLayout.addView(view);
		
		// Fake loading ticker: every second it shows ticks 1 through 5 as "加载中...1%" to "5%". On
		// the sixth run, about six seconds after the view appears, loadingTicks is 5, which is
		// greater than 4, so it stops the dog animation and hides the loading layout.
		loadingTicks = 0;
		handler2 = new Handler();
		handler2.postDelayed(new Runnable() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void run() {
				if(loadingTicks > 4) {
					((AnimationDrawable)loadingDog.getDrawable()).stop();
					loadingLayout.setVisibility(View.GONE);
				} else {
					loadingTicks ++;
					showLoadingProgress(loadingTicks);
					handler2.postDelayed(this, 1000l);
				}
			}
		}, 1000l);
	}

	private void showDownloadProgress(int progress) {
		if(progressText != null) {
			// Download phase text; it is set to 0% on onLoadStart and then follows each onProgress
			// value.
			progressText.setText("正在下载layabox引擎..." + progress + "%");
		}
	}
	
	private void showLoadingProgress(int progress) {
		if(progressText != null) {
			progressText.setText("加载中..." + progress + "%");
		}
	}
	
	/**
	 * 游戏入口
	 */
	public static Intent createIntent(Context context, String name,
			String gameUrl) {
		final Intent intent = new Intent(context, H5PluginGameActivity.class);
		intent.putExtra("game_name", name);
		intent.putExtra("url", gameUrl);
		return intent;
	}

}
