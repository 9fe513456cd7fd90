/*
 * Makes sure a user token is present before each outgoing HTTP call, then sends the request signed
 * by RequestInterceptor and returns the response through decryptResponse. A missing token is
 * fetched synchronously with the getToken call, and a failed fetch aborts the request.
 */
package com.taldalix.vibejot.core.util;

import android.text.TextUtils;

import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.bean.TokenBean;
import com.calsano.comx.net.factory.BaseFactory;
import com.calsano.comx.utils.ConfigUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class TokenInterceptor implements Interceptor  {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logger.info("MobileX", "TokenRequestInterceptor-----> "+" oldRequest: "+request);
        // Without a usable token, the original request is not sent and the call fails.
        if (!ensureUserToken()) {
            throw new IOException("no user token");
        }
        // The response is decrypted before it reaches callers.
        Response response = chain.proceed(RequestInterceptor.signRequest(request, false));
        response = RequestInterceptor.decryptResponse(response);
        return response;

    }

    /**
     * Synchronized, so concurrent requests fetch one at a time. A fetch happens only when the
     * stored token is empty and the credential value is non-empty; otherwise it returns true at
     * once.
     */
    public synchronized boolean ensureUserToken() {
        if (TextUtils.isEmpty(ConfigUtils.getUserToken()) && !TextUtils.isEmpty(AwsCredentialSource.getValue())) {
            // 本地userToken为空，需要调用getToken
            Logger.info("MobileX", "processToken ----------------->本地token为空，开始调用getToken接口获取token-");
            try {
                ResultBean<TokenBean> bean = BaseFactory.getInstance().getToken().execute().body();
                if (bean != null && bean.getData() != null) {
                    String token = bean.getData().getId();
                    Logger.info("MobileX", "processToken -------------------------> 调用getToken接口获取token成功");
                    if (!TextUtils.isEmpty(token)) {
                        ConfigUtils.updateUserToken(bean.getData().getId());
                    }
                    // Returns true whenever data arrived, even when the id is empty and nothing
                    // was stored.
                    return true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // A null body, missing data or a thrown exception all end here, and intercept then
            // fails the call.
            return false;
        }
        return true;
    }
}
