/*
 * Stand-in for the host app's file helper (the host is not part of this project).
 */
package com.zaltatro.common.utils;

import java.io.File;

public class FileUtils {
	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}
}
