/*
 * Shows a small in-fragment banner with a message and an underlined jump link, one at a time,
 * animated in and out. Each TouchToast inflates its view against the fragment's root view, and
 * show() hands it to the shared ToastQueue, a Handler that keeps pending toasts in a list and only
 * ever displays the head. Showing adds the view, plays the show animation and schedules a HIDE
 * message. Hiding plays the hide animation, removes the view, drops the head and starts the next.
 * With the defaults a toast slides up over 250 ms, stays 3000 ms and fades out over 500 ms.
 */
package com.zaltatro.game.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zaltatro.game.R;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 模仿Toast的带淡入淡出效果的动画轻提示框
 */
public class TouchToast {

	private Activity activity;
    private ViewGroup container;
    private Fragment fragment;
    private LayoutInflater inflater;
    private View toastView;
	private TextView messageText;
    private TextView jumpButton;

    /**
     * Show and hide styles are independent; the animation builders read them through the getters.
     */
    private AnimStyle showStyle = AnimStyle.POPUP;
    private AnimStyle hideStyle = AnimStyle.FADE;
    /**
     * Time the toast stays up after its show animation; HIDE is scheduled at this value plus the
     * show animation's length.
     */
    private int durationMillis = 3000;
    private boolean dismissed;

    /**
     * Fragment作为参数(有getActivity())
     * @param fragment
     */
	public TouchToast(Fragment fragment) {
        // The fragment must already have an activity, because initViews uses it for the inflater.
        // If getView() is null the toast is never attached and only leaves the queue after its
        // display time.
        if (fragment == null) {
            throw new IllegalArgumentException("Fragment is null!");
        }
        this.fragment = fragment;
        activity = this.fragment.getActivity();
        container = (ViewGroup) this.fragment.getView();
        initViews();
	}

    private void initViews() {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the container's layout params are applied while ToastQueue
        // adds the view later.
        toastView = inflater.inflate(R.layout.game_view_touch_toast, container, false);
        messageText = (TextView) toastView.findViewById(R.id.game_tv_toast_text);
        jumpButton = (TextView) toastView.findViewById(R.id.game_btn_toast_jump);
        jumpButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        jumpButton.getPaint().setAntiAlias(true);
    }

    public void show() {
        ToastQueue.getInstance().enqueue(this);
	}

    public boolean isShowing() {
        // isShown is true only while the view is attached and it and every ancestor are visible,
        // so a toast in a hidden container counts as not showing.
        return toastView != null && toastView.isShown();
    }

    public void setMessage(String message) {
        // Wraps the given name in 《》 and appends a fixed phrase.
        messageText.setText("《" + message +"》有好多礼包");
	}

