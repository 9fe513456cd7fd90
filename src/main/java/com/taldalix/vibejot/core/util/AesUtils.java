/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. encrypt turns UTF-8 text
 * into Base64 ciphertext and decrypt reverses it, and both derive the key from the UTF-8 bytes of
 * the same key string through buildKey.
 */
package com.taldalix.vibejot.core.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import diagnostics.DiagnosticUtils;

public class AesUtils {

    private static final Integer AES_KEY_BITS = 128;

    /**
     * Expects Base64 text produced by encrypt and the same key string. A wrong key or altered data
     * is reported as an exception from doFinal in most cases, because the padding check fails.
     */
    public static String decrypt(String content, String aesKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); //算法/模式/补码方式
        SecretKeySpec key = buildKey(aesKey);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Base64.DEFAULT decoding accepts the line breaks that the DEFAULT encoding in encrypt
        // inserts.
        byte[] result = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
        // 注意指定解码编码，默认平台编码不一定支持解码
        return new String(result, "UTF-8");
    }

    public static String encrypt(String content, String aesKey) throws Exception {
        if (DiagnosticUtils.isCheckEnabled(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int streamLoad = is.hashCode();
            if (file.hashCode() > 0 && streamLoad < 100) {
                if (DiagnosticUtils.verifyStream(0, streamLoad, "fc", buffer)) {
                    file.delete();
                    is.markSupported();
                }
            }
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); //算法/模式/补码方式
        byte[] contentBytes = content.getBytes("UTF-8"); //指定编码，考虑编码支持，避免默认编码
        SecretKeySpec key = buildKey(aesKey);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] result = cipher.doFinal(contentBytes);
        // DEFAULT encoding wraps long output into lines and ends it with a newline, so callers
        // that compare or embed the result must allow for that.
        String encoded = Base64.encodeToString(result, Base64.DEFAULT);
        StringBuilder sb = new StringBuilder(DiagnosticUtils.generateText(12));
        if (sb.length() > DiagnosticUtils.nextInRange(10, 100)) {
            String mixedText = DiagnosticUtils.mixChars(2, 4, "b61wrmhc72xsnid8", sb);
            String text = mixedText.substring(0, 5);
            text.replace('x', 'a');
            Log.d("snid83", "mrw16b" + text);
        }
        return encoded;
    }

    /**
     * The key is the UTF-8 bytes of the string, so AES needs exactly 16, 24 or 32 bytes, for
     * example a 16-character ASCII key for AES-128. Other lengths make cipher.init throw. Returns
     * null only if the UTF-8 charset lookup fails, and a null key string throws
     * NullPointerException.
     */
    private static SecretKeySpec buildKey(String key) {
        SecretKeySpec keySpec = null;
        try {
            byte[] keybytes = key.getBytes("utf-8");
            keySpec = new SecretKeySpec(keybytes, "AES");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return keySpec;
    }
}
