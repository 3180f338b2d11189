/*
 * Stand-in for the host app's carrier free-flow subscription (the host is not part of this project).
 * No subscription: user type 0, no times.
 */
package com.zaltatro.common.business.unicom;

public class UnicomManager {
	private static final UnicomManager INSTANCE = new UnicomManager();

	public static UnicomManager getInstance() {
		return INSTANCE;
	}

	public int getUserType() {
		return 0;
	}

	public long getSubTime() {
		return 0;
	}

	public long getUnSubTime() {
		return 0;
	}

	public long getTryLeftTime() {
		return 0;
	}
}
