/*
 * Scales the drawable to the view's content width with a matrix anchored at the top-left, so the
 * image starts at the top and any extra height is cut off at the bottom. The matrix is recomputed
 * whenever the frame or the drawable changes.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按宽度缩放图片，从顶部开始显示，超出的底部裁掉
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The matrix is updated after super.setFrame so that getWidth already returns the new
        // size.
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Skips when there is no drawable, its width is unknown, or the view has no content width
        // yet; the previous matrix stays in place until a later call.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || viewWidth <= 0) {
            return;
        }
        // Example: 1080 px of content width and a 540 px wide image give a scale of 2 on both
        // axes, so the aspect ratio holds; with no translation the top edge stays at 0.
        float scale = (float) viewWidth / drawable.getIntrinsicWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
