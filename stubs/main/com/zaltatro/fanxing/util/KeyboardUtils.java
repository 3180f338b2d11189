/*
 * Stand-in for the host app's keyboard helper (the host is not part of this project): InputMethodManager.
 */
package com.zaltatro.fanxing.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
	public static void hideSoftInput(Context c) {
		if (!(c instanceof Activity) || ((Activity) c).getCurrentFocus() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((Activity) c).getCurrentFocus().getWindowToken(), 0);
	}

	public static void showSoftInput(Context c, View v) {
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}
}
