/*
 * Hosts a web-based privacy center in a ComWebview and exposes a JavaScript bridge through which
 * the page reads and changes push and permission state, deletes the account and revokes privacy
 * consent. onCreate takes the page URL from remote recommend config, falls back to a default path
 * under the base URL, and appends a hash route chosen by the openType intent extra. Bridge methods
 * are called by WebView off the main thread, so UI work is posted to it. Account deletion flows
 * from logOff through updateToken into the privacy-center listener's logout callback.
 */
package com.calsano.comx.ui.act;

import util.LogFormatter;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.taldalix.vibejot.common.utils.PermissionSettings;
import com.taldalix.vibejot.core.util.UploadSwitch;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.ResultSubscriber;
import com.calsano.comx.login.model.LogoutBean;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.cmx.R;
import com.calsano.comx.listener.FactoryCallBack;
import com.calsano.comx.listener.OnUserWebviewListener;
import com.calsano.comx.module.MobileXPrivacy;
import com.calsano.comx.net.factory.BaseFactory;
import com.calsano.comx.net.factory.ConfigManager;
import com.calsano.comx.ui.view.ComWebview;
import com.calsano.comx.utils.ConfigUtils;
import com.calsano.comx.xfg.InitConfigRecommends;

import strings.StringHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 应用隐私中心
 * 个人信息 , 第三方SDK信息
 */

