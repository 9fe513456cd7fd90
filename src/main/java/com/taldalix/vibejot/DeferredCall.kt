package com.taldalix.vibejot

import android.app.Activity
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.Serializable
import kotlin.jvm.internal.r_2

/**
 * One callable that carries three untyped values; kind decides which handler they feed and how
 * each value is cast.
 */
internal class DeferredCall : R2.a_2 {
    @JvmField val kind: Int
    @JvmField val result: Any?
    @JvmField val subject: Any?
    @JvmField val extra: Any?

    override fun a(): Any? {
        // The casts are unchecked until here, so a value of the wrong type for its kind throws
        // ClassCastException when a() runs, not at construction.
        when (this.kind) {
            0 -> {
                return NativeContentCheckHandler.invokeCheckText(
                    this.result as MethodChannel.Result,
                    this.subject as String,
                    this.extra as String
                )
            }
            1 -> {
                return NativeContentCheckHandler.prepareOnUiThread(
                    this.subject as Activity,
                    this.result as MethodChannel.Result,
                    this.extra as R2.a_2
                )
            }
            2 -> {
                return NativeContentCheckHandler.invokeCheckImageFile(
                    this.extra as File,
                    this.subject as String,
                    this.result as MethodChannel.Result
                )
            }
            3 -> {
                return NativePhoneLoginHandler.prepareUiTask(
                    this.subject as NativePhoneLoginHandler,
                    this.result as MethodChannel.Result,
                    this.extra as R2.a_2
                )
            }
            else -> {
                // Every kind outside 0 to 3 lands here, so an unknown kind is handled as this
                // case.
                return SocialLoginHandler.failPrepareTimeout(
                    this.subject as r_2,
                    this.extra as SocialLoginHandler,
                    this.result as R2.p
                )
            }
        }
    }

    /**
     * Always kind 2, with the file in extra and the text in subject, matching the casts in a().
     */
    public constructor(file: File, text: String, result: MethodChannel.Result) {
        this.kind = 2
        this.result = result
        this.subject = text
        this.extra = file
    }

    public constructor(subject: Serializable?, extra: Any?, result: Any?, kind: Int) {
        this.kind = kind
        this.result = result
        this.subject = subject
        this.extra = extra
    }

    public constructor(subject: Any?, result: MethodChannel.Result, task: R2.a_2, kind: Int) {
        this.kind = kind
        this.result = result
        this.subject = subject
        this.extra = task
    }
}
