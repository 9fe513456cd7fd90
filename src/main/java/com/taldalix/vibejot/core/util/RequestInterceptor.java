package com.taldalix.vibejot.core.util;

import android.text.TextUtils;

import com.calsano.comx.utils.ConfigUtils;

import j3.A_2;
import j3.E_2;
import j3.F_2;
import j3.I_2;
import j3.Q_2;
import j3.S_2;
import j3.V_2;
import j3.W_2;
import j3.X_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestInterceptor {

    public static Map<String, String> parseParams(String url) {
        HashMap<String, String> params = new HashMap();
        Map map;
        if (url.startsWith("http")) {
            url = url.replace("?", ";");
            if (url.contains(";")) {
                String[] arrUrl = url.split(";");
                if (arrUrl.length > 1) {
                    map = parseQuery(arrUrl[1], params);
                } else {
                    map = params;
                }
            } else {
                map = params;
            }
        } else {
            map = parseQuery(url, params);
        }
        return map;
    }

    /**
     * Fills and returns the given map. A later duplicate key overwrites an earlier one.
     */
    private static Map<String, String> parseQuery(String query, Map<String, String> queryPairs) {
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            String[] kv = pair.split("=");
            // 确保键值对格式，避免数组越界异常
            if (kv.length == 2) {
                queryPairs.put(kv[0], kv[1]);
            }
        }
        return queryPairs; // 返回填充后的 Map
    }

    /**
     * Only POST requests with an A_2 body are re-signed in the body. Every other request,
     * including POST with another body type, is re-signed through its query parameters, and its
     * body is passed on unchanged.
     */
    public static S_2 signRequest(S_2 request, boolean udidFlag) {
        String method = request.b;
        F_2 url = request.a;
        V_2 body = request.d;
        if (method.equals("POST") && (body instanceof A_2)) {
            final j3.z_2 newFormBody = new j3.z_2();
            A_2 formBody = (A_2) body;
            // 构建参数Map
            HashMap<String, String> params = new HashMap<>();
            for (int i = 0; i < formBody.a.size(); i++) {
                String name = formBody.a.get(i);
                name = F_2.j(name, 0, name.length(), true);
                String value = formBody.a(i);
                params.put(name, value);
            }
            // 调用RequestSigner进行签名
            Map<String, String> signedParams = RequestSigner.signFormParams(params, url.i, udidFlag);
            // 将签名后的参数添加到新的FormBody中
            for (Map.Entry<String, String> entry : signedParams.entrySet()) {
                newFormBody.a(entry.getKey(), entry.getValue());
            }

            Q_2 newRequest = request.a();
            newRequest.c("POST", new A_2(newFormBody.a, newFormBody.b));

            return newRequest.a();
        } else {
            // 解析原始请求参数
            Map<String, String> originalParams = parseParams(url.i);
            // The signed values are read back by fixed keys. A key the signer did not return reads
            // as null.
            Map<String, String> params = RequestSigner.signQueryParams(originalParams, udidFlag);
            String cipherTxt = params.get("cipherTxt");
            String nonceStr = params.get("nonceStr");
            String sign = params.get("sign");
            String timestamp = params.get("timestamp");
            String sdkIntVersion = params.get("sdkIntVersion");
            String token = params.get("token");
            E_2 urlBuilder = url.i();
            urlBuilder.d("productId", ConfigUtils.getProductId());
            urlBuilder.d("vestId", ConfigUtils.getVestId());
            urlBuilder.d("channel", ConfigUtils.getChannel());
            urlBuilder.d("osType", ConfigUtils.getPhoneType());
            urlBuilder.d("version", ConfigUtils.getVersionCode());
            urlBuilder.d("cipherTxt", cipherTxt);
            urlBuilder.d("nonceStr", nonceStr);
            urlBuilder.d("sign", sign);
            urlBuilder.d("timestamp", timestamp);
            urlBuilder.d("sdkIntVersion", sdkIntVersion);
            urlBuilder.d("token", token);
            // udid is added only when udidFlag is set. dtnmd is added only when teenager mode is
            // non-empty.
            if (udidFlag) {
                urlBuilder.d("udid", ConfigUtils.getMd5Udid());
            }
            String dtnumd = ConfigUtils.getTeenagerMode();
            if (!TextUtils.isEmpty(dtnumd)) {
                urlBuilder.d("dtnmd", dtnumd);
            }
            Q_2 newRequest = request.a();
            newRequest.c(request.b, body);
            newRequest.a = urlBuilder.b();

            return newRequest.a();
        }
    }

    public static X_2 decryptResponse(X_2 response) throws IOException {
        j3.a0_2 body = response.g;
        // Read once and reused by every fallback below, so each rebuilt response carries the same
        // bytes.
        byte[] bodyBytes = body.bytes();
        
        X_2 resultResponse;
        try {
            String originalUrl = "unknown";
            if (response.a != null) {
                originalUrl = response.a.a.i;
            }
            // Uses the platform default charset. The whole body, including the decrypted data, is
            // logged.
            String data = new String(bodyBytes);
            Logger.logWithTag("MobileX", "返回数据=====> url: " + originalUrl + "\n=====> data: " + data);
            JSONObject jsonObject = new JSONObject(data);

            // optBoolean treats a missing or non-boolean "isEncrypt" as false, so such bodies are
            // passed through as raw bytes.
            if (jsonObject.optBoolean("isEncrypt")) {
                String originalData = jsonObject.optString("data");
                String decryptData = EncryptUtil.decrypt(originalData);

                if (!TextUtils.isEmpty(decryptData)) {
                    Logger.logWithTag("MobileX", "解密后数据=====> data: \n" + decryptData);
                    // The decrypted text is tried as a JSON object, then as a JSON array, and
                    // otherwise kept as a plain string under "data".
                    Object newData;
                    try {
                        newData = new JSONObject(decryptData);
                    } catch (Exception e) {
                        try {
                            newData = new JSONArray(decryptData);
                        } catch (Exception ex) {
                            newData = decryptData;
                        }
                    }
                    jsonObject.put("data", newData);

                    // 处理数据
                    I_2 mediaType = body.contentType();
                    W_2 responseBuilder = response.g();
                    j3.a0_2 newResponseBody = j3.a0_2.create(mediaType, jsonObject.toString());
                    responseBuilder.g = newResponseBody;
                    
                    resultResponse = responseBuilder.a();
                } else {
                    // 原始处理
                    W_2 responseBuilder = response.g();
                    j3.a0_2 newResponseBody = j3.a0_2.create(null, bodyBytes);
                    responseBuilder.g = newResponseBody;
                    
                    resultResponse = responseBuilder.a();
                }
            } else {
                // 原始处理
                W_2 responseBuilder = response.g();
                j3.a0_2 newResponseBody = j3.a0_2.create(null, bodyBytes);
                responseBuilder.g = newResponseBody;
                
                resultResponse = responseBuilder.a();
            }
        } catch (Exception e) {
            // 原始处理
            e.printStackTrace();
            
            W_2 responseBuilder = response.g();
            j3.a0_2 newResponseBody = j3.a0_2.create(null, bodyBytes);
            responseBuilder.g = newResponseBody;
            
            resultResponse = responseBuilder.a();
        }
        
        return resultResponse;
    }
}
