// Plain stand-in of Umeng one-tap verify's result model (com.umeng.umsdk:uverify, served by no registry here).
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The result the verify helper sends as JSON text: code, msg and, on success, token. */
public class UMTokenRet {

    private String code;
    private String msg;
    private String token;

    /** Returns null for null or malformed text. */
    public static UMTokenRet fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            UMTokenRet ret = new UMTokenRet();
            ret.code = object.optString("code", null);
            ret.msg = object.optString("msg", null);
            ret.token = object.optString("token", null);
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
