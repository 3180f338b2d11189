/*
 * Left-aligned quick action window whose width falls back to the base class's width while the
 * override stays zero.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.view.Gravity;

import com.zaltatro.common.widget.TitleQuickActionWindow;

public class PlayModeMenuWindow extends TitleQuickActionWindow {

    private int currPlayMode = -1;
    private boolean showIndicator = false;
    private int windowWidthOverride = 0;

    private boolean wrapMode = true;

    public PlayModeMenuWindow(Context mContext, TitleMenuItemClickListener action) {
        super(mContext, action);
        setHorizontalGravity(Gravity.LEFT);
    }

    public boolean isWrapMode() {
        return wrapMode;
    }

    @Override
    public int getWindowWidth() {
        return windowWidthOverride != 0 ? windowWidthOverride : super.getWindowWidth();
    }

    /**
     * Gives a fixed indicator drawable only for the action equal to currPlayMode and a transparent
     * color for every other action. currPlayMode starts at -1, so only an action of -1 matches at
     * first.
     */
    protected int getIndicatorResources(int action) {
        return currPlayMode == action ? 2130838698 : android.R.color.transparent;
    }

    protected int getCurrPlayMode() {
        return currPlayMode;
    }

    protected boolean isShowIndicator() {
        return showIndicator;
    }
}
