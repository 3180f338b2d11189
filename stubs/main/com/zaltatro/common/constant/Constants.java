/*
 * Stand-in for the host app's constants (the host is not part of this project).
 */
package com.zaltatro.common.constant;

public class Constants {
	/** the image cache folder name the host's image fetcher keeps under the cache directory */
	public static String IMAGE_CACHE_DIR = "images";
}
