/*
 * Hashes a string's UTF-8 bytes with MD5 and hex-encodes the digest through Md5Util.
 */
package com.calsano.comx.upload.client;

import com.taldalix.vibejot.core.util.Md5Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具
 */
public class Md5Utils {

    /**
     * 字符串(UTF-8)的 MD5，32 位小写十六进制
     */
    public static String md5(String text) {
        // Null hashes the same as "", so two different inputs can share one result.
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return Md5Util.hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown unchecked
            // for callers.
            throw new IllegalStateException(e);
        }
    }
}
