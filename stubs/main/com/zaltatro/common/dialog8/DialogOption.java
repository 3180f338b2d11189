/*
 * Stand-in for the host app's dialog option (the host is not part of this project):
 * the index of the option chosen (0 = the first option, or the positive button).
 */
package com.zaltatro.common.dialog8;

public class DialogOption {
	private final int index;

	public DialogOption(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
