/*
 * Adds pinch zoom. Every touch event goes first to a platform ScaleGestureDetector, whose scale
 * steps reach the listener's onScale along with the focal point. The event then goes to
 * MultiPointerGestureDetector for drags and flings. isScaling reports whether a pinch is in
 * progress.
 */
package com.zaltatro.game.widgets.zoom_image_view.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

@TargetApi(8)
public class ScaleAwareGestureDetector extends MultiPointerGestureDetector {

	protected final ScaleGestureDetector scaleDetector;

	public ScaleAwareGestureDetector(Context context) {
		super(context);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}

		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.OnScaleGestureListener() {
					{
						if (DebugConfig.enabled) {
							System.out.println(Hack.class);
						}
					}

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The factor is the ratio of the current finger span to the previous one.
						// NaN or infinite values are dropped, and returning false keeps the
						// detector's previous span as the baseline for the next event.
						final float scaleFactor = detector.getScaleFactor();
						if (Float.isNaN(scaleFactor)
								|| Float.isInfinite(scaleFactor))
							return false;
						listener.onScale(scaleFactor, detector.getFocusX(),
								detector.getFocusY());
						return true;
					}

					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {
						// Accepts every pinch as soon as it starts.
						return true;
					}

					@Override
					public void onScaleEnd(ScaleGestureDetector detector) {
						// NO-OP
					}
				});
	}

	@Override
	public boolean isScaling() {
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The scale detector sees the event before drag handling. Its result is ignored, and the
		// base result, always true, is returned.
		scaleDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
