/*
 * Stand-in for the host app's hot-fix build flags (the host itself is not part of this project).
 * Every use is the guard "if (DebugConfig.X) System.out.println(Hack.class);": all flags are off.
 */
package com.zaltatro.android.support.config;

public class DebugConfig {
	public static boolean DEBUG = false;
	public static boolean ENABLED = false;
	public static boolean HACK_ENABLED = false;
	public static boolean MY_BUILD_ENABLE_PATCH = false;
	public static boolean debug = false;
	public static boolean enabled = false;
	public static boolean hackEnabled = false;
	public static boolean isDebug = false;
	public static boolean printHack = false;
}
