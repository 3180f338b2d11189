/*
 * Stand-in for the host app's config keys (the host is not part of this project): the keys the
 * module reads from ConfigManager.
 */
package com.zaltatro.common.config;

public class ConfigKeys {
	public static final ConfigKeys CLIENT_APP_ID = new ConfigKeys("1");
	public static final ConfigKeys GAME_LONG_VALUE = new ConfigKeys("0");
	public static final ConfigKeys GAME_TEXT_VALUE = new ConfigKeys("");

	final String value;

	private ConfigKeys(String value) {
		this.value = value;
	}
}
