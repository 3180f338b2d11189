/*
 * A RelativeLayout whose height is forced from its width by a ratio set through setRatio. With no
 * ratio set, it measures like a plain RelativeLayout.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * 按宽高比决定高度的 RelativeLayout：高度 = (宽度 - 水平留白) * heightRatio / widthRatio
 */
public class GameFitGridRelativeLayout extends RelativeLayout {

    private float widthRatio;
    private int heightRatio;
    private float marginDp;

    public GameFitGridRelativeLayout(Context context) {
        super(context);
    }

    public GameFitGridRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param widthRatio  宽的比例，如 3.6
     * @param heightRatio 高的比例，如 1
     * @param marginDp    宽度中不参与计算的水平留白(dp)
     */
    public void setRatio(float widthRatio, int heightRatio, float marginDp) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.marginDp = marginDp;
        // requestLayout makes the new ratio take effect on the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Skipped when either ratio is 0 or the width spec's size is 0, which keeps the parent's
        // height spec. Example: width 1080px with a 20dp margin at density 3 (60px) and ratio 3.6
        // to 1 gives (1080 - 60) * 1 / 3.6 = 283. A margin wider than the view gives a negative
        // height, which is clamped to 0.
        if (widthRatio > 0 && heightRatio > 0 && width > 0) {
            float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp,
                    getResources().getDisplayMetrics());
            int height = (int) ((width - margin) * heightRatio / widthRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
