/*
 * Receives WeChat Pay results when WeChat returns to the app and forwards them to VibePayNotifier.
 * onCreate builds an IWXAPI from the notifier's AppId and passes it the launching intent, and
 * onNewIntent does the same for later intents. WeChat's reply arrives in onResp, which reports it
 * and finishes.
 */
package com.taldalix.vibejot.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.taldalix.vibejot.VibePayNotifier
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果回调（微信客户端回跳）。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Stays null when the AppId is blank, so the handleIntent call in onNewIntent is skipped.
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appId = VibePayNotifier.getWxAppId()
        if (appId.isBlank()) {
            VibePayNotifier.failWechat("NO_APP_ID", "微信 AppId 未配置")
            finish()
            return
        }
        api = WXAPIFactory.createWXAPI(this, appId, false)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls return this newest one.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Only pay responses forward errCode and errStr; a null or other-type response is reported
        // as an UNKNOWN failure.
        if (resp != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            VibePayNotifier.completeWechat(resp.errCode, resp.errStr)
        } else {
            VibePayNotifier.failWechat("UNKNOWN", "微信支付回调异常")
        }
        finish()
    }
}
