/*
 * Wraps the fling scroller so callers pick an implementation once through getScroller and then
 * drive any of them alike: fling starts a fling, computeScrollOffset advances it, and getCurrX and
 * getCurrY read the position.
 */
package com.zaltatro.game.widgets.zoom_image_view.scroller;

import android.content.Context;
import android.os.Build;

/**
 * 惯性滑动的 Scroller，按系统版本选择实现
 */
public abstract class ScrollerProxy {

    public static ScrollerProxy getScroller(Context context) {
        // The levels are tested from oldest upward, so each device gets the first branch whose
        // level its SDK_INT is below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new LegacyScroller(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new OverFlingScroller(context);
        } else {
            return new IceCreamScroller(context);
        }
    }

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
