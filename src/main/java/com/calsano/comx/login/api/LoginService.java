package com.calsano.comx.login.api;

import com.calsano.comx.login.model.LoginBean;
import com.calsano.comx.login.model.LogoutBean;
import com.calsano.comx.login.model.PhoneBean;
import com.calsano.comx.login.model.ResultBean;
import com.calsano.comx.login.model.UserBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 登录接口
 *
 */
public interface LoginService {

    /**
     * 1.发送短信验证码（注册或登录时触发）
     *
     * @param phone      手机号码
     * @param smsCode    短信验证码
     * @param codeLength 验证码长度
     */
    @POST("js-user-api/dream/login-v1/sendSmsCode.do")
    Observable<ResultBean<Boolean>> sendSmsCode(@Query("phone") String phone, @Query("smsCode") String smsCode, @Query("codeLength") Integer codeLength);

    /**
     * 2.手机号、验证码登录
     *
     * @param phone 手机号码
     * @param code  短信验证码
     */
    @POST("js-user-api/dream/login-v1/phone.do")
    Observable<ResultBean<LoginBean>> loginByPhone(@Query("phone") String phone, @Query("code") String code);


    /**
     * 3.QQ登录
     *
     * @param openId   openId
     * @param token    token
     * @param unionId  unionId
     * @param iconurl  iconurl
     * @param name     name
     * @param genderInt genderInt
     */
    @POST("js-user-api/dream/login-v1/qq.do")
    Observable<ResultBean<LoginBean>> loginByQq(@Query("openId") String openId, @Query("accessToken") String token, @Query("unionId") String unionId, @Query("iconurl") String iconurl, @Query("name") String name, @Query("gender") int genderInt,@Query("nameEncode") boolean nameEncode);


    /**
     * 4.微信登录
     *
     * @param openId   openId
     * @param unionId  unionId
     * @param iconurl  iconurl
     * @param name     name
     * @param genderInt genderInt
     */
    @POST("js-user-api/dream/login-v1/wx.do")
    Observable<ResultBean<LoginBean>> loginByWx(@Query("openId") String openId, @Query("unionId") String unionId, @Query("iconurl") String iconurl, @Query("name") String name, @Query("gender") int genderInt,@Query("nameEncode") boolean nameEncode);

    /**
     * 5.微信登录（wxLimit）
     *
     * @param openId   openId
     * @param unionId  unionId
     * @param iconurl  iconurl
     * @param name     name
     * @param genderInt genderInt
     */
    @POST("js-user-api/dream/login-v1/wxLimit.do")
    Observable<ResultBean<LoginBean>> loginByWxLimit(@Query("openId") String openId, @Query("unionId") String unionId, @Query("iconurl") String iconurl, @Query("name") String name, @Query("gender") int genderInt,@Query("nameEncode") boolean nameEncode);

    /**
     * 6.抖音登录
     *
     * @param openId   openId
     * @param unionId  unionId
     * @param iconurl  iconurl
     * @param name     name
     */
    @POST("js-user-api/dream/login-v1/douyin.do")
    Observable<ResultBean<LoginBean>> loginByDouyin(@Query("openid") String openId, @Query("unionid") String unionId, @Query("avatarUrl") String iconurl, @Query("nickName") String name);

    /**
     * 7.获取用户信息
     */
    @GET("js-user-api/dream/user-v1/info.do")
    Observable<ResultBean<UserBean>> getUserInfo();

    /**
     * 8.更新用户信息
     */
    @POST("js-user-api/dream/user-v1/updateInfo.do")
    Observable<ResultBean<UserBean>> updateUserInfo(@Query("avatar") String avatar, @Query("nickName") String nickName, @Query("gender") Integer gender,
                                                    @Query("constellation") Integer constellation, @Query("age") Integer age, @Query("province") String province,
                                                    @Query("city") String city, @Query("country") String country, @Query("birthday") String birthday);


    /**
     * 9.退出登录
     */
    @POST("js-user-api/dream/login-v1/logout.do")
    Observable<ResultBean<LogoutBean>> logout();

    /**
     * 10.注销用户
     */
    @POST("js-user-api/dream/login-v1/cancel.do")
    Observable<ResultBean<LogoutBean>> cancelAccount();

    /**
     * 11.检测是否已经登录
     */
    @GET("js-user-api/dream/login-v1/checkLoginStatus.do")
    Observable<ResultBean<Boolean>> checkLoginStatus();

    /**
     * 12.友盟登录
     * appKey 是友盟的appkey
     * umengToken是友盟的token
     */
    @FormUrlEncoded
    @POST("js-user-api/dream/login-v1/umeng.do")
    Observable<ResultBean<LoginBean>> loginByUmeng(@Field("appKey") String appKey, @Field("umengToken") String umengToken);

    /**
     * 13.闪验登录
     * carrier 闪验返回的 accessToken
     */
    @FormUrlEncoded
    @POST("js-user-api/dream/login-v1/shanyan.do")
    Observable<ResultBean<LoginBean>> loginByShanyan(@Field("accessToken") String carrier);

    /**
     * 14.获取手机号
     */
    @POST("js-user-api/dream/user-v1/getPh.do")
    Observable<ResultBean<PhoneBean>> getPhone();


    /**
     *15.获取支付宝认证授权链接
     */
    @GET("js-user-api/dream/login-v1/getAlipayAuth.do")
    Observable<ResultBean<String>> getAlipayAuthUrl(@Query("shopType") int shopType);

    /**
     * 15.支付宝授权登录
     */
    @FormUrlEncoded
    @POST("js-user-api/dream/login-v1/alipay.do")
    Observable<ResultBean<LoginBean>> loginByAlipay(@Field("userAuthCode") String userAuthCode,@Field("shopType") int shopType);
}
