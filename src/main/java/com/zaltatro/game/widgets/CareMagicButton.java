/*
 * A MagicButton variant with fixed styling and an optional click redirect. It overrides the
 * background and text-color hooks so backgrounds are built from skin-primary fills or red strokes
 * and the text is white, and it dims itself while pressed, focused or selected. Once state2 holds
 * 55, which setState sets, app clicks go to the listener given to setCareClickListener instead of
 * MagicButton's own handling.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.game.R;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.util.SkinDrawables;

public class CareMagicButton extends MagicButton {

  /**
   * Optional container shown or hidden through setParentViewVisible; while it is null those calls
   * do nothing.
   */
  private View parentView;

  public CareMagicButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CareMagicButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private View.OnClickListener careClickListener;
  /**
   * Holds -1 until setZonePosition is called; this class only stores it for callers.
   */
  private int zonePosition = -1;
  private int state2 = -1;
  public void setZonePosition(int position){
    this.zonePosition = position;
  }

  public int getZonePosition(){
    return  zonePosition;
  }


  public void setParentView(View parent) {
    parentView = parent;
  }

  public void setParentViewVisible(int visibility){
    if (parentView != null)
      parentView.setVisibility(visibility);
  }

  public void setState(int state){
    if(state ==  55){
      this.setText("收藏");
    }
    state2  = 55;
  }

  public void setCareClickListener(View.OnClickListener onClickListener){
      careClickListener = onClickListener;
  }

  @Override
  protected void onAppClick(AppInfo info){
      // A null info is ignored. With state2 at 55 the info is set as this view's tag before the
      // care listener runs, so the listener reads the app from the clicked view; with no listener
      // set, the click is dropped.
      if(info != null){
        if(state2 == 55){
            if(careClickListener != null){
              this.setTag(info);
              careClickListener.onClick(this);
            }
        }else{
          super.onAppClick(info);
        }
      }
  }

  @Override
  protected ColorStateList getTextColor(int color)
  {
    // The color argument is not used: all four states get the same white, so pressed feedback
    // comes only from the alpha change in drawableStateChanged.
    int cl = getResources().getColor(R.color.game_white_ffffff);
    return SkinDrawables.createColorStateList(cl, cl, cl, cl);
  }

  @Override
  protected StateListDrawable createDefaultBackground()
  {
    Drawable d = createDrawable(SkinColors.PRIMARY, 4,
            255, false, false, false);
    return SkinDrawables.createStateListDrawable(d, d, null, d);
  }

  @Override
  protected StateListDrawable getRedBackground()
  {
    int ds = getResources().getColor(R.color.game_red_ff5b5b);
    Drawable d = createStrokeDrawable(ds, 4,
            255, false, false, false);
    return SkinDrawables.createStateListDrawable(d, d, null, d);
  }

  @Override
  protected StateListDrawable getSkinBackground(boolean isFree)
  {
    // Same skin-primary fill as createDefaultBackground, with the fifth flag switched on and
    // isFree passed through to createDrawable.
    Drawable d = createDrawable(SkinColors.PRIMARY,
            4, 255, false, true, isFree);
    return SkinDrawables.createStateListDrawable(d, d, null, d);
  }

  @Override
  protected StateListDrawable getRedSkinBackground(boolean isFree)
  {
    int ds = getResources().getColor(R.color.game_red_ff5b5b);
    Drawable d = createStrokeDrawable(ds, 4,
            255, false, true, isFree);
    return SkinDrawables.createStateListDrawable(d, d, null, d);
  }

  protected void drawableStateChanged() {
    super.drawableStateChanged();
    // Runs on every drawable state change: alpha drops to 0.3 while pressed, focused or selected
    // and goes back to 1 otherwise.
    setAlpha(isPressed() || isFocused() || isSelected() ? 0.3F : 1.0F);
  }
}
