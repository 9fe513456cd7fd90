/*
 * Forces a fresh WeChat authorization by working on the private state of the LoginClient singleton
 * through reflection. launch first resets the auth flags, then re-initialises the client when a
 * secret can be read. It then swaps in a newly created IWXAPI and stores the caller's listener as
 * loginCallback. Last, it sends a SendAuth.Req with scope snsapi_userinfo. Every failure path
 * calls onLaunchFailed with a code (NO_WX_ID, SEND_FAILED or LAUNCH_FAILED) and returns false.
 */
package com.taldalix.vibejot

import android.app.Activity
import android.content.Context
import com.calsano.comx.login.callback.LoginListener
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WechatForceAuth {
    /**
     * 拉起微信授权页。
     *
     * @return true 表示 IWXAPI#sendReq 已返回 true；false 表示未发起授权，此时已调用 [onLaunchFailed]。
     */
    fun launch(
        activity: Activity,
        listener: LoginListener,
        onLaunchFailed: (String, String) -> Unit,
    ): Boolean {
        // The reset runs before the AppId check, so the flags are cleared even when launch returns
        // false with NO_WX_ID.
        resetWxAuthCache()
        // A null or whitespace-only AppId becomes an empty string; for example "  " trims to ""
        // and takes the NO_WX_ID branch.
        var wxAppId = com.calsano.comx.login.LoginClient.getInstance().wxAppId?.trim().orEmpty()
        // 读取不到密钥时按空串处理，后面跳过重新 init
        val wxAppSecret = runCatching {
            com.calsano.comx.login.LoginClient::class.java.getDeclaredField("wxAppSecret").apply {
                isAccessible = true
            }.get(com.calsano.comx.login.LoginClient.getInstance()) as? String
        }.getOrNull().orEmpty()
        LoginDebugEmitter.log("WechatForceAuth", "wxAppId=$wxAppId activity=${activity.javaClass.simpleName}")
        if (wxAppId.isEmpty()) {
            onLaunchFailed("NO_WX_ID", "缺少微信 AppId")
            return false
        }
        // Any exception from reflection, init, createWXAPI or sendReq is caught by getOrElse
        // below, which logs it and reports LAUNCH_FAILED.
        return runCatching {
            if (wxAppSecret.isNotEmpty()) {
                com.calsano.comx.login.LoginClient.getInstance().init(
                    activity,
                    com.calsano.comx.login.LoginClient.Builder()
                        .setWxAppId(wxAppId)
                        .setWxAppSecret(wxAppSecret),
                )
                LoginDebugEmitter.log("WechatForceAuth", "已重新 init LoginClient")
            }

            val loginClientClass = com.calsano.comx.login.LoginClient::class.java
            val iwapiField = loginClientClass.getDeclaredField("mIwapi").apply {
                isAccessible = true
            }
            val client = com.calsano.comx.login.LoginClient.getInstance()
            val oldIwapi = iwapiField.get(client)
            // A failing detach is swallowed by the inner runCatching, so a broken old instance
            // does not abort the launch, although the log line still prints.
            if (oldIwapi != null) {
                runCatching {
                    val detach = oldIwapi.javaClass.getMethod("detach")
                    detach.invoke(oldIwapi)
                }
                LoginDebugEmitter.log("WechatForceAuth", "已 detach 旧 IWXAPI")
            }
            // The lookup asks for a primitive boolean parameter, and the call passes
            // applicationContext, so the new IWXAPI is not created with the Activity itself.
            val createWXAPI = WXAPIFactory::class.java
                .getMethod(
                    "createWXAPI",
                    Context::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                )
            val newIwapi = createWXAPI.invoke(
                null,
                activity.applicationContext,
                wxAppId,
                true,
            )
            // mIwapi is replaced before sendReq, so any later use of that field by LoginClient
            // sees the new instance.
            iwapiField.set(client, newIwapi)
            LoginDebugEmitter.log("WechatForceAuth", "已创建新 IWXAPI")

            val loginCallbackField = loginClientClass.getDeclaredField("loginCallback").apply {
                isAccessible = true
            }
            // The listener goes straight into loginCallback, so the caller's LoginListener is what
            // LoginClient holds for this attempt.
            loginCallbackField.set(client, listener)

            val request = SendAuth.Req::class.java
                .getDeclaredConstructor()
                .newInstance()
            SendAuth.Req::class.java
                .getField("scope")
                .set(request, "snsapi_userinfo")
            // The state is "vibe_" followed by the current millisecond clock, so each launch sends
            // a distinct value.
            SendAuth.Req::class.java
                .getField("state")
                .set(request, "vibe_${System.currentTimeMillis()}")

            // A null or non-Boolean result compares unequal to true, so only an explicit true
            // counts as started.
            val started = (
                newIwapi.javaClass
                    .getMethod("sendReq", BaseReq::class.java)
                    .invoke(newIwapi, request) as? Boolean
                ) == true
            if (!started) {
                onLaunchFailed("SEND_FAILED", "无法发送微信授权请求")
            }
            started
        }.getOrElse {
            LoginDebugEmitter.log("WechatForceAuth", "失败: ${it.message}")
            onLaunchFailed("LAUNCH_FAILED", "微信授权异常: ${it.message}")
            false
        }
    }

    /**
     * Sets isWxAuthor to false and then wxLimit to true on the singleton. Any reflection error is
     * only logged, and if the first field fails, the second is never set.
     */
    fun resetWxAuthCache() {
        runCatching {
            val client = com.calsano.comx.login.LoginClient.getInstance()
            com.calsano.comx.login.LoginClient::class.java.getDeclaredField("isWxAuthor").apply {
                isAccessible = true
            }.setBoolean(client, false)
            com.calsano.comx.login.LoginClient::class.java.getDeclaredField("wxLimit").apply {
                isAccessible = true
            }.setBoolean(client, true)
        }.onFailure {
            LoginDebugEmitter.log("WechatForceAuth", "reset cache failed ${it.message}")
        }
    }
}
