/*
 * Stand-in for the host app's File wrapper (the host is not part of this project): a plain File.
 */
package com.zaltatro.common.utils;

import java.io.File;

public class SafeFile extends File {
	public SafeFile(String path) {
		super(path);
	}
}