    public void setJumpListener(View.OnClickListener listener) {
        jumpButton.setOnClickListener(listener);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public View getView() {
        return toastView;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public AnimStyle getShowStyle() {
        return showStyle;
    }

    public AnimStyle getHideStyle() {
        return hideStyle;
    }

    public int getDuration2() {
        return durationMillis;
    }

    public enum AnimStyle {
        FADE, //淡入淡出
        FLYIN, //飞入
        SCALE, //缩放
        POPUP, //弹出
    }

    /**
     * Manage the toasts' showing and hiding.
     */
    public static class ToastQueue extends Handler {

        /**
         * Created on the first getInstance call with no Looper argument, so all its messages run
         * on that thread's Looper. The list is used without locks, so enqueue must be called on
         * that same thread.
         */
        private static ToastQueue instance;
        private LinkedList<TouchToast> pendingToasts;
        private static final int SHOW_TOAST = 0x01;
        private static final int HIDE_TOAST = 0x02;

        private ToastQueue() {
            pendingToasts = new LinkedList<TouchToast>();
        }

        protected static synchronized ToastQueue getInstance() {
            return (instance != null) ? instance : (instance = new ToastQueue());
        }
        void enqueue(TouchToast pendtoast) {
            // A dismissed toast clears every pending toast, not just itself, and cancels its own
            // queued SHOW and HIDE before it is added again.
            if(pendtoast.isDismissed()) {
                pendingToasts.clear();
                removeMessages(SHOW_TOAST, pendtoast);
                removeMessages(HIDE_TOAST, pendtoast);
            }
            pendingToasts.add(pendtoast);
            showNext();
        }

        private void showNext() {
            TouchToast pendingToast = pendingToasts.peek();
            // Only the head is posted, and only if its activity exists and its view is not already
            // shown; later toasts wait until removeToast polls the head. Calling this again before
            // the head appears can post a second SHOW, which showToast ignores once the view is
            // visible.
            if(!pendingToasts.isEmpty() && pendingToast.getActivity() != null &&
                    !pendingToast.isShowing()) {
                Message msg = obtainMessage(SHOW_TOAST);
                msg.obj = pendingToast;
                sendMessage(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            TouchToast pendingToast = (TouchToast) msg.obj;
            switch (msg.what) {
                case SHOW_TOAST:
                    showToast(pendingToast); break;
                case HIDE_TOAST:
                    hideToast(pendingToast); break;
                default:
                    super.handleMessage(msg);
            }
        }

        private void showToast(final TouchToast pendingToast) {
            if(!pendingToast.isShowing()) {
                final ViewGroup container = pendingToast.getContainer();
                final View toastView = pendingToast.getView();
                if(container != null) {
                    try {
                        container.addView(toastView);
                        toastView.startAnimation(createShowAnimation(pendingToast));
                    } catch(IllegalStateException e) {
                        // addView throws IllegalStateException when the view already has a parent.
                        // In that case every queued toast of the same fragment is removed, though
                        // a HIDE is still scheduled below.
                        cancelForFragment(pendingToast.getFragment());
                    }
                }
				/* Schedule hiding by Handler */
                Message message = obtainMessage(HIDE_TOAST);
                message.obj = pendingToast;
                // The delay includes the show animation: default POPUP takes 250 ms, so HIDE
                // arrives 3000 + 250 = 3250 ms after showing. A fresh animation is built here only
                // to read its length. HIDE is scheduled even with a null container, so such a
                // toast leaves the queue after the same delay.
                sendMessageDelayed(message,
                        pendingToast.getDuration2() + createShowAnimation(pendingToast).getDuration());
            }
        }

        void hideToast(final TouchToast pendingToast) {
            // Cancels any other pending HIDE for this toast, so it is not hidden twice.
            removeMessages(HIDE_TOAST, pendingToast);
            final ViewGroup container = pendingToast.getContainer();
            final View toastView = pendingToast.getView();
            if(container != null) {
                if(pendingToast.isShowing()) {
                    final Animation animation = createHideAnimation(pendingToast);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) {}
                        // The view is removed only when the hide animation ends, so the next toast
                        // starts after the old one has gone.
                        @Override public void onAnimationEnd(Animation animation) {
                            removeToast(container, toastView);
                        }
                        @Override public void onAnimationRepeat(Animation animation) {}
                    });
                    toastView.startAnimation(animation);
                } else {
                    removeToast(container, toastView);
                }
            } else {
                // With no container nothing was attached, so the head is just dropped and the next
                // toast shown.
                pendingToasts.poll();
                showNext();
            }
        }

        void removeToast(ViewGroup container, View toastView) {
            container.removeView(toastView);
            // poll drops the head, which is the toast being hidden, because showNext only ever
            // posts the head.
            pendingToasts.poll();
            showNext();
        }

        /**
         * Removes this fragment's toast views, queued messages and list entries, using the
         * iterator so removal inside the loop is allowed; it does not start the next toast.
         */
        void cancelForFragment(Fragment fragment) {
            Iterator<TouchToast> iterator = pendingToasts.iterator();
            while (iterator.hasNext()) {
                TouchToast pendingToast = iterator.next();
                if(pendingToast.getFragment() != null && pendingToast.getFragment().equals(fragment)) {
                    pendingToast.getContainer().removeView(pendingToast.getView());
                    removeMessages(SHOW_TOAST, pendingToast);
                    removeMessages(HIDE_TOAST, pendingToast);
                    iterator.remove();
                }
            }
        }

        /**
         * Builds a fresh animation on each call from the toast's show style. The set-based styles
         * last 250 ms, with a decelerating curve shared by their parts; FADE and any other value
         * use a 500 ms alpha only.
         */
        private Animation createShowAnimation(final TouchToast pendingToast) {
            Animation animation;
            if(pendingToast.getShowStyle() == AnimStyle.FLYIN) {
                // Slides in from three quarters of its own width to the right while fading in.
                TranslateAnimation trans = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(trans);
                animationSet.addAnimation(alpha);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.setDuration(250);
                animation = animationSet;
            } else if(pendingToast.getShowStyle() == AnimStyle.SCALE) {
                // Grows from 90% to full size around its centre while fading in.
                ScaleAnimation scale = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(scale);
                animationSet.addAnimation(alpha);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.setDuration(250);
                animation = animationSet;
            } else if(pendingToast.getShowStyle() == AnimStyle.POPUP) {
                // Rises from 10% of its own height below its final place while fading in; this is
                // the default show style.
                TranslateAnimation trans = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.0f);
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(trans);
                animationSet.addAnimation(alpha);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.setDuration(250);
                animation = animationSet;
            } else {
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(500);
                alpha.setInterpolator(new DecelerateInterpolator());
                animation = alpha;
            }
            return animation;
        }

        /**
         * Mirrors createShowAnimation for leaving, with the same offsets reversed and alpha going
         * from 1 to 0. FLYIN and the default fade use an accelerating curve while SCALE and POPUP
         * decelerate, and the default FADE lasts 500 ms.
         */
        private Animation createHideAnimation(final TouchToast pendingToast) {
            Animation animation;
            if(pendingToast.getHideStyle() == AnimStyle.FLYIN) {
                TranslateAnimation trans = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(trans);
                animationSet.addAnimation(alpha);
                animationSet.setInterpolator(new AccelerateInterpolator());
                animationSet.setDuration(250);
                animation = animationSet;
            } else if(pendingToast.getHideStyle() == AnimStyle.SCALE) {
                ScaleAnimation scale = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(scale);
                animationSet.addAnimation(alpha);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.setDuration(250);
                animation = animationSet;
            } else if(pendingToast.getHideStyle() == AnimStyle.POPUP) {
                TranslateAnimation trans = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f);
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(trans);
                animationSet.addAnimation(alpha);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.setDuration(250);
                animation = animationSet;
            } else {
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(500);
                alpha.setInterpolator(new AccelerateInterpolator());
                animation = alpha;
            }
            return animation;
        }
    }
 }
