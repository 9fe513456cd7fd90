package com.taldalix.vibejot

import R2.a_2
import R2.p

import kotlin.jvm.internal.r_2

/**
 * Only the constructor's argument order picks the mode. With params second, mode is 1
 * (runConfigOnUiThread). With loginRef second, mode is 0 (onSdkReady). Swapping them silently
 * changes the action.
 */
class SocialLoginTask private constructor(
    val mode: Int,
    val handler: SocialLoginHandler,
    val params: Map<*, *>,
    val loginRef: r_2,
    val onSuccess: p,
    val onFailure: a_2,
) : a_2 {
    constructor(
        handler: SocialLoginHandler,
        params: Map<*, *>,
        loginRef: r_2,
        onSuccess: p,
        onFailure: a_2,
    ) : this(1, handler, params, loginRef, onSuccess, onFailure)

    constructor(
        handler: SocialLoginHandler,
        loginRef: r_2,
        onSuccess: p,
        params: Map<*, *>,
        onFailure: a_2,
    ) : this(0, handler, params, loginRef, onSuccess, onFailure)

    override fun a(): Any {
        when (mode) {
            0 -> return SocialLoginHandler.onSdkReady(
                handler,
                params,
                loginRef,
                onSuccess,
                onFailure,
            )

            else -> return SocialLoginHandler.runConfigOnUiThread(
                handler,
                params,
                loginRef,
                onSuccess,
                onFailure,
            )
        }
    }
}
