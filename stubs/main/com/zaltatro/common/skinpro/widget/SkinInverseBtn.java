/*
 * Stand-in for the host app's inverse skinned button (the host is not part of this project):
 * a Button in the skin's theme colour with a white label.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;

public class SkinInverseBtn extends Button implements SkinnableView {
	public SkinInverseBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateSkin();
	}

	@Override
	public void updateSkin() {
		setTextColor(Color.WHITE);
		if (getBackground() != null) {
			getBackground().setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.THEME)));
		} else {
			setBackgroundColor(SkinManager.getInstance().getColor(SkinColors.THEME));
		}
	}
}
