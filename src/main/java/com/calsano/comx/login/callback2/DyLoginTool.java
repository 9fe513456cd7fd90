/*
 * Runs a Douyin login in three network steps, each on the io scheduler with results delivered on
 * the main thread. First, loginByDy checks its inputs, builds the open API from the caller's
 * activity and sends the authorization request. Given an authorization code, getDyAccessToken
 * trades it for a token, fetchUserInfo loads the profile, and loginWithDy sends that profile to
 * the backend and passes the result to LoginClient.loginForDySuccess. The static api, clientKey
 * and clientSecret are shared by these steps, so loginByDy must run first. Every failure goes to
 * LoginClient's login callback as a string code and message, and is dropped when no callback is
 * registered.
 */
package com.calsano.comx.login.callback2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.calsano.comx.login.LoginClient;
import com.calsano.comx.login.api.DouYinApi;
import com.calsano.comx.login.api.LoginApi;
import com.calsano.comx.login.callback.LoginListener;
import com.calsano.comx.login.model.DyTokenBean;
import com.calsano.comx.login.model.DyUserInfoBean;
import com.calsano.comx.login.model.LoginBean;
import com.calsano.comx.login.model.ResultBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 抖音登录工具类
 */
public class DyLoginTool {
    /**
     * Created from the latest login activity in loginByDy and read by authorize; it stays null
     * until a loginByDy call gets past its checks, and that null also decides whether the SDK
     * factory still needs initialising.
     */
    private static DouYinOpenApi api;
    //用户标识
    private static String clientKey;
    //密钥
    private static String clientSecret;

    //获取抖音用户信息
    public static void getUserInfo(String accessToken, String openId) {
        // Public entry for the user-info step; it only delegates, so the token and openId from
        // getDyAccessToken pass through unchanged.
        fetchUserInfo(accessToken, openId);
    }

