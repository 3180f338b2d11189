/*
 * Stand-in for the host app's login screen (the host is not part of this project). A plain form:
 * user id and name are typed, or an id is given in the intent (EXTRA_USER_ID; it logs in at once).
 * Logging in sets the host's Environment and sends the host's login broadcasts; with a user logged
 * in the screen offers to log out. Closing it without logging in sends ACTION_LOGIN_CLOSED.
 */
package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.Environment;

public class KgUserLoginAndRegActivity extends Activity {
	/** a user logged in */
	public static final String ACTION_LOGIN_SUCCESS = "com.zaltatro.android.user_login_success";
	/** the user logged out */
	public static final String ACTION_LOGOUT = "com.zaltatro.android.user_logout";
	/** after a login or a logout */
	public static final String ACTION_LOGIN_STATE_CHANGED = "com.zaltatro.android.user_login_state_changed";
	/** the login screen was closed without a login */
	public static final String ACTION_LOGIN_CLOSED = "com.zaltatro.android.user_login_closed";
	/** the login screen is done (sent last, after a login or after it was closed) */
	public static final String ACTION_LOGIN = "com.zaltatro.android.user_login";

	public static final String EXTRA_USER_ID = "user_id";

	private EditText idEdit;
	private EditText nameEdit;
	private boolean accountChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int givenId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
		if (givenId > 0) {
			login(givenId, null);
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText(Environment.isLogin() ? "已登录：" + Environment.getUserName() + " (" + Environment.getUserId() + ")" : "登录");
		layout.addView(title);
		idEdit = new EditText(this);
		idEdit.setHint("用户ID");
		idEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(idEdit);
		nameEdit = new EditText(this);
		nameEdit.setHint("用户名");
		layout.addView(nameEdit);
		Button loginButton = new Button(this);
		loginButton.setText("登录");
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int userId = 0;
				try {
					userId = Integer.parseInt(idEdit.getText().toString().trim());
				} catch (NumberFormatException e) {
					// no valid id typed
				}
				if (userId > 0) {
					login(userId, nameEdit.getText().toString().trim());
				} else {
					idEdit.setError("请输入用户ID");
				}
			}
		});
		layout.addView(loginButton);
		if (Environment.isLogin()) {
			Button logoutButton = new Button(this);
			logoutButton.setText("退出登录");
			logoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
				}
			});
			layout.addView(logoutButton);
		}
		setContentView(layout);
	}

	private void login(int userId, String userName) {
		Environment.login(userId, TextUtils.isEmpty(userName) ? String.valueOf(userId) : userName, "", "");
		accountChanged = true;
		BroadcastHelper.sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
		BroadcastHelper.sendBroadcast(new Intent(ACTION_LOGIN_STATE_CHANGED));
		finish();
	}

	private void logout() {
		accountChanged = true;
		logoutUser();
		finish();
	}

	/** the host's log-out (this screen's button, the profile page's LogoutLayout) */
	public static void logoutUser() {
		Environment.logout();
		BroadcastHelper.sendBroadcast(new Intent(ACTION_LOGOUT));
		BroadcastHelper.sendBroadcast(new Intent(ACTION_LOGIN_STATE_CHANGED));
	}

	@Override
	public void finish() {
		if (!accountChanged) {
			BroadcastHelper.sendBroadcast(new Intent(ACTION_LOGIN_CLOSED));
		}
		BroadcastHelper.sendBroadcast(new Intent(ACTION_LOGIN));
		super.finish();
	}
}
