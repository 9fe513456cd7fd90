/*
 * Bridges Flutter method-channel calls to native payment: it posts an order request to the
 * configured backend, reports whether WeChat is present, and launches Alipay or WeChat Pay with
 * the order string the backend returned. Each public method replies through the
 * MethodChannel.Result it is given, either directly or, for a sent WeChat request, by handing that
 * Result to VibePayNotifier. Work done off the main thread, in the OkHttp callback and the Alipay
 * thread, posts its reply back through a main-looper Handler. WeChat app ids come from the
 * argument or, when that is blank, from NativeThirdConfigCache.
 */
package com.taldalix.vibejot

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.calsano.comx.module.MobileXNet
import com.calsano.comx.utils.ConfigUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.plugin.common.MethodChannel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

internal class NativePayHandler(private val activity: Activity) {

    /**
     * Moves each reply made from a background thread onto the main thread before the Flutter
     * Result is called.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Built on first use by createOrder, and adds the MobileXNet platform interceptor to every
     * order request.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(MobileXNet.getPlatformInterceptor())
            .build()
    }

    /**
     * An empty id returns false without touching the SDK. Otherwise the SDK is asked first; if it
     * says no, PackageManager is queried for the WeChat package, so either check finding it gives
     * true.
     */
    private fun isWeChatInstalled(wxAppId: String): Boolean {
        if (wxAppId.isEmpty()) return false
        val api = WXAPIFactory.createWXAPI(activity, wxAppId, true)
        api.registerApp(wxAppId)
        if (api.isWXAppInstalled) return true
        return try {
            activity.packageManager.getPackageInfo(WECHAT_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The trimmed argument wins, so "  wx1 " becomes "wx1". A blank argument falls back to the
     * cached id after restore, or to "" when none is cached.
     */
    private fun resolveWxAppId(wxAppId: String): String {
        NativeThirdConfigCache.restore(activity.applicationContext)
        val fromArg = wxAppId.trim()
        if (fromArg.isNotEmpty()) return fromArg
        return NativeThirdConfigCache.wxAppId ?: ""
    }

    fun createOrder(
        goodsId: String,
        payType: Int,
        pageType: Int,
        bizCallBackParams: String,
        result: MethodChannel.Result,
    ) {
        val goods = goodsId.trim()
        if (goods.isEmpty()) {
            result.error("INVALID", "goodsId 为空", null)
            return
        }

        val baseUrl = ConfigUtils.getBaseUrl().trim().trimEnd('/')
        if (baseUrl.isEmpty()) {
            result.error("NOT_READY", "支付 baseUrl 未就绪", null)
            return
        }

        // Only pageType 1 selects the renew endpoint; any other value, including 0, uses the plain
        // order endpoint.
        val path = if (pageType == 1) {
            "/dream/purchase-v1/initRenewOrder.do"
        } else {
            "/dream/purchase-v1/initOrder.do"
        }

        val formBody = FormBody.Builder().apply {
            add("goodsId", goods)
            add("payType", payType.toString())
            // A blank value is left out of the form entirely rather than sent as an empty field.
            if (!bizCallBackParams.isBlank()) {
                add("bizCallBackParams", bizCallBackParams.trim())
            }
        }.build()

        val request = Request.Builder()
            .url("$baseUrl$path")
            .post(formBody)
            .build()

        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    result.error("ORDER_ERROR", e.message ?: "获取订单失败", null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here on the OkHttp thread, because reading it is blocking I/O;
                // the main-thread block only sees the resulting string.
                val body = response.body?.string().orEmpty()
                mainHandler.post {
                    // A non-2xx status passes the raw body as the error details so the caller can
                    // inspect it.
                    if (!response.isSuccessful) {
                        result.error("ORDER_HTTP", "HTTP ${response.code}", body)
                        return@post
                    }
                    try {
                        val json = JSONObject(body)
                        // A missing code defaults to -1 and counts as failure; only exactly 0 goes
                        // on.
                        val code = json.optInt("code", -1)
                        if (code != 0) {
                            result.error(
                                "ORDER_FAIL",
                                json.optString("msg", "下单失败"),
                                mapOf("code" to code),
                            )
                            return@post
                        }
                        val data = json.optJSONObject("data")
                        if (data == null) {
                            result.error("ORDER_FAIL", "下单数据为空", null)
                            return@post
                        }
                        // Missing fields become empty strings, so success can carry an empty
                        // orderInfo; both launch methods reject a blank orderInfo.
                        result.success(
                            mapOf(
                                "outTradeNo" to data.optString("outTradeNo", ""),
                                "orderInfo" to data.optString("orderInfo", ""),
                            ),
                        )
                    } catch (e: Throwable) {
                        // Catches a body that is not JSON, as well as anything else thrown while
                        // building the reply.
                        result.error("ORDER_PARSE", e.message ?: "解析订单失败", body)
                    }
                }
            }
        })
    }

    fun isWechatInstalled(wxAppId: String, result: MethodChannel.Result) {
        val appId = resolveWxAppId(wxAppId)
        // A missing app id is answered as "not installed" rather than as an error.
        if (appId.isEmpty()) {
            Log.w(TAG, "isWechatInstalled: wxAppId empty")
            result.success(false)
            return
        }
        val installed = isWeChatInstalled(appId)
        Log.i(TAG, "isWechatInstalled appId=$appId installed=$installed")
        result.success(installed)
    }

    fun launchAlipay(orderInfo: String, result: MethodChannel.Result) {
        val info = orderInfo.trim()
        if (info.isEmpty()) {
            result.error("INVALID", "orderInfo 为空", null)
            return
        }
        // payV2 blocks until the payment flow finishes, so it runs on its own thread rather than
        // the main thread.
        Thread {
            try {
                val auth = PayTask(activity).payV2(info, true)
                val status = auth["resultStatus"].orEmpty()
                // Only status "9000" counts as success; any other status comes back in "code" with
                // success false.
                val success = status == "9000"
                val message = auth["result"].orEmpty()
                mainHandler.post {
                    result.success(
                        mapOf(
                            "success" to success,
                            "code" to status,
                            "message" to message,
                        ),
                    )
                }
            } catch (e: Throwable) {
                mainHandler.post { result.error("ALIPAY", e.message, null) }
            }
        }.start()
    }

    fun launchWechatPay(orderInfo: String, wxAppId: String, result: MethodChannel.Result) {
        val info = orderInfo.trim()
        val appId = resolveWxAppId(wxAppId)
        if (info.isEmpty()) {
            result.error("INVALID", "orderInfo 为空", null)
            return
        }
        if (appId.isEmpty()) {
            result.error("NO_APP_ID", "微信 AppId 未配置", null)
            return
        }
        // Absence of WeChat is a success reply with code WX_NOT_INSTALLED, not an error, so the
        // caller can tell it apart from a failure.
        if (!isWeChatInstalled(appId)) {
            result.success(
                mapOf(
                    "success" to false,
                    "code" to "WX_NOT_INSTALLED",
                    "message" to "未安装微信",
                ),
            )
            return
        }
        val api = WXAPIFactory.createWXAPI(activity, appId, true)
        api.registerApp(appId)
        try {
            // orderInfo must be a JSON object with the keys paternerId, prepayId, nonceStr,
            // timestamp and sign; a missing key throws JSONException and is reported by the catch
            // below.
            val json = JSONObject(info)
            val req = PayReq()
            req.appId = appId
            req.partnerId = json.getString("paternerId")
            req.prepayId = json.getString("prepayId")
            req.nonceStr = json.getString("nonceStr")
            req.timeStamp = json.getString("timestamp")
            req.packageValue = "Sign=WXPay"
            req.sign = json.getString("sign")
            // The notifier gets the app id and the Result before sendReq, so a later WeChat
            // callback can answer this call; if sendReq returns false, the notifier fails that
            // same Result.
            VibePayNotifier.setWxAppId(appId)
            VibePayNotifier.attachWechatResult(result)
            val sent = api.sendReq(req)
            if (!sent) {
                VibePayNotifier.failWechat("SEND_FAIL", "调起微信支付失败")
            }
        } catch (e: Throwable) {
            result.error("WECHAT", e.message, null)
        }
    }

    companion object {
        private const val TAG = "NativePayHandler"
        private const val WECHAT_PACKAGE = "com.tencent.mm"
    }
}
