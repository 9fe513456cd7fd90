/*
 * Activity that receives the Douyin open SDK's result intent and lets DouYinOpenApi parse it, with
 * this activity as the event handler. The SDK then calls onResp or onErrorIntent. An authorization
 * response passes its code to DyLoginTool.getDyAccessToken on success or reports the error code
 * and message to DyLoginTool.notifyFail. Both of those paths close the activity afterwards.
 */
package com.calsano.comx.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.calsano.comx.login.callback2.DyLoginTool;
import com.calsano.comx.login.callback2.LoginLog;

public class DyLoginActivity extends Activity implements IApiEventHandler {

    DouYinOpenApi douYinOpenApi;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is bound to this activity. handleIntent then decodes the launching intent and
        // calls onReq, onResp or onErrorIntent on this same object.
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onErrorIntent(Intent intent) {
        LoginLog.error("LoginTool", "interval error:intent error");
        // An intent the SDK cannot decode is reported with the fixed code -500. The activity then
        // closes, because it has nothing left to handle.
        DyLoginTool.notifyFail(-500, "interval error");
        this.finish();
    }

    @Override
    public void onReq(BaseReq req) {
        LoginLog.debug("LoginTool", "DYLogin#onReq=");
    }

    @Override
    public void onResp(BaseResp resp) {
        LoginLog.debug("LoginTool", "DYLogin#onResp=" + resp.getType());
        // 2 为授权回调
        if (resp.getType() == 2) {
            // The cast is valid only inside the type-2 branch. Moving it outside would throw for
            // other response types.
            Authorization.Response response = (Authorization.Response) resp;
            if (resp.isSuccess()) {
                LoginLog.debug("LoginTool", "auth success#authCode=" + response.authCode);
                // Only the auth code leaves this activity. DyLoginTool exchanges it for a token,
                // and any later success or failure is reported from there.
                DyLoginTool.getDyAccessToken(response.authCode);
            } else {
                LoginLog.error("LoginTool", "auth fail:code=" + response.errorCode + "#msg" + resp.errorMsg);
                DyLoginTool.notifyFail(response.errorCode, resp.errorMsg);
            }
        }

        // finish runs for every response type. A response that is not an authorization callback is
        // logged and dropped without notifying anyone.
        this.finish();
    }
}
