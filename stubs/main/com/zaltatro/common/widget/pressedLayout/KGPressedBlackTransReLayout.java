/*
 * Stand-in for the host app's pressable row (the host is not part of this project):
 * a RelativeLayout that darkens with a translucent black while pressed.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KGPressedBlackTransReLayout extends RelativeLayout {
	public KGPressedBlackTransReLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isPressed()) {
			canvas.drawColor(0x33000000);
		}
	}
}
