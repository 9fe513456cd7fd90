/*
 * Hands out OkHttp interceptors; each call builds a new TokenInterceptor or PlatformInterceptor,
 * so no interceptor instance is shared between clients.
 */
package com.calsano.comx.module;

import com.taldalix.vibejot.sdk.support.PlatformInterceptor;
import com.taldalix.vibejot.core.util.TokenInterceptor;

import okhttp3.Interceptor;

public class MobileXNet {
    public static Interceptor getTokenInterceptor() {
        return new TokenInterceptor();
    }

    public static Interceptor getPlatformInterceptor() {
        return new PlatformInterceptor();
    }
}
