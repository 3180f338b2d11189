/*
 * Stand-in for the host app's performance reporter (the host is not part of this project).
 * It times each key from start to end and logs the time and result; nothing is uploaded.
 */
package com.zaltatro.common.apm;

import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

public class ApmReporter {
	private static final ApmReporter INSTANCE = new ApmReporter();

	private final Map<ApmDataEnum, Long> starts = new EnumMap<ApmDataEnum, Long>(ApmDataEnum.class);

	public static ApmReporter getInstance() {
		return INSTANCE;
	}

	/** starts timing the key; the time given is the host's "now" marker (-2) */
	public synchronized void startRecord(ApmDataEnum key, long time) {
		starts.put(key, System.currentTimeMillis());
	}

	/** ends timing the key and logs how long it took */
	public synchronized void endRecord(ApmDataEnum key, long time) {
		Long start = starts.remove(key);
		Log.d("apm", key + " took " + (start == null ? -1 : System.currentTimeMillis() - start) + " ms");
	}

	public void recordValue(ApmDataEnum key, String name, String value) {
		Log.d("apm", key + " " + name + "=" + value);
	}

	public void setSuccess(ApmDataEnum key, boolean success) {
		Log.d("apm", key + (success ? " succeeded" : " failed"));
	}
}
