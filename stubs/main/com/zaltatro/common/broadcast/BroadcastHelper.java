/*
 * Stand-in for the host app's broadcast helper (the host is not part of this project).
 * Everything goes through the application context's broadcasts, so the module's own events, the
 * host's login/logout and the system's package and connectivity broadcasts all reach the same
 * receivers. The "local" pair uses the same channel: the host sends login/logout on it too.
 */
package com.zaltatro.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.app.KGCommonApplication;

public class BroadcastHelper {

	private static Context context() {
		return KGCommonApplication.getContext();
	}

	public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		context().registerReceiver(receiver, filter);
	}

	public static void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			context().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered: the host ignores it
		}
	}

	public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		registerReceiver(receiver, filter);
	}

	public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
		unregisterReceiver(receiver);
	}

	public static void sendBroadcast(Intent intent) {
		context().sendBroadcast(intent);
	}

	public static void sendStickyBroadcast(Intent intent) {
		context().sendStickyBroadcast(intent);
	}
}
