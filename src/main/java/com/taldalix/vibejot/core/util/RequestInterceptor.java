/*
 * Rewrites outgoing OkHttp requests and incoming responses for the SDK's signing and encryption.
 * signRequest either rebuilds a POST form body from RequestSigner.signFormParams or, for every
 * other request, parses the URL query with parseParams, passes it to RequestSigner.signQueryParams
 * and appends the signed values plus ConfigUtils fields as query parameters. decryptResponse reads
 * the whole body and, when the JSON sets isEncrypt, replaces data with the EncryptUtil.decrypt
 * result parsed as an object, array or plain string; in every other case it re-wraps the original
 * bytes.
 */
package com.taldalix.vibejot.core.util;

import android.text.TextUtils;

import com.calsano.comx.utils.ConfigUtils;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestInterceptor {

    /**
     * Strings starting with http have every ? turned into ; and only the part after the first ; is
     * parsed.
     */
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
            // Any other string is parsed whole as a bare query, e.g. a=1&b=2.
            map = parseQuery(url, params);
        }
        return map;
    }

    private static Map<String, String> parseQuery(String query, Map<String, String> queryPairs) {
        // Values are kept exactly as written, with no URL decoding, and a repeated key keeps its
        // last value.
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
     * Only POST requests with a FormBody body are re-signed in the body. Every other request,
     * including POST with another body type, is re-signed through its query parameters, and its
     * body is passed on unchanged.
     */
    public static Request signRequest(Request request, boolean udidFlag) {
        String method = request.method();
        HttpUrl url = request.url();
        RequestBody body = request.body();
        if (method.equals("POST") && (body instanceof FormBody)) {
            final FormBody.Builder newFormBody = new FormBody.Builder();
            FormBody formBody = (FormBody) body;
            // 构建参数Map
            HashMap<String, String> params = new HashMap<>();
            // Fields go into a HashMap, so a repeated field name keeps only its last value and the
            // original field order is lost.
            for (int i = 0; i < formBody.size(); i++) {
                String name = formBody.name(i);
                String value = formBody.value(i);
                params.put(name, value);
            }
            // 调用RequestSigner进行签名
            Map<String, String> signedParams = RequestSigner.signFormParams(params, url.toString(), udidFlag);
            // 将签名后的参数添加到新的FormBody中
            for (Map.Entry<String, String> entry : signedParams.entrySet()) {
                // The new form gets its fields in the iteration order of the map signFormParams
                // returns.
                newFormBody.add(entry.getKey(), entry.getValue());
            }

            // newBuilder keeps the URL and headers; only the body is replaced by the rebuilt form.
            Request.Builder newRequest = request.newBuilder();
            newRequest.method("POST", newFormBody.build());

            return newRequest.build();
        } else {
            // 解析原始请求参数
            Map<String, String> originalParams = parseParams(url.toString());
            Map<String, String> params = RequestSigner.signQueryParams(originalParams, udidFlag);
            String cipherTxt = params.get("cipherTxt");
            String nonceStr = params.get("nonceStr");
            String sign = params.get("sign");
            String timestamp = params.get("timestamp");
            String sdkIntVersion = params.get("sdkIntVersion");
            String token = params.get("token");
            // addQueryParameter appends, so the original query stays in the URL and these names
            // are added after it, appearing twice if the URL already had them.
            HttpUrl.Builder urlBuilder = url.newBuilder();
            urlBuilder.addQueryParameter("productId", ConfigUtils.getProductId());
            urlBuilder.addQueryParameter("vestId", ConfigUtils.getVestId());
            urlBuilder.addQueryParameter("channel", ConfigUtils.getChannel());
            urlBuilder.addQueryParameter("osType", ConfigUtils.getPhoneType());
            urlBuilder.addQueryParameter("version", ConfigUtils.getVersionCode());
            urlBuilder.addQueryParameter("cipherTxt", cipherTxt);
            urlBuilder.addQueryParameter("nonceStr", nonceStr);
            urlBuilder.addQueryParameter("sign", sign);
            urlBuilder.addQueryParameter("timestamp", timestamp);
            urlBuilder.addQueryParameter("sdkIntVersion", sdkIntVersion);
            urlBuilder.addQueryParameter("token", token);
            // udid is sent only when the caller passes udidFlag as true.
            if (udidFlag) {
                urlBuilder.addQueryParameter("udid", ConfigUtils.getMd5Udid());
            }
            String dtnumd = ConfigUtils.getTeenagerMode();
            // dtnmd is added only when ConfigUtils.getTeenagerMode() returns a non-empty string.
            if (!TextUtils.isEmpty(dtnumd)) {
                urlBuilder.addQueryParameter("dtnmd", dtnumd);
            }
            Request.Builder newRequest = request.newBuilder();
            newRequest.method(request.method(), body);
            newRequest.url(urlBuilder.build());

            return newRequest.build();
        }
    }

    public static Response decryptResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        // bytes() reads the whole body into memory and consumes it, so every path below wraps
        // bodyBytes in a new ResponseBody; an IOException here reaches the caller because it
        // happens before the try.
        byte[] bodyBytes = body.bytes();
        
        Response resultResponse;
        try {
            String originalUrl = "unknown";
            // The URL is used only in the log line; it stays unknown when the response carries no
            // request.
            if (response.request() != null) {
                originalUrl = response.request().url().toString();
            }
            // Decoded with the platform default charset.
            String data = new String(bodyBytes);
            Logger.logWithTag("MobileX", "返回数据=====> url: " + originalUrl + "\n=====> data: " + data);
            // A body that is not a JSON object throws here and ends in the catch, which returns
            // the raw bytes.
            JSONObject jsonObject = new JSONObject(data);

            // optBoolean gives false when isEncrypt is missing, so such responses pass through
            // unchanged.
            if (jsonObject.optBoolean("isEncrypt")) {
                String originalData = jsonObject.optString("data");
                String decryptData = EncryptUtil.decrypt(originalData);

                // An empty or null decrypt result leaves the original bytes in place.
                if (!TextUtils.isEmpty(decryptData)) {
                    Logger.logWithTag("MobileX", "解密后数据=====> data: \n" + decryptData);
                    Object newData;
                    // The decrypted text is tried as an object, then as an array, and otherwise
                    // kept as a string; e.g. {"isEncrypt":true,"data":"..."} becomes
                    // {"isEncrypt":true,"data":{"id":1}} when the text decrypts to {"id":1}.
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
                    MediaType mediaType = body.contentType();
                    Response.Builder responseBuilder = response.newBuilder();
                    // This rewritten body keeps the original content type, while the pass-through
                    // bodies below are created with no media type.
                    ResponseBody newResponseBody = ResponseBody.create(mediaType, jsonObject.toString());
                    responseBuilder.body(newResponseBody);
                    
                    resultResponse = responseBuilder.build();
                } else {
                    // 原始处理
                    Response.Builder responseBuilder = response.newBuilder();
                    ResponseBody newResponseBody = ResponseBody.create(null, bodyBytes);
                    responseBuilder.body(newResponseBody);
                    
                    resultResponse = responseBuilder.build();
                }
            } else {
                // 原始处理
                Response.Builder responseBuilder = response.newBuilder();
                ResponseBody newResponseBody = ResponseBody.create(null, bodyBytes);
                responseBuilder.body(newResponseBody);
                
                resultResponse = responseBuilder.build();
            }
        } catch (Exception e) {
            // 原始处理
            e.printStackTrace();
            
            // Any failure in parsing, decryption or rewriting lands here and still returns the
            // original bytes.
            Response.Builder responseBuilder = response.newBuilder();
            ResponseBody newResponseBody = ResponseBody.create(null, bodyBytes);
            responseBuilder.body(newResponseBody);
            
            resultResponse = responseBuilder.build();
        }
        
        return resultResponse;
    }
}
