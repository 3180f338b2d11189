/*
 * Image view that retries a failed image download when the user taps it. setData or setImageurl
 * store the URL, a caller marks the first load as failed, and a tap or touch-up then runs reload.
 * Once an image is shown, reload forwards the tap to the click listener; otherwise it requests the
 * URL again through the game center's request queue. The image setter overrides record when a
 * non-null image has been set.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.volley.toolbox.RecyclingBitmapDrawable;
import com.zaltatro.game.core.GameCenterController;

public class ReLoadImageView extends ImageView
  implements View.OnClickListener, View.OnTouchListener
{
  private ImageClickListener clickListener;
  private Context context;
  /**
   * Set once a non-null image is shown and never cleared here, so after a successful load taps
   * only reach the click listener.
   */
  private boolean hasImage;
  private String imageUrl;
  /**
   * Must not be null, since reload unboxes it.
   */
  private Boolean loadFailed = Boolean.valueOf(false);
  private boolean reloadOnTouch;

  public ReLoadImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView(context);
  }

  public ReLoadImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    if (DebugConfig.enabled)
      System.out.println(Hack.class);
    initView(context);
  }

  private void initView(Context context)
  {
    this.context = context;
    setOnClickListener(this);
  }

  public void onClick(View view)
  {
    reload(view);
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
      // 0 is ACTION_DOWN; returning true keeps the rest of the gesture coming to this listener,
      // and 1 (ACTION_UP) runs the reload.
      case 0:
        return true;
      case 1:
        return reload(view);
      default:
        return false;
    }
  }

  public boolean reload(View view)
  {
    if (this.imageUrl != null)
    {
      if (this.hasImage)
      {
        if (this.clickListener != null)
          this.clickListener.onImageClick(view);
        // Returns false after passing the tap on; true means a URL is set and no image is shown
        // yet.
        return false;
      }
      if (this.loadFailed.booleanValue())
      {
        GameCenterController.getInstance().getRequestQueue().get(this.imageUrl, new ImageLoader.ImageListener()
        {
          {
            if (DebugConfig.enabled)
              System.out.println(Hack.class);
          }

          public void onErrorResponse(VolleyError error)
          {
            // Keeps the failed flag set so the next tap retries.
            ReLoadImageView.this.setIsOhterLoadFailed(Boolean.valueOf(true));
          }

          public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
          {
            if (response != null)
            {
              Bitmap bitmap = response.getBitmap();
              // A recycled bitmap is skipped; a valid one goes through setImageDrawable, which
              // also sets hasImage.
              if ((bitmap != null) && (!bitmap.isRecycled()))
                ReLoadImageView.this.setImageDrawable(new RecyclingBitmapDrawable(ReLoadImageView.this.getResources(), bitmap));
            }
          }
        });
        // Applied when the request is made, before any response arrives.
        setScaleType(ImageView.ScaleType.FIT_XY);
      }
      return true;
    }
    return false;
  }

  public void setData(String url)
  {
    this.imageUrl = url;
    // setOnTouch must be called before setData for touch mode to apply; in that mode the touch
    // listener consumes ACTION_DOWN, so the click listener no longer fires.
    if (this.reloadOnTouch)
    {
      setClickable(false);
      setOnTouchListener(this);
    }
  }

  public void setImageBitmap(Bitmap bitmap)
  {
    super.setImageBitmap(bitmap);
    if (bitmap != null)
      this.hasImage = true;
  }

  public void setImageDrawable(Drawable drawable)
  {
    super.setImageDrawable(drawable);
    if (drawable != null)
      this.hasImage = true;
  }

  public void setImageurl(String url)
  {
    this.imageUrl = url;
  }

  public void setIsOhterLoadFailed(Boolean failed)
  {
    this.loadFailed = failed;
  }

  public void setOnClickWithoutReloadListener(ImageClickListener listener)
  {
    this.clickListener = listener;
  }

  public void setOnTouch(boolean reloadOnTouch)
  {
    this.reloadOnTouch = reloadOnTouch;
  }

  public static abstract interface ImageClickListener
  {
    public abstract void onImageClick(View view);
  }
}
