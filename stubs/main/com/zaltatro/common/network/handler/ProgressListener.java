/*
 * Stand-in for the host app's download progress callback (the host is not part of this project).
 */
package com.zaltatro.common.network.handler;

public interface ProgressListener {
	/** len: the bytes of the chunk just read */
	void onProgress(int len);
}
