/*
 * Stand-in for the host app's base class of plain HTTP requests (the host is not part of this
 * project); subclasses give the URL, method and parameters.
 */
package com.zaltatro.common.network.request;

import com.zaltatro.common.network.protocol.RequestPackage;

import org.apache.http.Header;

public abstract class HttpRequestPackage implements RequestPackage {
	/** no extra headers unless a subclass gives some */
	public Header[] getHttpHeaders() {
		return null;
	}
}