    private static void fetchUserInfo(String accessToken, String openId) {
        // The request runs on the io scheduler and its result comes back on the main thread, so
        // listeners are called on the UI thread.
        LoginLog.debug("LoginTool", "DYLogin#getUserInfo#start");
        DouYinApi.getInstance()
                .getUserInfo(accessToken, openId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DyUserInfoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DyUserInfoBean userInfoBean) {
                        LoginLog.debug("LoginTool", "DYLogin#getUserInfo#userInfoBean=" + userInfoBean);
                        // A missing body or missing data both fail with code 2001; only a response
                        // carrying data reaches handleUserInfo, which relies on getData() being
                        // non-null.
                        if (userInfoBean == null || userInfoBean.getData() == null) {
                            LoginListener callback = LoginClient.getInstance().getLoginCallback();
                            if (callback != null) {
                                callback.onFail("2001", "获取信息失败");
                            }
                            return;
                        }
                        handleUserInfo(userInfoBean);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors raised by the request land here instead of onNext and are
                        // reported as -2001, apart from the 2001 empty-response case.
                        LoginLog.error("LoginTool", "DYLogin#getUserInfo#fail=" + Log.getStackTraceString(throwable));
                        LoginListener callback = LoginClient.getInstance().getLoginCallback();
                        if (callback != null) {
                            callback.onFail("-2001", "网络异常,请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Public hook into the backend login step; callers must pass a bean whose getData() is
     * non-null, because loginWithDy dereferences it without checking.
     */
    public static void handleUserInfo(DyUserInfoBean userInfoBean) {
        loginWithDy(userInfoBean);
    }


    //通过授权码获取登录凭证
    public static void getDyAccessToken(String authorizationCode) {
        // Uses the clientKey and clientSecret stored by the most recent loginByDy, so calling this
        // before any loginByDy passes null for both.
        LoginLog.debug("LoginTool", "DYLogin#getDyAccessToken#start#authCode=" + authorizationCode);
        DouYinApi.getInstance()
                .getAccessToken(authorizationCode, clientKey, clientSecret)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DyTokenBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DyTokenBean dyTokenBean) {
                        // Guarded inline so a null bean logs "null" instead of throwing before the
                        // checks below.
                        LoginLog.debug("LoginTool", "DYLogin#getAccessTokenSuccess#message=" + (dyTokenBean == null ? null : dyTokenBean.getMessage()));
                        LoginListener callback = LoginClient.getInstance().getLoginCallback();
                        // Null bean or null data gives 1001. Data whose access token is null or
                        // empty (TextUtils.isEmpty) gives 1002. Otherwise the token and openId go
                        // to getUserInfo, so token "t1" with openId "o1" starts the user-info
                        // request for o1.
                        if (dyTokenBean == null || dyTokenBean.getData() == null) {
                            if (callback != null) {
                                callback.onFail("1001", "获取授权信息异常");
                            }
                            return;
                        }
                        DyTokenBean.Data data = dyTokenBean.getData();
                        if (TextUtils.isEmpty(data.getAccessToken())) {
                            if (callback != null) {
                                callback.onFail("1002", "获取授权token失败");
                            }
                            return;
                        }
                        //获取用户信息
                        getUserInfo(data.getAccessToken(), data.getOpenId());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Request errors are reported as -1001, distinct from 1001 and 1002, which
                        // are used when a response arrives but is incomplete.
                        LoginLog.error("LoginTool", "DYLogin#getAccessTokenSuccess#fail=" + Log.getStackTraceString(throwable));
                        LoginListener callback = LoginClient.getInstance().getLoginCallback();
                        if (callback != null) {
                            callback.onFail("-1001", "网络异常,请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Forwards only openId, unionId, avatar and nickname from the user-info data to the backend
     * login; avatarLarger and the other fields are not sent.
     */
    private static void loginWithDy(DyUserInfoBean dyUserInfo) {
        LoginLog.debug("LoginTool", "DYLogin#loginDy#start");
        DyUserInfoBean.Data data = dyUserInfo.getData();
        LoginApi.getInstance()
                .loginByDouyin(data.getOpenId(), data.getUnionId(), data.getAvatar(), data.getNickname())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<LoginBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResultBean<LoginBean> result) {
                        LoginLog.debug("LoginTool", "DYLogin#loginDy#success#" + result);
                        // The whole ResultBean is handed on without being inspected here, so any
                        // success or error decision about its contents belongs to
                        // loginForDySuccess.
                        LoginClient.getInstance().loginForDySuccess(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed backend call is reported as -3001, following -1001 for the
                        // token step and -2001 for user info.
                        LoginLog.debug("LoginTool", "DYLogin#loginDy#fail#" + Log.getStackTraceString(throwable));
                        LoginListener callback = LoginClient.getInstance().getLoginCallback();
                        if (callback != null) {
                            callback.onFail("-3001", "网络异常,请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Converts the int code to its decimal string, so -1 becomes "-1", to fit the listener's
     * string signature; with no registered callback it does nothing.
     */
    public static void notifyFail(int api_code, String msg) {
        LoginListener callback = LoginClient.getInstance().getLoginCallback();
        if (callback == null) {
            return;
        }
        callback.onFail(String.valueOf(api_code), msg);
    }

    /**
     * Requires api to have been set by loginByDy. A false return from api.authorize is reported as
     * -1; the authorization result itself is not delivered through this method.
     */
    public static void authorize() {
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info";
        //手机号
        request.optionalScope0 = "mobile";
        request.state = "dy_login";
        // The activity class is given to the SDK as a plain string, so it must match that class's
        // real package and name.
        request.callerLocalEntry = "com.calsano.comx.login.DyLoginActivity";
        if (!api.authorize(request)) {
            notifyFail(-1, "抖音授权失败");
        }
    }

    /**
     * Stores both credentials before any check, so even a call that fails validation replaces the
     * key and secret that getDyAccessToken later reads.
     */
    public static void loginByDy(Activity activity, String dClientKey, String dClientSecret) {
        clientKey = dClientKey;
        clientSecret = dClientSecret;
        LoginListener callback = LoginClient.getInstance().getLoginCallback();
        LoginLog.debug("LoginTool", "DYLogin#loginByDy#activity=" + activity);
        LoginLog.debug("LoginTool", "DYLogin#loginByDy#clientKey=" + clientKey);
        // Checks run in the order activity, clientKey, clientSecret; the first to fail reports -1
        // with its own message and stops, so a null activity with an empty key reports only the
        // activity error.
        if (activity == null || activity.isFinishing()) {
            LoginLog.error("LoginTool", "DYLogin#loginByDy#activity为空或已关闭");
            if (callback != null) {
                callback.onFail("-1", "activity为空或已关闭");
            }
            return;
        }
        if (TextUtils.isEmpty(clientKey)) {
            LoginLog.error("LoginTool", "DYLogin#loginByDy#clientKey为空");
            if (callback != null) {
                callback.onFail("-1", "clientKey为空");
            }
            return;
        }
        if (TextUtils.isEmpty(clientSecret)) {
            LoginLog.error("LoginTool", "DYLogin#loginByDy#clientSecret为空");
            if (callback != null) {
                callback.onFail("-1", "clientSecret为空");
            }
            return;
        }
        // The factory is initialised only while api is still null, which means on the first call
        // that passes the checks, so its config keeps that call's clientKey.
        if (api == null) {
            DouYinOpenConfig config = new DouYinOpenConfig(clientKey);
            DouYinOpenApiFactory.init(config);
        }
        //调起抖音授权需要创建 DouYinOpenApi，每次用本次登录的 Activity。
        api = DouYinOpenApiFactory.create(activity);
        // Must follow the api assignment above, since authorize calls api.authorize on this
        // activity's instance.
        authorize();
    }
}
