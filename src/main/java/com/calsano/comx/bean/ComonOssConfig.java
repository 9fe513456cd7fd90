/*
 * Read-only holder for the object storage settings used for log upload: the endpoint, the key id
 * and secret, and the bucket name. Each is exposed only through a getter, and nothing in this
 * class assigns them.
 */
package com.calsano.comx.bean;

/**
 * realtime/config.do 返回的日志上传用 OSS 配置。
 */
public class ComonOssConfig {
    //OSS 地址
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    //存储桶
    private String bucketName;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
