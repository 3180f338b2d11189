/*
 * Full-screen guide overlay that sizes the chosen image to the display and dismisses on any touch.
 */
package com.zaltatro.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.game.R;

public class GuideDialog extends Dialog
	{
	ImageView guideView;
	Context context;
	int screenWidth,screenHeight;
	int guideImageRes;
	public GuideDialog(Context context,int guideRes)
		{
		// dialog theme resource
		super(context, 2131427471);
		this.context = context;
		setContentView(R.layout.game_dialog_guide);
		this.guideImageRes = guideRes;
		guideView = (ImageView)findViewById(R.id.game_iv_guide);
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// For the circle comment guide the image is pushed down by getTopMargin instead of
		// starting at the top edge.
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(screenWidth, screenHeight);
		if(guideRes == R.drawable.game_img_user_guide_circle_comment)
			parms.setMargins(0, getTopMargin(), 0, 0);
		guideView.setLayoutParams(parms);
		}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}
	
	private int getTopMargin()
		{
		// dimension resource for the header offset
		int margin = context.getResources().getDimensionPixelOffset(2131231306);
		// Adds 25dp converted to pixels, e.g. 50px at density 2.0, to the dimension resource's
		// offset.
		margin += (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25,(context.getResources().getDisplayMetrics()));
		return margin;
		}

	
	@Override
	public void show()
		{
		super.show();
		// A resource id of 0 leaves the image without a background.
		if(guideImageRes  != 0)
			guideView.setBackgroundResource(guideImageRes);
		}
	}
