package com.zaltatro.game.widgets.emotion_input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * 用于监听键盘弹出和隐藏。
 */
public class ResizeLayout extends RelativeLayout {

    /**
     * Listener notified when the measured height of the layout changes.
     */
    public interface ResizeListener {

        /**
         * On keyboard shown.
         * 
         * @param heightDifference
         *            the height difference
         */
        void onKeyboardShown(int heightDifference);

        /**
         * On height changed.
         * 
         * @param heightDifference
         *            the height difference
         */
        void onHeightChanged(int heightDifference);

        /**
         * On keyboard hidden.
         */
        void onKeyboardHidden();
    }

    /** The context. */
    private Context context;

    /** The full height. */
    private int fullHeight = 0;

    /** The height history. */
    private ArrayList<Integer> heightHistory = new ArrayList<Integer>();

    private ResizeListener resizeListener;

    /**
     * Instantiates a new resize layout.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (fullHeight == 0) {
            fullHeight = h;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveHeight(heightMeasureSpec);

        heightHistory.add(height);

        if (fullHeight != 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(fullHeight, mode));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (heightHistory.size() >= 2) {
            int firstHeight = heightHistory.get(0);
            int lastHeight = heightHistory.get(heightHistory.size() - 1);

            int heightDifference = fullHeight - lastHeight;

            if (firstHeight != lastHeight && firstHeight == fullHeight) {
                if (resizeListener != null) {
                    resizeListener.onKeyboardShown(heightDifference);
                }
            } else if (firstHeight != lastHeight
                    && lastHeight == fullHeight) {
                if (resizeListener != null) {
                    resizeListener.onKeyboardHidden();
                }
            } else if (firstHeight != lastHeight) {
                if (resizeListener != null) {
                    resizeListener.onHeightChanged(heightDifference);
                }
            }
            heightHistory.clear();
        } else {
            heightHistory.clear();
        }
    }

    /**
     * Resolve height.
     * 
     * @param heightMeasureSpec
     *            the height measure spec
     * @return the int
     */
    private int resolveHeight(int heightMeasureSpec) {
        int resolvedHeight = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        switch (mode) {
        case MeasureSpec.EXACTLY:
        case MeasureSpec.AT_MOST:
            resolvedHeight = height;
            break;

        case MeasureSpec.UNSPECIFIED:
            resolvedHeight = 0;
            break;
        }

        return resolvedHeight;
    }

    /**
     * Sets the on resize listener.
     *
     * @param listener the new on resize listener
     */
    public void setOnResizeListener(ResizeListener listener) {
        this.resizeListener = listener;
    }
}
