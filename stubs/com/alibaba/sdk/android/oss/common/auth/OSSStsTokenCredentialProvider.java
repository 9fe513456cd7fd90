// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): OSSStsTokenCredentialProvider.
package com.alibaba.sdk.android.oss.common.auth;

/** Fixed STS credentials; an empty security token is left out of the requests. */
public class OSSStsTokenCredentialProvider implements OSSCredentialProvider {

    private final OSSFederationToken token;

    public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
        this.token = new OSSFederationToken(accessKeyId, secretKeyId, securityToken);
    }

    @Override
    public OSSFederationToken getFederationToken() {
        return token;
    }
}
