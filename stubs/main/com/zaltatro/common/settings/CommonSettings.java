/*
 * Stand-in for the host app's common settings (the host is not part of this project):
 * the time the game center was last opened.
 */
package com.zaltatro.common.settings;

public class CommonSettings {
	private static final CommonSettings INSTANCE = new CommonSettings();

	public static CommonSettings getInstance() {
		return INSTANCE;
	}

	public void setLastGameCenterTime(long time) {
		// nothing in this project reads the time back
	}
}
