package com.calsano.comx.login.api;

import com.calsano.comx.login.model.DyTokenBean;
import com.calsano.comx.login.model.DyUserInfoBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DouYinService {

    /**
     * 1.got authorization
     * 通过授权码获取用户 access_token
     *
     * @param authCode     调用抖音授权登录接口，跳转至抖音授权页面时的获取到的code
     * @param client_key   应用的client_key
     * @param client_secret 应用的client_secret
     */
    @FormUrlEncoded
    @POST("oauth/access_token/")
    Observable<DyTokenBean> getAccessToken(@Field("code") String authCode, @Field("client_key") String client_key, @Field("client_secret") String client_secret,
                                           @Field("grant_type") String grantType);


    /**
     * 2.get user info
     * 用户信息查询
     *
     * @param access_token 用户授权唯一标识
     * @param open_id access_token对应的用户唯一标识
     */
    @GET("oauth/userinfo/")
    Observable<DyUserInfoBean> getUserInfo(@Query("access_token") String access_token, @Query("open_id") String open_id);

}
