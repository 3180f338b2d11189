/*
 * Stand-in for the host app's user-info refresh times (the host is not part of this project).
 */
package com.zaltatro.common.config;

public class UserConfig {
	private static final UserConfig INSTANCE = new UserConfig();

	private long infoUpdateTime;
	private long infoCheckTime;

	public static UserConfig getInstance() {
		return INSTANCE;
	}

	public void setInfoUpdateTime(long time) {
		infoUpdateTime = time;
	}

	public void setInfoCheckTime(long time) {
		infoCheckTime = time;
	}
}
