// Plain stand-in of the QQ open SDK's QQToken (Tencent tauth, served by no registry here).
package com.tencent.connect.auth;

/** The app id, open id and access token of a QQ session. */
public class QQToken {

    private final String appId;
    private final String openId;
    private final String accessToken;

    public QQToken(String appId, String openId, String accessToken) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
