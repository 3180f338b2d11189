/*
 * Stand-in for the host app's string helper (the host is not part of this project).
 */
package com.zaltatro.common.utils;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
