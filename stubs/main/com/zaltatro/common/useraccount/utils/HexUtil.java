/*
 * Stand-in for the host app's hex helper (the host is not part of this project).
 */
package com.zaltatro.common.useraccount.utils;

public class HexUtil {

	/** the bytes as upper-case hex pairs separated by spaces ("0A 1B ...") */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
