/*
 * Binds ClassInfo items to plain TextView tiles whose rounded, pressable background color depends
 * on the row position. getView builds each TextView once and attaches a single click listener to
 * it. On every bind it stores the current ClassInfo as the view's tag and repaints the text and
 * background; the listener reads that tag when clicked, so a recycled view acts on the item last
 * bound to it. createBackground pairs a normal and a pressed RoundRectDrawable in a
 * StateListDrawable. Clicks dispatch on ClassInfo.getPosition(): 1 opens a game page and sends a
 * statistic, and 2 opens a topic list.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.ClassInfo;
import com.zaltatro.game.fragment.SpecialTopicListFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.GameUtils;

public class ClassTagAdapter extends BaseListAdapter<ClassInfo> {

    /**
     * Base colors for positions 0 to 5 and for every later position; each is paired in getView
     * with the darker shade below, which is shown while the tile is pressed.
     */
    private final static int colorBlue = Color.parseColor("#3697f8");
    private final static int colorPurple = Color.parseColor("#7682fb");
    private final static int colorOrange = Color.parseColor("#fe8231");
    private final static int colorGreen = Color.parseColor("#0fdc4e");
    private final static int colorRed = Color.parseColor("#fe502b");
    private final static int colorCyan = Color.parseColor("#00c1d9");
    private final static int colorWhite = Color.parseColor("#ffffff");

    /**
     * Pressed-state shades, matched one to one with the base colors above; colorGray is the
     * pressed shade for the white tile used from position 6 on.
     */
    private final static int colorBlueDark = Color.parseColor("#3088df");
    private final static int colorPurpleDark = Color.parseColor("#6a75e1");
    private final static int colorOrangeDark = Color.parseColor("#e4752c");
    private final static int colorGreenDark = Color.parseColor("#0dc646");
    private final static int colorRedDark = Color.parseColor("#e44827");
    private final static int colorCyanDark = Color.parseColor("#00adc3");
    private final static int colorGray = Color.parseColor("#e5e5e5");

    public ClassTagAdapter(Context context, ViewGroup parent) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A new TextView is built and given its listener only when no recycled view is passed in;
        // later binds of the same view keep that one listener.
        if (convertView == null) {
            textView = new TextView(context);
            textView.setMinHeight(GameUtils.dpToPx(context, 31));
            textView.setGravity(Gravity.CENTER);
            // This color is always replaced by the switch below, because every branch sets the
            // text color again.
            textView.setTextColor(context.getResources().getColor(
                    R.color.game_black_333333));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setOnClickListener(new OnClickListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    // The ClassInfo comes from the tag set by the latest bind, not from a captured
                    // variable, so the same listener stays correct after the view is reused at
                    // another position.
                    if (v != null && v.getContext() != null) {
                        ClassInfo mClassInfo = (ClassInfo) v.getTag();
                        if (mClassInfo.getPosition() == 1) {
                            // Within position 1, class id 0x80 opens the H5 game page instead of
                            // the class list; the statistic is sent in either branch.
                            if (mClassInfo.getClassId() == 0x80) {
                                Navigator.openH5Game();
                            } else {
                                Navigator.openGameClassList(mClassInfo, 1);
                            }
                            GcStatisManager.sendStatistics(73, 9,
                                    mClassInfo.getClassId() + "");
                        } else if (mClassInfo.getPosition() == 2) {
                            SpecialTopicListFragment
                                    .openTopicListAt(73);
                        }

                    }
                }
            });
            convertView = textView;
        } else {
            textView = (TextView) convertView;
        }
        ClassInfo element = items.get(position);
        if (element != null) {
            // An empty name leaves whatever text the view already shows, but the tag is still
            // refreshed.
            if (!TextUtils.isEmpty(element.getName())) {
                textView.setText(element.getName());
            }
            textView.setTag(element);
        }
        // Corner radius for the tile background: 5dp converted to pixels for the current density.
        float dimension = GameUtils.dpToPx(context, 5);
        // Positions 0 to 5 each get their own color pair and white text; position 6 and every
        // later one share the white tile with a gray pressed state and dark text. A new
        // StateListDrawable is created on every bind.
        switch (position) {
        case 0:
            textView.setBackgroundDrawable(createBackground(colorBlue,
                    colorBlueDark, dimension));
            textView.setTextColor(Color.WHITE);
            break;
        case 1:
            textView.setBackgroundDrawable(createBackground(colorPurple,
                    colorPurpleDark, dimension));
            textView.setTextColor(Color.WHITE);
            break;
        case 2:
            textView.setBackgroundDrawable(createBackground(colorOrange,
                    colorOrangeDark, dimension));
            textView.setTextColor(Color.WHITE);
            break;
        case 3:
            textView.setBackgroundDrawable(createBackground(colorGreen,
                    colorGreenDark, dimension));
            textView.setTextColor(Color.WHITE);
            break;
        case 4:
            textView.setBackgroundDrawable(createBackground(colorRed,
                    colorRedDark, dimension));
            textView.setTextColor(Color.WHITE);
            break;
        case 5:
            textView.setBackgroundDrawable(createBackground(colorCyan,
                    colorCyanDark, dimension));
            textView.setTextColor(Color.WHITE);
            break;
        default:
            textView.setBackgroundDrawable(createBackground(colorWhite,
                    colorGray, dimension));
            textView.setTextColor(Color.parseColor("#333333"));
            break;
        }

        return convertView;
    }

    /**
     * The order of the addState calls matters. StateListDrawable uses the first entry whose state
     * set matches, and WILD_CARD matches every state. If the wildcard entry were added first, the
     * pressed color would never show.
     */
    public StateListDrawable createBackground(int nColor, int pColor,
            float dimension) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = new RoundRectDrawable(nColor, dimension);
        Drawable pressed = new RoundRectDrawable(pColor, dimension);
        bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
        bg.addState(StateSet.WILD_CARD, normal);
        return bg;
    }

    /**
     * Fills its bounds with a single-color rounded rectangle, using an anti-aliased Paint and the
     * given corner radius for both axes.
     */
    private class RoundRectDrawable extends Drawable {
        /**
         * Rebuilt on each setBounds call; draw uses the rectangle from the most recent one.
         */
        private RectF r;
        private final Paint paint = new Paint();
        private float roundPx;

        public RoundRectDrawable(int color, float roundPx) {
            paint.setAntiAlias(true);
            paint.setColor(color);

            this.roundPx = roundPx;
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            r = new RectF(left, top, right, bottom);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(r, roundPx, roundPx, paint);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the rounded corners leave pixels outside the shape
            // undrawn.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
