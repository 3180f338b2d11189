/*
 * A MagicButton that takes over app clicks for two card states. When setState stored state 1 or 2
 * together with a listener, the click goes to that listener with the AppInfo attached as the
 * view's tag. Any other state falls through to MagicButton's own click handling. zonePosition is
 * only stored and read back for the caller.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.game.entity.AppInfo;

/**
 * 圈子列表中游戏卡片的按钮。setState 设置按钮的状态：1 打开H5游戏，2 新游戏(收藏)，两者的点击交给
 * OnStateListener.onAction(state, this)；其他状态(-1)是普通的下载按钮。
 */
public class StatusMagicButton extends MagicButton {

    /**
     * 按钮点击的回调，action 为 setState 设置的状态
     */
    public interface OnStateListener {
        void onAction(int action, View target);
    }

    private int zonePosition = -1;
    private int statusState = -1;
    private OnStateListener stateListener;

    public StatusMagicButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StatusMagicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZonePosition(int position) {
        this.zonePosition = position;
    }

    public int getZonePosition() {
        return zonePosition;
    }

    public void setState(int state, OnStateListener listener) {
        this.statusState = state;
        this.stateListener = listener;
    }

    @Override
    protected void onAppClick(AppInfo info) {
        if (info != null) {
            // Both the state and the listener are needed: state 1 with a null listener still goes
            // to the superclass handler. A null info ignores the click entirely.
            if ((statusState == 1 || statusState == 2) && stateListener != null) {
                // The tag is set before the callback so onAction can read the AppInfo from
                // target.getTag().
                this.setTag(info);
                stateListener.onAction(statusState, this);
            } else {
                super.onAppClick(info);
            }
        }
    }
}
