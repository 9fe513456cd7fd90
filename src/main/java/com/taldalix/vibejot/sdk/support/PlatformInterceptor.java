package com.taldalix.vibejot.sdk.support;

import com.taldalix.vibejot.core.util.RequestInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs every request (query or form, with the udid) and decrypts responses marked isEncrypt.
 * Unlike TokenInterceptor it does not need a user token first, so it also serves the calls that
 * obtain one.
 */
public class PlatformInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = RequestInterceptor.signRequest(chain.request(), true);
        return RequestInterceptor.decryptResponse(chain.proceed(request));
    }
}
