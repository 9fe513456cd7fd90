// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): OSSRequest.
package com.alibaba.sdk.android.oss.model;

/** Base of the request models. */
public abstract class OSSRequest {
}
