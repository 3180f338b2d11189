/*
 * Stand-in for the host app's device configuration values (the host is not part of this project):
 * values kept in the application's preferences, "" when unset.
 */
package com.zaltatro.common.utils;

import android.content.Context;

public class DeviceUtil {
	public static String getConfigValue(Context c, String key) {
		return c.getSharedPreferences("host_device", Context.MODE_PRIVATE).getString(key, "");
	}
}
