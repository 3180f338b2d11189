/*
 * A ViewPager that can refuse swipes entirely, or in one direction, by declining touch events
 * before ViewPager's own handling sees them.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止滑动的ViewPager：setCanScroll 控制是否可以滑动，setCanScrollLeft/Right 控制是否可以滑向左/右边的页面
 */
public class MainTabViewPager extends ViewPager {

	private boolean canScroll = true;
	private boolean canScrollLeft = true;
	private boolean canScrollRight = true;

	private float downX;

	public MainTabViewPager(Context context) {
		super(context);
	}

	public MainTabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	/**
	 * 是否可以滑向左边(前一页)
	 */
	public void setCanScrollLeft(boolean canScrollLeft) {
		this.canScrollLeft = canScrollLeft;
	}

	/**
	 * 是否可以滑向右边(后一页)
	 */
	public void setCanScrollRight(boolean canScrollRight) {
		this.canScrollRight = canScrollRight;
	}

	/**
	 * 手指向右移动即滑向左边的页面
	 */
	private boolean isBlocked(MotionEvent ev) {
		if (!canScroll) {
			return true;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The down point is the reference for every later move, so direction is judged by
			// total travel since the finger went down, not by the last step.
			downX = ev.getX();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Example: down at x 100 and a move to x 140 gives dx 40, a swipe toward the previous
			// page, blocked when canScrollLeft is false. A dx of 0 is never blocked.
			return (dx > 0 && !canScrollLeft) || (dx < 0 && !canScrollRight);
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Blocked events return false from both intercept and touch handling, so ViewPager never
		// sees them. An IllegalArgumentException from ViewPager's intercept is treated as not
		// intercepting.
		if (isBlocked(ev)) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isBlocked(ev)) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
