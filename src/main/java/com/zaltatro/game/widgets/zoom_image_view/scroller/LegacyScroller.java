/*
 * Adapts android.widget.Scroller to ScrollerProxy, with every call delegated straight to the
 * wrapped scroller.
 */
package com.zaltatro.game.widgets.zoom_image_view.scroller;

import android.content.Context;
import android.widget.Scroller;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public class LegacyScroller extends ScrollerProxy {

	private final Scroller scroller;

	public LegacyScroller(Context context) {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		scroller = new Scroller(context);
	}

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}

	/**
	 * overX and overY are dropped because Scroller's fling takes no overscroll range, so a fling
	 * stops at the min and max bounds.
	 */
	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY);
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}

	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}
}
