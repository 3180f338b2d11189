/*
 * Animates a copy of a tapped icon flying toward a target view, using up to four overlay image
 * views held in static fields. The owner sets targetView and the overlays before calling
 * startFlyAnimation, and calls reset when done. The flying set marks overlays in use, so up to
 * four flights can overlap; a call made while all four are busy is dropped.
 */
package com.zaltatro.game.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashSet;

/**
 * 开始下载时，图标飞向下载按钮的动画。
 * GameCenterFragment 设置目标 targetView 和四个用来飞行的浮层图片，reset() 释放它们。
 */
public class ImageFlyAnimator {

    public static View targetView;

    public static ImageView primaryImage;
    public static ImageView secondaryImage;
    public static ImageView thirdImage;
    public static ImageView fourthImage;

    private static final long DURATION = 600;

    // 正在飞行中的浮层
    private static final HashSet<ImageView> flying = new HashSet<ImageView>();

    /**
     * Returns the first non-null overlay that is not flying, checked in order from primary to
     * fourth. Returns null when all are busy or unset.
     */
    private static ImageView nextFreeImage() {
        ImageView[] images = { primaryImage, secondaryImage, thirdImage, fourthImage };
        for (ImageView image : images) {
            if (image != null && !flying.contains(image)) {
                return image;
            }
        }
        return null;
    }

    /**
     * 用 source 的图片从 source 的位置飞到 targetView
     */
    public static void startFlyAnimation(ImageView source) {
        if (source == null || targetView == null) {
            return;
        }
        final ImageView image = nextFreeImage();
        // The overlay needs a View parent, because every position is converted into that parent's
        // coordinates by subtracting the parent's screen location.
        if (image == null || !(image.getParent() instanceof View)) {
            return;
        }
        int[] parentLocation = new int[2];
        ((View) image.getParent()).getLocationOnScreen(parentLocation);
        int[] from = new int[2];
        source.getLocationOnScreen(from);
        int[] to = new int[2];
        targetView.getLocationOnScreen(to);

        ViewGroup.LayoutParams params = image.getLayoutParams();
        // The overlay takes the source's size only when the source has been measured; otherwise it
        // keeps its previous size.
        if (params != null && source.getWidth() > 0 && source.getHeight() > 0) {
            params.width = source.getWidth();
            params.height = source.getHeight();
            image.setLayoutParams(params);
        }
        image.setImageDrawable(source.getDrawable());
        // Cancelling and restoring scale and alpha makes a reused overlay start at full size and
        // opacity, whatever state its last flight left it in.
        image.animate().cancel();
        image.setScaleX(1f);
        image.setScaleY(1f);
        image.setAlpha(1f);
        image.setX(from[0] - parentLocation[0]);
        image.setY(from[1] - parentLocation[1]);
        image.setVisibility(View.VISIBLE);
        flying.add(image);

        // The end point centres a source-sized overlay on the target. For example, with the target
        // at screen x 900 and 120 wide, a 100-wide source and the parent at x 0, endX is 900 +
        // (120 - 100) / 2 = 910. Scaling pivots on the view centre by default, so the shrunken
        // image lands near the target's centre.
        float endX = to[0] - parentLocation[0] + (targetView.getWidth() - source.getWidth()) / 2f;
        float endY = to[1] - parentLocation[1] + (targetView.getHeight() - source.getHeight()) / 2f;
        image.animate().x(endX).y(endY).scaleX(0.3f).scaleY(0.3f).alpha(0.5f).setDuration(DURATION)
                .withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        // The end action hides the overlay, drops its drawable and frees it for
                        // the next flight. It does not run when the animation is cancelled.
                        image.setVisibility(View.GONE);
                        image.setImageDrawable(null);
                        flying.remove(image);
                    }
                }).start();
    }

    public static void reset() {
        ImageView[] images = { primaryImage, secondaryImage, thirdImage, fourthImage };
        for (ImageView image : images) {
            if (image != null) {
                image.animate().cancel();
            }
        }
        // Cleared here because cancelled animations skip their end actions and would otherwise
        // leave overlays marked busy.
        flying.clear();
        targetView = null;
        primaryImage = null;
        secondaryImage = null;
        thirdImage = null;
        fourthImage = null;
    }
}
