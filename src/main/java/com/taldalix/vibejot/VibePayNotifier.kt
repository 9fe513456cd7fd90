package com.taldalix.vibejot

import io.flutter.plugin.common.MethodChannel

/**
 * Holds the Dart result of the WeChat pay that is under way and answers it once, when
 * WXPayEntryActivity gets WeChat's answer or the launch fails.
 */
object VibePayNotifier {
    @Volatile
    private var wxAppId: String = ""

    private var pending: MethodChannel.Result? = null

    fun setWxAppId(appId: String) {
        wxAppId = appId
    }

    fun getWxAppId(): String = wxAppId

    @Synchronized
    fun attachWechatResult(result: MethodChannel.Result) {
        // A result still waiting from an earlier launch is answered first, so no Dart call hangs.
        pending?.let { replyPayResult(it, "CANCEL", "被新的支付请求取代") }
        pending = result
    }

    fun failWechat(code: String, msg: String) {
        val result = take() ?: return
        replyPayResult(result, code, msg)
    }

    /** errCode as WeChat gives it: 0 paid, -1 error, -2 cancelled by the user. */
    fun completeWechat(errCode: Int, errStr: String?) {
        val result = take() ?: return
        result.success(
            mapOf(
                "success" to (errCode == 0),
                "code" to errCode.toString(),
                "message" to errStr.orEmpty(),
            ),
        )
    }

    fun replyPayResult(result: MethodChannel.Result, code: String, msg: String) {
        result.success(mapOf("success" to false, "code" to code, "message" to msg))
    }

    @Synchronized
    private fun take(): MethodChannel.Result? = pending.also { pending = null }
}
