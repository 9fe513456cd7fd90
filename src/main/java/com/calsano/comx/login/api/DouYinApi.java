package com.calsano.comx.login.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsano.comx.login.model.DyTokenBean;
import com.calsano.comx.login.model.DyUserInfoBean;
import com.calsano.comx.utils.log.DmLog;

import io.reactivex.Observable;

import j3.C_2;
import j3.G_2;
import j3.H_2;
import j3.M_2;
import j3.Q_2;
import j3.S_2;
import j3.X_2;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DouYinApi {
    private static DouYinApi instance;
    private DouYinService service;
    private final M_2 client;

    public DouYinApi() {
        M_2.b_2 builder = new M_2.b_2();
        builder.b(10, TimeUnit.SECONDS);
        builder.d(60, TimeUnit.SECONDS);
        builder.y = Util.checkDuration("timeout", 60, TimeUnit.SECONDS);
        H_2 interceptor = new JsonHeaderInterceptor();
        builder.a(interceptor);
        builder.b = Proxy.NO_PROXY;
        //添加打印
        H_2 loggingInterceptor = new LoggingInterceptor();
        builder.a(loggingInterceptor);
        client = new M_2(builder);
        Gson gson = new GsonBuilder().setLenient().create();
        service = new Retrofit.Builder()
                .baseUrl("https://open.douyin.com/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(DouYinService.class);
    }

    /*添加Json头的拦截器*/
    public class JsonHeaderInterceptor implements H_2 {

        @Override
        public X_2 intercept(G_2 chain) throws IOException {
            Q_2 builder = chain.request().a();
            C_2 headers = builder.c;
            C_2.c("Content-Type", "application/json; charset=utf-8");
            headers.b("Content-Type", "application/json; charset=utf-8");
            return chain.proceed(builder.a());
        }
    }

    /*添加拦截打印的拦截器*/
    public class LoggingInterceptor implements H_2 {
        @Override
        public X_2 intercept(G_2 chain) throws IOException {
            S_2 request = chain.request();

            long t1 = System.currentTimeMillis();
            // 地址去掉查询参数，避免 access_token 写入日志
            DmLog.debug("JpLogin", String.format("Sending %s request %s on %s%n%s", request.b, withoutQuery(request.a),
                    chain.connection(), request.c));


            X_2 response = chain.proceed(request);
            long t2 = System.currentTimeMillis();
            long t3 = t2 - t1;
            DmLog.debug("t3==", t3 + "");

            // 响应体含授权令牌，不读取也不打印
            DmLog.debug("JpLogin", String.format("Received response for %s in %.1fms%n%s\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500",
                    withoutQuery(response.a.a), (double) t3, response.f));

            return response;
        }
    }

    /* 去掉地址中的查询参数 */
    private static String withoutQuery(Object url) {
        String text = String.valueOf(url);
        int queryStart = text.indexOf('?');
        return queryStart >= 0 ? text.substring(0, queryStart) : text;
    }

    public static DouYinApi getInstance() {
        if (instance == null) {
            synchronized (DouYinApi.class) {
                if (instance == null) {
                    instance = new DouYinApi();
                }
            }
        }
        return instance;
    }

    /**
     * 1.got authorization
     * 通过授权码获取用户 access_token
     */
    public Observable<DyTokenBean> getAccessToken(String authCodeClientTicket, String clientKey, String clientSecret) {
        String grantType = "authorization_code";
        return service.getAccessToken(authCodeClientTicket, clientKey, clientSecret, grantType);
    }

    /**
     * 2.get user info
     * 用户信息查询
     *
     * @param accessToken 用户授权唯一标识
     * @param openId      access_token对应的用户唯一标识
     */
    public Observable<DyUserInfoBean> getUserInfo(String accessToken, String openId) {
        return service.getUserInfo(accessToken, openId);
    }
}
