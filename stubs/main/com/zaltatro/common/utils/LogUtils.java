/*
 * Stand-in for the host app's logger (the host is not part of this project): android.util.Log.
 */
package com.zaltatro.common.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "game";

	public static boolean isLogEnabled() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logException(Throwable t) {
		Log.e(TAG, "exception", t);
	}
}
