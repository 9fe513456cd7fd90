/*
 * Declares the Retrofit endpoints, relative to UploadApi's base URL, with each one returning an
 * RxJava Observable of ResultBean. The two object calls send their map as query parameters, the
 * event call sends a JSON body, and the error call sends form fields.
 */
package com.calsano.comx.upload.api;

import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.upload.model.FileBean;
import com.calsano.comx.upload.model.FileConfig;
import com.calsano.comx.upload.model.LoggerBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * mobileX section interface distribution
 */
public interface UploadService {

    /**
     * A POST whose fields travel in the query string rather than a body. Retrofit rejects null
     * QueryMap values, which is why UploadApi strips nulls first.
     */
    @POST("wjwg-api/jp/obj/put-check.do")
    Observable<ResultBean<FileBean>> checkPutObject(@QueryMap Map<String, Object> objectMap);

    @GET("wjwg-api/jp/obj/config/rw.do")
    Observable<ResultBean<FileConfig>> getReadWriteConfig();

    /**
     * 获取读配置
     */
    @GET("wjwg-api/jp/obj/config/read.do")
    Observable<ResultBean<FileConfig>> getReadConfig();

    /**
     * 提交对象信息
     */
    @POST("wjwg-api/jp/obj/put-info.do")
    Observable<ResultBean<FileBean>> putObjectInfo(@QueryMap Map<String, Object> objectMap);

    /**
     * The Gson converter serializes LoggerBean as the JSON request body.
     */
    @POST("wjwg-api/jp/obj/event/stat.do")
    Observable<ResultBean> reportEventStat(@Body LoggerBean loggerBean);

    //上报上传错误
    @FormUrlEncoded
    @POST("wjwg-api/jp/event/error.do")
    Observable<ResultBean> reportError(@Field("objKey") String objKey, @Field("url") String msg);
}
