package com.taldalix.vibejot.core.util;

import lib.crypto.core.rsa.RsaUtil;

/**
 * Values that the app hands to the backend: text RSA-encrypted for it, and the server time.
 */
public class ConfigValueReader {

    /**
     * RSA-encrypts text with the public key of the key set in use (AwsCredentialSource). Null
     * while no key set is held or when encryption fails.
     */
    public static String encrypt(String plain) {
        int awsNum = AwsCredentialSource.readNum();
        if (plain == null || awsNum < 1) {
            return null;
        }
        try {
            return RsaUtil.encrypt(plain, awsNum);
        } catch (Exception e) {
            Logger.warn("ConfigValueReader", "encrypt failed#awsNum=" + awsNum + "#" + e);
            return null;
        }
    }

    /**
     * Same as encrypt; callers use it to probe whether encryption works.
     */
    public static String read(String plain) {
        return encrypt(plain);
    }

    /**
     * Same as encrypt, but "" instead of null, so a value that cannot be encrypted is never sent
     * in plain.
     */
    public static String encode(String plain) {
        String cipherText = encrypt(plain);
        return cipherText == null ? "" : cipherText;
    }

    /**
     * The server time of the last start-up config ("tt_time"), or "" before one arrived.
     */
    public static String getValue() {
        long time = CryptoContextInitializer.getInstance().getLong("tt_time", 0L);
        return time == 0L ? "" : String.valueOf(time);
    }
}
