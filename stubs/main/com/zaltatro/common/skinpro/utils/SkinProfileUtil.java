/*
 * Stand-in for the host app's skin profile query (the host is not part of this project).
 * The stand-in host runs the default skin.
 */
package com.zaltatro.common.skinpro.utils;

public class SkinProfileUtil {
	public static boolean isDefaultSkin() {
		return true;
	}
}
