/*
 * Advances a pager one page at a time on a timer, wrapping from the last page back to the first.
 * startAutoScroll posts the first message; each handled message moves the page and posts the next
 * one, and any touch restarts the wait.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/**
 * 自动滚动ViewPager
 * 
 */
public class AutoScrollPager extends MainTabViewPager {

	/** 滚动事件发生的时间间隔，默认4秒 */
	private int intervalMillis = 4000;

	public AutoScrollPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动滚动
	 */
	public void startAutoScroll() {
		// Only schedules the first step; the chain then keeps itself going through scrollToNext.
		handler.sendEmptyMessageDelayed(mode, intervalMillis);
	}

	private final int mode = 1;

	/**
	 * 自动滚动处理消息
	 * @param msg
	 */
	public void onScrollMessage(Message msg) {
		switch (msg.what) {
		case mode:
			scrollToNext();
			break;
		default:
			break;
		}
	}

	/**
	 * 滚动到下一页
	 */
	public void scrollToNext() {
		// Returning early also ends the chain, since nothing is rescheduled until a touch or
		// another startAutoScroll.
		if (getAdapter() == null) {
			return;
		}
		int count = getAdapter().getCount();
		if (count <= 0) {
			return;
		}
		int current = getCurrentItem();
		// The pre-decrement turns count into the last index: with 5 pages, page 4 is not below 4,
		// so it wraps to 0.
		if (current < --count)
			setCurrentItem(current + 1);
		else
			setCurrentItem(0);

		handler.sendEmptyMessageDelayed(mode, intervalMillis);
	}

	/**
	 * 取消之前的滚动消息
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Each touch event pushes the next advance a full interval away.
		handler.removeMessages(mode);
		handler.sendEmptyMessageDelayed(mode, intervalMillis);
		return super.onTouchEvent(ev);
	}

	/**
	 * 是否是第一页
	 * @return
	 */
	public boolean isFirstPage() {
		return getCurrentItem() == 0;
	}

	static class PagerHandler extends Handler {
		private final WeakReference<AutoScrollPager> owner;

		public PagerHandler(AutoScrollPager view) {
			owner = new WeakReference<AutoScrollPager>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (owner.get() != null) {
				owner.get().onScrollMessage(msg);
			}
		}
	}

	protected PagerHandler handler = new PagerHandler(this);
}
