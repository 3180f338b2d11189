package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.volley.toolbox.NetworkImageView;

public class PressImageView extends NetworkImageView
{
  public PressImageView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public PressImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  protected void drawableStateChanged()
  {
    super.drawableStateChanged();
    // Dims to 0.7 while pressed, focused or selected.
    float f = (!isPressed() && !isFocused() && !isSelected()) ? 1.0F : 0.7F;
    setAlpha(f);
  }
}
