package com.taldalix.vibejot

import kotlin.jvm.internal.Ref

/**
 * Only the constructor's argument order picks the mode. With params second, mode is 1
 * (runConfigOnUiThread). With loginRef second, mode is 0 (onSdkReady). Swapping them silently
 * changes the action. onFailure is ensureLoginClient's ready callback and onSuccess its error
 * callback (code, message).
 */
class SocialLoginTask private constructor(
    val mode: Int,
    val handler: SocialLoginHandler,
    val params: Map<*, *>,
    val loginRef: Ref.BooleanRef,
    val onSuccess: Function2<Any?, Any?, Any?>,
    val onFailure: Function0<Any?>,
) : Function0<Any?> {
    constructor(
        handler: SocialLoginHandler,
        params: Map<*, *>,
        loginRef: Ref.BooleanRef,
        onSuccess: Function2<Any?, Any?, Any?>,
        onFailure: Function0<Any?>,
    ) : this(1, handler, params, loginRef, onSuccess, onFailure)

    constructor(
        handler: SocialLoginHandler,
        loginRef: Ref.BooleanRef,
        onSuccess: Function2<Any?, Any?, Any?>,
        params: Map<*, *>,
        onFailure: Function0<Any?>,
    ) : this(0, handler, params, loginRef, onSuccess, onFailure)

    /**
     * Both modes are steps of SocialLoginHandler.ensureLoginClient (SDK ready, then the fetched
     * third-party config), which holds them; each runs it again, and it reaches that step at once
     * when the SDK is ready.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        when (mode) {
            0 -> return handler.ensureLoginClient(
                params as Map<String, Any?>,
                { onFailure.invoke() },
                { code, msg -> onSuccess.invoke(code, msg) },
            )

            else -> return handler.ensureLoginClient(
                params as Map<String, Any?>,
                { onFailure.invoke() },
                { code, msg -> onSuccess.invoke(code, msg) },
            )
        }
    }
}
