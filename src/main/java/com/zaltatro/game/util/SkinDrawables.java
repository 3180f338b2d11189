/*
 * Builds skin-aware colours, text spans, colour state lists and rounded shape drawables for the
 * game UI. Most colours are looked up from SkinManager by SkinColors key; a few fixed colours come
 * from app resources through the context held by GameCenterController. Button backgrounds are made
 * by createRoundedSolidDrawable, usually through getSkinRoundedDrawable, and then combined by
 * createStateListDrawable. Text colours are combined by createColorStateList, where a 0 colour
 * means "use the normal colour". The blurred background runs the skin bitmap through scaling,
 * corner rounding and blurring, in that order.
 */
package com.zaltatro.game.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.resource.SkinBitmaps;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.game.R;
import com.zaltatro.game.core.GameCenterController;

public final class SkinDrawables {

    /**
     * The skin colour is applied to the view's current drawable as a colour filter, and alpha (0
     * to 255) is set on that same drawable; 255 is fully opaque.
     */
    public static void setSkinTint(ImageView src, SkinColors colorKey, int alpha) {
        int color = SkinManager.getInstance().getColor(colorKey);
        setTintAndAlpha(src, color, alpha);
    }

    public static void setSkinTintDefaultAlpha(ImageView imageView, SkinColors colorKey) {
        setSkinTint(imageView, colorKey, 255);
    }

