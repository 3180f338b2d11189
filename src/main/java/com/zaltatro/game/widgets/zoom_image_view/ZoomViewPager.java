/*
 * Wraps both ViewPager touch entry points so an IllegalArgumentException from the pager's own
 * handling reports the event as not handled instead of crashing.
 */
package com.zaltatro.game.widgets.zoom_image_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放大图片时使用的 ViewPager：多指缩放时 ViewPager 会因手指序号出错，这里忽略这类事件
 */
public class ZoomViewPager extends ViewPager {

    public ZoomViewPager(Context context) {
        super(context);
    }

    public ZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event to the children, such as a zoomed image.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The failed event is dropped without ending the app; following events reach the pager
            // as usual.
            return false;
        }
    }
}
