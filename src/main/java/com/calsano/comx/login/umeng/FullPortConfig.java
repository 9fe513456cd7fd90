/*
 * Full-screen portrait style for the verify helper's auth page. configAuthPage installs one click
 * handler for the page's built-in controls. It then optionally registers a custom switch-account
 * view that hands control to UmLoginListener.changeLogin, and finally applies the UI config taken
 * from UmengConfig. It relies on BaseUIConfig for the shared fields and for building the switch
 * view.
 */
package com.calsano.comx.login.umeng;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMCustomInterface;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏竖屏样式方案
 */
public class FullPortConfig extends BaseUIConfig {

    private final String TAG = "全屏竖屏样式";

    public FullPortConfig(Activity activity, UmengConfig umengConfig, UMVerifyHelper verifyHelper, UmLoginListener umLoginListener) {
        super(activity, umengConfig, verifyHelper, umLoginListener);
    }

    @Override
    public void configAuthPage() {
        //1、添加统一点击事件回调
        mAuthHelper.setUIClickListener(new UMAuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                try {
                    // The payload is parsed before the code is checked. A malformed string throws
                    // JSONException, which is swallowed, and no branch runs, including the
                    // back-button close.
                    JSONObject object = new JSONObject(jsonString);
                    switch (code) {
                        //点击授权页返回按钮
                        case "700000":
                            Log.e(TAG,"点击了授权页默认返回按钮");
                            // Closes the auth page and also finishes the hosting activity.
                            mAuthHelper.quitLoginPage();
                            mActivity.finish();
                            break;
                        //点击授权页切换按钮
                        case "700001":
                            Log.e(TAG,"点击了授权页默认切换其他登录方式");
                            break;
                        case "700002":
                            object.getBoolean("isChecked");
                            break;
                        //协议勾选状态改变
                        case "700003":
                            Log.e(TAG,"checkbox状态变为" + object.getBoolean("isChecked"));
                            break;
                        //点击协议文字
                        case "700004":
                            //获取协议名称与协议URL信息
                            String name = object.getString("name");
                            // getString throws if either key is absent, and that also ends in the
                            // empty catch.
                            String url = object.getString("url");
                            Log.e(TAG,"点击协议，name: "+name+", url: "+url);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                }

            }
        });

        // Any custom views registered earlier on the helper are removed first. The switch view is
        // then added only when isShowCustomAcc is true.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        if (umengConfig.isShowCustomAcc()) {
            mAuthHelper.addAuthRegistViewConfig("switch_msg", new UMAuthRegisterViewConfig.Builder()
                    .setView(initSwitchView(umAuthUIConfig.getAuthUIConfig().getSwitchOffsetY()))
                    .setRootViewId(0)
                    .setCustomInterface(new UMCustomInterface() {
                        @Override
                        public void onClick(Context context) {
                            // The listener is optional; the page is quit whether or not one is
                            // set, after changeLogin runs.
                            if(umLoginListener != null){
                                umLoginListener.changeLogin();
                            }
                            mAuthHelper.quitLoginPage();
                        }
                    })
                    .build());
        }

        mAuthHelper.setAuthUIConfig(umAuthUIConfig);

    }

}
