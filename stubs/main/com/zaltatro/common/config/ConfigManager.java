/*
 * Stand-in for the host app's configuration store (the host is not part of this project).
 * Each key holds the host's fixed value; CLIENT_APP_ID and GAME_LONG_VALUE are numbers, as their
 * readers parse them.
 */
package com.zaltatro.common.config;

public class ConfigManager {
	private static final ConfigManager INSTANCE = new ConfigManager();

	public static ConfigManager getInstance() {
		return INSTANCE;
	}

	public String getConfig(ConfigKeys key) {
		return key.value;
	}
}
