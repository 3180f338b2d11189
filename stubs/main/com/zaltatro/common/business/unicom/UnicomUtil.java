/*
 * Stand-in for the host app's carrier free-flow checks (the host is not part of this project): free flow is off.
 */
package com.zaltatro.common.business.unicom;

public class UnicomUtil {
	public static boolean isUnicomFreeFlow() {
		return false;
	}

	public static boolean isUnicomSubscriber() {
		return false;
	}
}
