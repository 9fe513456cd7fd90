/*
 * Uploads local files to Alibaba Cloud OSS and reports the resulting object key through an
 * OaidCallback. One shared instance fetches the upload configuration from the server on first use
 * through BaseFactory.getWriteConfig. It then builds one OSSClient from that configuration's
 * endpoint and credentials and reuses it. upload is the entry point: when no configuration is held
 * it waits for one, then uploadFile builds an object key from the product, vest, hour and user
 * token and starts an asynchronous put. Missing or empty files, config or upload failures, and
 * exceptions all end without calling the callback.
 */
package com.taldalix.vibejot.core.util;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calsano.comx.bean.ComonOssConfig;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.net.factory.BaseFactory;
import com.calsano.comx.utils.ConfigUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import diagnostics.DiagnosticUtils;
import paths.PathBuilder;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OssUploadManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile OssUploadManager instance;
    /**
     * Built once, the first time uploadFile runs with a config. Later changes to config do not
     * rebuild it.
     */
    private OSSClient ossClient;
    /**
     * Null until the server config arrives. upload uses null to decide whether to request it.
     */
    private ComonOssConfig config = null;
    /**
     * Produces the hour-level path segment of the object key as a ten-digit year, month, day and
     * hour string. SimpleDateFormat is not thread-safe, so this shared formatter should be used
     * from one thread at a time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");

    public static OssUploadManager getInstance() {
        // The first check avoids locking once the instance exists. The second check, under the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (OssUploadManager.class) {
                if (instance == null) {
                    instance = new OssUploadManager();
                }
            }
        }
        return instance;
    }

    private OssUploadManager() {

    }

    /**
     * Static setter used from the anonymous subscriber. It returns the config it stored.
     */
    public static ComonOssConfig setConfig(OssUploadManager manager, ComonOssConfig config) {
        manager.config = config;
        return config;
    }

    /**
     * Skips the config check in upload. It is used right after the config has been set.
     */
    public static void startUpload(OssUploadManager manager, String filePath, OaidCallback callback) {
        manager.uploadFile(filePath, callback);
    }


    /**
     * Segments in order: whatever PathBuilder.buildPrefix returns for objectPrefix and
     * "/applogfile/", then product id, vest id, the literal android, the hour stamp, the user
     * token and the file name. uploadFile passes the bucket name as objectPrefix.
     */
    public String buildObjectKey(String fileName, String objectPrefix) {
        StringBuilder builder = PathBuilder.buildPrefix(objectPrefix, "/applogfile/")
                .append(ConfigUtils.getProductId())
                .append("/")
                .append(ConfigUtils.getVestId())
                .append("/").append("android").append("/").append(formatDate(new Date())).append("/")
                .append(ConfigUtils.getUserToken())
                .append("/").append(fileName);
        return builder.toString();
    }

    private String formatDate(Date date) {
        return dateFormat.format(date);
    }

    public void upload(final String filePath, final OaidCallback callback) {
        Log.d("OssUploadManager", "upload: ");

        if (config == null) {
            // The config request runs on the io scheduler, and its result is handled on the main
            // thread.
            Observable<ResultBean<ComonOssConfig>> resultBeanObservable = BaseFactory.getInstance().getWriteConfig();
            resultBeanObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultSubscriber<ResultBean<ComonOssConfig>>() {
                        @Override
                        public void onNext(ResultBean<ComonOssConfig> comonOssConfigResultBean) {
                            // Only code 0 stores the config and continues. Any other code leaves
                            // config null, so the next upload call requests it again.
                            if (comonOssConfigResultBean.getCode() == 0) {
                                setConfig(OssUploadManager.this, comonOssConfigResultBean.getData());
                                Log.d("OssUploadManager", "uploadOss: ");
                                startUpload(OssUploadManager.this, filePath, callback);
                            }
                        }

                        // Overrides the logging in ResultSubscriber, so a failed config request
                        // ends silently and the callback is not invoked.
                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        } else {
            uploadFile(filePath, callback);
        }

    }

    private void uploadFile(String filePath, OaidCallback callback) {

        // The STS provider receives the key pair with an empty security token. While config is
        // null, no client is built and nothing is uploaded.
        if (ossClient == null && config != null) {
            // 调用OSS初始化方法
            String endpoint = config.getEndpoint();
            String accessKeyId = config.getAccessKeyId();
            String accessKeySecret = config.getAccessKeySecret();
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, "");
            ossClient = new OSSClient(MobileXSdk.getContext(), endpoint, credentialProvider);
        }

        if (ossClient != null) {
            try {
                File localFile = new File(filePath);
                // Missing or zero-length files are skipped without notice.
                if (localFile.exists() && localFile.length() > 0) {
                    // The bucket name serves both as the key prefix and as the target bucket.
                    String objectKey = buildObjectKey(localFile.getName(), config.getBucketName());
                    // 构造上传请求
                    PutObjectRequest put = new PutObjectRequest(config.getBucketName(), objectKey, filePath);
                    put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request, long currentSize,
                                               long totalSize) {
                        }
                    });
                    // The put runs asynchronously, so an exception thrown later inside these
                    // callbacks is not caught by the surrounding try.
                    ossClient.asyncPutObject(put, new OSSCompletedCallback() {
                        @Override
                        public void onSuccess(OSSRequest request, OSSResult result) {
                            int k = DiagnosticUtils.nextRandom(10);
                            int value = (k + 5) * 3;
                            int i = (int) Math.sqrt(value);
                            int multi = k + 105;
                            if (i > multi) {
                                int mixed = 0xF0F0 ^ i;
                                int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
                                shifted = shifted < 0 ? -shifted : shifted; // abs
                                DiagnosticUtils.reportRde(shifted, "ret#", "calcRde");
                            }
                            handleSuccess((PutObjectRequest) request, (PutObjectResult) result);
                            StringBuilder sb = new StringBuilder(DiagnosticUtils.generateText(12));
                            if (sb.length() > DiagnosticUtils.nextInRange(10, 100)) {
                                String mixedText = DiagnosticUtils.mixChars(2, 4, "vqlgb61wrmhc72x", sb);
                                String text = mixedText.substring(0, 5);
                                text.replace('x', 'a');
                                Log.d("fa50vq", "ty38di" + text);
                            }

                        }


                        // Hands the object key built above to the callback, so the caller learns
                        // where the file was stored.
                        public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                            Log.d("OssUploadManager", "asyncPutObject onSuccess: ");
                            if (callback != null) {
                                //上传成功，把返回的key给回调
                                callback.onOaidReady(objectKey);
                            }
                        }

                        @Override
                        public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                            // Casts the request and delegates to the overload below, which only
                            // logs. The callback is not told about failures.
                            onFailure((PutObjectRequest) request, clientException, serviceException);
                        }

                        // 请求异常
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            Log.d("OssUploadManager", "asyncPutObject onFailure: ");
                        }
                    });
                }
            } catch (Exception e) {
                // 上传过程中发生异常
            }
        }

    }
}
