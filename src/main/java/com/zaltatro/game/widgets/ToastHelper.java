/*
 * Shows views as toast-like overlay windows, one at a time, through a queue. show appends a show
 * message and sends it at once when nothing is up. dispatchMessage runs on the main looper: it
 * adds the view to the WindowManager and schedules its hide after the given milliseconds. Each
 * hide removes the view and then either sends the next queued show or clears showing. cancel drops
 * pending shows and hides the current view right away.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.util.GameUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ToastHelper {
	
	private Context context;
	private WindowManager windowManager;
	private boolean showing;
	private WindowManager.LayoutParams layoutParams;
	private int gravity;
	
	/**
	 * getInstance keeps one shared helper, but the public constructor still allows separate
	 * helpers, each with its own queue.
	 */
	private static ToastHelper instance;
	
	public static synchronized ToastHelper getInstance(Context context) {
		if(instance == null) {
			instance = new ToastHelper(context);
		}
		return instance;
	}
	
	public ToastHelper(Context context) {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		handler = new MessageHandler(Looper.getMainLooper(), this);
		// Only the application context is kept, so the shared instance does not hold on to the
		// caller's context.
		this.context = context.getApplicationContext();
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = android.R.style.Animation_Toast;
		// This later assignment replaces TYPE_SYSTEM_OVERLAY, so the window type in use is
		// TYPE_TOAST.
		layoutParams.type = LayoutParams.TYPE_TOAST;
		layoutParams.setTitle("Toast");
		layoutParams.flags = LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_FOCUSABLE;
	}
	
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	
	/**
	 * duration is in milliseconds because it becomes the hide message's delay. For example, with
	 * show(a, 2000) then show(b, 1000), a appears at once and b waits. a's hide at 2000 ms sends
	 * b, and b's hide at 3000 ms finds the queue empty and clears showing.
	 */
	public synchronized void show(View view, int duration) {
		Message m = new Message();
		m.what = MSG_SHOW;
		m.obj = view;
		m.arg1 = duration;
		messageQueue.add(m);
		if(!showing) {
			showing = true;
			handler.sendMessage(messageQueue.remove(0));
		}
	}
	
	private View currentView;
	
	public synchronized void cancel() {
		if(messageQueue != null) {
			messageQueue.clear();
		}
		if(currentView != null) {
			currentView.setVisibility(View.GONE);
			sendHideDelayed(currentView, 0);
		}
	}
	
	private Handler handler;
	private ArrayList<Message> messageQueue = new ArrayList<Message>();
	private final int MSG_SHOW = 1;
	private final int MSG_HIDE = 2;
	
	private void sendHideDelayed(View view, long delayMillis) {
		Message m = new Message();
		m.what = MSG_HIDE;
		m.obj = view;
		handler.sendMessageDelayed(m, delayMillis);
	}
	
	public void dispatchMessage(Message msg) {
		switch(msg.what) {
		case MSG_SHOW:
			View mView = (View)msg.obj;
			if(mView == null || context == null) {
				return;
			}
			showing = true;
			layoutParams.gravity = gravity;
			if((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
				layoutParams.horizontalWeight = 1.0f;
			}
			if((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
				layoutParams.verticalWeight = 1.0f;
			}
			layoutParams.y = GameUtils.dpToPx(context, 100.0f);
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if(windowManager != null) {
				windowManager.addView(mView, layoutParams);
			} 
			else {
				return;
			}
			currentView = mView;
			sendHideDelayed(mView, msg.arg1);
			break;
		case MSG_HIDE:
			View view = (View)msg.obj;
			if(view == null || windowManager == null) {
				return;
			}
			// The parent check skips removeView for a view already detached, such as one hidden
			// first by cancel and then by its own timed hide.
			if(view.getParent() != null) {
				windowManager.removeView(view);
			}
			if(messageQueue.size() > 0) {
				handler.sendMessage(messageQueue.remove(0));
			}
			else {
				showing = false;
			}
			break;
		}
	}
	
	/**
	 * Holds the helper weakly, so pending messages alone do not keep it reachable; messages that
	 * arrive after it is collected are ignored.
	 */
	private static class MessageHandler extends Handler {
		
		private final WeakReference<ToastHelper> target;
		
		public MessageHandler(Looper looper, ToastHelper helper) {
			super(looper);
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			target = new WeakReference<ToastHelper>(helper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(target.get() != null) {
				target.get().dispatchMessage(msg);
			}
		}
		
	}

}
