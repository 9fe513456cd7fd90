package com.taldalix.vibejot.core.util;

import android.text.TextUtils;

import com.calsano.comx.utils.ConfigUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The one holder of the key material that the pre-config (getConfig.do) hands out, kept in memory
 * and in the CryptoContextInitializer store:
 * - awsK, the signing key: sign = MD5(cipherTxt + awsK);
 * - awsNum, the number (from 1) of the key set that awsK belongs to;
 * - per number, the RSA public key (app to backend) and the RSA private key (backend responses
 *   marked isEncrypt), both Base64 DER (X.509 and PKCS#8).
 * awsK and awsNum arrive encoded, from the pre-config or from Dart (awks/awkn): Base64 of
 * AES/ECB/PKCS5Padding (as AesUtils) under the vest key, which is the vest id without a leading
 * "key=", cut or right-padded with '0' to 16 characters. Before any key arrives the number is 0
 * and the key null.
 */
public class AwsCredentialSource {
    private static final String KEY_AWS_K = "aws_cs_k";
    private static final String KEY_AWS_NUM = "aws_cs_num";
    private static final String KEY_PUBLIC = "aws_cs_pub_";
    private static final String KEY_PRIVATE = "aws_cs_pri_";

    private static String awsKey;
    private static int awsNum;
    private static final Map<String, String> rsaKeys = new HashMap<>();

    /**
     * Decodes and keeps a pair. A pair that does not decode under this app's vest key (or has a
     * number below 1) leaves no pair at all, so a later read shows the failure.
     */
    public static synchronized void writeKeyPair(String awks, String awkn) {
        String key = decode(awks);
        String numText = decode(awkn);
        int num = 0;
        if (numText != null) {
            try {
                num = Integer.parseInt(numText.trim());
            } catch (NumberFormatException e) {
                Logger.warn("AwsCredentialSource", "awkn does not decode to a number");
            }
        }
        if (TextUtils.isEmpty(key) || num < 1) {
            key = null;
            num = 0;
        }
        awsKey = key;
        awsNum = num;
        try {
            CryptoContextInitializer.getInstance().put(KEY_AWS_K, key == null ? "" : key);
            CryptoContextInitializer.getInstance().put(KEY_AWS_NUM, Integer.valueOf(num));
        } catch (Exception e) {
            Logger.warn("AwsCredentialSource", "store not ready, pair kept in memory: " + e);
        }
    }

    /**
     * Keeps the RSA keys of key set num (Base64 DER); empty values are skipped.
     */
    public static synchronized void writeRsaKeys(int num, String publicKey, String privateKey) {
        putRsaKey(KEY_PUBLIC + num, publicKey);
        putRsaKey(KEY_PRIVATE + num, privateKey);
    }

    public static synchronized String getPublicKey(int num) {
        return getRsaKey(KEY_PUBLIC + num);
    }

    public static synchronized String getPrivateKey(int num) {
        return getRsaKey(KEY_PRIVATE + num);
    }

    public static synchronized String readKey() {
        if (TextUtils.isEmpty(awsKey)) {
            awsKey = storedString(KEY_AWS_K);
        }
        return TextUtils.isEmpty(awsKey) ? null : awsKey;
    }

    public static synchronized int readNum() {
        if (awsNum < 1) {
            try {
                awsNum = CryptoContextInitializer.getInstance().getInt(KEY_AWS_NUM, 0);
            } catch (Exception e) {
                awsNum = 0;
            }
        }
        return awsNum;
    }

    public static String accessKey() {
        return readKey();
    }

    public static int number() {
        return readNum();
    }

    public static String getAwsKey() {
        return readKey();
    }

    public static int getAwsNum() {
        return readNum();
    }

    /**
     * Non-empty once a signing key is held, which is when a token can be asked for.
     */
    public static String getValue() {
        return readKey();
    }

    public static String getAwsK() {
        return readKey();
    }

    public static void setAws(String awks, String awkn) {
        writeKeyPair(awks, awkn);
    }

    private static String decode(String encoded) {
        String key = vestKey();
        if (TextUtils.isEmpty(encoded) || key == null) {
            return null;
        }
        try {
            return AesUtils.decrypt(encoded.trim(), key);
        } catch (Exception e) {
            Logger.warn("AwsCredentialSource", "decode failed under the vest key: " + e);
            return null;
        }
    }

    private static String vestKey() {
        String vestId;
        try {
            vestId = ConfigUtils.getVestId();
        } catch (Exception e) {
            return null;
        }
        if (vestId == null) {
            return null;
        }
        vestId = vestId.trim();
        if (vestId.startsWith("key=")) {
            vestId = vestId.substring(4).trim();
        }
        if (vestId.isEmpty()) {
            return null;
        }
        StringBuilder key = new StringBuilder(vestId);
        while (key.length() < 16) {
            key.append('0');
        }
        return key.substring(0, 16);
    }

    private static void putRsaKey(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        rsaKeys.put(name, value);
        try {
            CryptoContextInitializer.getInstance().put(name, value);
        } catch (Exception e) {
            Logger.warn("AwsCredentialSource", "store not ready, key kept in memory: " + e);
        }
    }

    private static String getRsaKey(String name) {
        String value = rsaKeys.get(name);
        if (TextUtils.isEmpty(value)) {
            value = storedString(name);
            if (!TextUtils.isEmpty(value)) {
                rsaKeys.put(name, value);
            }
        }
        return TextUtils.isEmpty(value) ? null : value;
    }

    private static String storedString(String name) {
        try {
            return CryptoContextInitializer.getInstance().getString(name);
        } catch (Exception e) {
            return null;
        }
    }
}
