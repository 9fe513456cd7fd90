/*
 * Decrypts a string with RsaUtil, using the app context from MobileXSdk and a key index from
 * AwsCredentialSource. Empty input, a negative index or any exception gives an empty string
 * instead of throwing.
 */
package com.taldalix.vibejot.core.util;

import lib.crypto.core.rsa.RsaUtil;

import android.text.TextUtils;
import android.util.Log;

import com.calsano.comx.module.MobileXSdk;

/**
 * 加解密工具
 */
public class EncryptUtil {

    public static String decrypt(String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return "";
            }
            int awsNum = AwsCredentialSource.getAwsNum();
            if (awsNum < 0) {
                return "";
            }
            return RsaUtil.decrypt(MobileXSdk.getContext(), str, awsNum);
        } catch (Exception e) {
            // The warning logs the stack trace, the input and a second read of the key index, then
            // the failure is reported to callers only as "".
            Logger.warn("EncryptPublicKey", "解密失败#rsaDecryptWithPrivateKey：" + Log.getStackTraceString(e) + "#str=" + str + "#awsNum=" + AwsCredentialSource.getAwsNum());
            return "";
        }
    }
}
