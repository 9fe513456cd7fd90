// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): OSSCredentialProvider.
package com.alibaba.sdk.android.oss.common.auth;

import com.alibaba.sdk.android.oss.ClientException;

/** Gives the credentials that sign each request. */
public interface OSSCredentialProvider {

    OSSFederationToken getFederationToken() throws ClientException;
}
