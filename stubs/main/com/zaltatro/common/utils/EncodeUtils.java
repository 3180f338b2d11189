/*
 * Stand-in for the host app's id encoder (the host is not part of this project): the machine id
 * is passed on as its hex MD5.
 */
package com.zaltatro.common.utils;

import java.security.MessageDigest;

public class EncodeUtils {
	public static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return s;
		}
	}
}
