// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): OSSFederationToken.
package com.alibaba.sdk.android.oss.common.auth;

/** STS credentials: temporary access key id and secret, and the security token. */
public class OSSFederationToken {

    private final String tempAk;
    private final String tempSk;
    private final String securityToken;

    public OSSFederationToken(String tempAk, String tempSk, String securityToken) {
        this.tempAk = tempAk;
        this.tempSk = tempSk;
        this.securityToken = securityToken;
    }

    public String getTempAK() {
        return tempAk;
    }

    public String getTempSK() {
        return tempSk;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
