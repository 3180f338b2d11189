/*
 * Stand-in for the host app's navigation helper (the host is not part of this project): its free-flow page is a plain screen saying what it is.
 */
package com.zaltatro.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class NavigationMoreUtils {
	/** the host's free-flow (monthly traffic) page */
	public static void startMonthlyTrafficActivity(Context context) {
		context.startActivity(new Intent(context, MonthlyTrafficActivity.class));
	}

	/** the host's free-flow page, here a plain screen */
	public static class MonthlyTrafficActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			TextView text = new TextView(this);
			text.setText("免流量服务（宿主应用的页面，此处为替身）");
			setContentView(text);
		}
	}
}
