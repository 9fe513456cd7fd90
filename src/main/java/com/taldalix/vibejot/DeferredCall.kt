package com.taldalix.vibejot

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.calsano.comx.listener.CheckCallback
import com.calsano.comx.module.MobileXCommon
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * One callable that carries three untyped values; kind decides which handler they feed and how
 * each value is cast.
 */
internal class DeferredCall : Function0<Any?> {
    @JvmField val kind: Int
    @JvmField val result: Any?
    @JvmField val subject: Any?
    @JvmField val extra: Any?

    override fun invoke(): Any? {
        // The casts are unchecked until here, so a value of the wrong type for its kind throws
        // ClassCastException when invoke() runs, not at construction.
        when (this.kind) {
            0 -> {
                // NativeContentCheckHandler.checkText's block: the text in subject, the scene in
                // extra.
                return MobileXCommon.checkText(
                    this.subject as String,
                    this.extra as String,
                    checkCallback(this.result as MethodChannel.Result)
                )
            }
            1 -> {
                // NativeContentCheckHandler.prepare's ready block.
                val task = this.extra as Function0<Any?>
                val result = this.result as MethodChannel.Result
                return (this.subject as Activity).runOnUiThread {
                    NativeContentCheckHandler.runWhenSdkReady({ task.invoke() }, result)
                }
            }
            2 -> {
                // NativeContentCheckHandler.checkImageFile's block: the scene is in subject.
                return MobileXCommon.checkFile(
                    this.extra as File,
                    this.subject as String,
                    checkCallback(this.result as MethodChannel.Result)
                )
            }
            3 -> {
                // NativePhoneLoginHandler.prepare's block once the Aws values are synced.
                val handler = this.subject as NativePhoneLoginHandler
                val result = this.result as MethodChannel.Result
                val task = this.extra as Function0<Any?>
                Handler(Looper.getMainLooper()).post { handler.initPhoneClient(result) { task.invoke() } }
                return Unit
            }
            else -> {
                // Every kind outside 0 to 3 lands here, so an unknown kind is handled as this
                // case: SocialLoginHandler's 25 s prepare timeout, delivered as its error.
                return SocialLoginCallback(
                    this.subject as Ref.BooleanRef,
                    this.extra as SocialLoginHandler,
                    this.result as Function2<Any?, Any?, Any?>
                ).invoke("TIMEOUT", "SDK/配置准备超时(25s)")
            }
        }
    }

    /**
     * The content check's answer, given on the main thread: passed, or rejected with the SDK code.
     */
    private fun checkCallback(result: MethodChannel.Result) = object : CheckCallback {
        override fun onSuccess() {
            Handler(Looper.getMainLooper()).post { NativeContentCheckHandler.reportSuccess(result) }
        }

        override fun onFail(code: Int, message: String?) {
            Handler(Looper.getMainLooper()).post { NativeContentCheckHandler.reportFailure(result, code, message) }
        }
    }

    /**
     * Always kind 2, with the file in extra and the scene in subject, matching the casts in invoke().
     */
    public constructor(file: File, sceneCode: String, result: MethodChannel.Result) {
        this.kind = 2
        this.result = result
        this.subject = sceneCode
        this.extra = file
    }

    public constructor(subject: Serializable?, extra: Any?, result: Any?, kind: Int) {
        this.kind = kind
        this.result = result
        this.subject = subject
        this.extra = extra
    }

    public constructor(subject: Any?, result: MethodChannel.Result, task: Function0<Any?>, kind: Int) {
        this.kind = kind
        this.result = result
        this.subject = subject
        this.extra = task
    }
}
