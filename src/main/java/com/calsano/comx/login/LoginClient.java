/*
 * Singleton front end for login, logout, account removal and profile calls, joining third-party
 * authorization (WeChat, QQ, Alipay, Umeng one-key, plus Dy and sy tokens) to the app's own
 * LoginApi backend. Each login entry stores its LoginListener in the shared loginCallback field
 * and starts a platform or network request. Later callbacks report through whatever listener is
 * stored when they fire: RxJava observers on the main thread, the main-looper Handler for Alipay,
 * or QqLoginListener for QQ. A successful backend login stores the user token and refreshes config
 * if the listener asks for it; the phone, one-key, sy and Umeng flows also fetch the phone number.
 * init must run first, since it stores the Activity and the ids and creates the WeChat, QQ and
 * Umeng handles that later calls check.
 */
package com.calsano.comx.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;
import com.calsano.comx.listener.FactoryCallBack;
import com.calsano.comx.login.api.LoginApi;
import com.calsano.comx.login.api.WxApi;
import com.calsano.comx.login.callback.LoginListener;
import com.calsano.comx.login.callback.LogoutListener;
import com.calsano.comx.login.callback.PhoneCallback;
import com.calsano.comx.login.callback.PhoneListener;
import com.calsano.comx.login.callback.RefreshConfigListener;
import com.calsano.comx.login.callback.RefreshListener;
import com.calsano.comx.login.callback.SendCodeListener;
import com.calsano.comx.login.callback.StatusListener;
import com.calsano.comx.login.callback.UmTokenCallback;
import com.calsano.comx.login.callback.UserListener;
import com.calsano.comx.login.callback2.DyLoginTool;
import com.calsano.comx.login.callback2.LoginLog;
import com.calsano.comx.login.callback2.LoginUtils;
import com.calsano.comx.login.model.AliAuthBean;
import com.calsano.comx.login.model.LoginBean;
import com.calsano.comx.login.model.LogoutBean;
import com.calsano.comx.login.model.PhoneBean;
import com.calsano.comx.login.model.ResultBean;
import com.calsano.comx.login.model.UpdateUserBean;
import com.calsano.comx.login.model.UserBean;
import com.calsano.comx.login.model.WxTokenBean;
import com.calsano.comx.login.model.WxUserBean;
import com.calsano.comx.login.umeng.AuthPageConfig;
import com.calsano.comx.login.umeng.BaseUIConfig;
import com.calsano.comx.login.umeng.Constant;
import com.calsano.comx.login.umeng.UmLoginListener;
import com.calsano.comx.login.umeng.UmengConfig;
import com.calsano.comx.module.MobileXConfig;
import com.calsano.comx.module.MobileXUtils;
import com.calsano.comx.module.analytics.DataXClickAgent;
import com.calsano.comx.module.analytics.DataXEvent;
import com.calsano.comx.module.analytics.NormalAnalytics;
import com.calsano.comx.utils.ConfigUtils;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.debug.UMLog;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, reached through getInstance, whose fields carry state across the
 * asynchronous steps of each login: the listener, the platform handles and the mode flags.
 */
public class LoginClient {

    /**
     * Built by sdkInit for the Umeng auth page. Both token callbacks release it after closing the
     * page, so sdkInit must have run before getLoginToken can produce a callback.
     */
    private AuthPageConfig mUIConfig;
    public static final String TAG = "LoginTool";
    public static final int HUAWEI_REQUEST_LOGIN = 8808;
    /**
     * Weak reference, so the singleton does not keep the host Activity alive. Every get() made
     * later, including those inside SDK callbacks, reads whatever Activity init stored.
     */
    private WeakReference<Activity> mActivity;
    private String wxAppId;
    private String wxAppSecret;
    private String qqAppId;
    private String umKey;
    /**
     * Set by the last regular WeChat entry: true from loginByLimitWx and false from loginByWx.
     * logApi reads it to choose loginByWxLimit over loginByWx, and wxAuthor leaves it unchanged.
     */
    private boolean wxLimit = false;
    private IWXAPI mIwapi;
    /**
     * True only after wxAuthor. In that case the private getUserInfo returns the WeChat profile
     * and tokens directly instead of logging in to the backend. Both WeChat login entries reset
     * it.
     */
    private boolean isWxAuthor = false;
    /**
     * The QQ counterpart of isWxAuthor. setQQAuth sets it and loginByQQ clears it, and
     * getQQUserInfo uses it to choose between returning the profile and calling logApi.
     */
    private boolean isQQAuthor = false;
    private Tencent mTencent;
    /**
     * Created once in init together with mTencent. It is passed to every Tencent.login call and to
     * onActivityResult, so QQ results always arrive here whichever entry started them.
     */
    private QqLoginListener mLogListener;
    /**
     * Shared by every login flow. Each entry overwrites it, and observers read the field when the
     * response arrives, so a response from an earlier request is delivered to the listener
     * installed most recently.
     */
    private LoginListener loginCallback;
    private UmengConfig umengConfig;
    private UMVerifyHelper mPhoneNumberAuthHelper;
    private UMTokenResultListener mTokenResultListener;
    private boolean syInitState = false;
    /**
     * Wall-clock milliseconds of the last accepted sendPhoneCode. The starting value of zero lets
     * the first call pass the 50-second check.
     */
    private long sendMsgTime = 0;
    /**
     * Message.what value used by authV2's worker thread to hand the Alipay result to mHandler.
     * handleMessage ignores messages with any other what.
     */
    private static final int SDK_AUTH_FLAG = 232;//阿里

    /**
     * Plain holder of init settings: its fields are public and each setter returns this for
     * chaining. A WeChat id or secret left empty skips WeChat setup in init, and an empty QQ id
     * skips QQ setup.
     */
    public static class Builder {
        public String wxAppId;
        public String wxAppSecret;
        public String qqAppId;
        public String umKey;
        public boolean isDebug;
        public UmengConfig umengConfig;

        /**
         * init copies this value to LoginLog.enabled, which switches the trace output of this
         * class on or off.
         */
        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public Builder setWxAppSecret(String wxAppSecret) {
            this.wxAppSecret = wxAppSecret;
            return this;
        }

        public Builder setQqAppId(String qqAppId) {
            this.qqAppId = qqAppId;
            return this;
        }

        public Builder setUmKey(String umKey) {
            this.umKey = umKey;
            return this;
        }

        /**
         * Used only when umKey is non-empty and the Umeng classes are present. UMConfigure.init
         * also needs this config to carry a non-null auth key.
         */
        public Builder setUmengConfig(UmengConfig umengConfig) {
            this.umengConfig = umengConfig;
            return this;
        }
    }


    /**
     * Private, so the instance in SingletonHolder is the only one.
     */
    private LoginClient() {

    }

