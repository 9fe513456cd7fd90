/*
 * Answers Flutter method-channel calls that start the SDK and look up policy document links.
 * initSdk checks that the native library is loaded, runs MobileXSdkBootstrap.runInit and replies
 * with its boolean on the main thread. The URL methods go through replyPolicyUrl, which resolves
 * each link on a new thread and posts the reply back to the main thread, where
 * MethodChannel.Result must be answered.
 */
package com.taldalix.vibejot

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.calsano.comx.utils.ConfigUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CommonsdkPrivacyPlugin(
    private val activityProvider: () -> Activity?,
) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.i(TAG, "onMethodCall: ${call.method}")
        try {
            when (call.method) {
                "initSdk" -> {
                    // Without the native library, initSdk replies false at once and never starts
                    // the bootstrap.
                    if (!CommonsdkNativeLibGuard.isLoaded()) {
                        Log.w(TAG, "initSdk skipped: libvibejot.so not loaded (see CommonsdkNative)")
                        result.success(false)
                        return
                    }
                    // The activity is read when the call arrives; when it is null, the reply goes
                    // through a main-Looper Handler instead.
                    val act = activityProvider()
                    // 初始化结果回到主线程回复
                    MobileXSdkBootstrap.runInit { ok ->
                        if (act != null) {
                            act.runOnUiThread { result.success(ok) }
                        } else {
                            Handler(Looper.getMainLooper()).post { result.success(ok) }
                        }
                    }
                }

                "getPrivateUrl" -> replyPolicyUrl(result, "getPrivateUrl", "/pry-pcy/ap-ct-pcy") { ConfigUtils.getPrivateUrl() }
                "getAgreementUrl" -> replyPolicyUrl(result, "getAgreementUrl", "/pry-pcy/ap-ct-aemt") { ConfigUtils.getAgreementUrl() }
                "getChildPrivateUrl" -> replyPolicyUrl(result, "getChildPrivateUrl", "/pry-pcy/ap-ct-pcy") { ConfigUtils.getChildPrivateUrl() }
                "getVipAgreementUrl" -> replyPolicyUrl(result, "getVipAgreementUrl", "/pry-pcy/ap-ct-meip-ant") { ConfigUtils.getVipAgreementUrl() }
                "getBrowseUrl" -> {
                    // 用 /pry-pcy/ap-ct-pcy 与 ConfigUtils.getBrowseUrl 解析 URL
                    if (!CommonsdkNativeLibGuard.isLoaded()) {
                        // Unlike the other URL methods, getBrowseUrl has no BuildConfig fallback
                        // and replies with an empty string before replyPolicyUrl runs.
                        Log.w(TAG, "getBrowseUrl: native missing, return empty")
                        result.success("")
                        return
                    }
                    replyPolicyUrl(result, "getBrowseUrl", "/pry-pcy/ap-ct-pcy") { ConfigUtils.getBrowseUrl() }
                }
                else -> result.notImplemented()
            }
        } catch (e: Throwable) {
            // This catch only sees errors thrown on the calling thread; errors on replyPolicyUrl's
            // worker thread are answered by its own catch.
            Log.e(TAG, "onMethodCall ${call.method}", e)
            result.error("COMMONS_SDK", e.message, null)
        }
    }

    /**
     * 在后台线程解析政策 URL 并回主线程回复；native 未加载时使用 BuildConfig 兜底 URL。
     */
    fun replyPolicyUrl(
        result: MethodChannel.Result,
        name: String,
        apiPath: String,
        fromSdk: () -> String,
    ) {
        // Each call starts its own thread, so waiting for pre-init does not block the platform
        // thread.
        Thread {
            try {
                // With the native library missing, the URL is built from apiPath alone and fromSdk
                // is never called.
                val resolved = if (!CommonsdkNativeLibGuard.isLoaded()) {
                    Log.w(TAG, "$name: native missing, use BuildConfig fallback")
                    PolicyUrlHelper.buildPolicyDocumentUrl(apiPath, true)
                } else {
                    // A timeout is only logged; fromSdk is still called and its value resolved
                    // against apiPath.
                    if (!MobileXSdkBootstrap.awaitPreInit(10_000)) {
                        Log.w(TAG, "$name: preInit not ready within timeout")
                    }
                    PolicyUrlHelper.resolvePolicyDocumentUrl(fromSdk(), apiPath)
                }
                Log.i(TAG, "$name => $resolved")
                Handler(Looper.getMainLooper()).post { result.success(resolved) }
            } catch (e: Throwable) {
                // Any throw, including one from fromSdk, becomes a COMMONS_SDK error posted on the
                // main thread.
                Log.e(TAG, "replyPolicyUrl $name", e)
                Handler(Looper.getMainLooper()).post {
                    result.error("COMMONS_SDK", e.message, null)
                }
            }
        }.start()
    }

    companion object {
        private const val TAG = "CommonsdkPrivacy"
    }
}
