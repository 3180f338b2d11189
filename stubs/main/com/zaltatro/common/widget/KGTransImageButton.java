/*
 * Stand-in for the host app's transparent image button (the host is not part of this project):
 * an ImageButton without a background of its own, half transparent while pressed.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class KGTransImageButton extends ImageButton {
	public KGTransImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KGTransImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundDrawable(null);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.5f : 1f);
	}
}
