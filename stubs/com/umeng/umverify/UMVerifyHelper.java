// Plain stand-in of Umeng one-tap verify's UMVerifyHelper (com.umeng.umsdk:uverify, served by no registry here).
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for the carrier's number-verify service. Here there is no SIM and no cellular path, so
 * checkEnvAvailable and getLoginToken answer onTokenFailed with code 600007, unless the system
 * property "vibejot.umverify.token" gives a token: then checkEnvAvailable answers 600024 (usable)
 * and getLoginToken answers 600000 with that token. Answers arrive on the main looper. No auth page
 * is drawn, so the page configs and click listener are taken and not used.
 */
public class UMVerifyHelper {

    private static final String TOKEN_PROPERTY = "vibejot.umverify.token";

    private static UMVerifyHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile UMTokenResultListener listener;

    private UMVerifyHelper() {
    }

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String secretInfo) {
    }

    public void checkEnvAvailable(int type) {
        String token = carrierToken();
        if (token == null) {
            answer(false, "600007", "未检测到sim卡", null);
        } else {
            answer(true, "600024", "终端支持认证", null);
        }
    }

    public void getLoginToken(Context context, int timeout) {
        String token = carrierToken();
        if (token == null) {
            answer(false, "600007", "未检测到sim卡", null);
        } else {
            answer(true, "600000", "获取token成功", token);
        }
    }

    public void quitLoginPage() {
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
    }

    public void addAuthRegistViewConfig(String viewId, UMAuthRegisterViewConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    private static String carrierToken() {
        String token = System.getProperty(TOKEN_PROPERTY);
        return token == null || token.trim().isEmpty() ? null : token.trim();
    }

    private void answer(final boolean success, String code, String msg, String token) {
        final String json;
        try {
            JSONObject object = new JSONObject().put("code", code).put("msg", msg);
            if (token != null) {
                object.put("token", token);
            }
            json = object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMTokenResultListener target = listener;
                if (target == null) {
                    return;
                }
                if (success) {
                    target.onTokenSuccess(json);
                } else {
                    target.onTokenFailed(json);
                }
            }
        });
    }
}
