/*
 * Shows one drawable resource stretched to the full display size in a dialog that closes on any
 * touch.
 */
package com.zaltatro.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.game.R;

/**
 * 全屏图片Dialog
 */

public class FullScreenImageDialog extends Dialog {

	ImageView imageView;
	int screenHeight;
	int screenWidth;
	int imageResId;
	Context context;

	public FullScreenImageDialog(Context context, int imageResId) {
		super(context, 2131427458);
		this.context = context;
		setContentView(R.layout.al);
		this.imageResId = imageResId;
		imageView = (ImageView) findViewById(R.id.gg);
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, screenHeight);
		// Only the g8 drawable is pushed down by a top margin from getStatusBarOffset; every other
		// image starts at the top edge.
		if (imageResId == R.drawable.g8) {
			int statusBarHeight = getStatusBarOffset();
			lp.setMargins(0, statusBarHeight, 0, 0);
		}
		imageView.setLayoutParams(lp);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the dialog dismisses it, and the event is still passed on to the
		// default handling.
		this.dismiss();
		return super.onTouchEvent(event);
	}

	/**
	 * 计算图片顶部偏移量
	 */
	private int getStatusBarOffset() {
		int statusBarOffset = 0;
		// Adds a dimension resource in pixels to 25 dp converted with the display density, e.g. 25
		// dp is 50 px at density 2.0.
		statusBarOffset += context.getResources().getDimensionPixelOffset(2131231304);
		statusBarOffset += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
				context.getResources().getDisplayMetrics());
		return statusBarOffset;
	}

	@Override
	public void show() {
		super.show();
		// A resource id of 0 leaves the image view without a background.
		if (imageResId != 0) {
			imageView.setBackgroundResource(imageResId);
		}
	}
}
