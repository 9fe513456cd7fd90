// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): ClientException.
package com.alibaba.sdk.android.oss;

/** The request did not reach the service or its answer could not be read (bad file, I/O, network). */
public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
