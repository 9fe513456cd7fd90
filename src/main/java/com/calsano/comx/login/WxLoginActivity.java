/*
 * Activity that receives the WeChat SDK's callback intents, both at creation and later through
 * onNewIntent, and hands them to IWXAPI. The SDK calls back onReq or onResp on this object. For a
 * send-auth response, errCode 0 passes the code to LoginClient.setAuthor. Any other errCode
 * reports the code as a string, along with errStr, to the LoginClient login callback. onResp
 * always finishes the activity.
 */
package com.calsano.comx.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * log -t "WXLoginActivity"
 */
public class WxLoginActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXLoginActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_sdk_result);

        // The app id is read from the LoginClient singleton on every creation. Intent handling
        // therefore depends on LoginClient already holding the id.
        api = WXAPIFactory.createWXAPI(this, LoginClient.getInstance().getWxAppId());
        api.handleIntent(getIntent(), this);
        Log.e(TAG, "Login, oonCreate");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent. The SDK then dispatches it,
        // because onCreate does not run again for a reused activity instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "Login, onReq = " + baseReq);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "Login, errCode = " + resp.errCode);
        // 1 为授权登录回调
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // In the WeChat SDK, errCode 0 means success. Only then is the response a
            // SendAuth.Resp with a usable code.
            if (resp.errCode == 0) {
                String code = ((SendAuth.Resp) resp).code;
                LoginClient.getInstance().setAuthor(code);
            } else {
                // With no callback registered, a failed authorization is only logged and then
                // dropped.
                if (LoginClient.getInstance().getLoginCallback() != null) {
                    // The error code is turned into a string by concatenation, so -2 becomes "-2".
                    LoginClient.getInstance().getLoginCallback().onFail(resp.errCode + "", resp.errStr);
                }
            }
        }
        // finish runs for every response, including types other than send-auth, so the activity
        // never stays open after a callback.
        finish();
    }
}
