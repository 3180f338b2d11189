/*
 * Inflates a horizontal row with an icon, a title, an optional arrow, a count badge and tip text.
 * XML attributes set the icon, title and arrow visibility once at construction. After that,
 * setMessageCount and setTip switch between showing the count and showing the tip.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.widget.SkinCommonIconBtn;
import com.zaltatro.game.R;

public class UserInfoView extends LinearLayout {
	
	private SkinCommonIconBtn iconButton;
	private SkinCommonIconBtn arrowButton;
	private TextView titleView;
	private TextView numView;
	private TextView tipView;
	
	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		inflate(getContext(), R.layout.game_view_user_info_item, this);
		iconButton = (SkinCommonIconBtn)findViewById(R.id.game_iv_icon);
		arrowButton = (SkinCommonIconBtn)findViewById(R.id.game_iv_right_arrow);
		titleView = (TextView)findViewById(R.id.game_tv_title);
		numView = (TextView) findViewById(R.id.game_tv_num);
		tipView = (TextView)findViewById(R.id.game_tv_tip);
		if (attrs != null) {
			TypedArray ta = getContext()
					.obtainStyledAttributes(attrs, R.styleable.game_UserInfoView);
			// Styleable index 2 is the arrow flag, which defaults to shown; index 0 is the icon
			// and index 1 is the title.
			boolean showArrow = ta.getBoolean(2, true);
			Drawable drawable = ta.getDrawable(0);
			String title = ta.getString(1);
			if (drawable != null) {
				iconButton.setImageDrawable(drawable);
			}
			if(!TextUtils.isEmpty(title)){
				titleView.setText(title);
			}
			else{
				// An empty or missing title clears any text the layout had.
				titleView.setText("");
			}
			
			arrowButton.setVisibility(showArrow ? View.VISIBLE : View.GONE);
			ta.recycle();
		}
		setFocusable(true);
	}
	
	/**
	 * A positive count shows the number and hides the tip; zero or below hides the number but
	 * leaves the tip as it was.
	 */
	public void setMessageCount(int count){
		if(numView!=null){
			if(count>0){
				numView.setVisibility(View.VISIBLE);
				tipView.setVisibility(View.GONE);
				numView.setText(String.valueOf(count));
			}else{
				numView.setVisibility(View.GONE);
			}			
		}
		invalidate();
	}
	
	public void setTip(int resId){
		setTip(getResources().getString(resId));
	}
	
	/**
	 * A non-empty tip hides the count and shows the tip, while null or empty hides only the tip.
	 * Between count and tip, the later call wins.
	 */
	public void setTip(String tip){
		if(!TextUtils.isEmpty(tip)){
			numView.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(tip);
		}else{
			tipView.setVisibility(View.GONE);
		}
	}
	
	public TextView getTipTextView() {
		return tipView;
	}

}
