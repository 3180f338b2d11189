/*
 * Shows toasts through ToastHelper using inflated layouts placed at the bottom of the screen.
 * postToast lets any thread request a text toast by posting message 17 to a main-looper handler,
 * which shows it with the context held by GameCenterController. showCustomToast inflates the
 * shared layout, sets the text and reveals an icon or a button by textPlace, and the other helpers
 * fill in fixed arguments or show a fixed shortcut layout for 4000.
 */
package com.zaltatro.game.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.R;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.widgets.ToastHelper;

public class ToastUtil {
	public static void postToast(String msg){
		// The message must be a String, since the handler casts obj back to String.
		handler.obtainMessage(17, msg).sendToTarget();
	}
	
	/**
	 * Runs on the main looper whatever thread posted, and looks up the context when the message is
	 * handled, not when it is posted.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			Context context = GameCenterController.getInstance().getContext();
			switch (msg.what) {
			case 17:
				String message = (String) msg.obj;
				ToastUtil.showToast(context, message);
				break;
			default:
				break;
			}
		};
	};
	
	public static void showToast(Context context, CharSequence text) {
		// textPlace 0 falls to the default branch, so only the text changes from the layout.
		showCustomToast(context, text, 0, null, 2000);
	}
	
	public static void showToastWithImage(Context context, CharSequence text) {
		showCustomToast(context, text, 1, null, 2000);
	}
	
	/**
	 * 立即进入 游戏中心 快捷方式
	 */
	public static void showGcShortcut(Context context) {
		ToastHelper helper = ToastHelper.getInstance(context);
		LayoutInflater mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastView = mInflate.inflate(R.layout.game_toast_gc_shortcut, null);
		helper.setGravity(Gravity.BOTTOM);
		helper.show(toastView, 4000);
	}
	
	/**
	 * 快捷方式创建失败，列入 游戏中心 快捷方式
	 */
	public static void showGcShortcutNotCreated(Context context) {
		ToastHelper helper = ToastHelper.getInstance(context);
		LayoutInflater mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastView = mInflate.inflate(R.layout.game_toast_gc_shortcut_not_create, null);
		helper.setGravity(Gravity.BOTTOM);
		helper.show(toastView, 4000);
	}
	
	/**
	 * textPlace 1 shows the icon, 2 shows the jump button, and other values only set the text;
	 * listener is used only with 2.
	 */
	public static void showCustomToast(Context context, CharSequence text, int textPlace, OnClickListener listener, int duration) {
		ToastHelper helper = ToastHelper.getInstance(context);
		helper.setGravity(Gravity.BOTTOM);
		LayoutInflater mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastView = mInflate.inflate(R.layout.game_custom_toast_layout, null);
		
		// 文本
		TextView mTvText = (TextView) toastView.findViewById(R.id.game_tv_toast_text);
		mTvText.setText(text);
		
		// 图片或按钮
		switch (textPlace) {
		// 图标
		case 1:
			ImageView image = (ImageView) toastView.findViewById(R.id.game_iv_toast_image);
			image.setVisibility(View.VISIBLE);
			break;
		// 按钮
		case 2:
			Button mBtnJump = (Button) toastView.findViewById(R.id.game_btn_toast_jump);
			mBtnJump.setVisibility(View.VISIBLE);
			// Without a listener the button is still shown but gets no click handler here.
			if(listener != null) {
				mBtnJump.setOnClickListener(listener);
			}
			break;
		default:
			break;
		}
		
		helper.show(toastView, duration);
	}
}
