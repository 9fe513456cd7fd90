// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): OSSProgressCallback.
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {

    void onProgress(T request, long currentSize, long totalSize);
}
