/*
 * Writes each login step to Logcat and, once attach has supplied a Flutter MethodChannel, forwards
 * the same line to Dart as a log call.
 */
package com.taldalix.vibejot

import android.os.Handler
import android.os.Looper
import android.util.Log

import io.flutter.plugin.common.MethodChannel

/**
 * 将登录步骤写入 Logcat，并在 attach 了 [MethodChannel] 后转发给 Dart。
 */
object LoginDebugEmitter {
    private const val TAG = "VibeLoginDebug"
    private const val CHANNEL = "com.example.vibejot/login_debug"

    /**
     * Volatile, so a channel attached on one thread is seen by log calls from other threads.
     */
    @Volatile
    private var channel: MethodChannel? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun attach(channel: MethodChannel) {
        this.channel = channel
    }

    fun log(step: String, detail: String? = null) {
        val line = if (detail.isNullOrBlank()) step else "$step | $detail"
        Log.i(TAG, line)
        val ch = channel ?: return
        // Channel calls are posted to the main looper because Flutter expects platform channel
        // messages on the platform thread; any exception there is swallowed.
        mainHandler.post {
            try {
                ch.invokeMethod("log", mapOf("line" to line))
            } catch (_: Throwable) {
                // 转发失败时忽略
            }
        }
    }
}
