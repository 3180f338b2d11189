/*
 * Exposes two config values, read once when the class loads, and random UUID strings. A
 * non-numeric long config value makes class loading fail.
 */
package com.zaltatro.game.core;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;

import java.util.UUID;

public class UuidHelper {
	public static final long configLong = Long.valueOf(ConfigManager.getInstance().getConfig(ConfigKeys.GAME_LONG_VALUE));
	public static final String configText = ConfigManager.getInstance().getConfig(ConfigKeys.GAME_TEXT_VALUE);
	
	public static String newUuid() {
		return UUID.randomUUID().toString();
	}
}
