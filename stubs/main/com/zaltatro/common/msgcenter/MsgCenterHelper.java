/*
 * Stand-in for the host app's message centre entry (the host is not part of this project).
 * The message centre is a host screen outside the game center, so opening it does nothing here.
 */
package com.zaltatro.common.msgcenter;

public class MsgCenterHelper {
	public static void prepare() {
	}

	public static void open() {
	}
}
