/*
 * Turns raw touch events into drag and fling callbacks on a GestureListener. DOWN records the
 * start point; MOVE events become drags once total movement reaches the system touch slop; UP
 * after a drag reports a fling when velocity reaches the system minimum. State kept across events
 * is the last point, the dragging flag and a velocity tracker that lives from DOWN until UP or
 * CANCEL. Subclasses override getPrimaryX and getPrimaryY to choose which pointer is followed.
 */
package com.zaltatro.game.widgets.zoom_image_view.gesture;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public class BaseGestureDetector implements GestureDetector {

	/**
	 * Called without null checks, so it must be set before a drag or fling occurs.
	 */
	protected GestureListener listener;
	/**
	 * Package-visible so MultiPointerGestureDetector can move them when the followed pointer
	 * changes.
	 */
	float lastX, lastY;
	/**
	 * Read from ViewConfiguration, already scaled for screen density.
	 */
	final float touchSlop, minFlingVelocity;
	private VelocityTracker velocityTracker;
	private boolean isDragging;

	@Override
	public boolean isScaling() {
		return false;
	}

	@Override
	public void setListener(GestureListener gestureListener) {
		this.listener = gestureListener;
	}

	public BaseGestureDetector(Context context) {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	float getPrimaryX(MotionEvent ev) {
		return ev.getX();
	}

	float getPrimaryY(MotionEvent ev) {
		return ev.getY();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// getAction is compared unmasked, so pointer-indexed actions match none of the cases and
		// are only consumed.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			velocityTracker = VelocityTracker.obtain();
			if (null != velocityTracker) {
				velocityTracker.addMovement(ev);
			} else {
				Log.i("CupcakeGestureDetector", "Velocity tracker is null");
			}

			lastX = getPrimaryX(ev);
			lastY = getPrimaryY(ev);
			isDragging = false;
			break;

		case MotionEvent.ACTION_MOVE: {
			final float x = getPrimaryX(ev);
			final float y = getPrimaryY(ev);
			final float dx = x - lastX, dy = y - lastY;

			// Example: touchSlop 8. A move of (3,4) from the down point is 5, so no drag. A later
			// move to (6,8) from the down point is 10, which starts the drag and reports the whole
			// (6,8) at once.
			if (!isDragging) {
				// Use Pythagoras to see if drag length is larger than
				// touch slop
				isDragging = (float) Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
			}

			// lastX and lastY move only while dragging, so small moves add up from the down point
			// until the slop is crossed.
			if (isDragging) {
				listener.onDrag(dx, dy);
				lastX = x;
				lastY = y;

				if (null != velocityTracker) {
					velocityTracker.addMovement(ev);
				}
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isDragging) {
				if (null != velocityTracker) {
					lastX = getPrimaryX(ev);
					lastY = getPrimaryY(ev);

					// Compute velocity in pixels per second
					velocityTracker.addMovement(ev);
					// 1000 makes the units pixels per second.
					velocityTracker.computeCurrentVelocity(1000);

					final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
							.getYVelocity();

					// If the velocity is greater than minVelocity, perform a
					// fling
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
						// Velocities are negated before they reach the listener. For example, vX
						// of -1500 is passed as 1500.
						listener.onFling(lastX, lastY, -vX, -vY);
					}
				}
			}

			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		// Always true, so every event is consumed.
		return true;
	}
}
