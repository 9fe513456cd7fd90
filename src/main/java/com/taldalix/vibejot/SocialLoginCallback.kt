package com.taldalix.vibejot

import android.os.Handler
import android.os.Looper

import kotlin.jvm.internal.Ref

class SocialLoginCallback(
    val loginRef: Ref.BooleanRef,
    val handler: SocialLoginHandler,
    val next: Function2<Any?, Any?, Any?>,
) : Function2<Any?, Any?, Any?> {
    /**
     * Both arguments must be Strings; the casts throw on null or any other type. This is the error
     * path of SocialLoginHandler.ensureLoginClient: on the main thread, only the first of ready,
     * error or timeout is delivered, and the prepare timeout is cancelled.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        val code = p1 as String
        val msg = p2 as String
        Handler(Looper.getMainLooper()).post {
            if (!loginRef.element) {
                loginRef.element = true
                handler.cancelPrepareTimeout()
                next.invoke(code, msg)
            }
        }
        return Unit
    }
}