    /**
     * Initialization-on-demand holder. The JVM creates instance when this class is first
     * initialized, at the first get(), and class initialization runs only once even when several
     * threads call it first.
     */
    public static class SingletonHolder {
        private static final LoginClient instance = new LoginClient();

        public static LoginClient get() {
            return instance;
        }
    }

    public static LoginClient getInstance() {
        return SingletonHolder.get();
    }


    /**
     * Bound to the main looper, so the Alipay result produced on authV2's background thread is
     * handled on the UI thread, where the listeners are called. Success needs resultStatus "9000"
     * together with result code "200". The auth code then goes to loginForAlipay; any other status
     * goes to onFail with the status and the raw result.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_AUTH_FLAG) {
                try {
                    // msg.obj holds the Map that authV2 placed there. A failing cast or parse
                    // falls to the outer catch, which reports "-12".
                    AliAuthBean authBean = new AliAuthBean((Map<String, String>) msg.obj, true);
                    String resultStatus = authBean.getResultStatus();
                    LoginLog.trace(TAG, "SDK_AUTH_FLAG: resultStatus: " + resultStatus);
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authBean.getResultCode(), "200")) {
                        loginForAlipay(authBean.getAuthCode());
                    } else {
                        if (loginCallback != null) {
                            // If the listener's own onFail throws, the listener is called a second
                            // time with the generic "-12" code.
                            try {
                                loginCallback.onFail(resultStatus, authBean.getResult());
                            } catch (Exception e) {
                                loginCallback.onFail("-12", "授权失败");
                            }
                        }
                    }
                } catch (Exception e) {
                    if (loginCallback != null) {
                        loginCallback.onFail("-12", "授权失败");
                    }
                }
            }
        }
    };

    /**
     * Returns the listener installed by the most recent login entry. It stays null until any such
     * entry or wxAuthor/setQQAuth has run.
     */
    public LoginListener getLoginCallback() {
        return loginCallback;
    }

