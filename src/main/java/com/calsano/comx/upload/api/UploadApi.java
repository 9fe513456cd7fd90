/*
 * Wraps the Retrofit UploadService for object-upload calls: fetching bucket configs, checking and
 * submitting object metadata, and reporting errors and events. A lazily built singleton creates
 * one Retrofit instance with a lenient Gson converter, an RxJava2 call adapter and a dedicated
 * OkHttp client. The check and submit methods flatten their arguments and optional media details
 * into a map with dotted keys, drop null entries, and hand the map to the service. Each returned
 * Observable comes from Retrofit and sends nothing until it is subscribed.
 */
package com.calsano.comx.upload.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.module.MobileXNet;
import com.calsano.comx.module.analytics.NormalAnalytics;
import com.calsano.comx.upload.model.FileBean;
import com.calsano.comx.upload.model.FileConfig;
import com.calsano.comx.upload.model.FileDetailParam;
import com.calsano.comx.upload.model.LoggerBean;
import com.calsano.comx.utils.ConfigUtils;

import io.reactivex.Observable;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <p>
 * manage network interface
 */
public class UploadApi {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile UploadApi instance;
    private UploadService service;

    /**
     * The base URL is read once here from ConfigUtils, so later changes to it do not reach the
     * cached instance. Lenient Gson tolerates slightly malformed JSON in responses.
     */
    private UploadApi() {
        //1、创建retrofit对象
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit build = new Retrofit.Builder()
                .baseUrl(ConfigUtils.getBaseUrl())
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        //2.创建访问api的请求
        service = build.create(UploadService.class);
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from building two instances.
     */
    public static UploadApi getInstance() {
        if (instance == null) {
            synchronized (UploadApi.class) {
                if (instance == null) {
                    instance = new UploadApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取读写配置
     */
    public Observable<ResultBean<FileConfig>> getReadWriteConfig() {
        return service.getReadWriteConfig();
    }

    /**
     * 获取读配置
     */
    public Observable<ResultBean<FileConfig>> getReadConfig() {
        return service.getReadConfig();
    }


    /**
     * 上传对象校验
     *
     * @param bucketId         配置id
     * @param objKey           对象key
     * @param objType          文件类型
     * @param fileName         文件名
     * @param suffix           后缀
     * @param size             文件大小
     * @param imgHeight        图片文件高度
     * @param imgWidth         图片文件宽度
     * @param md5              md5
     * @param sceneCode        场景编码
     * @param fileDetailParamX 视频文件，音频，图片额外参数
     */
    public Observable<ResultBean<FileBean>> checkPutObject(long bucketId, String objKey, int objType, String fileName, String suffix,

                                                           long size, Long imgHeight, Long imgWidth, String md5,
                                                           String sceneCode, FileDetailParam fileDetailParamX) {
        // Dotted keys such as imgInfo.h become query parameter names exactly as written. imgHeight
        // and imgWidth are boxed so that null can omit them: a non-image file passed with null
        // dimensions sends no imgInfo.h or imgInfo.w. removeNullValues runs after addFileDetails
        // so that null media values are dropped too.
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("configId", bucketId);
        objectMap.put("objKey", objKey);
        objectMap.put("objType", objType);
        objectMap.put("fileName", fileName);
        objectMap.put("suffix", suffix);
        objectMap.put("size", size);
        objectMap.put("md5", md5);
        objectMap.put("sceneCode", sceneCode);
        objectMap.put("imgInfo.h", imgHeight);
        objectMap.put("imgInfo.w", imgWidth);
        addFileDetails(objectMap, fileDetailParamX);
        removeNullValues(objectMap);

        return service.checkPutObject(objectMap);
    }

    /**
     * 提交对象信息
     */
    public Observable<ResultBean<FileBean>> putObjectInfo(long bucketId, String objKey, int objType, boolean autoCofirm,
                                                          String fileName, String suffix, int objAcl, long size,
                                                          Long imgHeight, Long imgWidth, String md5,
                                                          FileDetailParam fileDetailParamX) {
        // Builds the same map as checkPutObject, adding autoConfirm and objAcl and leaving out
        // sceneCode.
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("configId", bucketId);
        objectMap.put("objKey", objKey);
        objectMap.put("objType", objType);
        objectMap.put("autoConfirm", autoCofirm);
        objectMap.put("fileName", fileName);
        objectMap.put("suffix", suffix);
        objectMap.put("objAcl", objAcl);
        objectMap.put("size", size);
        objectMap.put("md5", md5);
        objectMap.put("imgInfo.h", imgHeight);
        objectMap.put("imgInfo.w", imgWidth);
        addFileDetails(objectMap, fileDetailParamX);
        removeNullValues(objectMap);
        return service.putObjectInfo(objectMap);
    }

    /**
     * 上报上传错误
     */
    public Observable<ResultBean> reportError(String objKey, String msg) {
        // The message is sent in the form field named url.
        return service.reportError(objKey, msg);
    }

    /**
     * 上报对象事件统计
     *
     * @param objKeys 对象key列表
     */
    public Observable<ResultBean> reportEvent(List<String> objKeys) {
        // Unlike the map-based calls, this sends the key list as a JSON request body wrapped in
        // LoggerBean.
        LoggerBean loggerBean = new LoggerBean();
        loggerBean.setObjKeys(objKeys);
        return service.reportEventStat(loggerBean);
    }

    /**
     * 移除objectMap中值为null的项
     */
    private void removeNullValues(Map<String, Object> map) {
        // Removing through the iterator keeps the iteration valid. Calling map.remove inside this
        // loop would make the HashMap iterator throw ConcurrentModificationException.
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = map.get(key);
            if (value == null) {
                iter.remove();
            }
        }
    }

    /**
     * 添加视频/音频/图片特有参数
     */
    private void addFileDetails(Map<String, Object> objectMap, FileDetailParam fileDetailParamX) {
        // Adds keys only for the media sections that are non-null. For example, an image-only
        // param adds the three imgInfo keys and nothing for video or audio, and a null param adds
        // nothing.
        if (fileDetailParamX != null) {
            if (fileDetailParamX.getImgInfo() != null) {
                objectMap.put("imgInfo.bitDepth", fileDetailParamX.getImgInfo().getBitDepth());
                objectMap.put("imgInfo.colorSpace", fileDetailParamX.getImgInfo().getColorSpace());
                objectMap.put("imgInfo.aspectRatio", fileDetailParamX.getImgInfo().getAspectRatio());
            }
            if (fileDetailParamX.getVideoInfo() != null) {
                objectMap.put("videoInfo.duration", fileDetailParamX.getVideoInfo().getDuration());
                objectMap.put("videoInfo.width", fileDetailParamX.getVideoInfo().getWidth());
                objectMap.put("videoInfo.height", fileDetailParamX.getVideoInfo().getHeight());
                objectMap.put("videoInfo.frameRate", fileDetailParamX.getVideoInfo().getFrameRate());
                objectMap.put("videoInfo.bitRate", fileDetailParamX.getVideoInfo().getBitRate());
                objectMap.put("videoInfo.colorSpace", fileDetailParamX.getVideoInfo().getColorSpace());
                objectMap.put("videoInfo.videoCode", fileDetailParamX.getVideoInfo().getVideoCode());
                objectMap.put("videoInfo.aspectRatio", fileDetailParamX.getVideoInfo().getAspectRatio());
            }
            if (fileDetailParamX.getAudioInfo() != null) {
                objectMap.put("audioInfo.duration", fileDetailParamX.getAudioInfo().getDuration());
                objectMap.put("audioInfo.sampleRate", fileDetailParamX.getAudioInfo().getSampleRate());
                objectMap.put("audioInfo.bitDepth", fileDetailParamX.getAudioInfo().getBitDepth());
                objectMap.put("audioInfo.bitRate", fileDetailParamX.getAudioInfo().getBitRate());
                objectMap.put("audioInfo.channelMode", fileDetailParamX.getAudioInfo().getChannelMode());
            }
        }
    }

    /**
     * 创建上传使用的网络客户端
     */
    private OkHttpClient createHttpClient() {
        // The connect timeout is 10 s, and reads and writes get 60 s each. With retries off, a
        // dropped connection reaches the Observable as an error instead of being retried by
        // OkHttp.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //添加网络事件监听
        builder.eventListener(NormalAnalytics.getHttpEventListener());
        //设定文件上传超时时间
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        //关闭重试
        builder.retryOnConnectionFailure(false);
        // Added as an application interceptor, so it runs once per call.
        builder.addInterceptor(MobileXNet.getPlatformInterceptor());
        //不使用代理的方法
        if (!ConfigUtils.agentFlag()) {
            // When agentFlag is true, the client keeps OkHttp's default proxy selection.
            builder.proxy(Proxy.NO_PROXY);
        }
        return builder.build();
    }

}
