/*
 * Declares the touch contract: MotionEvents go in through onTouchEvent, and recognised drags,
 * flings and pinch scales come out through the GestureListener given to setListener.
 */
package com.zaltatro.game.widgets.zoom_image_view.gesture;

import android.view.MotionEvent;

/**
 * 拖动、惯性滑动和缩放手势的识别
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setListener(GestureListener listener);

    /**
     * 手势回调
     */
    interface GestureListener {

        void onDrag(float dx, float dy);

        void onFling(float startX, float startY, float velocityX, float velocityY);

        void onScale(float scaleFactor, float focusX, float focusY);
    }
}
