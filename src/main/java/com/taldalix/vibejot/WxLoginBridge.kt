/*
 * Finishes WeChat login once an authorization code arrives. bind stores the host Activity and
 * callers assign listener. completeWithCode then re-inits LoginClient with the cached or current
 * AppId and the cached secret, attaches the listener as loginCallback and posts setAuthor(code) to
 * the main thread. A lost session or a missing secret goes to fail instead.
 */
package com.taldalix.vibejot

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.calsano.comx.login.LoginClient
import com.calsano.comx.login.callback.LoginListener

/** 微信授权回调后用授权码完成 [LoginClient] 登录流程。 */
object WxLoginBridge {

    /**
     * Posting through the main looper makes setAuthor and onFail run on the main thread whatever
     * thread calls in.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile so writes from bind or clear on one thread are seen by completeWithCode or fail on
     * another.
     */
    @Volatile
    private var hostActivity: Activity? = null

    @Volatile
    var listener: LoginListener? = null

    fun bind(activity: Activity) {
        hostActivity = activity
    }

    /**
     * The listener and hostActivity are both dropped, so a finished Activity is not kept.
     */
    fun clear() {
        listener = null
        hostActivity = null
    }

    /**
     * 在主线程调用 [LoginClient.setAuthor] 提交 [code]。
     */
    fun completeWithCode(code: String) {
        // Both fields are copied once, so a clear between the null check and their use cannot null
        // them.
        val host = hostActivity
        val cb = listener
        LoginDebugEmitter.log(
            "WxLoginBridge",
            "complete codeLen=${code.length} host=${host != null} cb=${cb != null}",
        )
        if (host == null || cb == null) {
            fail("-5", "微信回调时登录会话已丢失，请重试")
            return
        }
        // apply returns the same cache object after restore, so the fields read next are the
        // restored ones.
        val cached = NativeThirdConfigCache.apply { restore(host.applicationContext) }
        // 优先使用缓存的微信配置，缺省时回落到 LoginClient 当前的 AppId
        val wxAppId = cached.wxAppId ?: LoginClient.getInstance().wxAppId
        val wxAppSecret = cached.wxAppSecret.orEmpty()
        // The secret has no fallback, so an empty cached secret fails with -4 even when an AppId
        // is found.
        if (wxAppId.isNullOrEmpty() || wxAppSecret.isEmpty()) {
            fail("-4", "缺少微信密钥，无法完成登录")
            return
        }
        LoginClient.getInstance().init(
            host,
            LoginClient.Builder()
                .setWxAppId(wxAppId)
                .setWxAppSecret(wxAppSecret),
        )
        attachLoginCallback(cb)
        mainHandler.post {
            LoginDebugEmitter.log("WxLoginBridge", "setAuthor host=${host.javaClass.simpleName}")
            LoginClient.getInstance().setAuthor(code)
        }
    }

    /**
     * A reflection failure here is only logged, and completeWithCode still posts setAuthor.
     */
    private fun attachLoginCallback(listener: LoginListener) {
        // 通过反射把 listener 写入 LoginClient 的 loginCallback 字段
        runCatching {
            val field = LoginClient::class.java.getDeclaredField("loginCallback").apply {
                isAccessible = true
            }
            field.set(LoginClient.getInstance(), listener)
        }.onFailure {
            LoginDebugEmitter.log("WxLoginBridge", "挂载 loginCallback 失败 ${it.message}")
        }
    }

    /**
     * The listener is nulled before posting, so a repeated fail goes to SocialLoginHandler rather
     * than calling the same listener twice.
     */
    fun fail(code: String, msg: String) {
        val cb = listener
        listener = null
        if (cb != null) {
            mainHandler.post { cb.onFail(code, msg) }
        } else {
            SocialLoginHandler.deliverWxErrorFromBridge(code, msg)
        }
    }
}
