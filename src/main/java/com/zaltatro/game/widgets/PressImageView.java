/*
 * Network image view that drops to 70% opacity while pressed, focused or selected and returns to
 * full opacity otherwise, recomputed on every drawable state change.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.volley.toolbox.NetworkImageView;

public class PressImageView extends NetworkImageView
{
  public PressImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public PressImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  protected void drawableStateChanged()
  {
    super.drawableStateChanged();
    float alpha = (!isPressed() && !isFocused() && !isSelected()) ? 1.0F : 0.7F;
    setAlpha(alpha);
  }
}
