/*
 * Drives a pop-out panel built from three tagged children: a bottom view, a center view and a
 * background. Tapping the bottom slides it toward the layout's center while it fades, then hides
 * it and shows the background and the center, which pops in by scale and alpha. Tapping the
 * background, or swiping right while the center shows, shrinks the center back toward the bottom's
 * spot and restores the bottom. The interceptingTouch flag links dispatchTouchEvent,
 * onInterceptTouchEvent and onTouchEvent, so a right swipe takes over the rest of the gesture.
 */
package com.zaltatro.game.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.statictics.GcStatisManager;

public class PopGameView extends RelativeLayout
  implements View.OnClickListener
{
  View bgView;
  View bottomView;
  View centerView;
  /**
   * Set by a right swipe in dispatchTouchEvent; while true this layout takes the touch stream from
   * its children, and the next onTouchEvent hides the center view and clears it.
   */
  boolean interceptingTouch = false;
  String TAG = "PopoutView";
  private GestureListener gestureListener;
  private float touchStartX;
  /**
   * Allows at most one swipe callback per gesture; reset on each ACTION_DOWN.
   */
  private boolean swipeEnabled = true;

  public PopGameView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public PopGameView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  private AnimationSet getHideAnimation()
  {
    AnimationSet animationSet = new AnimationSet(true);
    animationSet.setDuration(200L);
    // Negated offsets run the center view from the layout center back toward the bottom view's
    // position while it fades to half and shrinks to 80%.
    animationSet.addAnimation(new TranslateAnimation(0.0F, getXDelta() * -1.0F, 0.0F, getYDelta() * -1.0F));
    animationSet.addAnimation(new AlphaAnimation(1.0F, 0.5F));
    animationSet.addAnimation(new ScaleAnimation(1.0F, 0.8F, 1.0F, 0.8F));
    animationSet.setAnimationListener(new Animation.AnimationListener()
    {
      {
        if (DebugConfig.enabled)
          System.out.println(Hack.class);
      }

      public void onAnimationEnd(Animation animation)
      {
        // 0 is View.VISIBLE: shows the bottom view again and hides the center and the background.
        PopGameView.this.setPopOutViewVisiable(0);
      }

      public void onAnimationRepeat(Animation animation)
      {
      }

      public void onAnimationStart(Animation animation)
      {
      }
    });
    return animationSet;
  }

  private AnimationSet getMoveAnimationSet()
  {
    AnimationSet animationSet = new AnimationSet(true);
    animationSet.setDuration(200L);
    // Offsets carry the bottom view's center onto the layout's center; as a view Animation it
    // leaves the real layout position unchanged.
    animationSet.addAnimation(new TranslateAnimation(0.0F, getXDelta(), 0.0F, getYDelta()));
    animationSet.addAnimation(new AlphaAnimation(1.0F, 0.5F));
    animationSet.setAnimationListener(new Animation.AnimationListener()
    {
      {
        if (DebugConfig.enabled)
          System.out.println(Hack.class);
      }

      public void onAnimationEnd(Animation animation)
      {
        // 8 is View.GONE. Scale and alpha start at 0 so showCenterView grows the center from
        // nothing.
        PopGameView.this.bottomView.setVisibility(8);
        PopGameView.this.bgView.setVisibility(0);
        PopGameView.this.centerView.setVisibility(0);
        PopGameView.this.centerView.setScaleX(0.0F);
        PopGameView.this.centerView.setScaleY(0.0F);
        PopGameView.this.centerView.setAlpha(0.0F);
        PopGameView.this.showCenterView();
      }

      public void onAnimationRepeat(Animation animation)
      {
      }

      public void onAnimationStart(Animation animation)
      {
      }
    });
    return animationSet;
  }

  private float getXDelta()
  {
    // Example: measured width 1080 and a bottom view spanning 900 to 1000 give center 950 and
    // delta 540 - 950 = -410. A missing view or a center at 0 gives no offset.
    float delta = 0.0F;
    float bottomCenterX;
    if (this.bottomView != null)
      bottomCenterX = (this.bottomView.getRight() + this.bottomView.getLeft()) / 2.0F;
    else
      bottomCenterX = 0.0F;
    if (bottomCenterX > 0.0F)
      delta = getMeasuredWidth() / 2.0F - bottomCenterX;
    return delta;
  }

  private float getYDelta()
  {
    float delta = 0.0F;
    float bottomCenterY;
    if (this.bottomView != null)
      bottomCenterY = (this.bottomView.getBottom() + this.bottomView.getTop()) / 2.0F;
    else
      bottomCenterY = 0.0F;
    if (bottomCenterY > 0.0F)
      delta = getMeasuredHeight() / 2.0F - bottomCenterY;
    return delta;
  }

  public void hideAllViews()
  {
    if (this.centerView != null)
      this.centerView.setVisibility(8);
    if (this.bgView != null)
      this.bgView.setVisibility(8);
    if (this.bottomView != null)
      this.bottomView.setVisibility(8);
  }

  public void hideCenterView()
  {
    // Only a visible center animates; the listener hears onCenterHidden when the animation starts,
    // not when it ends.
    if ((this.centerView != null) && (this.centerView.getVisibility() == 0))
    {
      this.centerView.startAnimation(getHideAnimation());
      if (this.gestureListener != null)
        this.gestureListener.onCenterHidden();
    }
  }

  public void moveBottomOut()
  {
    if ((this.bottomView != null) && (this.bottomView.getVisibility() == 0))
    {
      this.bottomView.startAnimation(getMoveAnimationSet());
      if (this.gestureListener != null)
        this.gestureListener.onBottomMoved();
    }
  }

  public void onClick(View view)
  {
    Object tag = view.getTag();
    if ((tag != null) && ((tag instanceof String)))
    {
      if (tag.equals("popoutbottom"))
      {
        moveBottomOut();
        // Sends a statistics event with fixed codes on every bottom tap.
        GcStatisManager.sendStatistics(95, 114);
      }
      else if (tag.equals("popoutbg"))
      {
        hideCenterView();
        // A background tap is also reported as a right swipe, after hideCenterView has sent
        // onCenterHidden.
        if (this.gestureListener != null)
          this.gestureListener.onSwipeRight();
      }
    }
  }

  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // After a right swipe, the rest of the gesture goes to this layout's onTouchEvent instead of
    // the children.
    if (this.interceptingTouch)
      return true;
    return super.onInterceptTouchEvent(event);
  }

  protected void onFinishInflate()
  {
    super.onFinishInflate();
    this.bgView = findViewWithTag("popoutbg");
    this.centerView = findViewWithTag("popoutcenter");
    this.bottomView = findViewWithTag("popoutbottom");
    // Clicks are wired only when both the bottom and background views are found.
    if ((this.bottomView != null) && (this.bgView != null))
    {
      this.bottomView.setOnClickListener(this);
      this.bgView.setOnClickListener(this);
    }
  }

  public void setGestureListener(GestureListener listener)
  {
    this.gestureListener = listener;
  }

  public void setPopOutViewVisiable(int visibility)
  {
    if (this.bottomView != null)
      this.bottomView.setVisibility(visibility);
    // Center and background are hidden only when showing the bottom (0); any other value changes
    // the bottom view alone.
    if ((this.centerView != null) && (visibility == 0))
      this.centerView.setVisibility(8);
    if ((this.bgView != null) && (visibility == 0))
      this.bgView.setVisibility(8);
  }

  private void showCenterView()
  {
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
    valueAnimator.setDuration(300L).start();
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      {
        if (DebugConfig.enabled)
          System.out.println(Hack.class);
      }

      // Fades in while growing to 1.2x, then settles back to 1.0x
      public void onAnimationUpdate(ValueAnimator animation)
      {
        float fraction = ((Float)animation.getAnimatedValue()).floatValue();
        PopGameView.this.centerView.setAlpha(fraction);
        // Example: fraction 0.3 gives scale 0.6; at 0.6 both branches give 1.2, and 1.0 gives 1.5
        // - 0.5 = 1.0, so the curve has no jump.
        if (fraction < 0.6D)
        {
          float risingScale = fraction * 2.0F;
          PopGameView.this.centerView.setScaleX(risingScale);
          PopGameView.this.centerView.setScaleY(risingScale);
          return;
        }
        float settlingScale = 1.5F - fraction * 0.5F;
        PopGameView.this.centerView.setScaleX(settlingScale);
        PopGameView.this.centerView.setScaleY(settlingScale);
      }
    });
    valueAnimator.addListener(new Animator.AnimatorListener()
    {
      {
        if (DebugConfig.enabled)
          System.out.println(Hack.class);
      }

      public void onAnimationCancel(Animator animation)
      {
      }

      public void onAnimationEnd(Animator animation)
      {
        // Pins the end state to exactly full size and opacity, whatever value the last update
        // frame carried.
        PopGameView.this.centerView.setAlpha(1.0F);
        PopGameView.this.centerView.setScaleY(1.0F);
        PopGameView.this.centerView.setScaleX(1.0F);
      }

      public void onAnimationRepeat(Animator animation)
      {
      }

      public void onAnimationStart(Animator animation)
      {
      }
    });
  }

  public boolean dispatchTouchEvent(MotionEvent motionEvent)
  {
    float x = motionEvent.getX();
    switch (motionEvent.getAction())
    {
      // 0 is ACTION_DOWN: stops the parent from intercepting, so horizontal drags reach this
      // layout, and records the start x.
      case 0:
        getParent().requestDisallowInterceptTouchEvent(true);
        swipeEnabled = true;
        touchStartX = x;
        break;
      case 2:
        // 2 is ACTION_MOVE. A drag over 5 pixels to the right counts only while the center is
        // visible; it arms interception and tells the listener at once.
        if (swipeEnabled && x - touchStartX > 5.0F)
        {
          swipeEnabled = false;
          if (centerView.getVisibility() == View.VISIBLE)
          {
            interceptingTouch = true;
            if (gestureListener != null)
              gestureListener.onSwipeRight();
          }
        }
        // A drag over 5 pixels to the left is reported whether or not the center shows, and does
        // not intercept.
        if (swipeEnabled && x - touchStartX < -5.0F)
        {
          swipeEnabled = false;
          if (gestureListener != null)
            gestureListener.onSwipeLeft();
        }
        break;
      // 3 is ACTION_CANCEL and 1 is ACTION_UP: the parent may intercept again.
      case 3:
      case 1:
        getParent().requestDisallowInterceptTouchEvent(false);
        break;
    }
    try
    {
      // Any exception from child dispatch is swallowed and the event is reported as not handled.
      boolean result = super.dispatchTouchEvent(motionEvent);
      return result;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    if (this.interceptingTouch)
    {
      hideCenterView();
      this.interceptingTouch = false;
      return false;
    }
    return super.onTouchEvent(event);
  }

  public static abstract interface GestureListener
  {
    public abstract void onBottomMoved();

    public abstract void onCenterHidden();

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();
  }
}
