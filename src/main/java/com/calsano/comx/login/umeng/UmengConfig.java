/*
 * Holds one-click login settings. The Builder fixes the key and the look of the auth page at
 * creation, and setSloganText can change the slogan later. getAuthUIConfig turns the current
 * values into a new UMAuthUIConfig on each call. The builder does not cover the slogan, the custom
 * switch button flag or its text size.
 */
package com.calsano.comx.login.umeng;

import android.text.TextUtils;

import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * 友盟一键登录配置：密钥与授权页样式。
 * 授权页配置在取用时按当前取值生成，所以之后补上的标语也会带上。
 */
public class UmengConfig {

    private String authKey;
    private boolean navHidden;
    private boolean logoHidden;
    private boolean sloganHidden;
    private boolean switchAccHidden;
    private boolean privacyState;
    private String logBtnText;
    private String sloganText;
    //自定义"切换其他方式"按钮，默认不显示
    private boolean showCustomAcc = false;
    //自定义切换按钮字号(sp)
    private float switchAccTextSize = 14;

    /**
     * Copies only the seven builder values. sloganText starts null, and showCustomAcc and
     * switchAccTextSize keep their initialisers.
     */
    private UmengConfig(Builder builder) {
        this.authKey = builder.authKey;
        this.navHidden = builder.navHidden;
        this.logoHidden = builder.logoHidden;
        this.sloganHidden = builder.sloganHidden;
        this.switchAccHidden = builder.switchAccHidden;
        this.privacyState = builder.privacyState;
        this.logBtnText = builder.logBtnText;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getSloganText() {
        return sloganText;
    }

    /**
     * Takes effect on the next getAuthUIConfig call, because the UI config is rebuilt every time;
     * a config built earlier keeps the old slogan.
     */
    public void setSloganText(String sloganText) {
        this.sloganText = sloganText;
    }

    /**
     * No setter exists for this flag, so it always returns false.
     */
    public boolean isShowCustomAcc() {
        return showCustomAcc;
    }

    /**
     * No setter exists for this size, so it always returns 14.
     */
    public float getSwitchAccTextSize() {
        return switchAccTextSize;
    }

    /**
     * 按当前配置生成授权页样式
     */
    public UMAuthUIConfig getAuthUIConfig() {
        UMAuthUIConfig.Builder builder = new UMAuthUIConfig.Builder()
                .setNavHidden(navHidden)
                .setLogoHidden(logoHidden)
                .setSloganHidden(sloganHidden)
                .setSwitchAccHidden(switchAccHidden)
                .setPrivacyState(privacyState);
        // Null or empty text leaves the builder's own button text untouched instead of setting a
        // blank one; the slogan below follows the same rule.
        if (!TextUtils.isEmpty(logBtnText)) {
            builder.setLogBtnText(logBtnText);
        }
        if (!TextUtils.isEmpty(sloganText)) {
            builder.setSloganText(sloganText);
        }
        // Each call builds a fresh object, so changes made to a returned config do not reach this
        // instance.
        return builder.create();
    }

    /**
     * All flags default to false and both strings to null until they are set. Each setter returns
     * the builder so calls can be chained.
     */
    public static class Builder {
        private String authKey;
        private boolean navHidden;
        private boolean logoHidden;
        private boolean sloganHidden;
        private boolean switchAccHidden;
        private boolean privacyState;
        private String logBtnText;

        public Builder setAuthKey(String authKey) {
            this.authKey = authKey;
            return this;
        }

        public Builder setNavHidden(boolean navHidden) {
            this.navHidden = navHidden;
            return this;
        }

        public Builder setLogoHidden(boolean logoHidden) {
            this.logoHidden = logoHidden;
            return this;
        }

        public Builder setSloganHidden(boolean sloganHidden) {
            this.sloganHidden = sloganHidden;
            return this;
        }

        public Builder setSwitchAccHidden(boolean switchAccHidden) {
            this.switchAccHidden = switchAccHidden;
            return this;
        }

        public Builder setPrivacyState(boolean privacyState) {
            this.privacyState = privacyState;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            this.logBtnText = logBtnText;
            return this;
        }

        /**
         * Each call makes a new UmengConfig from the builder's current values, so one builder can
         * produce several configs.
         */
        public UmengConfig create() {
            return new UmengConfig(this);
        }
    }
}
