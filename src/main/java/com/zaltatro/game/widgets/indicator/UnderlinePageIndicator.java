/*
 * Records the current page and scroll fraction from pager callbacks so a subclass can draw the
 * underline with paint. When scrolling stops, it fades the line by lowering paint's alpha step by
 * step on the view's message queue. Any pixel offset restores full alpha, and the fade starts
 * FADE_DELAY_MS after the pager comes to rest. Every callback is forwarded to an optional listener
 * after the indicator's own state is updated; subclasses bind the pager in setViewPager.
 */
package com.zaltatro.game.widgets.indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的下划线指示器的基类：记下当前页和滑动位置，由子类在那里画一条线，可以在停止滑动后淡出。
 * 页面事件由 TabPageIndicator 转给它，它再转给 setOnPageChangeListener 设置的监听。
 */
public abstract class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int FADE_FRAME_MS = 30;
    private static final int FADE_DELAY_MS = 300;
    private static final int FADE_LENGTH_MS = 400;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected ViewPager viewPager;
    protected int currentPage;
    protected float positionOffset;
    protected boolean fades = true;

    private int scrollState;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Alpha lost per frame: 255 / (400 / 30) = 255 / 13 = 19 with integer division, so a full fade
     * takes 14 frames, about 420 ms.
     */
    private int fadeBy = 0xFF / (FADE_LENGTH_MS / FADE_FRAME_MS);

    protected final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            // Fading may have been turned off between posts; the current alpha is then left as is.
            if (!fades) {
                return;
            }
            int alpha = Math.max(paint.getAlpha() - fadeBy, 0);
            paint.setAlpha(alpha);
            invalidate();
            // The runnable reposts itself until alpha reaches 0.
            if (alpha > 0) {
                postDelayed(this, FADE_FRAME_MS);
            }
        }
    };

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.parseColor("#33a3dc"));
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFades(boolean fades) {
        if (fades != this.fades) {
            this.fades = fades;
            if (fades) {
                // Turning fading back on starts a fade at once from the current alpha.
                post(fadeRunnable);
            } else {
                // Turning it off cancels any pending step and restores full alpha, so the line
                // stays visible.
                removeCallbacks(fadeRunnable);
                paint.setAlpha(0xFF);
                invalidate();
            }
        }
    }

    public abstract void setViewPager(ViewPager view);

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        // currentPage is set directly; the pager's own callbacks will set it as well.
        currentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        if (fades) {
            // Removing first keeps at most one fade step pending.
            removeCallbacks(fadeRunnable);
            // A nonzero pixel offset means the pager is between pages, so the line is shown fully;
            // at rest and not being dragged, a fade is scheduled.
            if (positionOffsetPixels > 0) {
                paint.setAlpha(0xFF);
            } else if (scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                postDelayed(fadeRunnable, FADE_DELAY_MS);
            }
        }
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only an idle pager (for example after setCurrentItem with no animation) jumps the line
        // here; during a scroll, onPageScrolled already tracks the position.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            positionOffset = 0;
            invalidate();
            // Runs one fade step right away, which keeps reposting itself while fading is on.
            fadeRunnable.run();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
