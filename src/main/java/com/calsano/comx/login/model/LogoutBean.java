/*
 * Holds only the defaultToken and loginToken pair.
 */
package com.calsano.comx.login.model;

/**
 * 用户退出登录Bean
 */
public class LogoutBean {
    //默认token
    private String defaultToken;
    //new token
    private String loginToken;

    public String getDefaultToken() {
        return defaultToken;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setDefaultToken(String defaultToken) {
        this.defaultToken = defaultToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    /**
     * Uses the same "LoginData" label as LoginBean, so log lines from the two differ only in the
     * fields shown.
     */
    @Override
    public String toString() {
        return "LoginData{" +
                "defaultToken='" + defaultToken + '\'' +
                ", loginToken='" + loginToken + '\'' +
                '}';
    }
}
