/*
 * Stand-in for the host app's logged-in user and environment (the host is not part of this project).
 * The user is kept in the application's preferences; the sign-in stand-in calls login(...) and the
 * host's log-out calls logout(). User id 0 is the guest.
 */
package com.zaltatro.common.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.common.app.KGCommonApplication;

public class Environment {
	private static final String PREFS = "host_user";

	private static SharedPreferences prefs() {
		Context context = KGCommonApplication.getContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		SharedPreferences prefs = prefs();
		return prefs == null ? "" : prefs.getString(key, "");
	}

	/** logs the given user in, as the host's sign-in does */
	public static void login(int userId, String userName, String token, String headUrl) {
		prefs().edit().putInt("userId", userId).putString("userName", userName).putString("token", token)
				.putString("headUrl", headUrl).commit();
	}

	/** logs the user out: back to the guest */
	public static void logout() {
		prefs().edit().clear().commit();
	}

	public static int getUserId() {
		SharedPreferences prefs = prefs();
		return prefs == null ? 0 : prefs.getInt("userId", 0);
	}

	public static boolean isLogin() {
		return getUserId() != 0;
	}

	public static String getToken() {
		return getString("token");
	}

	public static String getUserName() {
		return getString("userName");
	}

	public static String getHeadUrl() {
		return getString("headUrl");
	}

	public static boolean isNetworkAvailable() {
		Context context = KGCommonApplication.getContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
