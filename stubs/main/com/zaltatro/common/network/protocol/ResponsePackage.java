/*
 * Stand-in for the host app's response handler contract (the host is not part of this project).
 * The host's other names for it (network.handler.ResponseHandler, network.protocol.ResponseHandler,
 * network.response.ResponseHandler, network.protocol.ResponseHolder) are this one type.
 * NetworkManager.request gives the whole body to setContext, or reports an HTTP error to
 * onHeaderException / onContentException; the caller then reads the result with getResponseData.
 */
package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.NetworkConstants;

import org.apache.http.Header;

public interface ResponsePackage<T> {
	/** fills data from the body given to setContext */
	void getResponseData(T data);

	void setContext(byte[] body);

	NetworkConstants.ResponseType getResponseType();

	void onHeaderException(int statusCode, String statusText, int headerCode, Header[] headers);

	void onContentException(int statusCode, String statusText, int contentCode, byte[] body);
}
