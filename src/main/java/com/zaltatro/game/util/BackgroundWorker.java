/*
 * Gives a controller its own HandlerThread whose Looper runs onWorkerMessage, next to the handler
 * inherited from BaseController. The constructor starts the thread, subclasses post work with
 * sendToWorker or obtainWorkerMessage, and stopWorker ends it.
 */
package com.zaltatro.game.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BackgroundWorker extends BaseController {
	protected HandlerThread workerThread;
	protected WorkerHandler workerHandler;

	public BackgroundWorker(Context context) {
		super(context);
		startWorker();
	}

	public void startWorker() {
		workerThread = new HandlerThread("fragment worker:"
				+ context.getClass().getSimpleName());
		workerThread.start();
		// HandlerThread.getLooper() blocks until the thread has prepared its Looper, so workerHandler
		// is usable as soon as this returns.
		workerHandler = new WorkerHandler(this, workerThread.getLooper());
	}

	public void stopWorker() {
		// quit discards queued messages, and anything sent to workerHandler after this is not
		// delivered.
		workerThread.quit();
	}

	/**
	 * Runs on the worker thread, not on the thread that built the controller; subclasses override
	 * it and switch on msg.what.
	 */
	public void onWorkerMessage(Message msg) {
	}

	/**
	 * Holds its owner weakly, so queued work does not keep the worker alive; once the owner is
	 * collected, messages are dropped.
	 */
	private static class WorkerHandler extends Handler {
		private final WeakReference<BackgroundWorker> owner;

		WorkerHandler(BackgroundWorker owner, Looper looper) {
			super(looper);
			this.owner = new WeakReference<BackgroundWorker>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (owner.get() != null) {
				owner.get().onWorkerMessage(msg);
			}
		}
	}

	protected void sendToWorker(int msgWhat) {
		if (workerHandler != null) {
			workerHandler.sendEmptyMessage(msgWhat);
		}
	}

	protected Message obtainWorkerMessage() {
		return workerHandler.obtainMessage();
	}


}
