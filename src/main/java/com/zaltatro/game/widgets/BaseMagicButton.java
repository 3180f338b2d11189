/*
 * Base for buttons that act on one app: the tag, an AppInfo or a GameDownloadingInfo converted by
 * DownloadHelper, supplies the app, and a click hands it to the subclass's onAppClick. Messages
 * sent to handler reach onHandleMessage through a handler that holds the button weakly.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;

import java.lang.ref.WeakReference;

/**
 * 通用的魔术按钮
 * 
 */
public abstract class BaseMagicButton extends Button implements View.OnClickListener {
	
	protected AppInfo appInfo; // 按钮对应的应用
	protected Context context;
	private boolean clickListenerSet; // 点击事件是否设置
	protected Handler handler;

	public BaseMagicButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseMagicButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Registering itself here sets clickListenerSet, so any later setOnClickListener call
		// throws; subclasses react to clicks only through onAppClick.
		setOnClickListener(this);
		handler = new ButtonHandler(this);
	}

	/**
	 * 组件响应消息，子类可实现来响应消息
	 * @param msg 消息
	 */
	protected void onHandleMessage(Message msg) {

	};

	/**
	 * 设置Tag标签，内部转换为AppInfo以便后边统一处理
	 */
	@Override
	public void setTag(Object tag) {
		// The tag is stored before the type check, so an unsupported tag is still kept when the
		// exception is thrown; a null tag leaves appInfo as it was.
		super.setTag(tag);
		if (tag != null) {
			if (tag instanceof AppInfo) {
				appInfo = (AppInfo) tag;
			} else if (tag instanceof GameDownloadingInfo) {
				GameDownloadingInfo downloadFile = (GameDownloadingInfo) tag;
				appInfo = DownloadHelper.toAppInfo(downloadFile);
			} else {
				throw new RuntimeException("tag must be AppInfo or DownloadFile.");
			}
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		if (clickListenerSet) {
			throw new RuntimeException("已经设置了click事件.");
		}
		clickListenerSet = true;
		super.setOnClickListener(l);
	}

	@Override
	public void onClick(View v) {
		// appInfo is null if no supported tag was ever set.
		onAppClick(appInfo);
	}

	protected abstract void onAppClick(AppInfo appInfo);

	private static class ButtonHandler extends Handler {
		private final WeakReference<BaseMagicButton> owner;

		public ButtonHandler(BaseMagicButton button) {
			owner = new WeakReference<BaseMagicButton>(button);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (owner.get() != null) {
				owner.get().onHandleMessage(msg);
			}
		}
	}
}
