// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): PutObjectResult.
package com.alibaba.sdk.android.oss.model;

/** A stored object; the callers read nothing from it. */
public class PutObjectResult extends OSSResult {
}
