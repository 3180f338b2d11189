/*
 * Stand-in for the host app's streaming response handler (the host is not part of this project):
 * NetworkManager hands it the open response body.
 */
package com.zaltatro.common.network.handler;

import java.io.InputStream;

public interface StreamResponseHandler {
	/** listener may be null */
	void onResponse(InputStream in, long contentLength, ProgressListener listener) throws Exception;
}
