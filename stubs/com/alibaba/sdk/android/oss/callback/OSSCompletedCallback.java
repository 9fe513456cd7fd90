// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): OSSCompletedCallback.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

public interface OSSCompletedCallback<T1 extends OSSRequest, T2 extends OSSResult> {

    void onSuccess(T1 request, T2 result);

    /** Exactly one of the two exceptions is non-null. */
    void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
}
