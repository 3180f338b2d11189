/*
 * Fragment base that gives each instance its own background thread and handler. Subclasses post
 * messages and handle them off the main thread in handleWorkerMessage. The thread starts in
 * onCreate and is stopped in onDestroy. Posts made before onCreate are dropped by the null checks.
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

public abstract class BaseWorkerFragment extends BaseFragment {
	/**
	 * Holds the fragment weakly, so queued messages do not keep a destroyed fragment in memory. A
	 * message that arrives after the fragment is collected is dropped.
	 */
	private static class WorkerHandler extends Handler {
		private final WeakReference<BaseWorkerFragment> fragmentRef;

		WorkerHandler(BaseWorkerFragment fragment, Looper looper) {
			super(looper);
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			this.fragmentRef = new WeakReference<BaseWorkerFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (fragmentRef.get() != null)
				fragmentRef.get().handleWorkerMessage(msg);
		}

		/**
		 * Quits the looper, drops every pending message and callback, and clears the reference, so
		 * nothing more reaches the fragment.
		 */
		public void quitLooper() {
			if (getLooper() != null) {
				getLooper().quit();
			}
			removeCallbacksAndMessages(null);
			fragmentRef.clear();
		}
	}

	protected HandlerThread workerThread;
	protected WorkerHandler workerHandler;

	public BaseWorkerFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workerThread = new HandlerThread("fragment worker:"
				+ getClass().getSimpleName());
		workerThread.start();
		// getLooper blocks until the thread has started its looper, so start must come first.
		workerHandler = new WorkerHandler(this, workerThread.getLooper());
	}

	/**
	 * @see BaseFragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Runs after the parent's teardown and stops the worker thread.
		super.onDestroy();
		if (workerHandler != null) {
			workerHandler.quitLooper();
		}
	}

	public void handleWorkerMessage(Message msg) {
	}

	protected void postWorkerMessage(Message msg) {
		if (workerHandler != null) {
			workerHandler.sendMessage(msg);
		}
	}

	protected void postWorkerMessageDelayed(Message msg, long delayMillis) {
		if (workerHandler != null) {
			workerHandler.sendMessageDelayed(msg, delayMillis);
		}
	}

	protected void postEmptyWorkerMessage(int msgId) {
		if (workerHandler != null) {
			workerHandler.sendEmptyMessage(msgId);
		}
	}

	protected void postEmptyWorkerMessageDelayed(int msgId, long delayMillis) {
		if (workerHandler != null) {
			workerHandler.sendEmptyMessageDelayed(msgId, delayMillis);
		}
	}

	/**
	 * Unlike the post methods, this has no null check, so call it only after onCreate.
	 */
	protected Message obtainWorkerMessage() {
		return workerHandler.obtainMessage();
	}

}
