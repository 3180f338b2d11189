/*
 * Stand-in for the host app's skin image keys (the host is not part of this project).
 * One key type for the host's several names of it.
 */
package com.zaltatro.common.skinpro.resource;

public enum SkinBitmaps {
	/** the skin's background image */
	BACKGROUND
}
