package com.taldalix.vibejot.core.util;

import android.text.TextUtils;

import com.calsano.comx.utils.ConfigUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the parameters of a request to the backend, in the form CommonsdkBusinessSign shows:
 * - signString: the parameters sorted by key, each non-empty (trimmed) value as "key=value&",
 *   without cipherTxt and sign;
 * - cipherTxt: RSA (ConfigValueReader.encrypt) of signString + "bizCodeAbc=" + udid + "&";
 * - sign: MD5 (lower-case hex) of cipherTxt + awsK.
 * Without a key set (before the pre-config) cipherTxt and sign are "". The common values added
 * are productId, vestId, channel, osType, version, sdkIntVersion, token, timestamp (millis),
 * nonceStr (6 distinct characters of 0-9A-Z), and udid and dtnmd where asked for or set.
 */
public class RequestSigner {
    private static final String NONCE_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * For a form POST: returns the form to send, the given fields plus the common values, cipherTxt
     * and sign. The query of the url is signed too but stays in the url.
     */
    public static Map<String, String> signFormParams(HashMap<String, String> params, String url, boolean udidFlag) {
        TreeMap<String, String> form = new TreeMap<>(params);
        putCommon(form, udidFlag, true, true);
        TreeMap<String, String> signed = new TreeMap<>(decodeValues(RequestInterceptor.parseParams(url)));
        signed.putAll(form);
        String[] seal = seal(signed);
        form.put("cipherTxt", seal[0]);
        form.put("sign", seal[1]);
        return form;
    }

    /**
     * For a request signed in its query: the url's query plus the common values that
     * RequestInterceptor then adds to the url. Returns them with cipherTxt and sign.
     */
    public static Map<String, String> signQueryParams(Map<String, String> params, boolean udidFlag) {
        TreeMap<String, String> signed = new TreeMap<>(decodeValues(params));
        putCommon(signed, udidFlag, true, true);
        String[] seal = seal(signed);
        signed.put("cipherTxt", seal[0]);
        signed.put("sign", seal[1]);
        return signed;
    }

    /**
     * Signs the caller's parameter set. The caller's values are kept; missing common values are
     * added (the token only with isAuth). A non-empty strRandomId is used as the nonceStr.
     * Returns the whole set with cipherTxt and sign.
     */
    public static Map<String, String> signParams(Map<String, String> params, String strRandomId, boolean isAuth) {
        TreeMap<String, String> signed = new TreeMap<>(params);
        putCommon(signed, false, isAuth, false);
        if (!TextUtils.isEmpty(strRandomId)) {
            signed.put("nonceStr", strRandomId);
        }
        String[] seal = seal(signed);
        signed.put("cipherTxt", seal[0]);
        signed.put("sign", seal[1]);
        return signed;
    }

    /**
     * Signs a query string ("a=1&b=2") for a web page, with the token.
     */
    public static String sign(String query) {
        return sign(new HashMap<String, String>(), query, true);
    }

    /**
     * Signs the parameters and the query string together and returns the query string to use:
     * the query as given, then "&key=value" for each value it lacks (URL-encoded).
     */
    public static String sign(HashMap<String, String> params, String query, boolean isAuth) {
        Map<String, String> queryParams = new LinkedHashMap<>();
        String text = query == null ? "" : query;
        for (String pair : text.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                queryParams.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        TreeMap<String, String> all = new TreeMap<>(params);
        all.putAll(decodeValues(queryParams));
        Map<String, String> signed = signParams(all, "", isAuth);
        StringBuilder out = new StringBuilder(text);
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (queryParams.containsKey(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (out.length() > 0 && out.charAt(out.length() - 1) != '&') {
                out.append('&');
            }
            out.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return out.toString();
    }

    /**
     * force: overwrite the caller's values with the SDK's (what RequestInterceptor sends);
     * otherwise only missing values are added. timestamp and nonceStr are always new.
     */
    private static void putCommon(Map<String, String> map, boolean udidFlag, boolean withToken, boolean force) {
        put(map, "productId", ConfigUtils.getProductId(), force);
        put(map, "vestId", ConfigUtils.getVestId(), force);
        put(map, "channel", ConfigUtils.getChannel(), force);
        put(map, "osType", ConfigUtils.getPhoneType(), force);
        put(map, "version", ConfigUtils.getVersionCode(), force);
        put(map, "sdkIntVersion", String.valueOf(ConfigUtils.getComSDKNumberVersion()), force);
        if (withToken) {
            put(map, "token", ConfigUtils.getUserToken(), force);
        }
        if (udidFlag) {
            put(map, "udid", ConfigUtils.getMd5Udid(), force);
        }
        String teenagerMode = ConfigUtils.getTeenagerMode();
        if (!TextUtils.isEmpty(teenagerMode)) {
            put(map, "dtnmd", teenagerMode, force);
        }
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("nonceStr", nonceStr());
    }

    private static void put(Map<String, String> map, String key, String value, boolean force) {
        if (force || TextUtils.isEmpty(map.get(key))) {
            map.put(key, value == null ? "" : value);
        }
    }

    /**
     * Returns {cipherTxt, sign} for the parameter set.
     */
    private static String[] seal(TreeMap<String, String> params) {
        StringBuilder signString = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue().trim();
            if (value.isEmpty() || "cipherTxt".equals(entry.getKey()) || "sign".equals(entry.getKey())) {
                continue;
            }
            signString.append(entry.getKey()).append('=').append(value).append('&');
        }
        String udid = ConfigUtils.getMd5Udid();
        signString.append("bizCodeAbc=").append(udid == null ? "" : udid).append('&');
        String cipherTxt = ConfigValueReader.encrypt(signString.toString());
        String awsKey = AwsCredentialSource.readKey();
        if (TextUtils.isEmpty(cipherTxt) || TextUtils.isEmpty(awsKey)) {
            return new String[]{"", ""};
        }
        return new String[]{cipherTxt, Md5Util.md5(cipherTxt + awsKey)};
    }

    private static String nonceStr() {
        StringBuilder nonce = new StringBuilder();
        while (nonce.length() < 6) {
            char ch = NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length()));
            if (nonce.indexOf(String.valueOf(ch)) < 0) {
                nonce.append(ch);
            }
        }
        return nonce.toString();
    }

    /**
     * Query values arrive percent-encoded; the signature covers the decoded text, which is what
     * the backend reads.
     */
    private static Map<String, String> decodeValues(Map<String, String> params) {
        Map<String, String> decoded = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            try {
                value = value == null ? "" : URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // not valid percent-encoding: signed as it is
            }
            decoded.put(entry.getKey(), value);
        }
        return decoded;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
