/*
 * Bridges Flutter method-channel requests for phone login and SMS code sending to the MobileX
 * LoginClient and answers each through a MethodChannel.Result. Both entry points validate input
 * and then go through prepare, which waits for the SDK to be ready, syncs Aws settings from the
 * Dart payload or from native pre-config, and has the SocialLoginHandler prepare the client before
 * the LoginClient call runs. SDK callbacks are posted to mainHandler before the Result is touched,
 * and loginBeanToMap shapes a successful login for Dart.
 */
package com.taldalix.vibejot

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.calsano.comx.login.LoginClient
import com.calsano.comx.login.callback.LoginListener
import com.calsano.comx.login.callback.SendCodeListener
import com.calsano.comx.login.model.LoginBean
import com.calsano.comx.login.model.UserBean
import com.calsano.comx.module.MobileXSdk
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** 承载 MobileX 手机号登录（loginByPhone / sendPhoneCode）的原生实现。 */
class NativePhoneLoginHandler(
    private val activity: Activity,
    private val social: SocialLoginHandler,
) {
    /**
     * Main-looper handler used to bring SDK listener and worker-thread callbacks back to the UI
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Blank input fails with INVALID before any SDK work; trimming happens only when the values
     * are passed to LoginClient.
     */
    fun loginByPhone(phone: String, code: String, aws: DartAwsPayload?, result: MethodChannel.Result) {
        if (phone.isBlank() || code.isBlank()) {
            result.error("INVALID", "手机号或验证码为空", null)
            return
        }

        prepare(aws, result) {
            LoginDebugEmitter.log("LoginClient", "loginByPhone 原生")
            LoginClient.getInstance().loginByPhone(phone.trim(), code.trim(), object : LoginListener() {
                override fun onFail(code: String?, msg: String?) {
                    mainHandler.post { result.error(code ?: "-1", msg ?: "登录失败", null) }
                }

                // A null LoginBean on success is reported as EMPTY, so Dart receives a map only
                // with real data.
                override fun onSuccess(loginBean: LoginBean?) {
                    mainHandler.post {
                        if (loginBean == null) {
                            result.error("EMPTY", "登录结果为空", null)
                            return@post
                        }
                        result.success(loginBeanToMap(loginBean, phone));
                    }
                }
            })
        }

    }

    /**
     * Follows the same flow as loginByPhone; codeLength is passed through unchanged, and success
     * resolves to true.
     */
    fun sendPhoneCode(phone: String, smsCode: String, codeLength: Int, aws: DartAwsPayload?, result: MethodChannel.Result) {
        if (phone.isBlank() || smsCode.isBlank()) {
            result.error("INVALID", "手机号或短信模板为空", null)
            return
        }

        prepare(aws, result) {
            LoginDebugEmitter.log("LoginClient", "sendPhoneCode 原生")
            LoginClient.getInstance().sendPhoneCode(phone.trim(),
                smsCode.trim(), codeLength,
                object : SendCodeListener {
                    override fun onSuccess() {
                        mainHandler.post { result.success(true) }
                    }

                    override fun onFail(code: String?, msg: String?) {
                        mainHandler.post { result.error(code ?: "-1", msg ?: "发送验证码失败", null) }
                    }

                })
        }
    }

    /**
     * 等 MobileX ready → 同步 Aws → init LoginClient → action 在主线程。
     */
    fun prepare(aws: DartAwsPayload?, result: MethodChannel.Result, action: () -> Unit) {
        // A missing Application fails with NO_APP; readiness failures are forwarded on the UI
        // thread with the code and message supplied by MobileXSdkBootstrap.
        val application = activity.application ?: run {
            result.error("NO_APP", "Application 不可用", null)
            return
        }
        MobileXSdkBootstrap.whenReady(application, {
            syncAwsThenRun(aws) { activity.runOnUiThread { initPhoneClient(result, action) } }
        }, { code: String, msg: String ->
            activity.runOnUiThread { result.error(code, msg, null) }
        })
    }

    /**
     * Uses the Dart values only when plainAwsK, plainAwsNum, awks and awkn are all non-empty, and
     * otherwise falls back to refreshNativePreConfigAws. In both branches, action runs on the main
     * thread after the sync completes.
     */
    private fun syncAwsThenRun(aws: DartAwsPayload?, action: () -> Unit) {
        if (aws != null
            && aws.plainAwsK.isNotEmpty()
            && aws.plainAwsNum.isNotEmpty()
            && aws.awks.isNotEmpty()
            && aws.awkn.isNotEmpty()
        ) {
            // ensureAwsReadyFromDart runs on a new background thread; the log records awsNum and
            // only the length of the key.
            Thread(Runnable {
                val awsNum = MobileXSdkBootstrap.ensureAwsReadyFromDart(
                    aws.awks, aws.awkn, aws.vestId, aws.plainAwsNum, aws.plainAwsK
                )
                LoginDebugEmitter.log(
                    "preConfig",
                    "Dart→原生 Aws 同步 awsNum=$awsNum awsK.len=${MobileXSdkBootstrap.getAwsK().length}"
                )
                mainHandler.post { action() }
            }).start()
            return
        }
        MobileXSdkBootstrap.refreshNativePreConfigAws { awsNum: Int ->
            LoginDebugEmitter.log("preConfig", "仅原生 preData awsNum=$awsNum")
            mainHandler.post { action() }
        }
    }

    /**
     * action runs only after the SocialLoginHandler succeeds. Only exceptions thrown synchronously
     * by action become CRASH; later failures arrive through the listeners.
     */
    internal fun initPhoneClient(result: MethodChannel.Result, action: () -> Unit) {
        if (MobileXSdk.getContext() == null) {
            result.error("SDK_NOT_READY", "公共 SDK 未初始化", null)
            return
        }
        social.prepareLoginClientForPhone({
            try {
                action()
            } catch (e: Throwable) {
                result.error("CRASH", e.message, null)
            }
        }, { code: String, msg: String ->
            result.error(code, msg, null)
        })
    }

    companion object {
        /**
         * Missing arguments become empty strings. A payload exists only if vestId, plainAwsK and
         * plainAwsNum are present. For example, a call without awks still yields a payload, but
         * syncAwsThenRun then uses native pre-config.
         */
        fun awsFromCall(call: MethodCall): DartAwsPayload? {
            val vestId: String = call.argument<String?>("vestId") ?: ""
            val plainAwsK: String = call.argument<String?>("plainAwsK") ?: ""
            val plainAwsNum: String = call.argument<String?>("plainAwsNum") ?: ""
            val awks: String = call.argument<String?>("awks") ?: ""
            val awkn: String = call.argument<String?>("awkn") ?: ""
            if (vestId.isEmpty() || plainAwsK.isEmpty() || plainAwsNum.isEmpty()) return null
            return DartAwsPayload(vestId, plainAwsK, plainAwsNum, awks, awkn)
        }
    }

    /**
     * Null fields become empty strings, and a null gender becomes 0, so every key is present. An
     * openId that is empty after trimming is replaced by the trimmed phone.
     */
    fun loginBeanToMap(loginBean: LoginBean, phone: String): Map<String, Any> {
        val user: UserBean? = loginBean.userInfo
        val openId: String = user?.openId?.trim() ?: ""
        // 无 openId 时以手机号兜底
        val openIdOrPhone: String = openId.ifEmpty { phone.trim() }

        return mapOf(
            "loginToken" to (loginBean.loginToken ?: ""),
            "defaultToken" to (loginBean.defaultToken ?: ""),
            "newLoginFlag" to (loginBean.newLoginFlag ?: ""),
            "userInfo" to mapOf(
                "openId" to openIdOrPhone,
                "unionId" to "",
                "nickName" to (user?.nickName ?: ""),
                "avatar" to (user?.avatar ?: ""),
                "gender" to (user?.gender ?: 0)
            )
        );
    }
}
