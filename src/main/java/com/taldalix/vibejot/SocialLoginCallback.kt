package com.taldalix.vibejot

import R2.p

import kotlin.jvm.internal.r_2

class SocialLoginCallback(
    val loginRef: r_2,
    val handler: SocialLoginHandler,
    val next: p,
) : p {
    /**
     * Both arguments must be Strings; the casts throw on null or any other type.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        return SocialLoginHandler.onConfigFetchError(
            handler,
            loginRef,
            next,
            p1 as String,
            p2 as String,
        )
    }
}
