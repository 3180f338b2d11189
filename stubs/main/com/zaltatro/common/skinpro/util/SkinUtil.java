/*
 * Stand-in for the host app's skin query (the host is not part of this project).
 * The stand-in host runs the default skin, not a custom (user picture) one.
 */
package com.zaltatro.common.skinpro.util;

public class SkinUtil {
	public static boolean isCustomSkin() {
		return false;
	}
}
