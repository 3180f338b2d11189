/*
 * Makes an ImageView zoomable and pannable by taking over its touch listener and image matrix. The
 * drawn matrix is baseMatrix, a fit-centre of the drawable into the content area, followed by
 * suppMatrix, the user's scale and translation. Every gesture edits suppMatrix, runs checkBounds
 * and pushes the product to the view. Pinch, drag and fling go to the scale/drag detector, and
 * tap, double tap and long press go to the platform GestureDetector. update must follow any
 * drawable or size change and resets the user zoom; a running fling is cancelled by a new touch, a
 * reset or a new fling.
 */
package com.zaltatro.game.widgets.zoom_image_view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.zaltatro.game.widgets.zoom_image_view.gesture.GestureDetector;
import com.zaltatro.game.widgets.zoom_image_view.gesture.ScaleAwareGestureDetector;
import com.zaltatro.game.widgets.zoom_image_view.scroller.ScrollerProxy;

/**
 * 给 ImageView 加上缩放与拖动：双指缩放、拖动、惯性滑动、双击放大/还原、单击回调。
 * 图片先按 fitCenter 显示(baseMatrix)，用户的缩放和拖动记在 suppMatrix。
 */
public class ZoomAttacher implements View.OnTouchListener, GestureDetector.GestureListener {

    /**
     * 单击图片的回调
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Scales are relative to the fit-centre base: 1 is the fitted image, 2 the double-tap zoom, 3
     * the pinch limit.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private final GestureDetector scaleDragDetector;
    /**
     * Taps use the platform detector, whose single tap is confirmed only after the double-tap
     * timeout, so a double tap never also fires onViewTap.
     */
    private final android.view.GestureDetector tapDetector;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Buffers reused on every call to avoid allocations; getDrawMatrix and getDisplayRect
     * overwrite them, so callers must not keep the returned objects.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private OnViewTapListener onViewTapListener;
    private FlingRunnable flingRunnable;

    public ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        // setImageMatrix takes effect only with the MATRIX scale type, so any scale type set in
        // layout XML is replaced.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDragDetector = new ScaleAwareGestureDetector(imageView.getContext());
        scaleDragDetector.setListener(this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (onViewTapListener != null) {
                            onViewTapListener.onViewTap(ZoomAttacher.this.imageView, e.getX(), e.getY());
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // Below 2 zooms to 2 around the tap point, otherwise returns to 1; for
                        // example, a double tap at scale 2.5 goes back to the fitted image.
                        setScale(scale < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // Because the attacher handles the touches, a long press is passed to the
                        // view's own long-click handling.
                        ZoomAttacher.this.imageView.performLongClick();
                    }
                });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    /**
     * 图片或大小改变后重新计算 fitCenter，并清除用户的缩放
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        // baseMatrix stays identity while the drawable or view size is unknown, so the image is
        // drawn at intrinsic size from the top-left until a later update.
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // Example: a 400×200 image in a 1000×1000 view is scaled by 2.5 to 1000×500 and
            // shifted down 250 px.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        cancelFling();
        suppMatrix.reset();
        applyMatrix();
    }

    public float getScale() {
        // Only the X scale is read; this holds because suppMatrix is only ever scaled uniformly
        // and never rotated.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public void setScale(float scale) {
        setScale(scale, getImageViewWidth() / 2f, getImageViewHeight() / 2f);
    }

    public void setScale(float scale, float focusX, float focusY) {
        cancelFling();
        // The scale is absolute: suppMatrix is reset first, so any earlier pan is dropped before
        // scaling around the focus point.
        suppMatrix.reset();
        suppMatrix.postScale(scale, scale, focusX, focusY);
        checkBounds();
        applyMatrix();
    }

    private int getImageViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void applyMatrix() {
        imageView.setImageMatrix(getDrawMatrix());
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // The result is the shared displayRect field, overwritten on the next call.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * 图片小于控件时居中，大于控件时不留空白
     */
    private boolean checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return false;
        }
        float deltaX = 0, deltaY = 0;
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        // Each axis is handled on its own: an image no larger than the view is centred, and a
        // larger one has any gap at either edge pulled back. Example: view height 1000 and rect
        // 100..600 give deltaY = 250 − 100 = 150, moving it to 250..750.
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        // The correction goes into suppMatrix, leaving the base fit untouched.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags during a pinch are ignored so finger movement is not applied as both scale and
        // pan.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkBounds();
        applyMatrix();

        // 图片拖到边缘时，让外层(ViewPager)可以翻页
        RectF rect = getDisplayRect();
        ViewParent parent = imageView.getParent();
        if (parent != null && rect != null) {
            // Tested on the rect after checkBounds. At the left edge while dragging right, or the
            // right edge while dragging left, the parent may intercept and page; otherwise it is
            // kept from taking the gesture.
            boolean atLeftEdge = rect.left >= 0 && dx > 0;
            boolean atRightEdge = rect.right <= getImageViewWidth() && dx < 0;
            parent.requestDisallowInterceptTouchEvent(!(atLeftEdge || atRightEdge));
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        cancelFling();
        // Velocities are truncated to whole px per second for the scroller.
        flingRunnable = new FlingRunnable(rect, (int) velocityX, (int) velocityY);
        imageView.post(flingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Zooming in is allowed only below 3 and zooming out only above 0.5. A step that crosses a
        // limit is still applied in full, so at 2.9 a factor of 1.1 gives 3.19.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkBounds();
            applyMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // On finger down the parent is asked not to intercept so the first drag moves the
            // image; onDrag releases it at the edges.
            if (v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            cancelFling();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // 缩小到原始大小以下时还原
            if (getScale() < MIN_SCALE) {
                // Returns to the fitted, centred image at once, with no animation.
                setScale(MIN_SCALE);
            }
            break;
        }
        // Both detectors see every event, and the event counts as handled if either one used it.
        boolean handled = scaleDragDetector.onTouchEvent(ev);
        if (tapDetector.onTouchEvent(ev)) {
            handled = true;
        }
        return handled;
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.cancel();
            flingRunnable = null;
        }
    }

    private class FlingRunnable implements Runnable {
        private final ScrollerProxy scroller;
        private int currentX, currentY;

        FlingRunnable(RectF rect, int velocityX, int velocityY) {
            scroller = ScrollerProxy.getScroller(imageView.getContext());
            int viewWidth = getImageViewWidth();
            int viewHeight = getImageViewHeight();
            // Scroller coordinates measure how far the image's left and top edges lie beyond the
            // view: rect.left of −300 gives startX 300, with a range from 0 to the overflow; an
            // image smaller than the view has a range of 0.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int maxX = Math.max(0, Math.round(rect.width() - viewWidth));
            int maxY = Math.max(0, Math.round(rect.height() - viewHeight));
            currentX = startX;
            currentY = startY;
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, 0, maxX, 0, maxY, 0, 0);
            }
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // Scroller values grow as the image moves left, so the shift is current − new:
                // going from 300 to 320 moves the image 20 px left.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                checkBounds();
                applyMatrix();
                currentX = newX;
                currentY = newY;
                // Reposted every animation frame while the scroller has more distance; cancel
                // forces it finished, so the next run returns at once.
                imageView.postOnAnimation(this);
            }
        }
    }
}
