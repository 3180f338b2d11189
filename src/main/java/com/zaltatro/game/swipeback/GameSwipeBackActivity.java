/*
 * Base activity that caches the application context in onCreate and offers a lazily created,
 * cancelable progress dialog toggled by setProgressVisible.
 */
package com.zaltatro.game.swipeback;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.game.delegate.DelegateActivity;

/**
 * 游戏中心 Activity 的基类：标题栏、收起键盘和加载框。
 */
public class GameSwipeBackActivity extends DelegateActivity {

    protected Context appContext;

    protected final SwipeBackHelper swipeBackHelper = new SwipeBackHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    /**
     * 显示或关闭加载框
     */
    public void setProgressVisible(boolean visible) {
        // The dialog is created once and reused. Showing is skipped when it is already showing or
        // the activity is finishing, because a dialog cannot be shown on a finishing activity.
        // Hiding does nothing when no dialog exists or it is not showing.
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

    /**
     * 滑动返回的开关(游戏中心的页面不带滑动返回手势)
     */
    public static class SwipeBackHelper {

        private boolean enableGesture = true;

        public void setEnableGesture(boolean enable) {
            enableGesture = enable;
        }
    }
}
