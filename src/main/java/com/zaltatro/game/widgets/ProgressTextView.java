/*
 * A TextView whose label slides sideways by changing only its left padding, so a percentage can
 * follow a progress bar. resetPercent puts it back at the left edge.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 下载进度条上的百分比文字，随进度移动：setPercent 设置文字距左边的偏移(px)。
 */
public class ProgressTextView extends TextView {

    public ProgressTextView(Context context) {
        super(context);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 文字左边的偏移，通常是进度的位置减去文字宽度的一半
     */
    public void setPercent(int offset) {
        // Top, right and bottom padding keep their current values, so only the horizontal start of
        // the text moves.
        setPadding(offset, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * 文字回到左边
     */
    public void resetPercent() {
        setPercent(0);
    }
}
