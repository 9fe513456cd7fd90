package com.calsano.comx.module;

import java.util.Map;

/**
 * Start-up settings of the SDK, made through {@link Builder}. The builder sets only the base url,
 * the product and vest ids, the debug flag and the file manager flag; every other setting keeps
 * its default: OAID and Android ID are handed to the convert SDK by this SDK rather than read by
 * it, the data module (page and crash collection) is on, and no AB experiment variables are set.
 */
public class MobileInitConfig {
    private String bsul;
    private String pid;
    private String vid;
    private boolean debug;
    private boolean initFileManagerSdk;
    private boolean openOaid = false;
    private boolean openAndroidId = false;
    private boolean openConfigure = true;
    private boolean autoPage = true;
    private boolean openCrashLog = true;
    /**
     * Null means no experiment; InitManager counts even an empty map as another SDK to start.
     */
    private Map<String, Integer> abExpVars;

    private MobileInitConfig(Builder builder) {
        this.bsul = builder.bsul;
        this.pid = builder.pid;
        this.vid = builder.vid;
        this.debug = builder.debug;
        this.initFileManagerSdk = builder.initFileManagerSdk;
    }

    public String getBsul() {
        return bsul;
    }

    public String getPid() {
        return pid;
    }

    public String getVid() {
        return vid;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isInitFileManagerSdk() {
        return initFileManagerSdk;
    }

    public boolean isOpenOaid() {
        return openOaid;
    }

    public boolean isOpenAndroidId() {
        return openAndroidId;
    }

    public boolean isOpenConfigure() {
        return openConfigure;
    }

    public boolean isAutoPage() {
        return autoPage;
    }

    public boolean isOpenCrashLog() {
        return openCrashLog;
    }

    public Map<String, Integer> getAbExpVars() {
        return abExpVars;
    }

    public static class Builder {
        private String bsul;
        private String pid;
        private String vid;
        private boolean debug;
        private boolean initFileManagerSdk;

        /**
         * Base url of the backend; requests are resolved against it, so it should end in "/".
         */
        public Builder setBsul(String bsul) {
            this.bsul = bsul;
            return this;
        }

        public Builder setPid(String pid) {
            this.pid = pid;
            return this;
        }

        public Builder setVid(String vid) {
            this.vid = vid;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setInitFileManagerSdk(boolean initFileManagerSdk) {
            this.initFileManagerSdk = initFileManagerSdk;
            return this;
        }

        public MobileInitConfig build() {
            return new MobileInitConfig(this);
        }
    }
}
