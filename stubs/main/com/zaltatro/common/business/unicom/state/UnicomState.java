/*
 * Stand-in for the host app's carrier SIM/network checks (the host is not part of this project): not that carrier.
 */
package com.zaltatro.common.business.unicom.state;

public class UnicomState {
	public static boolean isUnicomSim() {
		return false;
	}

	public static boolean isUnicomNetwork() {
		return false;
	}
}
