/*
 * Scrolls a single TextView upward in a loop inside a ScrollView, as a vertical marquee. initView
 * builds the TextView, reads styled attributes and turns scrolling on when autoScroll is true.
 * Attaching to a window then calls startScroll, which posts a MarqueeRunnable that moves the text
 * one pixel per tick and reposts itself. Detaching removes that runnable. The TextView is scrolled
 * rather than this ScrollView, so the fading edge is computed from the TextView's scroll position.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;

@SuppressWarnings("deprecation")
public final class VerticalMarqueeTextView extends ScrollView {
    private TextView textView;
    private int speed;// 像素/每秒
    private boolean scrolling;// 滚动
    private boolean detached;// 移除
    private boolean autoScroll;// 自动滚动
    private MarqueeRunnable marqueeRunnable;

    public VerticalMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

	public VerticalMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    // ------------------------------------------------------------//
    public CharSequence getText() {
        return textView.getText();
    }

    public void setText(CharSequence value) {
        textView.setText(value);
    }

    public int getMarqueeSpeed() {
        return speed;
    }

    /**
     * The lower bound also keeps the tick delay of 1000 / speed finite. For example, 0 becomes 1,
     * which is one pixel per second, and 5000 becomes 1000, which is a one-millisecond tick.
     */
    public void setMarqueeSpeed(int value) {
        speed = Math.min(1000, Math.max(1, value));// speed must be in the
                                                   // interval [1,1000].
    }

    /**
     * Builds a new runnable bound to the TextView's parent, which is this view, and posts it;
     * onDetachedFromWindow removes the most recent one.
     */
    public void startScroll() {
        scrolling = true;
        detached = false;
        marqueeRunnable = new MarqueeRunnable((ViewGroup) textView.getParent(), textView);
        post(marqueeRunnable);
    }

    // ------------------------------------------------------------//
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        removeCallbacks(marqueeRunnable);
    }

    @Override
    protected float getTopFadingEdgeStrength() { // just make the scrollview take over the TextView, no change on TextView.
        if (getChildCount() == 0) {
            return 0.0f;
        } else {
            // Ramps from 0 to 1 as the text scrolls through the first fade length. With the 30 px
            // length set in initView, a text scroll of 15 gives 0.5, and 30 or more gives 1.
            final int length = getVerticalFadingEdgeLength();
            final int scrollY = textView.getScrollY();
            return scrollY < length ? scrollY / (float) length : 1.0f;
        }
    }

    // ------------------------------------------------------------//
    private void initView(Context context, AttributeSet attrs) {
        textView = new TextView(context);
        textView.setGravity(Gravity.LEFT);
        addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        textView.scrollTo(0, -getHeight());

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(30);
        if (attrs != null) {
            // For each attribute the direct value is applied first, and a resource reference, when
            // present, is applied over it.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.game_VerticalMarqueeTextView, 0, 0);
            textView.setText(a.getText(2));

            final int textId = a.getResourceId(2, 0);
            if (textId > 0) {
                textView.setText(context.getResources().getText(textId));
            }

            textView.setTextColor(a.getColor(4, context
                    .getResources().getColor(android.R.color.primary_text_light)));

            final int textColorId = a.getResourceId(4, 0);
            if (textColorId > 0) {
                textView.setTextColor(context.getResources().getColor(textColorId));
            }

            float dim = a.getDimension(3, 0);
            if (dim > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim);
            }

            final int dimId = a.getResourceId(3, 0);
            if (dimId > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(dimId));
            }

            // typeface at index 7, text style at index 6
            setTypeface(textView, a.getInt(7, 0),
                    a.getInt(6, 0));

            // Applied after color and size, so a text appearance can override the values set
            // above.
            final int appearanceId = a.getResourceId(5,
                    0);
            if (appearanceId > 0) {
                textView.setTextAppearance(context, appearanceId);
            }

            setMarqueeSpeed(a.getInt(1, 0));

            final int resId = a.getResourceId(1, 0);
            if (resId > 0) {
                setMarqueeSpeed(context.getResources().getInteger(
                        resId));
            }

            autoScroll = a.getBoolean(0, true);
            if (autoScroll) {
                scrolling = true;
            }
            a.recycle();
        }
    }

    /**
     * Codes 1, 2 and 3 pick sans serif, serif and monospace, and any other value keeps the default
     * typeface; style is passed straight through.
     */
    private void setTypeface(TextView tv, int typeface, int style) {
        Typeface tf = Typeface.DEFAULT;
        if (typeface == 1) {
            tf = Typeface.SANS_SERIF;
        } else if (typeface == 2) {
            tf = Typeface.SERIF;
        } else if (typeface == 3) {
            tf = Typeface.MONOSPACE;
        }
        tv.setTypeface(tf, style);
    }

    // ---------------------------------------------------//
    private final class MarqueeRunnable implements Runnable {
        private final ViewGroup parent;
        private final TextView textView;

        public MarqueeRunnable(ViewGroup parent, TextView textView) {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
            this.parent = parent;
            this.textView = textView;
        }

        @Override
        public void run() {
            // Moves only text taller than its parent; shorter text stays still while the loop
            // keeps reposting.
            final int view_height = getTextHeight(textView);
            final int parent_height = parent.getHeight();
            if (view_height > 0 && parent_height > 0 && view_height > parent_height) {
                // Once the text has scrolled its full height it is off the top, so it jumps to
                // minus the parent height and re-enters from the bottom. For example, text 300 px
                // tall in a 100 px parent climbs from -100 to 300 one pixel at a time, then
                // restarts at -100.
                if (textView.getScrollY() >= view_height) {
                    textView.scrollTo(0, -parent_height);
                } else {
                    textView.scrollBy(0, 1);
                }
                textView.invalidate();
            }

            // One pixel per tick at 1000 / speed ms makes speed the pixels per second; for
            // example, speed 50 gives 20 ms ticks.
            postDelayed(this, (long) (1000.0 / speed));
        }

        private int getTextHeight(TextView textView) {
            // Line height times line count, which is 0 while no lines have been laid out.
            return textView.getLineCount() > 0 ? textView.getLineHeight() * textView.getLineCount() : 0;
        }
    }
}
