/*
 * Parses the result map of an Alipay authorisation. resultStatus and result are copied from the
 * map, and resultCode and authCode are taken from the key=value pairs inside result, optionally
 * with surrounding quotes stripped.
 */
package com.calsano.comx.login.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝 authV2 授权结果解析。
 * 结果 Map 含 resultStatus、result、memo；result 为 "key=value&key=value" 形式，
 * 其中含 result_code、auth_code 等。
 */
public class AliAuthBean {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    /**
     * With a null map every field stays null; with an empty result only resultStatus is set.
     */
    public AliAuthBean(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Each pair splits at its first '=', so a value that contains '=' stays whole; for example
        // auth_code="ab=c" with removeBrackets true gives ab=c.
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            // Skips pairs with no '=' (index -1) or an empty key (index 0); a repeated key
            // overwrites the earlier value.
            if (index <= 0) {
                continue;
            }
            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);
            if ("result_code".equals(key)) {
                resultCode = removeBrackets(value, removeBrackets);
            } else if ("auth_code".equals(key)) {
                authCode = removeBrackets(value, removeBrackets);
            }
        }
    }

    /**
     * 去掉取值两端的双引号
     */
    private String removeBrackets(String value, boolean remove) {
        // Strips at most one quote from each end, and each end is checked on its own, so "abc" and
        // "abc both become abc.
        if (remove && !TextUtils.isEmpty(value)) {
            if (value.startsWith("\"")) {
                value = value.substring(1);
            }
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
