/*
 * Stand-in for the host app's user-info refresh times (the host is not part of this project).
 */
package com.zaltatro.common.config;

public class UserConfig {
	private static final UserConfig INSTANCE = new UserConfig();

	public static UserConfig getInstance() {
		return INSTANCE;
	}

	public void setInfoUpdateTime(long time) {
		// nothing in this project reads the times back
	}

	public void setInfoCheckTime(long time) {
	}
}
