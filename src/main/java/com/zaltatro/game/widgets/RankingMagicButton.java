/*
 * Ranking-screen variant of MagicButton that overrides its text color and background hooks with
 * white and skin colors. Each hook builds a new color list or drawable from SkinManager and the
 * resources on every call.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.util.SkinDrawables;

public class RankingMagicButton extends MagicButton
{
  public RankingMagicButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public RankingMagicButton(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  protected ColorStateList getTextColor(int state)
  {
    // The state argument is not used; white fills the first slot and the skin's highlight color
    // the other three, so the slot order in createColorStateList decides which states look
    // highlighted.
    int whiteColor = getResources().getColor(R.color.game_common_white);
    int skinColor = SkinManager.getInstance().getColor(SkinColors.TEXT_HIGHLIGHT);
    return SkinDrawables.createColorStateList(whiteColor, skinColor, skinColor, skinColor);
  }

  protected StateListDrawable getDefaultBackground()
  {
    int whiteColor = getResources().getColor(R.color.game_common_white);
    // Two white stroke drawables fill the first two slots, differing only in their first boolean
    // flag, the third slot stays null, and the fourth is a filled drawable in the skin's
    // pressed-button color.
    return SkinDrawables.createStateListDrawable(createStrokeDrawable(whiteColor, 4, 255, true, false, false), createStrokeDrawable(whiteColor, 4, 255, false, false, false), null, createDrawable(SkinColors.BUTTON_PRESSED, 4, 77, true, false, false));
  }

  protected StateListDrawable getRedBackground()
  {
    int whiteColor = getResources().getColor(R.color.game_common_white);
    return SkinDrawables.createStateListDrawable(createStrokeDrawable(whiteColor, 4, 255, true, false, false), createStrokeDrawable(whiteColor, 4, 255, false, false, false), null, createDrawable(SkinColors.BUTTON_PRESSED, 4, 77, true, false, false));
  }

  protected StateListDrawable getRedSkinBackground(boolean smallTip)
  {
    int whiteColor = getResources().getColor(R.color.game_common_white);
    // Same makeup as the default background, with the second flag set and smallTip passed on to
    // every drawable.
    return SkinDrawables.createStateListDrawable(createStrokeDrawable(whiteColor, 4, 255, true, true, smallTip), createStrokeDrawable(whiteColor, 4, 255, false, true, smallTip), null, createDrawable(SkinColors.BUTTON_PRESSED, 4, 77, true, true, smallTip));
  }

  protected StateListDrawable getSkinBackground(boolean smallTip)
  {
    int whiteColor = getResources().getColor(R.color.game_common_white);
    return SkinDrawables.createStateListDrawable(createStrokeDrawable(whiteColor, 4, 255, true, true, smallTip), createStrokeDrawable(whiteColor, 4, 255, false, true, smallTip), null, createDrawable(SkinColors.BUTTON_PRESSED, 4, 77, true, true, smallTip));
  }
}
