/*
 * Stand-in for the host app's device UUID (the host is not part of this project):
 * made once and kept in the application's preferences.
 */
package com.zaltatro.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.UUID;

public class UuidManager {
	private static final UuidManager INSTANCE = new UuidManager();

	public static UuidManager getInstance() {
		return INSTANCE;
	}

	public String getUuid() {
		SharedPreferences prefs = KGCommonApplication.getContext().getSharedPreferences("host_uuid", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
