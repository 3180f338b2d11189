/*
 * Activity base that runs a background HandlerThread named after the concrete class, created in
 * onCreate and quit in onDestroy. Subclasses post messages to that thread and handle them there by
 * overriding handleWorkerMessage. The handler holds the activity weakly.
 */
package com.zaltatro.game.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.lang.ref.WeakReference;

public abstract class BaseWorkerFragmentActivity extends
		BaseFragmentActivity {

	private static class ActivityWorkerHandler extends Handler {
		private final WeakReference<BaseWorkerFragmentActivity> activityRef;

		ActivityWorkerHandler(BaseWorkerFragmentActivity activity,
				Looper looper) {
			super(looper);
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			this.activityRef = new WeakReference<BaseWorkerFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Delivery is skipped once the activity has been garbage-collected.
			if (activityRef.get() != null)
				((BaseWorkerFragmentActivity) activityRef.get()).handleWorkerMessage(msg);
		}
	}

	private HandlerThread workerThread;
	private ActivityWorkerHandler workerHandler;

	public BaseWorkerFragmentActivity() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.workerThread = new HandlerThread("activity worker:"
				+ getClass().getSimpleName());
		this.workerThread.start();
		this.workerHandler = new ActivityWorkerHandler(this, this.workerThread.getLooper());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ((this.workerHandler != null)
				&& (this.workerHandler.getLooper() != null)) {
			// Looper.quit ends the thread's loop and discards the messages still queued.
			this.workerHandler.getLooper().quit();
		}
	}

	public void handleWorkerMessage(Message message) {
	}

	/**
	 * These have no null check and throw NullPointerException if called before onCreate.
	 */
	protected void postWorkerMessage(Message message) {
		this.workerHandler.sendMessage(message);
	}

	protected void postEmptyWorkerMessage(int what) {
		this.workerHandler.sendEmptyMessage(what);
	}

	protected void postEmptyWorkerMessageDelayed(int what,
			long delayMillis) {
		this.workerHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	protected Message obtainWorkerMessage() {
		return this.workerHandler.obtainMessage();
	}
}
