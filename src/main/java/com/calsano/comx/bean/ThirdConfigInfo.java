/*
 * Serializable, read-only holder for the WeChat app id and secret and two Umeng keys. Nothing in
 * the class sets these fields, so each getter returns null until they are filled.
 */
package com.calsano.comx.bean;

import java.io.Serializable;

/**
 * getThirdConfig.do 返回的三方平台配置（微信、友盟）。
 */
public class ThirdConfigInfo implements Serializable {
    //微信AppId
    private String wxAppId;
    //微信AppSecret
    private String wxAppSecret;
    //友盟AppKey
    private String ymAppId;
    //友盟一键登录认证密钥
    private String ymAppKey;

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxAppSecret() {
        return wxAppSecret;
    }

    public String getYmAppId() {
        return ymAppId;
    }

    public String getYmAppKey() {
        return ymAppKey;
    }
}
