/*
 * Gson-mapped body of the Douyin user-info request: status fields err_no, err_msg, log_id and
 * message around a Data object with the user's identity and profile. DyLoginTool only checks that
 * data is present, then forwards openId, unionId, avatar and nickname from it to the backend
 * login. Missing JSON fields stay null, or 0 for errNo, errorCode and userId.
 */
package com.calsano.comx.login.model;

import com.google.gson.annotations.SerializedName;

public class DyUserInfoBean {

    /**
     * Null data ends the flow with code 2001 in DyLoginTool.
     */
    @SerializedName("data")
    private Data data;
    /**
     * Defaults to 0 when absent; DyLoginTool does not read it, so a body that has data continues
     * whatever errNo says.
     */
    @SerializedName("err_no")
    private int errNo;
    @SerializedName("err_msg")
    private String errMsg;
    /**
     * Separate from Data.logId; each maps log_id at its own level of the JSON.
     */
    @SerializedName("log_id")
    private String logId;
    @SerializedName("message")
    private String message;

    public Data getData() {
        return data;
    }

    public int getErrNo() {
        return errNo;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getLogId() {
        return logId;
    }

    public String getMessage() {
        return message;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Embeds Data.toString(), or "null"; the fields after data appear in alphabetical order.
     */
    @Override
    public String toString() {
        return "DyUserInfoBean{" +
                "data=" + data +
                ", errMsg='" + errMsg + '\'' +
                ", errNo=" + errNo +
                ", logId='" + logId + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Profile payload; its errorCode and description are not consulted by DyLoginTool, where only
     * the four forwarded fields matter.
     */
    public static class Data {

        @SerializedName("error_code")
        private int errorCode;
        @SerializedName("description")
        private String description;
        /**
         * Sent as the first argument of LoginApi.loginByDouyin.
         */
        @SerializedName("open_id")
        private String openId;
        /**
         * A long, so a missing user_id reads as 0.
         */
        @SerializedName("user_id")
        private long userId;
        /**
         * Its accessors are named geteAccountRole and seteAccountRole; Gson binds the field
         * through the annotation, not through those names.
         */
        @SerializedName("e_account_role")
        private String eAccountRole;
        @SerializedName("nickname")
        private String nickname;
        /**
         * avatar is the value sent to the backend; avatarLarger is not forwarded.
         */
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("avatar_larger")
        private String avatarLarger;
        /**
         * Stored separately from DyLoginTool's static clientKey; nothing here compares the two.
         */
        @SerializedName("client_key")
        private String clientKey;
        @SerializedName("log_id")
        private String logId;
        /**
         * Forwarded as the second argument of loginByDouyin, and null when the JSON lacks it.
         */
        @SerializedName("union_id")
        private String unionId;

        public int getErrorCode() {
            return errorCode;
        }

        public String getDescription() {
            return description;
        }

        public String getOpenId() {
            return openId;
        }

        public long getUserId() {
            return userId;
        }

        public String geteAccountRole() {
            return eAccountRole;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getAvatarLarger() {
            return avatarLarger;
        }

        public String getClientKey() {
            return clientKey;
        }

        public String getLogId() {
            return logId;
        }

        public String getUnionId() {
            return unionId;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void seteAccountRole(String eAccountRole) {
            this.eAccountRole = eAccountRole;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setAvatarLarger(String avatarLarger) {
            this.avatarLarger = avatarLarger;
        }

        public void setClientKey(String clientKey) {
            this.clientKey = clientKey;
        }

        public void setLogId(String logId) {
            this.logId = logId;
        }

        public void setUnionId(String unionId) {
            this.unionId = unionId;
        }

        /**
         * Prints all eleven fields alphabetically, so eAccountRole comes before errorCode.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "avatar='" + avatar + '\'' +
                    ", avatarLarger='" + avatarLarger + '\'' +
                    ", clientKey='" + clientKey + '\'' +
                    ", description='" + description + '\'' +
                    ", eAccountRole='" + eAccountRole + '\'' +
                    ", errorCode=" + errorCode +
                    ", logId='" + logId + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", openId='" + openId + '\'' +
                    ", unionId='" + unionId + '\'' +
                    ", userId=" + userId +
                    '}';
        }
    }
}
