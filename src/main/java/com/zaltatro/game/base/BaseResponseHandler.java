/*
 * Holds the raw body handed over by setContext. When getResponseData is called, it decodes the
 * body with the platform default charset and passes the text to the subclass's parseResponse,
 * which fills the caller's result object. A null or zero-length body leaves the object untouched.
 * Any exception during parsing is logged with the source text and then swallowed. The header and
 * content error callbacks do nothing.
 */
package com.zaltatro.game.base;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.network.NetworkConstants;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.common.utils.LogUtils;

import org.apache.http.Header;

public abstract class BaseResponseHandler<T> implements ResponsePackage<T> {

    private byte[] responseBytes;

    public BaseResponseHandler() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void getResponseData(T obj) {
        // setContext must have stored a body first. Otherwise nothing is parsed and the result
        // keeps its default values.
        if (responseBytes != null && responseBytes.length > 0) {
            String data = "";
            try {
                data = new String(responseBytes);
                LogUtils.debug("response", data);
                parseResponse(obj, data);
            } catch (Exception e) {
                LogUtils.debug("response", "error_source:" + data);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setContext(byte[] body) {
        responseBytes = body;
    }

    @Override
    public NetworkConstants.ResponseType getResponseType() {
        return NetworkConstants.ResponseType.BYTES;
    }

    @Override
    public void onHeaderException(int statusCode, String statusText,
            int headerCode, Header[] headers) {
    }

    @Override
    public void onContentException(int statusCode, String statusText,
            int contentCode, byte[] body) {
    }

    protected abstract void parseResponse(T obj, String json);

}
