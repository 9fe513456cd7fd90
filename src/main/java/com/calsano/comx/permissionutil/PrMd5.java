/*
 * Produces lowercase hex MD5 digests of a string, or of any object via its Gson JSON; PrSpUtils
 * derives its preferences file name from it.
 */
package com.calsano.comx.permissionutil;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.security.MessageDigest;

public class PrMd5 {

    public static String md5(Object object) {
        String json = new Gson().toJson(object);
        return string2MD5(json);
    }

    public static String string2MD5(String text) {
        if (TextUtils.isEmpty(text)) return "";
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char keeps only its low 8 bits instead of being UTF-8 encoded, so results match
        // standard MD5 only for chars below 256.
        char[] charArray = text.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = messageDigest.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            // Pads single-digit bytes: 0x0a gives val 10 and hex "a", written as "0a", so the
            // result is always 32 chars.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
