/*
 * Stand-in for the host app's loading indicator (the host is not part of this project):
 * a spinning progress wheel with a text beside it.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CommonLoadingView extends LinearLayout {
	private final ProgressBar progress;
	private final TextView text;

	public CommonLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		progress.setVisibility(GONE);
		text = new TextView(context);
		text.setTextColor(Color.GRAY);
		addView(progress);
		addView(text);
	}

	public void setText(String s) {
		text.setText(s);
	}

	public void startAnimationDrawable() {
		progress.setVisibility(VISIBLE);
	}

	public void stopAnimationDrawable() {
		progress.setVisibility(GONE);
	}
}
