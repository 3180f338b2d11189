/*
 * Stand-in for the host app's hot-fix build flag (the host itself is not part of this project).
 * Every use is the guard "if (DebugConfig.enabled) System.out.println(Hack.class);": the flag is off.
 */
package com.zaltatro.android.support.config;

public class DebugConfig {
	public static boolean enabled = false;
}
