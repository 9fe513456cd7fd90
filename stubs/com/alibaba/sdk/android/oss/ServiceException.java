// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): ServiceException.
package com.alibaba.sdk.android.oss;

/** The service answered with an error status; the message carries the status and the answer body. */
public class ServiceException extends Exception {

    public ServiceException(int statusCode, String rawMessage) {
        super("HTTP " + statusCode + (rawMessage == null || rawMessage.isEmpty() ? "" : ": " + rawMessage));
    }
}
