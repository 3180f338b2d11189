/*
 * URL-encodes values for request parameters, using UTF-8 by default.
 */
package com.zaltatro.game.util;

import java.net.URLEncoder;

/**
 * 编码工具：URL 编码参数
 */
public class EncodeUtil {

    /**
     * URL 编码(UTF-8)
     */
    public static String encode(String value) {
        return encode(value, "UTF-8");
    }

    /**
     * 按给定字符集 URL 编码，null 编码为空字符串
     */
    public static String encode(String value, String charset) {
        if (value == null) {
            return "";
        }
        // An unsupported charset name throws here, and the raw value is then returned unencoded.
        try {
            return URLEncoder.encode(value, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }
}
