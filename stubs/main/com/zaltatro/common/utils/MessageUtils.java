/*
 * Stand-in for the host app's message helper (the host is not part of this project): a Toast.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.widget.Toast;

public class MessageUtils {
	public static void showToast(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}
}