    /**
     * A null view or a view without a drawable is left unchanged. The filter and alpha go on the
     * Drawable object itself, not on the ImageView.
     */
    public static void setTintAndAlpha(ImageView src, int color, int alpha) {
        if (src != null) {
            Drawable drawable = src.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(SkinManager.getInstance().getColorFilter(color));
                drawable.setAlpha(alpha);
            }
        }
    }


    /**
     * Returns null when any step throws an Exception or runs out of memory, or when the result is
     * null or recycled, so callers must handle null. The target width is 60dp.
     */
    public static Drawable getRoundedSkinBitmapDrawable() {
        try {
            Bitmap result = compressBitmap(SkinManager.getInstance().getBitmap(SkinBitmaps.BACKGROUND),
                    DisplayUtils.dp2px(60.0F));
            if (result != null && !result.isRecycled()) {
                return BitmapUtils.toDrawable(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 缩放bitmap到指定宽度等比例
     */
    private static Bitmap scaleBitmapToWidth(Bitmap bitmap, int width) {
        // The height keeps the aspect ratio. Example: a 200x300 bitmap scaled to width 150 gives
        // scale 0.75 and height 225; fractions are cut off by the int cast. If scaling runs out of
        // memory, the original bitmap is returned unscaled.
        float bitmapWidth = bitmap.getWidth();
        float scale = width / bitmapWidth;
        int height = (int) (scale * bitmap.getHeight());
        try {
            bitmap = BitmapUtils.scale(bitmap, width, height);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 缩放到指定宽度后做圆角和过滤处理
     */
    private static Bitmap compressBitmap(Bitmap bitmap, int width) {
        // The order is scale, then round, then blur. The corner radius passed equals the target
        // width, and the blur strength is 100. If rounding runs out of memory, the unrounded
        // bitmap goes on to the blur; an error thrown by the blur reaches the catch blocks in
        // getRoundedSkinBitmapDrawable.
        bitmap = scaleBitmapToWidth(bitmap, width);
        try {
            bitmap = BitmapUtils.toRoundCorner(bitmap, width);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        bitmap = BitmapUtils.blur(getAppContext(), bitmap, 100);

        return bitmap;
    }


    private static Resources getAppResources() {
        return getAppContext().getResources();
    }

    private static int getAppColor(int colorId) {
        return getAppResources().getColor(colorId);
    }

    /**
     * All resource colours and dp conversions in this class depend on GameCenterController already
     * holding a context.
     */
    public static Context getAppContext() {
        return GameCenterController.getInstance().getContext();
    }

    /**
     * Returns null, not an empty builder, for a null or empty array. Each span is appended in
     * order, so its colour spans are kept in the joined text.
     */
    public static SpannableStringBuilder concatSpans(Spanned... spans) {
        if (spans == null || spans.length <= 0)
            return null;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Spanned span : spans) {
            builder.append(span);
        }
        return builder;
    }

    /**
     * The colour covers the whole text from 0 to length; an empty string gets an empty span.
     */
    public static SpannableString skinHighlightText(String text) {
        SpannableString string = new SpannableString(text);
        string.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    /**
     * Uses a fixed resource red, not a skin colour, so it does not change with the skin.
     */
    public static SpannableString redHighlightText(String text) {
        SpannableString string = new SpannableString(text);
        string.setSpan(new ForegroundColorSpan(
                getAppColor(R.color.game_red_ff5b5b)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }


    public static SpannableString secondaryText(String text) {
        SpannableString string = new SpannableString(text);
        string.setSpan(new ForegroundColorSpan(
                        SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT)),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    public static SpannableString tertiaryText(String text) {
        SpannableString string = new SpannableString(text);
        string.setSpan(new ForegroundColorSpan(
                        SkinManager.getInstance().getColor(SkinColors.TERTIARY_TEXT)),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    /**
     * The selected colour is passed as 0, so selected text keeps the normal secondary colour.
     */
    public static ColorStateList getSecondaryTextColors() {
        return createColorStateList(
                SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT),
                getAppColor(R.color.game_text_white_40),
                0,
                SkinManager.getInstance().getColor(SkinColors.DISABLED_TEXT)
        );
    }

    public static ColorStateList getPrimaryTextColors() {
        return createColorStateList(
                SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT),
                SkinManager.getInstance().getColor(SkinColors.ACCENT),
                0,
                SkinManager.getInstance().getColor(SkinColors.DISABLED_TEXT)
        );
    }

    /**
     * The normal colour here is the primary text colour. Pressed is 0 and falls back to that
     * colour, and only the selected state uses the secondary colour.
     */
    public static ColorStateList getTertiaryTextColors() {
        return createColorStateList(
                SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT),
                0,
                SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT),
                SkinManager.getInstance().getColor(SkinColors.DISABLED_TEXT)
        );
    }

    public static ColorStateList getRedTextColors() {
        return createColorStateList(
                getAppColor(R.color.game_red_ff5b5b),
                getAppColor(R.color.game_text_white_40),
                0,
                SkinManager.getInstance().getColor(SkinColors.DISABLED_TEXT)
        );
    }

    /**
     * The normal state is a 4dp accent outline, pressed is a filled accent shape, there is no
     * selected state, and disabled is an outline at alpha 77.
     */
    public static StateListDrawable getPrimaryButtonDrawable() {
        return createStateListDrawable(
                getSkinRoundedDrawableDefaultAlpha(SkinColors.ACCENT, 4, true),
                getSkinRoundedDrawableDefaultAlpha(SkinColors.ACCENT, 4, false),
                null,
                getSkinRoundedDrawable(SkinColors.DISABLED_BACKGROUND, 4, 77, true));
    }

    /** the disabled state of getPrimaryButtonDrawable, for a button shown as disabled */
    public static Drawable getDisabledButtonBackground() {
        return getSkinRoundedDrawable(SkinColors.DISABLED_BACKGROUND, 4, 77, true);
    }

    public static int getDisabledTextColor() {
        return SkinManager.getInstance().getColor(SkinColors.DISABLED_TEXT);
    }

    /** the colour of skinHighlightText */
    public static int getSkinTextColor() {
        return SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT);
    }

    /**
     * The normal state is filled accent, pressed is the same fill at alpha 77, and disabled is a
     * filled shape at alpha 77.
     */
    public static StateListDrawable getSecondaryButtonDrawable() {
        return createStateListDrawable(
                getSkinRoundedDrawableDefaultAlpha(SkinColors.ACCENT, 4, false),
                getSkinRoundedDrawable(SkinColors.ACCENT, 4, 77, false),
                null,
                getSkinRoundedDrawable(SkinColors.DISABLED_BACKGROUND, 4, 77, false));
    }

    /**
     * The normal state is solid red, pressed is red at alpha 77, and disabled is the skin disabled
     * fill.
     */
    public static StateListDrawable getRedButtonDrawable() {
        return createStateListDrawable(
                getRoundedDrawable(getAppColor(R.color.game_red_ff5b5b), 4, false),
                createRoundedSolidDrawable(getAppColor(R.color.game_red_ff5b5b), 4, 77, false),
                null,
                getSkinRoundedDrawable(SkinColors.DISABLED_BACKGROUND, 4, 77, false));
    }

    /**
     * The normal state is a red outline and pressed is solid red; disabled is an outline, matching
     * getPrimaryButtonDrawable.
     */
    public static StateListDrawable getRedOutlineButtonDrawable() {
        return createStateListDrawable(
                getRoundedDrawable(getAppColor(R.color.game_red_ff5b5b), 4, true),
                getRoundedDrawable(getAppColor(R.color.game_red_ff5b5b), 4, false),
                null,
                getSkinRoundedDrawable(SkinColors.DISABLED_BACKGROUND, 4, 77, true));
    }

    /**
     * Opacity 255 makes withAlpha return the colour unchanged, so any alpha already in color is
     * kept.
     */
    public static Drawable getRoundedDrawable(int color, int cornerRadius, boolean stroke) {
        return createRoundedSolidDrawable(color, cornerRadius, 255, stroke);
    }

    public static Drawable getSkinRoundedDrawable(SkinColors colorKey, int cornerRadius,
                                                  int opacity, boolean stroke) {
        // A null key gives null. Passed as the normal state to createStateListDrawable, that makes
        // the whole result null.
        if (colorKey == null) {
            return null;
        } else {
            int color = SkinManager.getInstance().getColor(colorKey);
            return createRoundedSolidDrawable(color, cornerRadius, opacity, stroke);
        }
    }

    public static Drawable getSkinRoundedDrawableDefaultAlpha(SkinColors colorKey, int cornerRadius, boolean stroke) {
        return getSkinRoundedDrawable(colorKey, cornerRadius, 255, stroke);
    }

    /**
     * @param normalColor   normal颜色
     * @param pressedColor  按下颜色，为0时使用normalColor
     * @param selectedColor 选中颜色，为0时使用normalColor
     * @param disabledColor 不可用颜色，为0时使用normalColor
     */
    public static ColorStateList createColorStateList(int normalColor, int pressedColor,
                                                      int selectedColor, int disabledColor) {
        // The colours must stay in the same order as the state rows, because ColorStateList uses
        // the first row that matches. Example: a pressed enabled view matches row 0, a disabled
        // view fails rows 0 and 1 and matches row 2, and an enabled idle view reaches row 3, the
        // normal colour.
        int color[] = new int[]{
                pressedColor == 0 ? normalColor : pressedColor, selectedColor == 0 ? normalColor : selectedColor,
                disabledColor == 0 ? normalColor : disabledColor, normalColor
        };
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},     // pressed
                new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},    // selected
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled},
        };

        return new ColorStateList(state, color);
    }

    /**
     * @return 默认为normal，
     * 支持 pressed、enabled、selected、disabled(-enabled)，四种状态
     */
    public static StateListDrawable createStateListDrawable(Drawable normal, Drawable pressed,
                                                            Drawable selected, Drawable disabled) {
        // Without a normal drawable nothing is built. Any other null state is simply not added, so
        // that state shows the normal drawable.
        if (normal == null) {
            return null;
        }
        StateListDrawable drawable = new StateListDrawable();
        // States are matched in the order they are added, so a view that is both pressed and
        // selected shows the pressed drawable. The empty state set matches everything and must
        // stay last; added earlier, it would hide the states after it.
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        }
        if (selected != null) {
            drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, selected);
        }
        if (disabled != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }

        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * The radius is in dp and converted to pixels. In stroke mode the adjusted colour goes on a
     * 1dp border and the fill is fully transparent (0); otherwise it becomes the solid fill.
     */
    public static Drawable createRoundedSolidDrawable(int color, int circuitRadius, int alpha, boolean isStroke) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DisplayUtils.dp2px(getAppContext(), circuitRadius));
        int solidColor = withAlpha(alpha, color);
        if (isStroke) {
            gradientDrawable.setStroke(DisplayUtils.dp2px(getAppContext(), 1.0F), solidColor);
            gradientDrawable.setColor(0);
        } else {
            gradientDrawable.setColor(solidColor);
        }

        return gradientDrawable;
    }

    /**
     * @param strokeColor    边框颜色
     * @param bgColor        填充颜色
     * @param cornerRadiusDp 圆角大小dp
     * @param bgAlpha        填充颜色不透明度 0~255
     * @return 边框Drawable
     */
    public static Drawable createStrokedDrawable(int strokeColor, int bgColor,
                                                 float cornerRadiusDp, int bgAlpha) {
        // Only the fill colour has its alpha adjusted; the stroke colour is used exactly as
        // passed.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DisplayUtils.dp2px(getAppContext(), cornerRadiusDp));
        int solidColor = withAlpha(bgAlpha, bgColor);
        gradientDrawable.setStroke(DisplayUtils.dp2px(1.0F), strokeColor);
        gradientDrawable.setColor(solidColor);

        return gradientDrawable;
    }

    public static Drawable createSkinSolidDrawable(SkinColors colorKey, int cornerRadius) {
        return createSkinRoundedSolidDrawable(colorKey, 255, cornerRadius);
    }

    public static Drawable createSkinRoundedSolidDrawable(SkinColors colorKey, int alpha, int cornerRadius) {
        // The alpha is applied before the shape is built. At 255 the skin colour keeps its own
        // alpha.
        int solidColor = withAlpha(alpha, SkinManager.getInstance().getColor(colorKey));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DisplayUtils.dp2px(getAppContext(), cornerRadius));
        gradientDrawable.setColor(solidColor);
        return gradientDrawable;
    }

    /**
     * @param alpha new alpha
     * @param color origin color
     * @return color alpha = newAlpha
     */
    public static int withAlpha(int alpha, int color) {
        // Below 255, the colour's own alpha is replaced with the new value. Example: withAlpha(77,
        // 0xFFFF5B5B) gives 0x4DFF5B5B. At 255 or above the colour is returned untouched, so a
        // colour with alpha 0x80 stays 0x80.
        if (alpha < 255) {
            int red = (color >> 16) & 0xFF;
            int green = (color >> 8) & 0xFF;
            int blue = (color >> 0) & 0xFF;

            return Color.argb(alpha, red, green, blue);
        }

        return color;
    }

    /**
     * @return 皮肤图标颜色对应的 ColorFilter
     */
    public static ColorFilter getSkinColorFilter() {
        // Uses the skin's icon tint colour, turned into a filter the same way setTintAndAlpha
        // does.
        int color = SkinManager.getInstance().getColor(SkinColors.ICON_TINT);

        return SkinManager.getInstance().getColorFilter(color);
    }

}
