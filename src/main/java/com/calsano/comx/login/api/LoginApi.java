/*
 * Lazily created singleton that gives the app's account backend a Java API over LoginService. It
 * covers SMS and phone login, third-party logins, user info, logout, account cancellation, and
 * login-status checks. Most methods forward their arguments unchanged and return an Observable of
 * ResultBean, which performs the request only when subscribed. A few methods add fixed arguments:
 * nameEncode true for the QQ and WeChat logins and shopType 1 for both Alipay calls.
 * updateUserInfo reformats the birthday. The base URL, the platform interceptor and the proxy
 * choice come from ConfigUtils and MobileXNet when the singleton is first created.
 */
package com.calsano.comx.login.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsano.comx.login.model.LoginBean;
import com.calsano.comx.login.model.LogoutBean;
import com.calsano.comx.login.model.PhoneBean;
import com.calsano.comx.login.model.ResultBean;
import com.calsano.comx.login.model.UpdateUserBean;
import com.calsano.comx.login.model.UserBean;
import com.calsano.comx.module.MobileXNet;
import com.calsano.comx.utils.ConfigUtils;

import io.reactivex.Observable;

import java.net.Proxy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginApi {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static LoginApi instance;
    private LoginService service;

    /**
     * The constructor is private, so getInstance is the only entry. ConfigUtils.getBaseUrl is
     * therefore read once, and later changes to it do not reach this instance.
     */
    private LoginApi() {
        Gson gson = new GsonBuilder().setLenient().create();
        service = new Retrofit.Builder()
                .baseUrl(ConfigUtils.getBaseUrl())
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(LoginService.class);
    }

    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        // The platform interceptor runs on every request from this client.
        builder.addInterceptor(MobileXNet.getPlatformInterceptor());
        // 未开启代理时不使用系统代理
        if (!ConfigUtils.agentFlag()) {
            // When agentFlag is true this line is skipped, and OkHttp falls back to the default
            // system proxy selector.
            builder.proxy(Proxy.NO_PROXY);
        }
        return builder.build();
    }

    public static LoginApi getInstance() {
        // Double-checked creation: the unlocked check skips the lock once the instance exists, and
        // the locked check stops two threads from both constructing one.
        if (instance == null) {
            synchronized (LoginApi.class) {
                if (instance == null) {
                    instance = new LoginApi();
                }
            }
        }
        return instance;
    }

    /**
     * 1.发送短信验证码（注册或登录时触发）
     *
     * @param phone      手机号码
     * @param smsCode    短信验证码
     * @param codeLength 验证码长度
     */
    public Observable<ResultBean<Boolean>> sendSmsCode(String phone, String smsCode, Integer codeLength) {
        // Every argument goes out as a query parameter on a POST. Retrofit omits a null value, so
        // a null codeLength sends no codeLength at all.
        return service.sendSmsCode(phone, smsCode, codeLength);
    }


    /**
     * 2.手机号、验证码登录
     *
     * @param phone 手机号码
     * @param code  短信验证码
     */
    public Observable<ResultBean<LoginBean>> loginByPhone(String phone, String code) {
        return service.loginByPhone(phone, code);
    }


    /**
     * 3.QQ登录
     *
     * @param openId    openId
     * @param token     token
     * @param unionId   unionId
     * @param iconurl   iconurl
     * @param name      name
     * @param genderInt genderInt
     */
    public Observable<ResultBean<LoginBean>> loginByQq(String openId, String token, String unionId, String iconurl, String name, int genderInt) {
        // nameEncode is always sent as true in addition to the caller's fields.
        return service.loginByQq(openId, token, unionId, iconurl, name, genderInt, true);
    }


    /**
     * 4.微信登录
     *
     * @param openId    openId
     * @param unionId   unionId
     * @param iconurl   iconurl
     * @param name      name
     * @param genderInt genderInt
     */
    public Observable<ResultBean<LoginBean>> loginByWx(String openId, String unionId, String iconurl, String name, int genderInt) {
        // Same fields as the QQ login except the token, again with nameEncode true.
        return service.loginByWx(openId, unionId, iconurl, name, genderInt, true);
    }


    /**
     * 5.微信登录（wxLimit）
     *
     * @param openId    openId
     * @param unionId   unionId
     * @param iconurl   iconurl
     * @param name      name
     * @param genderInt genderInt
     */
    public Observable<ResultBean<LoginBean>> loginByWxLimit(String openId, String unionId, String iconurl, String name, int genderInt) {
        // Identical arguments to loginByWx, sent to the wxLimit endpoint instead.
        return service.loginByWxLimit(openId, unionId, iconurl, name, genderInt, true);
    }


    /**
     * 6.抖音登录
     *
     * @param openId    openId
     * @param unionId   unionId
     * @param iconurl   iconurl
     * @param name      name
     */
    public Observable<ResultBean<LoginBean>> loginByDouyin(String openId, String unionId, String iconurl, String name) {
        // No gender or nameEncode is sent. The query names here are openid, unionid, avatarUrl and
        // nickName.
        return service.loginByDouyin(openId, unionId, iconurl, name);
    }


    /**
     * 7.获取用户信息
     */
    public Observable<ResultBean<UserBean>> getUserInfo() {
        // No arguments are sent, so the user is identified only by what the client or interceptor
        // attaches to the request.
        return service.getUserInfo();
    }


    /**
     * 8.更新用户信息
     */
    public Observable<ResultBean<UserBean>> updateUserInfo(UpdateUserBean updateUserBean) {
        // The birthday is expected as yyyy-MM-dd and re-sent in a different text form. Null or
        // empty leaves formaBirthday null, and Retrofit then omits the birthday parameter.
        String birthday = updateUserBean.getBirthday();
        String formaBirthday = null;
        if (!TextUtils.isEmpty(birthday)) {
            SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = birthdayFormat.parse(birthday);
                // The date is parsed and formatted in the device's default time zone. For example,
                // "2000-01-31" on a device at UTC+8 becomes "Mon Jan 31 00:00:00 GMT+0800 2000".
                formaBirthday = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy", Locale.ENGLISH).format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Each field is passed through as returned by the bean. Null Integer or String values are
        // left out of the query.
        return service.updateUserInfo(updateUserBean.getAvatar(), updateUserBean.getNickName(), updateUserBean.getGender(),
                updateUserBean.getConstellation(), updateUserBean.getAge(), updateUserBean.getProvince(), updateUserBean.getCity(), updateUserBean.getCountry(), formaBirthday);
    }


    /**
     * 9.退出登录
     */
    public Observable<ResultBean<LogoutBean>> logout() {
        // Takes no arguments. The server decides from the request which session ends.
        return service.logout();
    }

    /**
     * 10.注销用户
     */
    public Observable<ResultBean<LogoutBean>> cancelAccount() {
        // Takes no arguments, like logout, but uses a separate cancellation endpoint.
        return service.cancelAccount();
    }

    /**
     * 11.检测是否已经登录
     */
    public Observable<ResultBean<Boolean>> checkLoginStatus() {
        // Returns only a boolean result, with no user data.
        return service.checkLoginStatus();
    }


    /**
     * 12.友盟登录
     * appKey 是友盟的appkey
     * umengToken是友盟的token
     */
    public Observable<ResultBean<LoginBean>> loginByUmeng(String appKey, String umengToken) {
        // Both values are sent as form fields, unlike the query-parameter logins above.
        return service.loginByUmeng(appKey, umengToken);
    }

    /**
     * 13.闪验登录
     *
     * @param carrier 闪验返回的 accessToken
     */
    public Observable<ResultBean<LoginBean>> loginByShanyan(String carrier) {
        // The token received from the caller is sent as the form field accessToken.
        return service.loginByShanyan(carrier);
    }


    /**
     * 14.获取手机号
     */
    public Observable<ResultBean<PhoneBean>> getPhone() {
        return service.getPhone();
    }

    /**
     * 15.获取支付宝认证授权链接
     */
    public Observable<ResultBean<String>> getAlipayAuthUrl() {
        // shopType is always 1 here and in loginByAlipay, so both Alipay calls carry the same
        // value.
        int shopType = 1;
        return service.getAlipayAuthUrl(shopType);
    }

    /**
     * 15.支付宝授权登录
     */
    public Observable<ResultBean<LoginBean>> loginByAlipay(String userAuthCode) {
        int shopType = 1;
        // The auth code and the fixed shopType are sent as form fields.
        return service.loginByAlipay(userAuthCode,shopType);
    }
}
