package com.calsano.comx.login.api;

import com.calsano.comx.login.model.WxTokenBean;
import com.calsano.comx.login.model.WxUserBean;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WxLoginApi {
    /**
     * 微信用户信息
     *
     * @param accessToken 用户授权token
     * @param openid      用户标识
     */
    @POST("sns/userinfo")
    Observable<WxUserBean> fetchUserInfo(@Query("access_token") String accessToken, @Query("openid") String openid);

    /**
     * 微信登录认证
     *
     * @param appId     app id
     * @param appSecret app secret
     * @param code      登录时获取的 code
     * @param grantType 授权类型
     */
    @POST("sns/oauth2/access_token")
    Observable<WxTokenBean> fetchAccessToken(@Query("appid") String appId, @Query("secret") String appSecret, @Query("code") String code, @Query("grant_type") String grantType);
}
