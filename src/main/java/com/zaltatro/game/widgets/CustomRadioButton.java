/*
 * A skinnable RadioButton that tints its compound drawables and text by state and can draw two
 * overlays near the top right. One is a count badge: a bitmap showing the sum of the downloading
 * and needing-update counts. The other is a plain red dot. Callers set the counts and the dot
 * flag, each of which triggers a redraw, and must call updateSkin to load the skin colors that
 * updateColors applies on every drawable state change.
 */
package com.zaltatro.game.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RadioButton;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinnableView;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.game.R;
import com.zaltatro.game.util.GameUtils;

public class CustomRadioButton
  extends RadioButton
  implements SkinnableView
{
  int viewHeight;
  int viewWidth;
  
  public CustomRadioButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initPaint();
    redPointBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.game_img_red_round_white_border);
  }
  
  private void initPaint()
  {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(-65536);
  }
  
  private boolean firstDraw = true;
  private int downloadingCount = 0;
  private int needUpdateCount = 0;
  Rect clipBounds = new Rect();
  /**
   * Read during construction; scaledDensity turns the badge textSize of 8 into pixels in onDraw.
   */
  DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
  float scaledDensity = displayMetrics.scaledDensity;
  int textSize = 8;
  private Bitmap redPointBitmap;
  @SuppressLint({"DrawAllocation"})
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    paint.setTextSize(textSize * scaledDensity);

    // The clip bounds are captured on the first draw only and reused afterwards, so the overlay
    // positions follow the size at which the view was first drawn.
    if (firstDraw)
    {
      canvas.getClipBounds(clipBounds);
      firstDraw = false;
      viewHeight = getHeight();
      viewWidth = getWidth();
    }

    // The badge shows the sum, so 2 downloading and 3 needing update show 5; at 0 nothing is
    // drawn.
    int badgeCount = downloadingCount + needUpdateCount;
    if(badgeCount > 0){
      Drawable[] drawables = getCompoundDrawables();
      Rect drawRect = new Rect();

      // Takes the bounds of the first non-null compound drawable; with none, the rect stays empty
      // and its right edge counts as 0.
      for(int i=0; i<drawables.length; i++){
        if(drawables[i] != null) {
          drawRect = drawables[i].getBounds();
          break;
        }
      }
      // The badge's left edge sits offset to the left of the clip's right edge; for example, width
      // 100 and a drawable right edge of 60 give offset 15, so with a clip right of 100 the badge
      // starts at 85.
      int offset = (getWidth() - drawRect.right) / 2 - 5;
      paint.setColor(Color.WHITE);
      canvas.drawBitmap(redPointBitmap, clipBounds.right - offset, clipBounds.top + 5.0F,
              paint);
      String text = String.valueOf(badgeCount);
      // The number is centered horizontally in the bitmap; vertically, its baseline sits the
      // height difference above the bitmap bottom, and the bitmap top is 5 px below the clip top.
      int textOffsetY = Math.abs(this.redPointBitmap.getHeight() - measureTextHeight(this.paint.getTextSize()));
      int textOffsetX = (this.redPointBitmap.getWidth() - this.measureTextWidth(this.paint, text)) / 2;
      canvas.drawText(text, clipBounds.right - offset + textOffsetX, clipBounds.top + 5.0F + 1.0F + (float)this.redPointBitmap.getHeight() - (float)textOffsetY - 1.0F, paint);
    }

    if (redPointVisible)
    {
      Rect bound = new Rect();
      Drawable[] drawables = getCompoundDrawables();
      for(int i=0; i<drawables.length; i++){
        if(drawables[i] != null) {
          bound = drawables[i].getBounds();
          break;
        }
      }

      // The dot's center uses the same offset without the 5 px adjustment, 10 dp below the
      // drawable's top, with a 5 dp radius.
      int offset = (getWidth() - bound.right) / 2;
      paint.setAntiAlias(true);
      paint.setColor(-65536);
      paint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(clipBounds.right - offset, bound.top +
        GameUtils.dpToPx(getContext(), 10.0F), GameUtils.dpToPx(getContext(), 5.0F), paint);
    }
  }
  
  public void setDownloadingCount(int count)
  {
    downloadingCount = count;
    invalidate();
  }
  
  public void setNeedUpdateCount(int count)
  {
    this.needUpdateCount = count;
    invalidate();
  }
  
  private int normalTextColor;
  private int normalColor;
  private int pressedTextColor;
  private ColorFilter normalFilter;
  private ColorFilter pressedFilter;

  /**
   * Sums the rounded-up width of each character; null or empty text gives 0.
   */
  private int measureTextWidth(Paint textPaint, String text)
  {
    int width = 0;
    if ((text != null) && (text.length() > 0))
    {
      int length = text.length();
      float[] widths = new float[length];
      textPaint.getTextWidths(text, widths);
      for (int k = 0; k < length; k++) {
        width = (int)Math.ceil(widths[k]) + width;
      }
    }
    return width;
  }

  private int measureTextHeight(float size)
  {
    // A fresh Paint with only the size set, so the measured span is the default typeface's ascent
    // to descent, rounded up.
    Paint metricsPaint = new Paint();
    metricsPaint.setTextSize(size);
    Paint.FontMetrics fontMetrics = metricsPaint.getFontMetrics();
    return (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
  }
  private Paint paint;
  private boolean redPointVisible;
  
  public void setShowRedPoint(boolean visible)
  {
    redPointVisible = visible;
    invalidate();
  }

  protected void drawableStateChanged()
  {
    super.drawableStateChanged();

    updateColors();
  }

  public void updateSkin()
  {
    loadSkinColors();
    updateColors();
  }

  private void loadSkinColors()
  {
    normalTextColor = SkinManager.getInstance().getColor(SkinColors.NORMAL_TEXT);
    normalColor = SkinManager.getInstance().getColor(SkinColors.PRIMARY);
    pressedTextColor = SkinManager.getInstance().getColor(SkinColors.PRESSED_TEXT);
    // Inactive drawables are tinted with the normal text color, and active ones with the primary
    // color rather than the pressed text color.
    normalFilter = SkinManager.getInstance().getColorFilter(normalTextColor);
    pressedFilter = SkinManager.getInstance().getColorFilter(normalColor);
  }

  private void updateColors()
  {
    Drawable[] drawables = getCompoundDrawables();
    if (drawables != null)
    {
      int count = drawables.length;
      for (int i = 0; i < count; i++)
      {
        Drawable drawable = drawables[i];
        if (drawable != null) {
          // Any of pressed, selected, focused or checked counts as active.
          drawable.setColorFilter(!isPressed() && !isSelected() && !isFocused() && !isChecked() ? normalFilter : pressedFilter);
        }
      }
      int textColor = isPressed() || isSelected() || isFocused() || isChecked() ? pressedTextColor : normalTextColor;
      setTextColor(textColor);
    }
  }
}
