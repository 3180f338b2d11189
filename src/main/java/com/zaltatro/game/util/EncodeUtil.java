package com.zaltatro.game.util;

import java.net.URLEncoder;

/**
 * 编码工具：URL 编码参数，按字符集把字节转为字符串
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
        try {
            return URLEncoder.encode(value, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }

    public static String bytesToString(byte[] data, String charset) {
        if (data == null) {
            return "";
        }
        try {
            return new String(data, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return new String(data);
        }
    }
}
