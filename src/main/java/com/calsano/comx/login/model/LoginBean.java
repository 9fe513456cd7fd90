/*
 * Holds one login result: two tokens, a new-user flag, a UserBean and a PhoneBean;
 * LoginListener.onSuccess hands it to callers.
 */
package com.calsano.comx.login.model;

public class LoginBean {
    //默认token
    private String defaultToken;
    //new token
    private String loginToken;
    //是否为新用户
    private String newLoginFlag;
    //用户信息
    private UserBean userInfo;
    //手机号信息
    private PhoneBean phoneData;

    public String getDefaultToken() {
        return defaultToken;
    }

    public String getLoginToken() {
        return loginToken;
    }

    /**
     * The flag is a String, so callers compare text, not a boolean.
     */
    public String getNewLoginFlag() {
        return newLoginFlag;
    }

    /**
     * Both nested beans may be null; the setters store the reference they are given.
     */
    public PhoneBean getPhoneData() {
        return phoneData;
    }

    public UserBean getUserInfo() {
        return userInfo;
    }

    public void setDefaultToken(String defaultToken) {
        this.defaultToken = defaultToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setNewLoginFlag(String newLoginFlag) {
        this.newLoginFlag = newLoginFlag;
    }

    public void setPhoneData(PhoneBean phoneData) {
        this.phoneData = phoneData;
    }

    public void setUserInfo(UserBean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Labelled "LoginData" rather than the class name; nested beans print through their own
     * toString, or as "null" when unset.
     */
    @Override
    public String toString() {
        return "LoginData{" +
            "defaultToken='" + defaultToken + '\'' +
            ", loginToken='" + loginToken + '\'' +
            ", newLoginFlag='" + newLoginFlag + '\'' +
            ", userInfo=" + userInfo +
            ", phoneData=" + phoneData +
            '}';
    }
}
