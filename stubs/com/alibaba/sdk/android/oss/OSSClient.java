// Working stand-in of the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, served by no registry here): OSSClient.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Talks to the object store at the endpoint over HTTP, path style: objects live at
 * {@code <endpoint>/<bucket>/<key>}. putObject sends the file bytes in a PUT signed with the access
 * key ("Authorization: OSS <ak>:<HMAC-SHA1>", security token in "x-oss-security-token") and reports
 * progress; presignConstrainedObjectURL signs GET links the same way (Expires, OSSAccessKeyId,
 * Signature, plus security-token and x-oss-process when given). An endpoint without a scheme gets
 * "http://". An endpoint that is a host only (no path) is a domain bound to the bucket, as a custom
 * domain is: objects live at {@code <endpoint>/<key>}. The server side used here is server.OssStore of the
 * stub server (its read domain: server.FileArea).
 */
public class OSSClient {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "oss-client");
        thread.setDaemon(true);
        return thread;
    });

    private final String endpoint;
    private final boolean bucketDomain;
    private final OSSCredentialProvider credentialProvider;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        if (endpoint == null || endpoint.trim().isEmpty()) {
            throw new IllegalArgumentException("endpoint is empty");
        }
        String url = endpoint.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        this.endpoint = url;
        // A host-only endpoint such as "oss.example.com" makes this stub put objects at
        // <endpoint>/<key> with no bucket, and an endpoint with a path puts the bucket in the
        // path. The OSS SDK instead addresses a regular endpoint virtual-host style, at
        // <bucket>.<host>/<key>.
        this.bucketDomain = url.indexOf('/', url.indexOf("://") + 3) < 0;
        this.credentialProvider = credentialProvider;
    }

    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        String bucket = request.getBucketName();
        String key = request.getObjectKey();
        if (isEmpty(bucket) || isEmpty(key)) {
            throw new ClientException("bucket name or object key is empty");
        }
        File file = request.getUploadFilePath() == null ? null : new File(request.getUploadFilePath());
        if (file == null || !file.isFile()) {
            throw new ClientException("file does not exist: " + request.getUploadFilePath());
        }
        OSSFederationToken token = credentialProvider.getFederationToken();
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        Map<String, String> ossHeaders = new TreeMap<>();
        if (!isEmpty(token.getSecurityToken())) {
            ossHeaders.put("x-oss-security-token", token.getSecurityToken());
        }
        StringBuilder toSign = new StringBuilder("PUT\n\n").append(contentType).append('\n').append(date).append('\n');
        for (Map.Entry<String, String> header : ossHeaders.entrySet()) {
            toSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        toSign.append('/').append(bucket).append('/').append(key);
        String authorization = "OSS " + token.getTempAK() + ":" + sign(token.getTempSK(), toSign.toString());

        long total = file.length();
        HttpURLConnection connection = null;
        try {
            // This stub sends a single request, while the OSS SDK's default client configuration
            // can retry a request that fails.
            connection = (HttpURLConnection) new URL(objectUrl(bucket, key)).openConnection();
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(60_000);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Authorization", authorization);
            for (Map.Entry<String, String> header : ossHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                long sent = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    sent += read;
                    if (progress != null) {
                        progress.onProgress(request, sent, total);
                    }
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new ServiceException(status, readBody(connection.getErrorStream()));
            }
            readBody(connection.getInputStream());
            // The result here is empty, while the OSS SDK fills it from the response, including
            // the ETag and request id.
            return new PutObjectResult();
        } catch (IOException e) {
            throw new ClientException("put " + bucket + "/" + key + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Runs putObject on a worker thread; the callback is called on that thread. */
    public void asyncPutObject(final PutObjectRequest request,
                               final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // Unlike the OSS SDK, which returns an OSSAsyncTask to wait on or cancel, this stub
        // returns nothing, so the callback is the only way to learn the outcome.
        EXECUTOR.execute(() -> {
            PutObjectResult result;
            try {
                result = putObject(request);
            } catch (ClientException e) {
                if (callback != null) {
                    callback.onFailure(request, e, null);
                }
                return;
            } catch (ServiceException e) {
                if (callback != null) {
                    callback.onFailure(request, null, e);
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(request, result);
            }
        });
    }

    public String presignConstrainedObjectURL(GeneratePresignedUrlRequest request) throws ClientException {
        String bucket = request.getBucketName();
        String key = request.getKey();
        if (isEmpty(bucket) || isEmpty(key)) {
            throw new ClientException("bucket name or object key is empty");
        }
        OSSFederationToken token = credentialProvider.getFederationToken();
        long expires = System.currentTimeMillis() / 1000 + request.getExpiration();
        Map<String, String> subResources = new TreeMap<>();
        if (!isEmpty(token.getSecurityToken())) {
            subResources.put("security-token", token.getSecurityToken());
        }
        if (!isEmpty(request.getProcess())) {
            subResources.put("x-oss-process", request.getProcess());
        }
        StringBuilder resource = new StringBuilder("/").append(bucket).append('/').append(key);
        StringBuilder query = new StringBuilder("?Expires=").append(expires)
                .append("&OSSAccessKeyId=").append(encode(token.getTempAK()));
        char separator = '?';
        for (Map.Entry<String, String> sub : subResources.entrySet()) {
            resource.append(separator).append(sub.getKey()).append('=').append(sub.getValue());
            separator = '&';
        }
        String signature = sign(token.getTempSK(), "GET\n\n\n" + expires + "\n" + resource);
        query.append("&Signature=").append(encode(signature));
        for (Map.Entry<String, String> sub : subResources.entrySet()) {
            query.append('&').append(sub.getKey()).append('=').append(encode(sub.getValue()));
        }
        return objectUrl(bucket, key) + query;
    }

    private String objectUrl(String bucket, String key) {
        return endpoint + (bucketDomain ? "" : "/" + encode(bucket)) + "/" + encode(key).replace("%2F", "/");
    }

    private static String sign(String secret, String stringToSign) throws ClientException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((secret == null ? "" : secret).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ClientException("cannot sign the request: " + e.getMessage(), e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("%7E", "~").replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
