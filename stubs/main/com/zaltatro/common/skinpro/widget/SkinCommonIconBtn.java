/*
 * Stand-in for the host app's skinned icon view (the host is not part of this project):
 * an ImageButton whose image is tinted with the skin's icon colour.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;

public class SkinCommonIconBtn extends ImageButton implements SkinnableView {
	public SkinCommonIconBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateSkin();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateSkin();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateSkin();
	}

	@Override
	public void updateSkin() {
		setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.ICON)));
	}
}
