/*
 * Scrolls single-line text sideways by hand when it is wider than the view, moving scrollX 3
 * pixels every 50 ms from a posted runnable. setText measures the text width and startScroll posts
 * the runnable. The runnable reads the view's scrollX, textWidth and scrollStopped fields to
 * decide whether to move, wrap or stop. Screen on and off events start and pause the loop.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.lang.ref.WeakReference;

public class MarqueeTextView extends TextView
{
  /**
   * Checked by the runnable after each step; true stops it reposting, though the step already
   * running still moves the text 3 pixels.
   */
  private boolean scrollStopped = false;
  /**
   * Position this class keeps itself and passes to scrollTo; it goes negative after a wrap.
   */
  private int scrollX;
  private ScrollRunnable scrollTask;
  private int textWidth;

  public MarqueeTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public MarqueeTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  private boolean isOverflowing()
  {
    return getPaddingLeft() + this.textWidth + getPaddingRight() > getWidth();
  }

  private void measureTextWidth()
  {
    this.textWidth = ((int)getPaint().measureText(getText().toString()));
  }

  public void init()
  {
    setClickable(true);
    setSingleLine(true);
    setEllipsize(TextUtils.TruncateAt.MARQUEE);
    // 19 is Gravity.LEFT (3) combined with Gravity.CENTER_VERTICAL (16).
    setGravity(19);
    this.scrollTask = new ScrollRunnable(this);
  }

  public void onScreenStateChanged(int screenState)
  {
    super.onScreenStateChanged(screenState);
    // 1 is View.SCREEN_STATE_ON; any other state pauses scrolling.
    if (screenState == 1)
    {
      startScroll();
      return;
    }
    stopScroll();
  }

  public void setData(String text)
  {
    setText(text);
    startScroll();
  }

  public void setText(CharSequence text, TextView.BufferType type)
  {
    super.setText(text, type);
    measureTextWidth();
  }

  public void startScroll()
  {
    this.scrollStopped = false;
    // Removing first keeps a single task chain alive; otherwise repeated calls would stack chains
    // and multiply the speed.
    removeCallbacks(this.scrollTask);
    post(this.scrollTask);
  }

  public void stopScroll()
  {
    this.scrollStopped = true;
  }

  private static class ScrollRunnable
    implements Runnable
  {
    /**
     * Weak, so a queued task does not keep the view reachable; run does nothing once the reference
     * is cleared.
     */
    private WeakReference<MarqueeTextView> viewRef;

    ScrollRunnable(MarqueeTextView view)
    {
      if (DebugConfig.enabled)
        System.out.println(Hack.class);
      this.viewRef = new WeakReference<MarqueeTextView>(view);
    }

    public void run()
    {
      if ((this.viewRef != null) && (this.viewRef.get() != null))
      {
        // Text that fits ends the loop without reposting, so startScroll must be called again if
        // the text later grows.
        if (!((MarqueeTextView)this.viewRef.get()).isOverflowing())
        {
          ((MarqueeTextView)this.viewRef.get()).removeCallbacks(this);
        }
        else
        {
          MarqueeTextView view = ((MarqueeTextView)this.viewRef.get());
          view.scrollX = (view.scrollX + 3);
          ((MarqueeTextView)this.viewRef.get()).scrollTo(((MarqueeTextView)this.viewRef.get()).scrollX, 0);
          // Example: textWidth 300 and width 200 give 100 ticks, about 5 s, until scrollX reaches
          // 300 and jumps to -200.
          if (!((MarqueeTextView)this.viewRef.get()).scrollStopped)
          {
            // Once the text has scrolled out, restart it from the right edge
            if (((MarqueeTextView)this.viewRef.get()).getScrollX() >= ((MarqueeTextView)this.viewRef.get()).textWidth)
            {
              ((MarqueeTextView)this.viewRef.get()).scrollX = (-((MarqueeTextView)this.viewRef.get()).getWidth());
              ((MarqueeTextView)this.viewRef.get()).scrollTo(((MarqueeTextView)this.viewRef.get()).scrollX, 0);
            }
            ((MarqueeTextView)this.viewRef.get()).postDelayed(this, 50L);
          }
        }
      }
    }
  }
}