    /**
     * 初始化方法
     *
     * @param activity
     * @param builder
     */
    public void init(Activity activity, Builder builder) {
        // Starts the overall init timer. Each platform block below nests its own timer, and a
        // skipped platform reports -1 for its time.
        NormalAnalytics.monitorStart("tcenter_login_sdk_init");
        mActivity = new WeakReference<>(activity);
        this.wxAppId = builder.wxAppId;
        this.wxAppSecret = builder.wxAppSecret;
        this.qqAppId = builder.qqAppId;
        this.umKey = builder.umKey;
        LoginLog.enabled = builder.isDebug;
        long wxinitTime = -1L;
        // WeChat is set up only when both the id and the secret are present, and only once. A
        // second init keeps the first IWXAPI even if the ids differ.
        if (!TextUtils.isEmpty(wxAppId) && !TextUtils.isEmpty(wxAppSecret) && mIwapi == null) {
            NormalAnalytics.monitorStart("login_sdk_init_wxapi_time");
            mIwapi = WXAPIFactory.createWXAPI(activity, wxAppId, true);
            // Registration with the app id must happen before sendReq can be used by the WeChat
            // login entries.
            mIwapi.registerApp(wxAppId);
            wxinitTime = NormalAnalytics.monitorEnd("login_sdk_init_wxapi_time");
        }
        long qqinitTime = -1L;
        // QQ also needs the Tencent class to be loadable (isSupportQQLogin). The instance is
        // created with the application context and, like WeChat, only once.
        if (!TextUtils.isEmpty(qqAppId) && isSupportQQLogin() && mTencent == null) {
            NormalAnalytics.monitorStart("login_sdk_init_qqapi_time");
            mTencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
            mLogListener = new QqLoginListener();
            qqinitTime = NormalAnalytics.monitorEnd("login_sdk_init_qqapi_time");
        }
        long umeninitTime = -1L;
        // Any exception from the Umeng setup is swallowed, so init still reaches the analytics
        // event. umeninitTime stays -1 if the failure comes before its timer ends.
        try {
            if (!TextUtils.isEmpty(umKey) && isSupportUmLogin()) {
                NormalAnalytics.monitorStart("login_sdk_init_umeng_time");
                // umengConfig is replaced only on this path. Without umKey or the Umeng classes,
                // the earlier value, for example one given to setUmengConfig, is kept.
                this.umengConfig = builder.umengConfig;
                if (umengConfig != null && umengConfig.getAuthKey() != null) {
                    // UMConfigure.init runs at most once per process, guarded by its own isInit
                    // flag, and only when an auth key is configured.
                    if (!UMConfigure.isInit) {
                        UMConfigure.init(activity, umKey, ConfigUtils.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
                    }
                }
                umeninitTime = NormalAnalytics.monitorEnd("login_sdk_init_umeng_time");
            }
        } catch (Exception e) {
        }

        // Sends all timings as one analytics event. init_status is the constant 1 on every path
        // that gets this far.
        long duration_time = NormalAnalytics.monitorEnd("tcenter_login_sdk_init");
        DataXEvent dataXEvent = new DataXEvent();
        dataXEvent.put("init_time", duration_time);
        dataXEvent.put("init_wxapi_time", wxinitTime);
        dataXEvent.put("init_qqapi_time", qqinitTime);
        dataXEvent.put("init_umeng_time", umeninitTime);
        dataXEvent.put("init_status", 1);
        DataXClickAgent.onEvent(activity, "tcenter_login_sdk_init", dataXEvent);
    }

    //抖音登录
    public void loginByDy(Activity context, String dyClientKey, String dyClientSecret, LoginListener loginCallback) {
        // Only stores the listener and starts DyLoginTool. loginForDySuccess later reports through
        // this same stored field.
        this.loginCallback = loginCallback;
        DyLoginTool.loginByDy(context, dyClientKey, dyClientSecret);
    }

    /**
     * 限制级的微信登录
     *
     * @param loginCallback
     */
    public void loginByLimitWx(LoginListener loginCallback) {
        this.loginCallback = loginCallback;
        // Fails with "-1001" when init did not create the WeChat API and with "2001" when the
        // WeChat app is missing. Both checks return before wxLimit is touched.
        if (TextUtils.isEmpty(wxAppId) || TextUtils.isEmpty(wxAppSecret) || mIwapi == null) {
            if (this.loginCallback != null) {
                this.loginCallback.onFail("-1001", "缺少必要参数");
            }
            return;
        }
        if (!mIwapi.isWXAppInstalled()) {
            if (this.loginCallback != null) {
                this.loginCallback.onFail("2001", "未安装微信");
            }
            return;
        }
        // The flags must be set before sendReq because the reply arrives asynchronously. logApi
        // later reads wxLimit to pick the restricted endpoint, and clearing isWxAuthor makes the
        // flow end in a backend login.
        wxLimit = true;
        isWxAuthor = false;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mIwapi.sendReq(req);
    }

    /**
     * 手机验证码登录
     *
     * @param phone
     * @param code
     * @param loginCallback
     */
    public void loginByPhone(String phone, String code, LoginListener loginCallback) {
        this.loginCallback = loginCallback;
        // Both the phone number and the code are required. When either is empty, the listener gets
        // "-1001" and no request is made.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone)) {
            Log.e(TAG, "Login need phone and code ");
            if (this.loginCallback != null) {
                this.loginCallback.onFail("-1001", "缺少必要参数");
            }
            return;
        }
        // The phone number passes through MobileXUtils.rsaEncryptByPublicKey before it is sent,
        // while the verification code is sent unchanged.
        String phoneRsa = MobileXUtils.rsaEncryptByPublicKey(phone);
        // subscribeOn(io) runs the request off the UI thread and observeOn(mainThread) delivers
        // every callback below on the main thread. All LoginApi and WxApi calls in this class
        // follow the same pattern.
        LoginApi.getInstance().loginByPhone(phoneRsa, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<LoginBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<LoginBean> bean) {
                        LoginLog.trace(TAG, "loginByPhone: " + bean);
                        // Reads the field rather than the parameter, so the listener current when
                        // the response arrives is the one notified.
                        if (LoginClient.this.loginCallback != null) {
                            if (bean != null && bean.getCode() == 0) {
                                // The new login token is stored before the config refresh and the
                                // phone lookup are started.
                                MobileXConfig.updateUserToken(bean.getData().getLoginToken());
                                LoginBean loginBean = bean.getData();
                                refreshConfig(LoginClient.this.loginCallback.refreshAdConfig(), new RefreshListener() {
                                    @Override
                                    public void onFinish() {
                                        // Runs after refreshConfig finishes. Phone data is
                                        // attached only when the lookup succeeds, so a failed
                                        // lookup still ends in onSuccess, just without phone data.
                                        getPhone(new PhoneListener() {
                                            @Override
                                            public void onSuccess(PhoneBean phoneBean) {
                                                loginBean.setPhoneData(phoneBean);
                                                LoginClient.this.loginCallback.onSuccess(loginBean);
                                            }

                                            @Override
                                            public void onFail(String errorCode, String errorMsg) {
                                                LoginClient.this.loginCallback.onSuccess(loginBean);
                                            }
                                        });

                                    }
                                });
                            } else {
                                // A non-zero backend code is passed on as a string: code 1002
                                // becomes "1002", along with the backend message.
                                LoginClient.this.loginCallback.onFail(bean.getCode() + "", bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (LoginClient.this.loginCallback != null) {
                            // Transport errors collapse to code "-1" with a generic network
                            // message, whatever the underlying Throwable was.
                            LoginClient.this.loginCallback.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 微信登录
     *
     * @param loginCallback
     */
    public void loginByWx(LoginListener loginCallback) {
        this.loginCallback = loginCallback;
        if (TextUtils.isEmpty(wxAppId) || TextUtils.isEmpty(wxAppSecret) || mIwapi == null) {
            if (this.loginCallback != null) {
                this.loginCallback.onFail("-1001", "缺少必要参数");
            }
            return;
        }
        if (!mIwapi.isWXAppInstalled()) {
            if (this.loginCallback != null) {
                this.loginCallback.onFail("2001", "未安装微信");
            }
            return;
        }
        // Regular WeChat login, in contrast to loginByLimitWx. logApi will use the loginByWx
        // endpoint and, because isWxAuthor is false, will perform a full backend login.
        wxLimit = false;
        isWxAuthor = false;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mIwapi.sendReq(req);

    }

    //=========================================支付宝登录==================================================

    public void loginByZfb(final LoginListener loginCallback) {
        // Without a listener nothing is started, since every outcome of this flow is reported only
        // through it.
        if (loginCallback == null) {
            return;
        }
        this.loginCallback = loginCallback;
        // First fetches the info string from the backend. authV2 then passes it unchanged to the
        // Alipay AuthTask.
        LoginApi.getInstance().getAlipayAuthUrl().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<String> bean) {
                        // Both a non-zero code and an empty data string count as failure and
                        // report the backend code and message.
                        if (bean.getCode() == 0 && !TextUtils.isEmpty(bean.getData())) {
                            authV2(bean.getData());
                        } else {
                            LoginClient.this.loginCallback.onFail(bean.getCode() + "", bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoginClient.this.loginCallback.onFail("-10", "网络异常");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * A null info returns without notifying anyone. Otherwise the AuthTask call runs on a new
     * plain thread, as the existing comment requires, and its result map is posted to mHandler
     * with what = SDK_AUTH_FLAG.
     */
    private void authV2(String info) {
        if (info == null) {
            return;
        }
        Log.d(TAG, "authV2: " + info);
        final Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(mActivity.get());
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(info, true);

                // The Activity is read from the weak reference only when the thread runs.
                // sendMessage then moves the result back to the main looper, where handleMessage
                // parses it.
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Exchanges the Alipay auth code for an app login. On success it stores the token, refreshes
     * config if asked, and then calls onSuccess with no phone lookup, unlike the phone-based
     * flows.
     */
    private void loginForAlipay(String authCode) {
        LoginApi.getInstance().loginByAlipay(authCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<LoginBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<LoginBean> result) {
                        if (loginCallback != null) {
                            // Success needs a non-null result with code 0 and non-null data before
                            // the token is read from it.
                            if (result != null && result.getCode() == 0 && result.getData() != null) {
                                MobileXConfig.updateUserToken(result.getData().getLoginToken());
                                refreshConfig(loginCallback.refreshAdConfig(), new RefreshListener() {
                                    @Override
                                    public void onFinish() {
                                        loginCallback.onSuccess(result.getData());
                                    }
                                });
                            } else {
                                loginCallback.onFail(result.getCode() + "", result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (LoginClient.this.loginCallback != null) {
                            LoginClient.this.loginCallback.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the backend whether the current token is logged in and passes the Boolean payload to
     * the given listener. It neither uses loginCallback nor changes the stored token.
     */
    public void checkUserLogin(StatusListener statusListener) {
        LoginApi.getInstance().checkLoginStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<Boolean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<Boolean> bean) {
                        LoginLog.trace(TAG, "checkUserLogin: " + bean);
                        if (statusListener != null) {
                            if (bean != null && bean.getCode() == 0) {
                                statusListener.onSuccess(bean.getData());
                            } else {
                                statusListener.onFail(bean.getCode() + "", bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (statusListener != null) {
                            statusListener.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Same logic as refreshConfig but for the RefreshConfigListener type that oneKeyLogin uses.
     * When isLogin is true it waits for MobileXConfig.getConfig and finishes on success and error
     * alike; when false it finishes at once.
     */
    private void refreshCfg(boolean isLogin, RefreshConfigListener listener) {
        if (isLogin) {
            MobileXConfig.getConfig(new FactoryCallBack() {
                @Override
                public void onSuccess() {
                    listener.onFinish();
                }

                public void onError() {
                    listener.onFinish();
                }
            });
        } else {
            listener.onFinish();
        }
    }

    /**
     * Called after each successful login, logout and removal, with isLogin taken from the
     * listener's refreshAdConfig(). With false, onFinish runs synchronously inside the caller.
     * With true, it runs from the getConfig callback, whose outcome is ignored, so a config
     * failure never blocks the caller's success.
     */
    private void refreshConfig(boolean isLogin, RefreshListener listener) {
        if (isLogin) {
            MobileXConfig.getConfig(new FactoryCallBack() {
                @Override
                public void onSuccess() {
                    listener.onFinish();
                }

                public void onError() {
                    listener.onFinish();
                }
            });
        } else {
            listener.onFinish();
        }
    }

    /**
     * Public fetch of the backend profile for the current token. It is unrelated to the private
     * three-argument getUserInfo used by the WeChat flow.
     */
    public void getUserInfo(UserListener listener) {
        LoginApi.getInstance().getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<UserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<UserBean> bean) {
                        LoginLog.trace(TAG, "getUserInfo: " + bean);
                        if (listener != null) {
                            if (bean != null && bean.getCode() == 0) {
                                listener.onSuccess(bean.getData());
                            } else {
                                listener.onFail(bean.getCode() + "", bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    public String getWxAppId() {
        return wxAppId;
    }

    //============================================登录===============================================
    public void loginByQQ(LoginListener loginCallback) {
        // isQQAuthor is cleared before the checks, so even a call that fails here turns
        // authorization-only mode off.
        this.loginCallback = loginCallback;
        isQQAuthor = false;
        if (TextUtils.isEmpty(qqAppId) || mTencent == null) {
            if (this.loginCallback != null) {
                this.loginCallback.onFail("-1001", "缺少必要参数");
            }
            return;
        }
        // Reports "2002" when the QQ app is not installed on the device of the Activity given to
        // init.
        if (mActivity != null && !mTencent.isQQInstalled(mActivity.get())) {
            if (this.loginCallback != null) {
                this.loginCallback.onFail("2002", "未安装QQ");
            }
            return;
        }
        // An already valid session is reported as "101" rather than reused; logout, removeUser or
        // unBindThirdAccount end it. The login result goes to mLogListener, and for the Activity
        // flow it arrives through onActivityResult.
        if (!mTencent.isSessionValid()) {
            mTencent.login(mActivity.get(), "get_simple_userinfo", mLogListener);
        } else {
            if (this.loginCallback != null) {
                this.loginCallback.onFail("101", "用户已登录");
            }
        }

    }

    /**
     * Returns without calling the listener when no auth key is configured. Otherwise it builds the
     * auth page and requests a token with 3000 as the timeout, and the token callback built in
     * sdkInit finishes the login through oneKeyLogin.
     */
    public void loginByUmOneKey(UmLoginListener loginListener) {
        if (umengConfig == null || TextUtils.isEmpty(umengConfig.getAuthKey())) {
            LoginLog.trace("sdkInit", "config is empty");
            return;
        }
        sdkInit(mActivity.get(), loginListener, null);
        mPhoneNumberAuthHelper.getLoginToken(mActivity.get(), 3000);

    }

    /**
     * Uses the same auth page, but because tokenCallback is given, sdkInit hands the raw token to
     * tokenCallback.onSuccess instead of logging in. With no auth key it returns without any
     * callback.
     */
    public void getUmToken(UmTokenCallback tokenCallback) {
        if (umengConfig == null || TextUtils.isEmpty(umengConfig.getAuthKey())) {
            return;
        }
        sdkInit(mActivity.get(), new UmLoginListener() {
            // This adapter maps errors and changeLogin to tokenCallback. onSuccess stays empty
            // because no backend login takes place on this path.
            @Override
            public void onError(String errorCode, String errorMsg) {
                if (tokenCallback != null) {
                    tokenCallback.onFail(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(LoginBean data) {
            }

            // Would only matter if oneKeyLogin ran, and with a tokenCallback it does not.
            @Override
            public boolean refreshCfg() {
                return false;
            }

            @Override
            public void changeLogin() {
                if (tokenCallback != null) {
                    tokenCallback.changeLogin();
                }
            }
        }, tokenCallback);

        mPhoneNumberAuthHelper.getLoginToken(mActivity.get(), 3000);
    }


    //修改授权登录的页面样式
    private void sdkInit(Context context, UmLoginListener listener, UmTokenCallback tokenCallback) {

        // A new listener is built on every call and captures this call's listener and
        // tokenCallback. It is handed to UMVerifyHelper.getInstance below, so the latest call
        // decides where results go.
        mTokenResultListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LoginLog.trace("sdkInit", "sdkInit：" + s);
                try {
                    UMTokenRet umTokenRet = UMTokenRet.fromJson(s);
                    // Code "600001" only leads to a log line and does not end the flow; the page
                    // stays open.
                    if ("600001".equals(umTokenRet.getCode())) {
                        LoginLog.trace("sdkInit", "唤起授权页成功：");
                        new JSONObject().put("umKey", umKey);
                    }
                    // On "600000" the token is taken. A non-null tokenCallback means token-only
                    // mode; otherwise a backend login runs through oneKeyLogin, and its result is
                    // mapped to the UmLoginListener.
                    if ("600000".equals(umTokenRet.getCode())) {
                        LoginLog.trace("sdkInit", "获取token成功：" + s);
                        String token = umTokenRet.getToken();
                        if (tokenCallback != null) {
                            tokenCallback.onSuccess(token);
                        } else {
                            // oneKeyLogin overwrites the shared loginCallback with this adapter,
                            // so later flows that read the field see the adapter until another
                            // entry replaces it.
                            oneKeyLogin(token, new LoginListener() {
                                @Override
                                public void onSuccess(LoginBean data) {
                                    if (listener != null) {
                                        listener.onSuccess(data);
                                    }
                                }

                                @Override
                                public void onFail(String errorCode, String errorMsg) {
                                    if (listener != null) {
                                        listener.onError(errorCode, errorMsg);
                                    }
                                }

                                // Lets the UmLoginListener decide whether the config is refreshed
                                // after login; with no listener, no refresh is done.
                                @Override
                                public boolean refreshAdConfig() {
                                    if (listener != null) {
                                        return listener.refreshCfg();
                                    }
                                    return false;
                                }
                            });
                        }
                        // Only a "600000" result closes the page and releases the UI config, in
                        // both token-only and login mode.
                        mPhoneNumberAuthHelper.quitLoginPage();
                        mUIConfig.release();
                    }
                } catch (Exception e) {
                    // Parse failures are only printed, and no listener is told.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                // Reports the SDK's code and message to the listener. The page is closed and the
                // config released even when parsing fails, and in that case the listener hears
                // nothing.
                LoginLog.trace("sdkInit", "onTokenFailed: " + s);
                try {
                    UMTokenRet umTokenRet = UMTokenRet.fromJson(s);
                    if (listener != null) {
                        listener.onError(umTokenRet.getCode(), umTokenRet.getMsg());
                    }
                } catch (Exception e) {
                }
                mPhoneNumberAuthHelper.quitLoginPage();
                mUIConfig.release();
            }
        };

        // setAuthSDKInfo registers the configured auth key. The callers issue getLoginToken right
        // after sdkInit returns, so this setup is complete by then.
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(context, mTokenResultListener);
        mPhoneNumberAuthHelper.setAuthSDKInfo(umengConfig.getAuthKey());
        // Fills in a default slogan from the app_name resource. This changes the shared
        // umengConfig, so the default stays for later calls.
        if (TextUtils.isEmpty(umengConfig.getSloganText())) {
            umengConfig.setSloganText(context.getString(R.string.app_name));
        }
        LoginLog.trace("sdkInit", "start init");
        // Builds the full-portrait auth page from the stored config and also gives it the
        // listener; configAuthPage then applies the layout to the helper.
        mUIConfig = BaseUIConfig.init(Constant.UI_TYPE.FULL_PORT, mActivity.get(), umengConfig, mPhoneNumberAuthHelper, listener);
        mUIConfig.configAuthPage();

    }

    /**
     * An empty umKey leaves the stored key in use; see the three-argument overload.
     */
    public void oneKeyLogin(String token, LoginListener listener) {
        oneKeyLogin(token, "", listener);
    }

    public void oneKeyLogin(String token, String umKey, LoginListener loginCallback) {
        this.loginCallback = loginCallback;
        // A non-empty umKey replaces the stored one for this call and every later call. An empty
        // one falls back to the key from init, and if both are empty the call fails with "-1001".
        if (!TextUtils.isEmpty(umKey)) {
            this.umKey = umKey;
        }
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(this.umKey)) {
            if (this.loginCallback != null) {
                this.loginCallback.onFail("-1001", "缺少必要参数");
            }
            return;
        }
        LoginApi.getInstance().loginByUmeng(this.umKey, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<LoginBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<LoginBean> bean) {
                        LoginLog.trace(TAG, "oneKeyLogin#onNext  : " + bean);
                        if (LoginClient.this.loginCallback != null) {
                            if (bean != null && bean.getCode() == 0) {
                                // This path stores the token through ConfigUtils.updateUserToken,
                                // while the other login flows use MobileXConfig.updateUserToken.
                                ConfigUtils.updateUserToken(bean.getData().getLoginToken());
                                LoginBean loginBean = bean.getData();
                                refreshCfg(LoginClient.this.loginCallback.refreshAdConfig(), new RefreshConfigListener() {
                                    @Override
                                    public void onFinish() {
                                        // Uses the PhoneCallback overload of getPhone. As in the
                                        // other phone flows, a failed lookup still reports
                                        // onSuccess without phone data.
                                        getPhone(new PhoneCallback() {
                                            @Override
                                            public void onFail(String code, String msg) {
                                                LoginClient.this.loginCallback.onSuccess(loginBean);
                                            }

                                            @Override
                                            public void onSuccess(PhoneBean phoneBean) {
                                                loginBean.setPhoneData(phoneBean);
                                                LoginClient.this.loginCallback.onSuccess(loginBean);
                                            }
                                        });
                                    }
                                });
                            } else {
                                LoginClient.this.loginCallback.onFail(bean.getCode() + "", bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoginLog.trace(TAG, "oneKeyLogin#onError: " + e);
                        if (LoginClient.this.loginCallback != null) {
                            LoginClient.this.loginCallback.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Backend login with a token obtained elsewhere. An empty token fails with "-1001"; otherwise
     * it follows the same token, refresh and phone sequence as loginByPhone.
     */
    public void syLogin(String token, LoginListener loginCallback) {
        this.loginCallback = loginCallback;
        if (TextUtils.isEmpty(token)) {
            if (this.loginCallback != null) {
                this.loginCallback.onFail("-1001", "缺少必要参数");
            }
            return;
        }
        LoginApi.getInstance().loginByShanyan(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<LoginBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<LoginBean> bean) {
                        LoginLog.trace(TAG, "oneKeyLogin: " + bean);
                        if (LoginClient.this.loginCallback != null) {
                            if (bean != null && bean.getCode() == 0) {
                                MobileXConfig.updateUserToken(bean.getData().getLoginToken());
                                LoginBean loginBean = bean.getData();
                                refreshConfig(LoginClient.this.loginCallback.refreshAdConfig(), new RefreshListener() {
                                    @Override
                                    public void onFinish() {
                                        getPhone(new PhoneListener() {
                                            @Override
                                            public void onSuccess(PhoneBean phoneBean) {
                                                loginBean.setPhoneData(phoneBean);
                                                LoginClient.this.loginCallback.onSuccess(loginBean);
                                            }

                                            @Override
                                            public void onFail(String errorCode, String errorMsg) {
                                                LoginClient.this.loginCallback.onSuccess(loginBean);
                                            }
                                        });

                                    }
                                });

                            } else {
                                LoginClient.this.loginCallback.onFail(bean.getCode() + "", bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (LoginClient.this.loginCallback != null) {
                            LoginClient.this.loginCallback.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //判断是否安装友盟
    public static boolean isSupportUmLogin() {
        // Reads UMConfigure.umDebugLog only to test that the Umeng classes can be reached. The
        // value itself is not used.
        try {
            UMLog umDebugLog = UMConfigure.umDebugLog;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //是否支持QQ登录
    public static boolean isSupportQQLogin() {
        // Class.forName throws ClassNotFoundException, which is an Exception, when the Tencent SDK
        // is absent, and this gives false.
        try {
            Class.forName("com.tencent.tauth.Tencent");
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Same steps as oneKeyLogin, including the umKey fallback, but it stores the token through
     * MobileXConfig and uses the RefreshListener and PhoneListener types.
     */
    public void umOneKeyLogin(String token, String umKey, LoginListener loginCallback) {
        this.loginCallback = loginCallback;
        if (!TextUtils.isEmpty(umKey)) {
            this.umKey = umKey;
        }
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(this.umKey)) {
            if (this.loginCallback != null) {
                this.loginCallback.onFail("-1001", "缺少必要参数");
            }
            return;
        }
        LoginApi.getInstance().loginByUmeng(this.umKey, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<LoginBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<LoginBean> bean) {
                        LoginLog.trace(TAG, "oneKeyLogin#onNext  : " + bean);
                        if (LoginClient.this.loginCallback != null) {
                            if (bean != null && bean.getCode() == 0) {
                                MobileXConfig.updateUserToken(bean.getData().getLoginToken());
                                LoginBean loginBean = bean.getData();
                                refreshConfig(LoginClient.this.loginCallback.refreshAdConfig(), new RefreshListener() {
                                    @Override
                                    public void onFinish() {
                                        getPhone(new PhoneListener() {
                                            @Override
                                            public void onSuccess(PhoneBean phoneBean) {
                                                loginBean.setPhoneData(phoneBean);
                                                LoginClient.this.loginCallback.onSuccess(loginBean);
                                            }

                                            @Override
                                            public void onFail(String errorCode, String errorMsg) {
                                                LoginClient.this.loginCallback.onSuccess(loginBean);
                                            }
                                        });

                                    }
                                });

                            } else {
                                LoginClient.this.loginCallback.onFail(bean.getCode() + "", bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoginLog.trace(TAG, "oneKeyLogin#onError: " + e);
                        if (LoginClient.this.loginCallback != null) {
                            LoginClient.this.loginCallback.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * An empty umKey keeps the stored key; see the three-argument overload.
     */
    public void umOneKeyLogin(String token, LoginListener listener) {
        umOneKeyLogin(token, "", listener);
    }


    /**
     * Reports the Dy flow's backend result to the listener stored by loginByDy. The default code
     * 3001 is used only when result is null. For example, a result with code 5 gives onFail("5",
     * generic message), and the backend message goes only to the error log.
     */
    public void loginForDySuccess(ResultBean<LoginBean> result) {
        if (loginCallback != null) {
            int code = 3001;
            if (result != null && result.getCode() == 0 && result.getData() != null) {
                MobileXConfig.updateUserToken(result.getData().getLoginToken());
                // Success stores the token and refreshes config if asked, with no phone lookup.
                refreshConfig(loginCallback.refreshAdConfig(), new RefreshListener() {
                    @Override
                    public void onFinish() {
                        loginCallback.onSuccess(result.getData());
                    }
                });
            } else {
                if (result != null) {
                    code = result.getCode();
                    LoginLog.error(TAG, "LoginForDySuccess#responseError#" + "code=" + code + "#msg=" + result.getMsg());
                }

                loginCallback.onFail(code + "", "登录失败,请稍后再试");

            }
        }
    }

    //============================================登出===============================================
    public void logout(LogoutListener logoutListener) {
        // Ends a valid QQ session locally before the backend call and does not wait for the
        // backend outcome.
        if (isSupportQQLogin() && mTencent != null && mTencent.isSessionValid()) {
            mTencent.logout(mActivity.get());
        }
        LoginApi.getInstance().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<LogoutBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<LogoutBean> bean) {
                        LoginLog.trace(TAG, "logout: " + bean);
                        if (logoutListener != null) {
                            if (bean != null && bean.getCode() == 0) {
                                // Code 0: the backend returns a default token, which replaces the
                                // user token before the optional config refresh.
                                MobileXConfig.updateUserToken(bean.getData().getDefaultToken());
                                refreshConfig(logoutListener.refreshAdConfig(), new RefreshListener() {
                                    @Override
                                    public void onFinish() {
                                        logoutListener.onSuccess(bean.getData());
                                    }
                                });

                            } else if (bean != null && bean.getCode() == 1) {
                                // Code 1: the token is cleared and the config re-initialized. On
                                // success a LogoutBean is built from the token ConfigUtils holds
                                // afterwards; if re-initialization fails, code 1 and the backend
                                // message are reported.
                                MobileXConfig.updateUserToken("");
                                MobileXConfig.initConfig(new FactoryCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        LogoutBean logoutBean = new LogoutBean();
                                        logoutBean.setDefaultToken(ConfigUtils.getUserToken());
                                        logoutListener.onSuccess(logoutBean);
                                    }

                                    @Override
                                    public void onError() {
                                        logoutListener.onFail(bean.getCode() + "", bean.getMsg());
                                    }
                                });
                            } else {
                                logoutListener.onFail(bean.getCode() + "", bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (logoutListener != null) {
                            logoutListener.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //============================================注销===============================================
    public void removeUser(LogoutListener logoutListener) {

        // Same as logout but calls cancelAccount, and it has no code-1 recovery branch: every
        // non-zero code fails.
        if (isSupportQQLogin() && mTencent != null && mTencent.isSessionValid()) {
            mTencent.logout(mActivity.get());
        }
        LoginApi.getInstance().cancelAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<LogoutBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<LogoutBean> bean) {
                        LoginLog.trace(TAG, "removeUser: " + bean);
                        if (logoutListener != null) {
                            if (bean != null && bean.getCode() == 0) {
                                MobileXConfig.updateUserToken(bean.getData().getDefaultToken());
                                refreshConfig(logoutListener.refreshAdConfig(), new RefreshListener() {
                                    @Override
                                    public void onFinish() {
                                        logoutListener.onSuccess(bean.getData());
                                    }
                                });
                            } else {
                                logoutListener.onFail(bean.getCode() + "", bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (logoutListener != null) {
                            logoutListener.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //============================================修改信息===============================================
    public void updateUserInfo(UpdateUserBean updateUserBean, UserListener listener) {
        // Sends the changes and returns the updated profile from the backend. Non-zero codes and
        // transport errors go to onFail.
        LoginApi.getInstance().updateUserInfo(updateUserBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<UserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<UserBean> resultBean) {
                        if (listener != null) {
                            if (resultBean != null && resultBean.getCode() == 0) {
                                listener.onSuccess(resultBean.getData());
                            } else {
                                listener.onFail("" + resultBean.getCode() + "", resultBean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //============================================发送手机验证码===============================================
    public void sendPhoneCode(String phone, String smsSign, Integer codeLength, SendCodeListener sendCodeListener) {
        // Validation comes before the throttle, so invalid input does not start the 50-second
        // window.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsSign)) {
            if (sendCodeListener != null) {
                sendCodeListener.onFail("-1001", "缺少必填参数");
            }
            return;
        }
        // With sendMsgTime = T, a call at T + 30 s is rejected with "-1002" and a call at T + 50 s
        // or later passes.
        if (System.currentTimeMillis() < sendMsgTime + 50 * 1000) {
            LoginLog.trace(TAG, "发送验证码过于频繁");
            sendCodeListener.onFail("-1002", "发送验证码过于频繁");
            return;
        }
        // The time is recorded when the request is sent, not when it succeeds, so a failed send
        // still blocks retries for 50 seconds.
        sendMsgTime = System.currentTimeMillis();
        String phoneRsa = MobileXUtils.rsaEncryptByPublicKey(phone);
        LoginApi.getInstance().sendSmsCode(phoneRsa, smsSign, codeLength)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<Boolean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<Boolean> bean) {
                        LoginLog.trace(TAG, "sendPhoneCode: " + bean);
                        if (sendCodeListener != null) {
                            if (bean != null && bean.getCode() == 0) {
                                // Code 0 alone is not enough: data must be Boolean true. A false
                                // or null payload gives "1003".
                                if (bean.getData() != null && bean.getData()) {
                                    sendCodeListener.onSuccess();
                                } else {
                                    sendCodeListener.onFail("1003", "发送失败");
                                }
                            } else {
                                sendCodeListener.onFail(bean.getCode() + "", bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (sendCodeListener != null) {
                            sendCodeListener.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Phone lookup used after the phone, sy and Umeng logins. It differs from the next overload
     * only in the listener type.
     */
    public void getPhone(PhoneListener phoneListener) {
        LoginApi.getInstance().getPhone()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<PhoneBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<PhoneBean> bean) {
                        LoginLog.trace(TAG, "getPhone: " + bean);
                        if (phoneListener != null) {
                            if (bean != null && bean.getCode() == 0) {
                                phoneListener.onSuccess(bean.getData());
                            } else {
                                phoneListener.onFail(bean.getCode() + "", bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (phoneListener != null) {
                            phoneListener.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * PhoneCallback variant used by oneKeyLogin, with the same request and code handling as the
     * PhoneListener overload.
     */
    public void getPhone(PhoneCallback phoneCallback) {
        LoginApi.getInstance().getPhone()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<PhoneBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<PhoneBean> bean) {
                        LoginLog.trace(TAG, "getPhone: " + bean);
                        if (phoneCallback != null) {
                            if (bean != null && bean.getCode() == 0) {
                                phoneCallback.onSuccess(bean.getData());
                            } else {
                                phoneCallback.onFail(bean.getCode() + "", bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (phoneCallback != null) {
                            phoneCallback.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The host Activity must forward its results here for QQ login to complete. Only the two
     * request codes below are passed to Tencent, with mLogListener; all others are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录与应用宝回调的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mLogListener);
        }
    }

    /*===================================微信授权===========================================*/
    public void setAuthor(String code) {
        // Takes the code from WeChat's authorization response and ignores it without an id and
        // secret. The code is exchanged through WxApi for an access token, then the private
        // getUserInfo is called with the token, openid and refresh token.
        if (TextUtils.isEmpty(wxAppId) || TextUtils.isEmpty(wxAppSecret)) {
            return;
        }
        WxApi.getInstance().getAccessToken(wxAppId, wxAppSecret, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WxTokenBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WxTokenBean bean) {
                        if (bean != null) {
                            // An empty access token means the WeChat endpoint returned an error,
                            // and its errcode and errmsg are passed on.
                            if (!TextUtils.isEmpty(bean.getAccess_token())) {
                                getUserInfo(bean.getAccess_token(), bean.getOpenid(), bean.getRefresh_token());
                            } else {
                                if (loginCallback != null) {
                                    loginCallback.onFail(bean.getErrcode(), bean.getErrmsg());
                                }
                            }
                        } else {
                            if (loginCallback != null) {
                                loginCallback.onFail("103", "获取授权信息异常");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loginCallback != null) {
                            loginCallback.onFail("103", "获取授权信息异常");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Authorization only: isWxAuthor becomes true and wxLimit is left as it was. The WeChat
     * profile then comes back with openId and tokens, without a backend login.
     */
    public void wxAuthor(LoginListener loginListener) {
        loginCallback = loginListener;
        if (TextUtils.isEmpty(wxAppId) || TextUtils.isEmpty(wxAppSecret) || mIwapi == null) {
            if (loginCallback != null) {
                loginCallback.onFail("-1001", "缺少必要参数");
            }
            return;
        }
        if (!mIwapi.isWXAppInstalled()) {
            if (loginCallback != null) {
                loginCallback.onFail("2001", "未安装微信");
            }
            return;
        }
        isWxAuthor = true;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mIwapi.sendReq(req);
    }

    /*===================================微信授权===========================================*/
    private void getUserInfo(String at, String openId, String refreshToken) {
        // Second WeChat step. The WeChat profile is copied into a UserBean, and isWxAuthor then
        // chooses between returning it directly and calling logApi.
        WxApi.getInstance().getUserInfo(at, openId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WxUserBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WxUserBean bean) {
                        // A null profile reports nothing to the listener; only onError maps to
                        // "102".
                        if (loginCallback != null && bean != null) {
                            UserBean userBean = new UserBean();
                            userBean.setNickName(bean.getNickname());
                            userBean.setGender(LoginUtils.normalizeGender(bean.getSex()));
                            userBean.setAvatar(bean.getHeadimgurl());
                            userBean.setProvince(bean.getProvince());
                            userBean.setCity(bean.getCity());
                            userBean.setCountry(bean.getCountry());
                            userBean.setUnionid(bean.getUnionid());
                            if (isWxAuthor) {
                                userBean.setOpenId(openId);
                                userBean.setWxAccessToken(at);
                                userBean.setWxRefreshToken(refreshToken);
                                LoginBean loginBean = new LoginBean();
                                loginBean.setUserInfo(userBean);
                                loginCallback.onSuccess(loginBean);
                            } else {
                                // Passes a null QQ token, so logApi chooses a WeChat endpoint. The
                                // openid from the profile response is sent, together with the
                                // access and refresh tokens.
                                logApi(userBean, bean.getOpenid(), null, bean.getUnionid(), at, refreshToken);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loginCallback != null) {
                            loginCallback.onFail("102", "获取用户信息异常");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /*===================================QQ登录===========================================*/
    private void logApi(UserBean userBean, String openId, String accessToken, String unionid, String wxAccessToken, String wxRefreshToken) {
        // The nickname is URL-encoded as UTF-8 before it is sent; for example "a b" becomes "a+b".
        // An empty nickname or an encoding failure sends an empty string.
        String nick = "";
        if (!TextUtils.isEmpty(userBean.getNickName())) {
            try {
                nick = URLEncoder.encode(userBean.getNickName(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Observable<ResultBean<LoginBean>> observable;
        // Endpoint choice: a non-empty QQ accessToken selects the QQ login; otherwise wxLimit
        // picks the restricted or the regular WeChat endpoint. The QQ flow passes its token, and
        // the WeChat flow passes null.
        if (!TextUtils.isEmpty(accessToken)) {
            observable = LoginApi.getInstance().loginByQq(openId, accessToken, unionid, userBean.getAvatar(), nick, userBean.getGender());
        } else if (wxLimit) {
            observable = LoginApi.getInstance().loginByWxLimit(openId, unionid, userBean.getAvatar(), nick, userBean.getGender());
        } else {
            observable = LoginApi.getInstance().loginByWx(openId, unionid, userBean.getAvatar(), nick, userBean.getGender());
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<LoginBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<LoginBean> resultBean) {
                        if (loginCallback != null) {
                            if (resultBean != null && resultBean.getCode() == 0 && resultBean.getData() != null) {
                                MobileXConfig.updateUserToken(resultBean.getData().getLoginToken());
                                // The client-side openId and WeChat tokens are attached to the
                                // returned user info before onSuccess. For QQ, the WeChat tokens
                                // are empty strings.
                                resultBean.getData().getUserInfo().setOpenId(openId);
                                resultBean.getData().getUserInfo().setWxAccessToken(wxAccessToken);
                                resultBean.getData().getUserInfo().setWxRefreshToken(wxRefreshToken);
                                refreshConfig(loginCallback.refreshAdConfig(), new RefreshListener() {
                                    @Override
                                    public void onFinish() {
                                        loginCallback.onSuccess(resultBean.getData());
                                    }
                                });
                            } else {
                                loginCallback.onFail("" + resultBean.getCode(), resultBean.getMsg());
                                // When the backend rejects a QQ login, the QQ session is ended, so
                                // a retry can call mTencent.login again instead of hitting "101".
                                if (!TextUtils.isEmpty(accessToken) && mTencent != null && mTencent.isSessionValid()) {
                                    mTencent.logout(mActivity.get());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loginCallback != null) {
                            loginCallback.onFail("-1", "网络异常请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Authorization-only QQ. The flag is set before the checks, and the result is the QQ profile
     * with openId and no backend login.
     */
    public void setQQAuth(final LoginListener loginListener) {
        loginCallback = loginListener;
        isQQAuthor = true;
        if (TextUtils.isEmpty(qqAppId) || mTencent == null) {
            if (loginCallback != null) {
                loginCallback.onFail("-1001", "缺少必要参数");
            }
            return;
        }
        if (mActivity != null && !mTencent.isQQInstalled(mActivity.get())) {
            if (loginCallback != null) {
                loginCallback.onFail("2002", "未安装QQ");
            }
            return;
        }
        if (!mTencent.isSessionValid()) {
            mTencent.login(mActivity.get(), "get_simple_userinfo", mLogListener);
        } else {
            if (loginCallback != null) {
                loginCallback.onFail("101", "用户已登录");
            }
        }
    }

    /**
     * Ends a valid QQ session locally and makes no backend call.
     */
    public void unBindThirdAccount() {//解绑三方账号
        if (mTencent != null && mTencent.isSessionValid()) {
            mTencent.logout(mActivity.get());
        }
    }

    /**
     * Allows the config to be supplied after init. loginByUmOneKey and getUmToken read it at call
     * time, but UMConfigure.init is only attempted inside init.
     */
    public void setUmengConfig(UmengConfig umengConfig) {
        this.umengConfig = umengConfig;
    }

    /**
     * Shared QQ login listener. Its private constructor lets only this class create it, which init
     * does once.
     */
    public class QqLoginListener implements IUiListener {
        private QqLoginListener() {
        }

        /**
         * First QQ step. openid, access_token and expires_in are stored in mTencent so that
         * getQQToken in the later steps carries the session; a missing key throws JSONException,
         * which becomes "103".
         */
        public void onComplete(Object response) {
            try {
                JSONObject jsonObject = (JSONObject) response;
                String openid = jsonObject.getString("openid");
                String accessToken = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                mTencent.setOpenId(openid);
                mTencent.setAccessToken(accessToken, expires);
                getQQUnionInfo(openid, accessToken);
                //qq登陆成功
            } catch (JSONException e) {
                e.printStackTrace();
                if (loginCallback != null) {
                    loginCallback.onFail("103", "获取授权信息异常");
                }
            }
        }

        public void onError(UiError e) {
            if (loginCallback != null) {
                loginCallback.onFail("103", "获取授权信息异常");
            }
        }

        public void onWarning(int errorCode) {
        }

        /**
         * A user cancel is reported as "108", both here and during the profile fetch.
         */
        public void onCancel() {
            if (loginCallback != null) {
                loginCallback.onFail("108", "用户取消登录");
            }
        }
    }

    /**
     * 获取qq用户的unionID
     *
     * @param openId
     */
    private void getQQUnionInfo(final String openId, final String accessToken) {
        // Fetches the unionid with the token stored by QqLoginListener. Only onComplete continues
        // the chain; the other callbacks and parse errors do not reach loginCallback.
        QQToken qqToken = mTencent.getQQToken();
        UnionInfo unionInfo = new UnionInfo(mActivity.get(), qqToken);
        unionInfo.getUnionId(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    String unionId = LoginUtils.getStringOrDefault(jsonObject, "unionid");
                    getQQUserInfo(openId, accessToken, unionId);
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    /**
     * 获取qq 用户信息
     *
     * @param openId
     */
    private void getQQUserInfo(final String openId, final String accessToken, final String unionId) {
        // Final QQ step. It maps the profile into a UserBean, and isQQAuthor then chooses between
        // returning it with openId only and calling logApi with the QQ access token and unionid.
        QQToken qqToken = mTencent.getQQToken();
        UserInfo info = new UserInfo(mActivity.get(), qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    if (loginCallback != null) {
                        UserBean userBean = new UserBean();
                        Log.d("getQQUserInfo", "onComplete: " + jsonObject.toString());
                        userBean.setNickName(LoginUtils.getStringOrDefault(jsonObject, "nickname"));
                        userBean.setGender(LoginUtils.parseGender(LoginUtils.getStringOrDefault(jsonObject, "gender")));
                        userBean.setAvatar(LoginUtils.getStringOrDefault(jsonObject, "figureurl"));
                        userBean.setProvince(LoginUtils.getStringOrDefault(jsonObject, "province"));
                        userBean.setCity(LoginUtils.getStringOrDefault(jsonObject, "city"));
                        userBean.setCountry(LoginUtils.getStringOrDefault(jsonObject, "country"));
                        if (isQQAuthor) {
                            userBean.setOpenId(openId);
                            LoginBean loginBean = new LoginBean();
                            loginBean.setUserInfo(userBean);
                            loginCallback.onSuccess(loginBean);
                        } else {
                            logApi(userBean, openId, accessToken, unionId, "", "");
                        }

                    }
                } catch (Exception e) {
                    // Any failure while building the profile, including a listener exception, is
                    // reported as "102".
                    LoginLog.trace("getQQUserInfo", "onComplete: ");
                    if (loginCallback != null) {
                        loginCallback.onFail("102", "获取用户信息异常");
                    }
                }

            }

            @Override
            public void onError(UiError uiError) {
                if (loginCallback != null) {
                    loginCallback.onFail("102", "获取用户信息异常");
                }
            }

            @Override
            public void onCancel() {
                if (loginCallback != null) {
                    loginCallback.onFail("108", "用户取消登录");
                }
            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

}
