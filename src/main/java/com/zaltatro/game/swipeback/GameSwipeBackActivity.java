package com.zaltatro.game.swipeback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.zaltatro.game.delegate.DelegateActivity;

/**
 * 游戏中心 Activity 的基类：标题栏、收起键盘、加载框，以及从左边缘向右滑动关闭页面(swipeBackHelper 可关闭)。
 */
public class GameSwipeBackActivity extends DelegateActivity {

    protected Context appContext;

    protected final SwipeBackHelper swipeBackHelper = new SwipeBackHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    /**
     * 显示或关闭加载框
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCancelable(true);
            }
            if (!mProgressDialog.isShowing() && !isFinishing()) {
                mProgressDialog.show();
            }
        } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackHelper.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 从屏幕左边缘向右滑过三分之一屏宽时关闭页面
     */
    public static class SwipeBackHelper {

        private static final int EDGE_DP = 20;

        private final Activity activity;
        private boolean enableGesture = true;
        private boolean tracking;
        private float downX;
        private float downY;

        public SwipeBackHelper(Activity activity) {
            this.activity = activity;
        }

        public void setEnableGesture(boolean enable) {
            enableGesture = enable;
            tracking = false;
        }

        /**
         * 返回 true 表示手势已关闭页面，事件不再分发
         */
        boolean onTouchEvent(MotionEvent ev) {
            if (!enableGesture) {
                return false;
            }
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float edge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EDGE_DP,
                        activity.getResources().getDisplayMetrics());
                tracking = ev.getX() <= edge;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    int width = activity.getWindow().getDecorView().getWidth();
                    if (width > 0 && dx > width / 3f && dx > dy) {
                        activity.finish();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            }
            return false;
        }
    }
}
