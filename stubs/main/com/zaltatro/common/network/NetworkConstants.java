/*
 * Stand-in for the host app's network constants (the host is not part of this project).
 */
package com.zaltatro.common.network;

public class NetworkConstants {
	/** how a ResponsePackage wants the body: both names mean the whole body as a byte[] */
	public enum ResponseType {
		BYTES, BYTE_ARRAY
	}
}
