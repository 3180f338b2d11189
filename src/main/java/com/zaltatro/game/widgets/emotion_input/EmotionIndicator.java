/*
 * Draws a horizontal row of page dots for a pager. createIndicators builds one dot per page, but
 * only once, and selectIndicator moves the checked drawable onto the current page's dot.
 * setIndicatorCount hides the trailing dots when fewer pages are in use. Every dot uses one of two
 * Drawable instances loaded in the constructor, and the checked one is tinted with the skin's
 * primary color. createIndicators must run before the other two methods, which rely on the list it
 * builds.
 */
package com.zaltatro.game.widgets.emotion_input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.util.GameUtils;

import java.util.ArrayList;

/**
 * A row of page indicator dots for the emotion pager.
 */
public class EmotionIndicator extends LinearLayout {

    private Context context;
    /**
     * Holds each dot's ImageView in page order. It stays null until createIndicators runs, and
     * each view's parent is its square wrapper.
     */
    private ArrayList<android.widget.ImageView> indicatorViews;
    private Drawable checkedDrawable;
    private Drawable normalDrawable;
    /**
     * Side length in pixels of each dot's square cell, derived from indicatorSize by
     * GameUtils.dpToPx.
     */
    private int indicatorPx;

    /** The indicator size dp. */
    private int indicatorSize = 16;

    /**
     * Instantiates a new emotion indicator.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public EmotionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);

        indicatorPx = GameUtils.dpToPx(this.context, indicatorSize);

        checkedDrawable = getResources()
                .getDrawable(R.drawable.game_emotion_indicator_checked);
        normalDrawable = getResources().getDrawable(
                R.drawable.game_emotion_indicator_normal);

        // Tints only the checked dot, so the current page shows in the skin's primary color while
        // the other dots keep their drawable's own color.
        checkedDrawable.setColorFilter(SkinManager.getInstance()
                .getColorFilter(SkinManager.getInstance().getColor(SkinColors.PRIMARY)));

    }

    /**
     * Create indicators.
     * 
     * @param number
     *            the number
     */
    public void createIndicators(int number) {
        // Guarded so a second call adds nothing; the row keeps the dots from the first call even
        // if the page count differs.
        if (indicatorViews == null) {
            indicatorViews = new ArrayList<ImageView>();
            for (int i = 0; i < number; i++) {
                RelativeLayout layout = new RelativeLayout(context);
                // Each dot sits centered in a square wrapper of indicatorPx, which gives equal
                // spacing whatever the drawable size.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        indicatorPx, indicatorPx);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                ImageView iv = new ImageView(context);
                // The first page starts selected.
                if (i == 0) {
                    iv.setImageDrawable(checkedDrawable);
                    layout.addView(iv, lp);
                } else {
                    iv.setImageDrawable(normalDrawable);
                    layout.addView(iv, lp);
                }
                this.addView(layout, llp);
                indicatorViews.add(iv);
            }
        }
    }

    /**
     * Sets the indicator count.
     * 
     * @param number
     *            the new indicator count
     */
    public void setIndicatorCount(int number) {
        // A count above the number of created dots is ignored, so this can only hide or reshow
        // dots made by createIndicators. For example, with 5 dots and number 3, dots 3 and 4 and
        // their wrappers become GONE.
        if (indicatorViews == null || number > indicatorViews.size())
            return;
        for (int i = 0; i < indicatorViews.size(); i++) {
            if (i >= number) {
                // The wrapper is hidden too; otherwise its fixed-size cell would still take space
                // in the row.
                indicatorViews.get(i).setVisibility(View.GONE);
                ((View) indicatorViews.get(i).getParent())
                        .setVisibility(View.GONE);
            } else {
                indicatorViews.get(i).setVisibility(View.VISIBLE);
                ((View) indicatorViews.get(i).getParent())
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Select indicator.
     * 
     * @param index
     *            the index
     */
    public void selectIndicator(int index) {
        // Resets every dot before marking one, so exactly one shows as checked; index must be
        // below the number of created dots.
        for (ImageView iv : indicatorViews) {
            iv.setImageDrawable(normalDrawable);
        }
        indicatorViews.get(index).setImageDrawable(checkedDrawable);
    }


}
