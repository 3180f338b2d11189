/*
 * On/off switch built from a frame holding a thumb image. A click flips the checked flag, moves
 * the thumb and swaps the background through applyState, then notifies the listener. setChecked
 * applies a state without notifying.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.util.SkinThemeUtil;
import com.zaltatro.game.R;
import com.zaltatro.game.util.GameUtils;

public class GameSwitchButton extends FrameLayout{
	
	public interface CheckChangeListener{
		public void onCheckChanged(boolean checked);
	}
	
	private CheckChangeListener listener;
	private ImageView thumb;
	private boolean checked = false;
	private Drawable checkedBg;
	private Drawable uncheckBg;
	
	public GameSwitchButton(final Context context, AttributeSet attrs){
		super(context, attrs);
		
		thumb = new ImageView(context);
		thumb.setImageResource(R.drawable.game_switch_thumb);
		
		// Deep themes use a separate off background; the on background is always tinted with the
		// skin highlight color.
		if(SkinThemeUtil.isDeepTheme()){
			uncheckBg = getResources().getDrawable(R.drawable.game_switch_deep_uncheck_bg);
		}
		else{
			uncheckBg = getResources().getDrawable(R.drawable.game_switch_uncheck_bg);
			
		}
		
		checkedBg = getResources().getDrawable(R.drawable.game_switch_checked_bg);
		checkedBg.setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.HIGHLIGHT)));
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
		
		checked = false;
		// Three dp of side padding keeps the thumb off the frame's edges at either end.
		setPadding(GameUtils.dpToPxAppContext(3.0f), 0, GameUtils.dpToPxAppContext(3.0f), 0);
		addView(thumb, params);
		setBackgroundDrawable(uncheckBg);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checked){
					checked = false;
				}
				else{
					checked = true;
				}
				applyState(checked);
				if(listener != null){
					listener.onCheckChanged(checked);
				}
			}
		});
	}
	
	public CheckChangeListener getCheckChangeListener(){
		return listener;
	}
	public void setCheckChangeListener(CheckChangeListener listener){
		this.listener = listener;
	}
	
	/**
	 * Sets the state from code; the listener is not called, so only user clicks report changes.
	 */
	public void setChecked(boolean isChecked){
		checked = isChecked;
		applyState(checked);
	}
	
	/**
	 * Moves the thumb by switching its gravity between left and right and sets the matching
	 * background; the cast holds because the thumb was added with FrameLayout.LayoutParams.
	 */
	private void applyState(boolean checked){
		FrameLayout.LayoutParams params = (LayoutParams) thumb.getLayoutParams();
		
		if(checked){
			params.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
			setBackgroundDrawable(checkedBg);
		}
		else{
			params.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
			setBackgroundDrawable(uncheckBg);
		}
		thumb.setLayoutParams(params);
	}
}
