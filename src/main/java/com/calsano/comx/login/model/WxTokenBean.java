/*
 * Holds the WeChat OAuth token response: the access and refresh tokens and the openid, or an error
 * code and message, all read only.
 */
package com.calsano.comx.login.model;

/**
 * 微信 sns/oauth2/access_token 返回。
 * 出错时只有 errcode、errmsg；errcode 是数字，按字符串读取。
 */
public class WxTokenBean {

    private String access_token;
    private String refresh_token;
    private String openid;
    private String errcode;
    private String errmsg;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    /**
     * Returns a String, so compare it with equals rather than as a number.
     */
    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
