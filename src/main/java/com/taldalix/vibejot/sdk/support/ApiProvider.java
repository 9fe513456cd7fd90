package com.taldalix.vibejot.sdk.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsano.comx.module.MobileXNet;
import com.calsano.comx.module.analytics.NormalAnalytics;
import com.calsano.comx.net.os.OsServerAPI;
import com.calsano.comx.utils.ConfigUtils;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit access to the backend at ConfigUtils.getBaseUrl(). Every call is signed and its
 * response decrypted by the platform interceptor, and timed by NormalAnalytics' event listener.
 * The three getters name the three groups of calls (the default one, the start-up config, and the
 * pre-config with the host whitelist); they share one client, built on first use, so the SDK must
 * hold its config by then.
 */
public class ApiProvider {
    private static OsServerAPI api;

    public static OsServerAPI getApi() {
        return create();
    }

    public static OsServerAPI getConfigApi() {
        return create();
    }

    public static OsServerAPI getWebApi() {
        return create();
    }

    private static synchronized OsServerAPI create() {
        if (api == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .eventListener(NormalAnalytics.getHttpEventListener())
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(MobileXNet.getPlatformInterceptor());
            // 未开启代理时不使用系统代理
            if (!ConfigUtils.agentFlag()) {
                builder.proxy(Proxy.NO_PROXY);
            }
            Gson gson = new GsonBuilder().setLenient().create();
            api = new Retrofit.Builder()
                    .baseUrl(ConfigUtils.getBaseUrl())
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(OsServerAPI.class);
        }
        return api;
    }
}
