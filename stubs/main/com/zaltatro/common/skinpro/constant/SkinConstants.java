/*
 * Stand-in for the host app's skin constants (the host is not part of this project).
 */
package com.zaltatro.common.skinpro.constant;

public class SkinConstants {
	/** the default (day) skin */
	public static final int SKIN_TYPE_DAY = 0;
}
