/*
 * Edit text whose rounded border is tinted with the skin's highlight color while focused and with
 * its line color otherwise, reapplied on every drawable state change.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;

public class FocusCCEditText extends EditText{
	
	public FocusCCEditText(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public FocusCCEditText(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged(){
		super.drawableStateChanged();
		
		// Loaded fresh on each state change, then tinted and set as the background.
		Drawable back = getResources().getDrawable(R.drawable.game_bg_solidtrans_strokenwhite_radiu5);
		if(isFocused()){
			setCCFilter(back);
		}
		else{
			setLineFilter(back);
		}
		setBackgroundDrawable(back);
	}
	/**
	 * Both filters tint with a skin color and copy that color's alpha onto the drawable; they
	 * differ only in which color they use.
	 */
	private void setLineFilter(Drawable back){
		if(back != null){
    		int color = SkinManager.getInstance().getColor(SkinColors.LINE);
    		
    		int alpha = Color.alpha(color);
    		back.setColorFilter(SkinManager.getInstance().getColorFilter(color));
    		back.setAlpha(alpha);
    	}
	}
	private void setCCFilter(Drawable back){
		if(back != null){
    		int color = SkinManager.getInstance().getColor(SkinColors.HIGHLIGHT);
    		
    		int alpha = Color.alpha(color);
    		back.setColorFilter(SkinManager.getInstance().getColorFilter(color));
    		back.setAlpha(alpha);
    	}
	}
	
}
