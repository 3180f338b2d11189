/*
 * Stand-in for the host app's dialog callback (the host is not part of this project).
 * One type for the host's several listener names; every callback is a no-op unless overridden.
 * The positive button calls onPositiveClick and then onOptionClick with option 0; the negative
 * button calls onNegativeClick; an option row calls onOptionClick with its index.
 */
package com.zaltatro.common.dialog8;

public abstract class DialogListener {
	public void onPositiveClick() {
	}

	public void onNegativeClick() {
	}

	public void onOptionClick(DialogOption option) {
	}
}
