/*
 * Stand-in for the host app's playback settings (the host is not part of this project).
 * The game center has no player, so the mini lyric is never shown.
 */
package com.zaltatro.common.config;

public class PlaybackConfig {
	private static final PlaybackConfig INSTANCE = new PlaybackConfig();

	public static PlaybackConfig getInstance() {
		return INSTANCE;
	}

	public boolean isMiniLyricShown() {
		return false;
	}
}
