/*
 * Lazily created singleton wrapping a Retrofit client for WeChat's OAuth endpoints through
 * WxLoginApi. Its OkHttp client has fixed timeouts and bypasses any proxy. The client also sets a
 * JSON Content-Type header on every request and logs requests and responses with query strings
 * removed. Responses are parsed by a lenient Gson converter and returned as RxJava2 Observables,
 * which run only when subscribed. Callers exchange an auth code with getAccessToken, then pass the
 * token and openid to getUserInfo. When the system property vibejot.server is set, requests go to
 * that server instead.
 */
package com.calsano.comx.login.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsano.comx.login.model.WxTokenBean;
import com.calsano.comx.login.model.WxUserBean;
import com.calsano.comx.utils.log.DmLog;

import io.reactivex.Observable;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class WxApi {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static WxApi instance;
    private WxLoginApi service;
    /**
     * A single client holds the connection pool and both interceptors for every WxLoginApi call.
     */
    private final OkHttpClient client;

    public WxApi() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        // The header interceptor is added before the logging one. The logged request headers
        // therefore already include the Content-Type set here.
        Interceptor interceptor = new JsonHeaderInterceptor();
        builder.addInterceptor(interceptor);
        // NO_PROXY connects directly, ignoring any system or device proxy setting.
        builder.proxy(Proxy.NO_PROXY);
        //添加打印
        Interceptor loggingInterceptor = new LoggingInterceptor();
        builder.addInterceptor(loggingInterceptor);
        client = builder.build();
        // Lenient Gson accepts slightly malformed JSON rather than failing the Observable.
        Gson gson = new GsonBuilder().setLenient().create();
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("vibejot.server") != null ? System.getProperty("vibejot.server") + "wx/" : "https://api.weixin.qq.com/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(WxLoginApi.class);
    }

    /*添加Json头的拦截器*/
    public class JsonHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // header() replaces any existing Content-Type rather than adding a second one, on
            // every request.
            builder.header("Content-Type", "application/json; charset=utf-8");
            return chain.proceed(builder.build());
        }
    }

    /*添加拦截打印的拦截器*/
    public class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.currentTimeMillis();
            // 地址去掉查询参数，避免 access_token、secret 写入日志
            DmLog.debug("JpLogin", String.format("Sending %s request %s on %s%n%s", request.method(), withoutQuery(request.url()),
                    chain.connection(), request.headers()));


            // If proceed throws, the exception propagates out of this method, and neither timing
            // line below is logged.
            Response response = chain.proceed(request);
            long t2 = System.currentTimeMillis();
            // Elapsed wall-clock milliseconds, logged at error level. For example, t1=1000 and
            // t2=1250 log "t3==250", and the line below prints "250.0ms".
            long t3 = t2 - t1;
            DmLog.error("JpLogin", "t3==" + t3);

            // 响应体含授权令牌，不读取也不打印
            DmLog.debug("JpLogin", String.format("Received response for %s in %.1fms%n%s\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500",
                    withoutQuery(response.request().url()), (double) t3, response.headers()));

            // The response is returned with its body unread, so the Gson converter can still
            // consume it.
            return response;
        }
    }

    /* 去掉地址中的查询参数 */
    private static String withoutQuery(Object url) {
        // String.valueOf lets any object be passed and turns null into "null". The query is cut at
        // the first '?', so "a/b?x=1" becomes "a/b", and text without '?' is returned unchanged.
        String text = String.valueOf(url);
        int queryStart = text.indexOf('?');
        return queryStart >= 0 ? text.substring(0, queryStart) : text;
    }

    public static WxApi getInstance() {
        // Double-checked creation: the unlocked check skips the lock once the instance exists, and
        // the locked check stops two threads from both constructing one.
        if (instance == null) {
            synchronized (WxApi.class) {
                if (instance == null) {
                    instance = new WxApi();
                }
            }
        }
        return instance;
    }

    /**
     * 1.get access_token
     * 通过授权码获取用户 access_token
     *
     * @param appId  应用唯一标识
     * @param secret 应用密钥AppSecret
     * @param code   调用微信授权登录接口，跳转至微信授权页面时的获取到的code
     */
    public Observable<WxTokenBean> getAccessToken(String appId, String secret, String code) {
        // The fourth argument is always the fixed grant type "authorization_code"; the app id,
        // secret and code are forwarded in that order.
        return service.fetchAccessToken(appId, secret, code, "authorization_code");
    }

    /**
     * 2.get user info
     * 用户信息查询
     *
     * @param access_token 用户授权唯一标识
     * @param openid       access_token对应的用户唯一标识
     */
    public Observable<WxUserBean> getUserInfo(String access_token, String openid) {
        // The token and openid from the token response are forwarded unchanged.
        return service.fetchUserInfo(access_token, openid);
    }
}
