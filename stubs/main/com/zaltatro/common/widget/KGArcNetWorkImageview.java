/*
 * Stand-in for the host app's round network image view (the host is not part of this project):
 * a NetworkImageView (loads its picture by URL) drawn clipped to a circle, as avatars are.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.zaltatro.common.volley.toolbox.NetworkImageView;

public class KGArcNetWorkImageview extends NetworkImageView {
	private final Path circle = new Path();

	public KGArcNetWorkImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
