/*
 * Draws a ViewPager underline as one bar per page slot that slides with the scroll offset, with an
 * option to shrink the bar inside its slot. onDraw divides the padded width evenly by the
 * adapter's page count and places the slot at currentPage plus positionOffset. setWidth chooses
 * how much is trimmed from each side of the slot. setViewPager accepts only a pager that already
 * has an adapter, and then schedules the fade runnable when fading is on.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.zaltatro.game.widgets.indicator.UnderlinePageIndicator;

public class UnderlinePageIndicatorEx extends UnderlinePageIndicator {

    /**
     * For -1 the whole slot is filled. For other nonzero values n, pageWidth/n is trimmed from
     * each side; for example, n = 4 on a 200px slot draws a centered 100px bar.
     */
    private int indicatorWidth = 1;

    public UnderlinePageIndicatorEx(Context context, AttributeSet attrs) {
        // 默认样式属性
        super(context, attrs, 2130772578);
    }

    public UnderlinePageIndicatorEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置指示条宽度:
     * 如果为 -1 则 宽度占满
     * 如果为0，则缩进一格
     * 如果为 1，则 宽度为真实宽度
     */
    public void setWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(viewPager == null) {
            return;
        }
        final int count = viewPager.getAdapter().getCount();
        if(count == 0) {
            return;
        }

        // A page index left past the end of a shrunk adapter is clamped to the last page, and this
        // frame draws nothing.
        if(currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        final int paddingLeft = getPaddingLeft();
        // Example: a width of 400 with 20px padding on each side and 3 pages gives a pageWidth of
        // 120, so page 1 at offset 0.5 spans from 200 to 320.
        final float pageWidth = (getWidth() - paddingLeft - getPaddingRight()) / (1f * count);
        final float left = paddingLeft + pageWidth * (currentPage + positionOffset);
        final float right = left + pageWidth;
        final float top = getPaddingTop();
        final float bottom = getHeight() - getPaddingBottom();

        if (indicatorWidth == -1) { // 占满宽度
            canvas.drawRect(left, top, right, bottom, paint);
        } else if (indicatorWidth != 0) { // 缩短
            canvas.drawRect(left + pageWidth / indicatorWidth, top, right - pageWidth / indicatorWidth, bottom, paint);
        } else { // 缩进一格
            canvas.drawRect(left + pageWidth, top, right - pageWidth, bottom, paint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing, and a pager without an adapter is rejected
        // because onDraw reads getAdapter().getCount().
        if (viewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                // fades is read when the posted runnable runs, not at the moment of binding.
                if (fades) {
                    post(fadeRunnable);
                }
            }
        });
    }

}
