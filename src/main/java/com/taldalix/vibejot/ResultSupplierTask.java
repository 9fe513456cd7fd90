/*
 * Supplies a value on demand through Function0.invoke. Selectors 0 to 4 each return one URL read
 * from ConfigUtils at the moment of the call, and any other value builds an OkHttpClient with the
 * platform interceptor attached.
 */
package com.taldalix.vibejot;

import com.calsano.comx.module.MobileXNet;
import com.calsano.comx.utils.ConfigUtils;

import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;

public final class ResultSupplierTask implements Function0<Object> {
    /** Picks which value {@link #invoke()} supplies. */
    public final int selector;

    public ResultSupplierTask(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 4 return the SDK URLs that CommonsdkPrivacyPlugin resolves. Every other
        // value builds NativePayHandler's OkHttp client.
        switch (this.selector) {
            case 0:
                return ConfigUtils.getPrivateUrl();
            case 1:
                return ConfigUtils.getAgreementUrl();
            case 2:
                return ConfigUtils.getVipAgreementUrl();
            case 3:
                return ConfigUtils.getChildPrivateUrl();
            case 4:
                return ConfigUtils.getBrowseUrl();
            default:
                // Each invoke builds a separate client with its own connection pool and
                // dispatcher, so nothing is shared between calls.
                return new OkHttpClient.Builder()
                        .addInterceptor(MobileXNet.getPlatformInterceptor())
                        .build();
        }
    }
}
