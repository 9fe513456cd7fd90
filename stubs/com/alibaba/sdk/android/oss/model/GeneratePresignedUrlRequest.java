// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): GeneratePresignedUrlRequest.
package com.alibaba.sdk.android.oss.model;

/** A signed GET link to bucketName/key valid for expiration seconds from now, with an optional x-oss-process style. */
public class GeneratePresignedUrlRequest {

    private final String bucketName;
    private final String key;
    private final long expiration;
    private String process;

    public GeneratePresignedUrlRequest(String bucketName, String key, long expiration) {
        this.bucketName = bucketName;
        this.key = key;
        this.expiration = expiration;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }
}
