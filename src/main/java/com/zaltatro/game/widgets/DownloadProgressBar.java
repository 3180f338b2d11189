/*
 * A skinnable ProgressBar that tints the layers of its progress drawable. The background layer
 * gets the skin track color and both progress layers get the primary color, each applied through
 * SRC_IN so only the layer's own shape takes the color. updateSkin loads the colors and reapplies
 * them, and setting a new progress drawable reapplies the current ones.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinnableView;
import com.zaltatro.game.R;

public class DownloadProgressBar extends ProgressBar implements SkinnableView {
    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void updateSkin() {
        loadSkinColors();
        updateLayerColors();
    }

    /**
     * Both are 0 until updateSkin loads them.
     */
    private int progressColor;
    private int secondaryColor;

    private void loadSkinColors()
    {
        progressColor = SkinManager.getInstance().getColor(SkinColors.TRACK);
        secondaryColor = SkinManager.getInstance().getColor(SkinColors.PRIMARY);
    }

    /**
     * Overridden so a swapped drawable picks up the current tint at once.
     */
    public void setProgressDrawable(Drawable drawable) {
        super.setProgressDrawable(drawable);
        updateLayerColors();
    }

    public void updateLayerColors()
    {
        // The progress drawable must be a LayerDrawable or this cast fails; layers missing from it
        // are skipped.
        LayerDrawable layers = (LayerDrawable)getProgressDrawable();
        Drawable backgroundLayer = layers.findDrawableByLayerId(android.R.id.background);
        Drawable progressLayer = layers.findDrawableByLayerId(android.R.id.progress);
        Drawable secondaryLayer = layers.findDrawableByLayerId(android.R.id.secondaryProgress);
        if (backgroundLayer != null) {
            backgroundLayer.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        }
        if (progressLayer != null) {
            progressLayer.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        if (secondaryLayer != null) {
            secondaryLayer.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public void applySecondaryColor() {

        // Tints the secondary layer with the game red and sets secondary progress to the maximum,
        // so that layer spans the whole bar.
        LayerDrawable layers = (LayerDrawable)getProgressDrawable();
        Drawable secondaryLayer = layers.findDrawableByLayerId(android.R.id.secondaryProgress);
        if (secondaryLayer != null) {
            secondaryLayer.setColorFilter(getResources().getColor(R.color.game_progress_red), PorterDuff.Mode.SRC_IN);
        }
        setSecondaryProgress(getMax());

    }
}
