/*
 * Static helpers that normalise profile data: gender codes are limited to 0, 1 or 2, gender text
 * maps to codes, and JSON string reads fall back to defaults.
 */
package com.calsano.comx.login.callback2;

import org.json.JSONObject;

/**
 * 登录过程通用方法
 */
public class LoginUtils {

    /**
     * Any value other than 1 or 2, such as 3 or -1, returns 0.
     */
    public static int normalizeGender(int gender) {
        if (gender == 0) return 0;
        if (gender == 1 || gender == 2) return gender;
        return 0;
    }

    public static String getStringOrDefault(JSONObject userJson, String key) {
        try {
            // Any exception, including a null object or an absent key, falls through to the
            // defaults: "中国" for country, an empty string otherwise.
            return userJson.getString(key);
        } catch (Exception ignored) {
        }
        if (key.equals("country")) return "中国";
        return "";
    }

    /**
     * 1表示男性，2表示女性，其他为0
     *
     * @param sex 性别
     */
    public static int parseGender(String sex) {
        if ("男".equals(sex)) {
            return 1;
        } else if ("女".equals(sex)) {
            return 2;
        }
        return 0;
    }
}
