/*
 * Stand-in for the host app's int-keyed settings store (the host is not part of this project),
 * kept in the application's preferences.
 */
package com.zaltatro.common.environment;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

public class CommonEnv {
	private static final CommonEnv INSTANCE = new CommonEnv();

	public static CommonEnv getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs() {
		return KGCommonApplication.getContext().getSharedPreferences("host_settings", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(int key, boolean defValue) {
		return prefs().getBoolean(String.valueOf(key), defValue);
	}

	public void putBoolean(int key, boolean value) {
		prefs().edit().putBoolean(String.valueOf(key), value).commit();
	}

	public long getLong(int key, long defValue) {
		return prefs().getLong(String.valueOf(key), defValue);
	}

	public void putLong(int key, long value) {
		prefs().edit().putLong(String.valueOf(key), value).commit();
	}
}
