package com.zaltatro.game.core;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

import java.util.UUID;

public class UuidHelper {
	public static final long configLong = Long.valueOf(ConfigManager.getInstance().getConfig(ConfigKey.GAME_LONG_VALUE));
	public static final String configText = ConfigManager.getInstance().getConfig(ConfigKey.GAME_TEXT_VALUE);
	
	public static String newUuid() {
		return UUID.randomUUID().toString();
	}
}
