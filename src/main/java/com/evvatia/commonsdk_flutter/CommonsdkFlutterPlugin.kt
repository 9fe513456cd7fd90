/*
 * Bridges a Flutter method channel to the comx SDK's config calls, dispatching each incoming call
 * by name in onMethodCall. initConfig and getMd5Udid each run on a new background thread, then
 * post their reply through mainHandler so the Result is answered on the main looper.
 * updateUserToken runs on the main thread through runOnMain. The channel is created and registered
 * in onAttachedToEngine, and onDetachedFromEngine unregisters the handler; unknown method names
 * get notImplemented.
 */
package com.evvatia.commonsdk_flutter

import android.os.Handler
import android.os.Looper
import com.calsano.comx.listener.FactoryCallBack
import com.calsano.comx.module.MobileXConfig
import com.calsano.comx.utils.ConfigUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class CommonsdkFlutterPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel
    /**
     * Handler bound to the main looper; every reply from the worker threads is posted through it,
     * so Result is only answered on the platform thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.evvatia.commonsdk_flutter/config")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initConfig" -> Thread {
                try {
                    val ok = awaitInitConfig()
                    mainHandler.post { result.success(ok) }
                } catch (e: Throwable) {
                    // Any throwable reaches Dart as an error with code COMMONS_SDK and the
                    // exception's message, with no details.
                    mainHandler.post { result.error("COMMONS_SDK", e.message, null) }
                }
            }.start()
            "getMd5Udid" -> Thread {
                try {
                    // 取 UDID 失败时回传空字符串
                    val udid = runCatching { ConfigUtils.getMd5Udid() }.getOrDefault("") ?: ""
                    mainHandler.post { result.success(udid) }
                } catch (e: Throwable) {
                    mainHandler.post { result.error("COMMONS_SDK", e.message, null) }
                }
            }.start()
            "updateUserToken" -> {
                // A missing or null token becomes "", and surrounding whitespace is stripped; for
                // example " abc \n" is sent as "abc".
                val token = (call.argument<String>("token") ?: "").trim()
                runOnMain {
                    try {
                        MobileXConfig.updateUserToken(token)
                        result.success(null)
                    } catch (e: Throwable) {
                        result.error("COMMONS_SDK", e.message, null)
                    }
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Either way the action runs on the main thread, but only when called from the main looper
     * does it finish before this method returns.
     */
    private fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post { action() }
        }
    }

    /** 阻塞等待 SDK 配置初始化结果，最长 60 秒，超时视为失败。 */
    private fun awaitInitConfig(): Boolean {
        // The count of 1 is released by whichever SDK callback fires first, and ok records which
        // callback it was.
        val latch = CountDownLatch(1)
        var ok = false
        MobileXConfig.initConfig(object : FactoryCallBack {
            override fun onSuccess() {
                ok = true
                latch.countDown()
            }

            override fun onError() {
                ok = false
                latch.countDown()
            }
        })
        latch.await(60, TimeUnit.SECONDS)
        return ok
    }
}
