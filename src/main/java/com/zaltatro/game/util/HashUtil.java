/*
 * Computes lowercase hexadecimal MD5 strings from text or bytes. hash converts the text to UTF-8
 * and delegates to hashBytes, and both return an empty string if hashing fails.
 */
package com.zaltatro.game.util;

import java.security.MessageDigest;

/**
 * 哈希工具：请求签名与文件签名用的 MD5
 */
public class HashUtil {

    /**
     * 字符串(UTF-8)的 MD5，十六进制
     */
    public static String hash(String value) {
        // A null value is hashed as empty text instead of failing.
        if (value == null) {
            value = "";
        }
        try {
            return hashBytes(value.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 字节数组的 MD5，十六进制
     */
    public static String hashBytes(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as ff. %02x
                // pads 10 to 0a, which gives 32 characters for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 内置密文的解码。内置的字符串在本项目中保持隐藏，这里不做解码，返回空数组。
     */
    public static byte[] decode(String value) {
        return new byte[0];
    }
}
