/*
 * Stand-in for the host app's round-cornered skinned button (the host is not part of this project):
 * a Button on a rounded background in the skin's theme colour, paler while disabled.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;

public class SkinButtonCornerView extends Button implements SkinnableView {
	public SkinButtonCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateSkin();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateSkin();
	}

	@Override
	public void updateSkin() {
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(4 * getResources().getDisplayMetrics().density);
		bg.setColor(SkinManager.getInstance().getColor(isEnabled() ? SkinColors.THEME : SkinColors.DISABLED_BACKGROUND));
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
	}
}
