/*
 * Extends the base detector to follow one pointer during multi-touch. It tracks the active
 * pointer's id, switches to another pointer when that one lifts, and makes getPrimaryX and
 * getPrimaryY read the active pointer, so a drag does not jump when fingers change. Pointer state
 * is updated before the base onTouchEvent runs.
 */
package com.zaltatro.game.widgets.zoom_image_view.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

@TargetApi(5)
public class MultiPointerGestureDetector extends BaseGestureDetector {

	/**
	 * -1 means no active pointer.
	 */
	private int activePointerId;
	/**
	 * The active pointer's index within the current event.
	 */
	private int activePointerIndex;

	public MultiPointerGestureDetector(Context context) {
		super(context);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		activePointerId = -1;
		activePointerIndex = 0;
	}

	@Override
	float getPrimaryX(MotionEvent ev) {
		try {
			// Falls back to the first pointer when the index is not valid in this event, for
			// example -1 from findPointerIndex.
			return ev.getX(activePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	@Override
	float getPrimaryY(MotionEvent ev) {
		try {
			return ev.getY(activePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Masked, so ACTION_POINTER_UP can match.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			activePointerId = -1;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			final int pointerIndex = MotionActions.getPointerIndex(ev
					.getAction());
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				// Example: with pointers at indexes 0 and 1, lifting index 0 makes index 1 active.
				// lastX and lastY jump to that finger, so the next MOVE delta starts from it.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				activePointerId = ev.getPointerId(newPointerIndex);
				lastX = ev.getX(newPointerIndex);
				lastY = ev.getY(newPointerIndex);
			}
			break;
		}

		// Recomputed on every event because a pointer's index can change between events. With no
		// active pointer, id 0 is looked up.
		activePointerIndex = ev
				.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
		return super.onTouchEvent(ev);
	}
}
