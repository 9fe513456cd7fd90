/*
 * Gson-mapped body of the Douyin token exchange: an outer data object and message, with Data
 * holding the access and refresh tokens, their lifetimes, openId, scope and error details. Fields
 * absent from the JSON stay null, or 0 for the numeric ones. In the login flow only message, data,
 * accessToken and openId are read, by DyLoginTool.getDyAccessToken.
 */
package com.calsano.comx.login.model;

import com.google.gson.annotations.SerializedName;

public class DyTokenBean {

    /**
     * A null data makes getDyAccessToken fail with 1001 without looking further.
     */
    @SerializedName("data")
    private DyTokenBean.Data data;
    /**
     * Only logged by DyLoginTool; it is not used to decide success.
     */
    @SerializedName("message")
    private String message;

    public DyTokenBean.Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setData(DyTokenBean.Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Embeds Data.toString(), or "null" when data is absent.
     */
    @Override
    public String toString() {
        return "DyTokenBean{" +
                "data=" + data +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Token payload; its errorCode and description are not checked by DyLoginTool, where success
     * hinges on accessToken alone.
     */
    public static class Data {

        /**
         * Primitive, so a response without error_code reads as 0.
         */
        @SerializedName("error_code")
        private int errorCode;
        @SerializedName("description")
        private String description;
        /**
         * Null or empty fails login with 1002; otherwise it is sent with openId to the user-info
         * request.
         */
        @SerializedName("access_token")
        private String accessToken;
        /**
         * expiresIn and refreshExpiresIn are longs left at 0 when absent; no unit conversion
         * happens here.
         */
        @SerializedName("expires_in")
        private long expiresIn;
        @SerializedName("refresh_expires_in")
        private long refreshExpiresIn;
        /**
         * Stored but not read by DyLoginTool.
         */
        @SerializedName("refresh_token")
        private String refreshToken;
        /**
         * Identifies the user for the user-info call, paired with accessToken.
         */
        @SerializedName("open_id")
        private String openId;
        @SerializedName("scope")
        private String scope;
        @SerializedName("captcha")
        private String captcha;
        @SerializedName("desc_url")
        private String descUrl;
        @SerializedName("log_id")
        private String logId;

        public int getErrorCode() {
            return errorCode;
        }

        public String getDescription() {
            return description;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public long getExpiresIn() {
            return expiresIn;
        }

        public long getRefreshExpiresIn() {
            return refreshExpiresIn;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getOpenId() {
            return openId;
        }

        public String getScope() {
            return scope;
        }

        public String getCaptcha() {
            return captcha;
        }

        public String getDescUrl() {
            return descUrl;
        }

        public String getLogId() {
            return logId;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setExpiresIn(long expiresIn) {
            this.expiresIn = expiresIn;
        }

        public void setRefreshExpiresIn(long refreshExpiresIn) {
            this.refreshExpiresIn = refreshExpiresIn;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public void setCaptcha(String captcha) {
            this.captcha = captcha;
        }

        public void setDescUrl(String descUrl) {
            this.descUrl = descUrl;
        }

        public void setLogId(String logId) {
            this.logId = logId;
        }

        /**
         * Lists all eleven fields in alphabetical order rather than declaration order; Strings are
         * quoted, numbers are not.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "accessToken='" + accessToken + '\'' +
                    ", captcha='" + captcha + '\'' +
                    ", descUrl='" + descUrl + '\'' +
                    ", description='" + description + '\'' +
                    ", errorCode=" + errorCode +
                    ", expiresIn=" + expiresIn +
                    ", logId='" + logId + '\'' +
                    ", openId='" + openId + '\'' +
                    ", refreshExpiresIn=" + refreshExpiresIn +
                    ", refreshToken='" + refreshToken + '\'' +
                    ", scope='" + scope + '\'' +
                    '}';
        }
    }
}
