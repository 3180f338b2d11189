/*
 * Base activity that hides the window title, registers an optional broadcast receiver for actions
 * collected by subclasses, routes handler messages to handleUiMessage, and reports time spent in
 * the foreground. onResume stores the current time in pageStatics' duration field. onPause then
 * lets the subclass fill page parameters through collectPageParams and, if itemId is 1, sends the
 * elapsed time. The receiver is an anonymous inner class that calls onReceiveBroadcast directly
 * and stays registered until onDestroy.
 */
package com.zaltatro.game.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.swipeback.GameSwipeBackActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity类模版，提供handler，broadcast，回调函数等功能的封装。
 */
public abstract class BaseFragmentActivity extends GameSwipeBackActivity {
	private ArrayList<String> actionList;
	private BroadcastReceiver receiver;
	/**
	 * An ActivityHandler, so messages are delivered through a weak reference to this activity.
	 */
	private Handler handler;
	/**
	 * The duration field holds the onResume timestamp, not an elapsed time, until onPause computes
	 * the difference.
	 */
	public PageDurationStaticsParams pageStatics;

	public BaseFragmentActivity() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		handler = new ActivityHandler(this);
		actionList = new ArrayList<String>();
		pageStatics = new PageDurationStaticsParams();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// Window features must be requested before any content view is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);

		// Called after super.onCreate; an empty list means no receiver is created and onDestroy
		// skips unregistering.
		collectActions(actionList);
		if (actionList != null && actionList.size() > 0) {
			IntentFilter intentFilter = new IntentFilter();
			for (String action : actionList) {
				intentFilter.addAction(action);
			}
			receiver = new BroadcastReceiver() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveBroadcast(context, intent);
				}
			};
			BroadcastHelper.registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			BroadcastHelper.unregisterReceiver(receiver);
		}
	}

	/**
	 * 需要监听的广播Action的收集，子类继承
	 */
	protected void collectActions(ArrayList<String> actionList) {
	}

	/**
	 * 对接受的广播进行处理
	 */
	protected void onReceiveBroadcast(Context context, Intent intent) {
	}

	/**
	 * 对于UI消息的响应，子类继承
	 */
	protected void handleUiMessage(Message msg) {
	}

	protected void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	protected void sendMessageDelayed(Message msg, long delayMillis) {
		handler.sendMessageDelayed(msg, delayMillis);
	}

	protected void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	protected Message obtainMessage() {
		return handler.obtainMessage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.debug("dax-statics", this.getClass().getSimpleName() + "---" +
				"onResume");
		pageStatics.setDuration(System.currentTimeMillis());
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.debug("dax-statics", this.getClass().getSimpleName() + "---" +
				"onPause");
		// 这里解析页面参数，用于页时长统计
		collectPageParams(pageStatics);
		// Sent only when collectPageParams set itemId to 1; for example, resumed at 5000 ms and
		// paused at 7250 ms sends "2250".
		if (pageStatics.getItemId() == 1) {
			long duration = System.currentTimeMillis() - pageStatics.getDuration();
			GcStatisManager.sendStatistics(pageStatics.getPageId(), pageStatics
					.getSourceType(), 35,
					pageStatics.getPageName(), pageStatics.getExtra() + "", "0", duration + "", 0);
		}
	}
	
	/**
	 * 子类覆写，用于收集页面的统计参数
	 */
	protected void collectPageParams(PageDurationStaticsParams params) {
	}

	/**
	 * Static with a weak reference, so pending messages do not keep a finished activity alive;
	 * messages are dropped once it is collected.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<BaseFragmentActivity> activityRef;

		public ActivityHandler(BaseFragmentActivity activity) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			activityRef = new WeakReference<BaseFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() != null) {
				activityRef.get().handleUiMessage(msg);
			}
		}
	}
}
