/*
 * Bridges native Android code to the Flutter MethodChannel for the privacy center page. attach
 * must run first to create the channel. The two page-state notifications are posted to the main
 * looper and forget any reply, while callFlutter posts an invocation there and blocks its own
 * caller on a latch until Flutter answers or the timeout passes. All calls share the one channel
 * and main-thread handler.
 */
package com.taldalix.vibejot

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * 原生 → Flutter 的隐私中心页面通道：
 * [notifyPageFinished] / [notifyPageLoadFailed] 异步通知页面状态，
 * [callFlutter] / [callFlutterVoid] 主动调用 Flutter 侧方法。
 */
object PrivacyCenterWebBridge {
    const val CHANNEL = "com.taldalix.vibejot/privacy_center_web"

    /**
     * Stays null until attach; while null, notifications are silently dropped and callFlutter
     * throws.
     */
    private var channel: MethodChannel? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun attach(messenger: BinaryMessenger) {
        channel = MethodChannel(messenger, CHANNEL)
    }

    // --- Helpers ---
    private val emptyResult = object : MethodChannel.Result {
        // Discards every reply so that notifications never wait on Flutter.
        override fun success(result: Any?) {}
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    }

    /** 在主线程异步通知 Flutter 页面加载完成。 */
    fun notifyPageFinished(url: String?) {
        mainHandler.post {
            channel?.invokeMethod("onPrivacyCenterPageFinished", url, emptyResult)
        }
    }

    /** 在主线程异步通知 Flutter 页面加载失败。 */
    fun notifyPageLoadFailed() {
        mainHandler.post {
            channel?.invokeMethod("onPrivacyCenterPageLoadFailed", null, emptyResult)
        }
    }

    /**
     * 在主线程调用 Flutter，并在当前线程阻塞等待回调，最多等待 [timeoutSec] 秒；
     * 返回结果的字符串形式，失败或超时时抛出异常。
     */
    fun callFlutter(method: String, arg: Any? = null, timeoutSec: Long = 12): String {
        val ch = channel ?: throw IllegalStateException("PrivacyCenterWebBridge 未 attach")
        val done = CountDownLatch(1)
        // Starts as an empty string, so a success with a null result returns "".
        val out = AtomicReference("")
        val err = AtomicReference<Throwable?>(null)
        mainHandler.post {
            ch.invokeMethod(
                method,
                arg,
                object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        out.set(result?.toString().orEmpty())
                        done.countDown()
                    }

                    override fun error(
                        errorCode: String,
                        errorMessage: String?,
                        errorDetails: Any?,
                    ) {
                        err.set(RuntimeException("$errorCode: ${errorMessage.orEmpty()}"))
                        done.countDown()
                    }

                    override fun notImplemented() {
                        err.set(UnsupportedOperationException("notImplemented: $method"))
                        done.countDown()
                    }
                },
            )
        }
        // Never call this on the main thread: await would block the looper, so the posted
        // invocation could not run and the call would always time out after timeoutSec seconds (12
        // by default).
        if (!done.await(timeoutSec, TimeUnit.SECONDS)) {
            throw RuntimeException("Flutter $method 超时")
        }
        // A Flutter error or notImplemented reply is rethrown here instead of returning the empty
        // default.
        err.get()?.let { throw it }
        return out.get()
    }

    /** 与 [callFlutter] 相同，但忽略返回值。 */
    fun callFlutterVoid(method: String, arg: Any? = null) {
        // Uses the default 12-second timeout and still throws on error or timeout.
        callFlutter(method, arg)
    }

    fun log(msg: String) {
        Log.i("PrivacyCenterWebBridge", msg)
    }

    private const val TAG = "PrivacyCenterWebBridge"
}
