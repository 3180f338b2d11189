/*
 * Adapts android.widget.OverScroller to ScrollerProxy, passing overscroll distances to fling so
 * content can pass its bounds by that much and spring back. The other methods delegate directly.
 */
package com.zaltatro.game.widgets.zoom_image_view.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

@TargetApi(9)
public class OverFlingScroller extends ScrollerProxy {

	protected final OverScroller scroller;
	private boolean firstFrame;

	public OverFlingScroller(Context context) {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		firstFrame = false;
		scroller = new OverScroller(context);
	}

	@Override
	public boolean computeScrollOffset() {
		// While firstFrame is set, the scroller is advanced one extra time and the flag is
		// cleared, so only the second step's result is returned.
		if (firstFrame) {
			scroller.computeScrollOffset();
			firstFrame = false;
		}
		return scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// overX and overY set how far past the min and max bounds the fling may travel.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY, overX, overY);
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
