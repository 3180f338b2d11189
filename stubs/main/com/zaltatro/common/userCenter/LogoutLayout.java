/*
 * Stand-in for the host app's log-out row on the profile page (the host is not part of this
 * project): with a user logged in it shows a button that logs the user out as the host does.
 */
package com.zaltatro.common.userCenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;

public class LogoutLayout extends LinearLayout {
	private final Button logoutButton;

	public LogoutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		logoutButton = new Button(context);
		logoutButton.setText("退出登录");
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KgUserLoginAndRegActivity.logoutUser();
				logoutButton.setVisibility(GONE);
			}
		});
		addView(logoutButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** the page the row is shown on */
	public void setCurFragment(Fragment fragment) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		logoutButton.setVisibility(Environment.isLogin() ? VISIBLE : GONE);
	}
}
