/*
 * A HorizontalScrollView that never intercepts or consumes touches. It moves only through scroll
 * calls made in code, while touches still reach its children.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 不响应触摸的 HorizontalScrollView，只由代码滚动(跟随选中的标签)
 */
public class NonTouchHorizontalScrollView extends HorizontalScrollView {

    public NonTouchHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