public class PrivacyCenterActivity extends AppCompatActivity {
    /**
     * Any value other than 1 or 2 leaves the URL on the home route.
     */
    private int openType = 0;// [0,1,2] ==> 首页，个人信息，第三方SDK清单
    private ComWebview mComAdWebview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jpmx_activity_privacy_center);
        initStatusBar();
        // A missing extra yields 0, which loads the home route.
        openType = getIntent().getIntExtra("openType", 0);

        mComAdWebview = findViewById(R.id.webview);
        // Only appBackPage has an effect here: it closes this page. The other callbacks are
        // ignored.
        mComAdWebview.setOnUserWebviewListener(new OnUserWebviewListener() {
            @Override
            public void jumpWebView(String title, String url, int openType) {
            }

            @Override
            public void appBackPage(String jsCallBackname) {
                finish();
            }

            @Override
            public void dialog(String message) {
            }

            @Override
            public void androidComponentShow(String component) {

            }

            @Override
            public void androidComponentHide(String component) {

            }
        });
        // "BookKeep" is the global object name the page uses to reach these methods, for example
        // BookKeep.getPushSwitch().
        mComAdWebview.addJavascriptInterface(new JsInterface(), "BookKeep");// 配置js调用接口

        String url = InitConfigRecommends.getInstance().getRecommendModel("dmPrivacyCenterUrl").getNameCn();
        // An empty configured URL means the built-in default page is used. Its route is appended
        // directly after the page path, for example "<default path>#/personalInfo?type=gerenxinxi"
        // when openType is 1.
        if (TextUtils.isEmpty(url)) {
            url = StringHelper.join(ConfigUtils.getBaseUrl(), "/TechnicalCenter/privacyCenter/V1/index.html");
            if (openType == 1) {
                url = url.concat("#/personalInfo?type=gerenxinxi");
            } else if (openType == 2) {
                url = url.concat("#/eSDKShareChecklist?type=sdklist");
            }
        } else {
            // A configured URL is first made to end with "#/" so that the route joined after it
            // lands inside the hash fragment, not in the path.
            if (!url.endsWith("#/")) {
                url = url.concat("#/");
            }

            if (openType == 1) {
                url = StringHelper.join(url, "personalInfo?type=gerenxinxi");
            } else if (openType == 2) {
                url = StringHelper.join(url, "eSDKShareChecklist?type=sdklist");
            }
        }
        Logger.logLong(LogFormatter.newBuilder("privacy#center#url=", url, "#openType=").append(openType).toString());
        mComAdWebview.loadUrl(url);
    }

    /**
     * The constructor is private, so only this activity creates the bridge. Because the class is
     * inner, it holds the activity, and its methods can use it as a Context.
     */
    public class JsInterface {
        private JsInterface() {
        }

        /**
         * @return 是否开启推送
         */
        @JavascriptInterface
        public boolean getPushSwitch() {
            boolean enablePush = MobileXPrivacy.pushSwitch();
            Logger.log("getPushSwitch: " + enablePush);
            return enablePush;
        }

        /**
         * @param pushSwitch 是否开启推送
         */
        @JavascriptInterface
        public void setPushSwitch(boolean pushSwitch) {
            MobileXPrivacy.setPushSwitch(pushSwitch);
        }

        /**
         * @return 是否已授予该权限
         */
        @JavascriptInterface
        public boolean isOpenPermission(String permissionName) {
            // An empty or null name returns false without querying the system.
            if (TextUtils.isEmpty(permissionName)) {
                return false;
            }
            // The page passes a bare name such as "CAMERA", which becomes
            // "android.permission.CAMERA" before the grant check.
            String permission = StringHelper.concat("android.permission.", permissionName);
            if (ContextCompat.checkSelfPermission(PrivacyCenterActivity.this,
                    permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }

        /**
         * @return 开启撤回(注销)按钮显示
         */
        @JavascriptInterface
        public boolean getRevokeBtn() {
            // The page uses this flag to decide whether to show the revoke or cancel button.
            boolean isShowCancelPrivacy = UploadSwitch.getInstance().isEnabled();
            Logger.log("PrivacyCenterActivity#getRevokeBtn#" + "isShowCancelPrivacy=" + isShowCancelPrivacy);
            return isShowCancelPrivacy;
        }

        /**
         * 隐私协议取消
         */
        @JavascriptInterface
        public void revokePrivacyAgreement() {
            Logger.log("PrivacyCenterActivity#revokePrivacyAgreement#" + Thread.currentThread().getName());
            // The bridge call arrives off the main thread, so finishing the activity and notifying
            // the listener are posted to the UI thread.
            PrivacyCenterActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCancelPrivacyDialog();
                }
            });
        }

        /**
         * 调用Android系统的应用权限设置界面
         */
        @JavascriptInterface
        public void goToSetPermission(String permissionName) {
            // This opens the app's system settings page, not a page for one specific permission.
            PermissionSettings.openAppSettings(PrivacyCenterActivity.this);
        }

        /**
         * 隐私政策
         */
        @JavascriptInterface
        public void goToOpenPermission(String permissionName) {
            // This opens the privacy policy URL from ConfigUtils in WebViewActivity with the title
            // "隐私政策" and open type 3.
            String url = ConfigUtils.getPrivateUrl();
            WebViewActivity.startActivity(PrivacyCenterActivity.this, "隐私政策", url, 3);
        }

        /**
         * 更新用户token
         */
        @JavascriptInterface
        public void updateToken(String defaultToken) {
            // An empty token stops here, so no config refresh runs and no logout reaches the
            // listener.
            if (TextUtils.isEmpty(defaultToken)) {
                return;
            }
            ConfigUtils.updateUserToken(defaultToken);
            // Success and error both call logout, so the host is logged out once the refresh ends
            // whether or not the configs reloaded. The listener may be unset, which is why each
            // call checks for null.
            ConfigManager.create().refreshConfigs(new FactoryCallBack() {
                @Override
                public void onSuccess() {
                    if (MobileXPrivacy.getPrivacyCenterListener() != null) {
                        MobileXPrivacy.getPrivacyCenterListener().logout();
                    }
                }

                @Override
                public void onError() {
                    if (MobileXPrivacy.getPrivacyCenterListener() != null) {
                        MobileXPrivacy.getPrivacyCenterListener().logout();
                    }
                }
            });
        }

        @JavascriptInterface
        public void logOff() {
            // The request runs on the io scheduler and delivers on the main thread, which lets the
            // Toast calls below run safely.
            BaseFactory.getInstance().removeUser()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultSubscriber<ResultBean<LogoutBean>>() {
                        @Override
                        public void onNext(ResultBean<LogoutBean> logoutBeanResultBean) {
                            // Code 0 means the account was removed. The default token from the
                            // response is passed to updateToken, which stores it, refreshes the
                            // configs and then triggers logout.
                            if (logoutBeanResultBean.getCode() == 0) {
                                updateToken(logoutBeanResultBean.getData().getDefaultToken());
                            } else {
                                Toast.makeText(PrivacyCenterActivity.this, "用户注销异常", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(PrivacyCenterActivity.this, "用户注销异常", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * No dialog is shown here. This page closes, and the cancel flow is left to the listener's
     * cancelPrivacy, if one is registered.
     */
    private void showCancelPrivacyDialog() {
        finish();
        if (MobileXPrivacy.getPrivacyCenterListener() != null) {
            MobileXPrivacy.getPrivacyCenterListener().cancelPrivacy();
        }
    }

    public void initStatusBar() {
        Window window = getWindow();
        // 清除半透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The light-status-bar flag gives dark icons, and together with the transparent bar and
        // the fullscreen layout the web page draws beneath the status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

}
