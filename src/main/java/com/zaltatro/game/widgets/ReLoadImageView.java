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

/**
 * Retries a failed image load when tapped; once an image is shown, taps go to the click listener
 * instead.
 */
public class ReLoadImageView extends ImageView
  implements View.OnClickListener, View.OnTouchListener
{
  private ImageClickListener clickListener;
  private Context context;
  private boolean hasImage;
  private String imageUrl;
  private Boolean loadFailed = Boolean.valueOf(false);
  private boolean reloadOnTouch;

  public ReLoadImageView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initView(paramContext);
  }

  public ReLoadImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    if (DebugConfig.enabled)
      System.out.println(Hack.class);
    initView(paramContext);
  }

  private void initView(Context paramContext)
  {
    this.context = paramContext;
    setOnClickListener(this);
  }

  public void onClick(View paramView)
  {
    reload(paramView);
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getAction())
    {
      case 0:
        // Consuming the down is what lets the up reach this listener.
        return true;
      case 1:
        return reload(paramView);
      default:
        return false;
    }
  }

  public boolean reload(View paramView)
  {
    // Returns false with no URL or once an image is shown, and true otherwise, even when there is
    // no failure to retry.
    if (this.imageUrl != null)
    {
      if (this.hasImage)
      {
        if (this.clickListener != null)
          this.clickListener.onImageClick(paramView);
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

          public void onErrorResponse(VolleyError paramVolleyError)
          {
            // Keeps the failure flag set so the next tap retries again.
            ReLoadImageView.this.setIsOhterLoadFailed(Boolean.valueOf(true));
          }

          public void onResponse(ImageLoader.ImageContainer paramImageContainer, boolean paramBoolean)
          {
            if (paramImageContainer != null)
            {
              Bitmap localBitmap = paramImageContainer.getBitmap();
              // A null bitmap (a response with no image yet) or a recycled one is skipped; the
              // setImageDrawable override marks hasImage.
              if ((localBitmap != null) && (!localBitmap.isRecycled()))
                ReLoadImageView.this.setImageDrawable(new RecyclingBitmapDrawable(ReLoadImageView.this.getResources(), localBitmap));
            }
          }
        });
        setScaleType(ImageView.ScaleType.FIT_XY);
      }
      return true;
    }
    return false;
  }

  public void setData(String paramString)
  {
    this.imageUrl = paramString;
    // Touch mode only takes effect if setOnTouch(true) was called before this; it turns off click
    // handling.
    if (this.reloadOnTouch)
    {
      setClickable(false);
      setOnTouchListener(this);
    }
  }

  public void setImageBitmap(Bitmap paramBitmap)
  {
    super.setImageBitmap(paramBitmap);
    // hasImage is set only for non-null images and is never cleared in this class.
    if (paramBitmap != null)
      this.hasImage = true;
  }

  public void setImageDrawable(Drawable paramDrawable)
  {
    super.setImageDrawable(paramDrawable);
    if (paramDrawable != null)
      this.hasImage = true;
  }

  public void setImageurl(String paramString)
  {
    this.imageUrl = paramString;
  }

  public void setIsOhterLoadFailed(Boolean paramBoolean)
  {
    this.loadFailed = paramBoolean;
  }

  public void setOnClickWithoutReloadListener(ImageClickListener paramImageClickListener)
  {
    this.clickListener = paramImageClickListener;
  }

  public void setOnTouch(boolean paramBoolean)
  {
    this.reloadOnTouch = paramBoolean;
  }

  public static abstract interface ImageClickListener
  {
    public abstract void onImageClick(View paramView);
  }
}
