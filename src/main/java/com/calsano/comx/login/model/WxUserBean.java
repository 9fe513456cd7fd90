/*
 * Read-only WeChat user profile: openid, unionid, nickname, sex, location and avatar URL.
 */
package com.calsano.comx.login.model;

/**
 * 微信 sns/userinfo 返回的用户信息
 */
public class WxUserBean {

    private String openid;
    private String nickname;
    //1 男，2 女，0 未知
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * This is an int, so a response without sex reads as 0, which is the same value as unknown.
     */
    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
