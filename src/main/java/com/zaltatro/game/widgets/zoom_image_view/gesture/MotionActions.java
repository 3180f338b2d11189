/*
 * Pulls the pointer index packed into a MotionEvent action, as ACTION_POINTER_DOWN and
 * ACTION_POINTER_UP events carry it.
 */
package com.zaltatro.game.widgets.zoom_image_view.gesture;

import android.view.MotionEvent;

/**
 * MotionEvent 的 action 工具
 */
public class MotionActions {

    /**
     * ACTION_POINTER_DOWN/UP 中的手指序号
     */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
