/*
 * Stand-in for the host app's preference helper (the host is not part of this project):
 * the application's default SharedPreferences.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {
	private static SharedPreferences prefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
	}

	public static String getString(Context c, String key, String defValue) {
		return prefs(c).getString(key, defValue);
	}

	public static void putString(Context c, String key, String value) {
		prefs(c).edit().putString(key, value).commit();
	}

	public static int getInt(Context c, String key, int defValue) {
		return prefs(c).getInt(key, defValue);
	}

	public static void putInt(Context c, String key, int value) {
		prefs(c).edit().putInt(key, value).commit();
	}
}
