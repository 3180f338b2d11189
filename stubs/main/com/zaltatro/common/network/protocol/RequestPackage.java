/*
 * Stand-in for the host app's request descriptor (the host is not part of this project):
 * what NetworkManager reads to send one HTTP request.
 */
package com.zaltatro.common.network.protocol;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface RequestPackage {
	/** "GET" or "POST" */
	String getRequestType();

	String getRequestModuleName();

	String getUrl();

	/** joined to getUrl(), with or without its leading '?' */
	String getGetRequestParams();

	/** the POST body, or null */
	HttpEntity getPostRequestEntity();

	/** extra request headers, or null */
	Header[] getHttpHeaders();
}
