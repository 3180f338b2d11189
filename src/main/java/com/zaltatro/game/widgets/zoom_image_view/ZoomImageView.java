/*
 * A NetworkImageView with a ZoomAttacher attached in its constructor, which takes over touch
 * handling and the image matrix. The fit is recomputed whenever a new drawable arrives or the
 * frame size changes; the tap listener and setScale are passed to the attacher.
 */
package com.zaltatro.game.widgets.zoom_image_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.volley.toolbox.NetworkImageView;

/**
 * 可缩放的网络图片
 */
public class ZoomImageView extends NetworkImageView {

    private final ZoomAttacher attacher;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new ZoomAttacher(this);
    }

    public void setOnViewTapListener(ZoomAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setScale(float scale) {
        attacher.setScale(scale);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may call setImageDrawable before attacher is assigned, so
        // null is checked here.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a real frame change recomputes the fit, so layout passes with the same bounds keep
        // the user's zoom.
        if (changed && attacher != null) {
            attacher.update();
        }
        return changed;
    }
}
