// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): OSSResult.
package com.alibaba.sdk.android.oss.model;

/** Base of the result models. */
public abstract class OSSResult {
}
