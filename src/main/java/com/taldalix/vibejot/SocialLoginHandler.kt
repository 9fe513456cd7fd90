/*
 * Serves social-login calls from a Flutter method channel: WeChat authorization through
 * LoginClient, and one-key phone login through a separate bridge Activity. Every request first
 * passes through ensureLoginClient, which waits for SDK bootstrap, loads third-party config and
 * initializes the shared LoginClient under a 25 s guard. After that, wxLogin or umengOneKeyLogin
 * keeps the channel Result in wxResult or umResult. The deliver* methods post to the main thread
 * and clear the stored Result before replying, so each request is answered at most once and later
 * callbacks are dropped. Companion state is process-wide, and the host Activity must forward
 * permission and bridge results and call dispose.
 */
package com.taldalix.vibejot

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.taldalix.vibejot.umeng.UmengLoginBridgeActivity
import com.calsano.comx.bean.ThirdConfigInfo
import com.calsano.comx.login.LoginClient
import com.calsano.comx.login.callback.LoginListener
import com.calsano.comx.login.model.LoginBean
import com.calsano.comx.login.umeng.UmengConfig
import com.calsano.comx.module.MobileXConfig
import com.calsano.comx.module.MobileXSdk
import com.calsano.comx.utils.ConfigUtils
import com.umeng.commonsdk.UMConfigure
import io.flutter.plugin.common.MethodChannel
import java.security.MessageDigest

/**
 * 社交登录 MethodChannel 处理（请求级 active、Activity 绑定、超时兜底）
 */
class SocialLoginHandler(
    private val activity: Activity,
    private val launchUmengBridge: (Intent) -> Unit,
) {

    /**
     * Pending WeChat reply. It is set only by wxLogin and cleared by whichever of deliverWxError
     * or deliverWxSuccess runs first on the main thread.
     */
    private var wxResult: MethodChannel.Result? = null
    /**
     * Pending one-key reply, cleared by the first deliverUm* call that runs.
     */
    private var umResult: MethodChannel.Result? = null
    /**
     * All deliveries and both timers run on this main-looper handler, so the Result fields are
     * read and cleared on one thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Kept so removeCallbacks can cancel the 90 s WeChat timer once an answer arrives.
     */
    private var wxTimeout: Runnable? = null
    /**
     * Kept so a finished or newer preparation can cancel the 25 s preparation timer.
     */
    private var prepareTimeout: Runnable? = null
    /**
     * Continuation parked while a READ_PHONE_STATE request is outstanding. Only one is held, so a
     * second request before the answer replaces the first.
     */
    private var pendingUmengAfterPermission: (() -> Unit)? = null

    /**
     * The newest handler becomes the target of deliverWxErrorFromBridge.
     */
    init {
        activeHandler = this
    }

    fun dispose() {
        // The check keeps a newer handler registered when an older one is disposed after it.
        if (activeHandler === this) {
            activeHandler = null
        }
        // Pending timers would otherwise fire after the Activity is gone and reset the shared
        // login state of a newer handler.
        cancelWxTimeout()
        cancelPrepareTimeout()
    }

    /** 权限回调：由 Activity 转发，授权后继续一键登录 */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // Callbacks for other request codes return here and leave the parked continuation
        // untouched.
        if (requestCode != REQUEST_PHONE_STATE) return
        val pending = pendingUmengAfterPermission
        // The continuation is cleared before the grant is checked, so a denied or repeated
        // callback can never run the login later.
        pendingUmengAfterPermission = null
        val granted =
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            LoginDebugEmitter.log("getUmToken", "READ_PHONE_STATE 被拒绝")
            deliverUmError("PERMISSION_DENIED", "需要电话权限才能使用一键登录")
            return
        }
        pending?.invoke()
    }

    /**
     * RESULT_OK with a non-empty umengToken gives success, and RESULT_OK without a token gives
     * NO_TOKEN. Any other outcome, including null data, becomes an error carrying the bridge's
     * code and a mapped message.
     */
    fun onUmengBridgeResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val token = data.getStringExtra("umengToken")
            if (!token.isNullOrEmpty()) {
                deliverUmSuccess(mapOf("umengToken" to token))
                return
            }
            deliverUmError("NO_TOKEN", "未获取到友盟 token")
        } else {
            // Example: cancel with null data gives code CANCEL and msg 一键登录失败. That message
            // matches no special rule in mapUmengFailMessage, so it is returned unchanged.
            val code = data?.getStringExtra("errorCode") ?: "CANCEL"
            val msg = data?.getStringExtra("errorMsg") ?: "一键登录失败"
            deliverUmError(code, mapUmengFailMessage(code, msg))
        }
    }

    /**
     * Passing null args means only server config or the cache can supply keys, because
     * hasWxKeysFromArgs(null) is false.
     */
    fun prepareLoginClientForPhone(onReady: () -> Unit, onError: (String, String) -> Unit) {
        ensureLoginClient(null, onReady, onError)
    }

    /**
     * Preparation failures reply on result directly. umResult is stored only once preparation
     * succeeds, so a permission denial can reach this caller through deliverUmError.
     */
    fun prepareThenUmengLogin(args: Map<String, Any?>?, result: MethodChannel.Result) {
        LoginDebugEmitter.log("一键登录", "开始")
        ensureLoginClient(args, onReady = {
            umResult = result
            ensurePhoneStatePermission {
                umengOneKeyLogin(args, result)
            }
        }, onError = { code, msg ->
            LoginDebugEmitter.log("一键登录失败", "$code $msg")
            result.error(code, msg, null)
        })
    }

    /**
     * wxResult is set inside wxLogin, so preparation failures must reply on result directly.
     */
    fun prepareThenWxLogin(args: Map<String, Any?>?, result: MethodChannel.Result) {
        LoginDebugEmitter.log("微信登录", "开始")
        ensureLoginClient(args, onReady = {
            wxLogin(result)
        }, onError = { code, msg ->
            LoginDebugEmitter.log("微信登录失败", "$code $msg")
            result.error(code, msg, null)
        })
    }

    /**
     * The timeout is cancelled on the caller's thread straight away, so it cannot raise a second
     * error. Example: code -2 with any message becomes USER_CANCEL / 用户取消. Any other code with an
     * empty message keeps its code and gets 微信授权失败.
     */
    fun deliverWxError(code: String, msg: String) {
        cancelWxTimeout()
        val finalCode = when (code) {
            "-2", "ERR_USER_CANCEL" -> "USER_CANCEL"
            else -> code
        }
        val finalMsg =
            if (finalCode == "USER_CANCEL") "用户取消"
            else msg.ifEmpty { "微信授权失败" }
        // Cleanup runs only if a request is still pending. Clearing loginClientReady makes the
        // next attempt take ensureLoginClient's full bootstrap path.
        mainHandler.post {
            val ch = wxResult ?: return@post
            wxResult = null
            WxLoginBridge.clear()
            SdkBlockGuard.clearBlockCode()
            resetLoginClient()
            try {
                ch.error(finalCode, finalMsg, null)
            } catch (e: Throwable) {
                LoginDebugEmitter.log("loginByWx", "回传 error 失败 ${e.message}")
            }
        }
    }

    /**
     * Unlike the error path, success leaves loginClientReady set, so later logins reuse the
     * client.
     */
    fun deliverWxSuccess(payload: Map<String, Any?>) {
        mainHandler.post {
            val ch = wxResult ?: return@post
            wxResult = null
            try {
                ch.success(payload)
            } catch (e: Throwable) {
                LoginDebugEmitter.log("loginByWx", "回传 success 失败 ${e.message}")
            }
        }
    }

    /**
     * One-key errors do not reset LoginClient, so the next attempt takes the fast path.
     */
    fun deliverUmError(code: String, msg: String) {
        mainHandler.post {
            val ch = umResult ?: return@post
            umResult = null
            try {
                ch.error(code, msg, null)
            } catch (e: Throwable) {
                LoginDebugEmitter.log("oneKeyLogin", "回传 error 失败 ${e.message}")
            }
        }
    }

    fun deliverUmSuccess(payload: Map<String, Any?>) {
        mainHandler.post {
            val ch = umResult ?: return@post
            umResult = null
            try {
                ch.success(payload)
            } catch (e: Throwable) {
                LoginDebugEmitter.log("oneKeyLogin", "回传 success 失败 ${e.message}")
            }
        }
    }

    private fun resetSocialLoginState() {
        cancelWxTimeout()
        wxResult = null
        umResult = null
        pendingUmengAfterPermission = null
        WxLoginBridge.clear()
        SdkBlockGuard.clearBlockCode()
        resetLoginClient()
    }

    /**
     * With the permission already granted, onGranted runs synchronously. Otherwise it is parked
     * and resumed from onRequestPermissionsResult.
     */
    private fun ensurePhoneStatePermission(onGranted: () -> Unit) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            onGranted()
            return
        }
        pendingUmengAfterPermission = onGranted
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.READ_PHONE_STATE),
            REQUEST_PHONE_STATE,
        )
    }

    /**
     * Calls exactly one of onReady or onError, whichever of the timer, a bootstrap error or the
     * config result settles first.
     */
    internal fun ensureLoginClient(
        args: Map<String, Any?>?,
        onReady: () -> Unit,
        onError: (String, String) -> Unit,
    ) {
        // finished is local to this call. The prepareTimeout field is shared, though, so a newer
        // call's startPrepareTimeout cancels an earlier call's timer.
        var finished = false
        fun finishError(code: String, msg: String) {
            if (finished) return
            finished = true
            cancelPrepareTimeout()
            onError(code, msg)
        }

        fun finishReady() {
            if (finished) return
            finished = true
            cancelPrepareTimeout()
            onReady()
        }

        // Fast path: the client is already initialized in this process. It is re-initialized with
        // this Activity and no timer starts.
        if (loginClientReady) {
            LoginDebugEmitter.log("LoginClient", "已就绪，刷新 Activity 绑定")
            refreshLoginClient(args)
            finishReady()
            return
        }

        // The timer is armed before the asynchronous bootstrap, so a bootstrap that never calls
        // back still ends in TIMEOUT.
        startPrepareTimeout {
            finishError("TIMEOUT", "SDK/配置准备超时(25s)")
        }

        val app = activity.application
        LoginDebugEmitter.log("MobileXSdk", "等待 init")
        if (MobileXSdk.getContext() != null && !ConfigUtils.getUserToken().isNullOrEmpty()) {
            LoginDebugEmitter.log("MobileXSdk", "已有 gateway token，跳过 init 等待")
        }
        // Both callbacks hop to the UI thread, so the finish helpers run on the same thread as the
        // timer.
        MobileXSdkBootstrap.whenReady(
            application = app,
            onReady = {
                if (MobileXSdk.getContext() == null) {
                    finishError("SDK_NOT_READY", "公共 SDK 未初始化")
                } else {
                    SdkBlockGuard.clearBlockCode()
                    // The config fetch calls back off an unspecified thread, and the cache and
                    // LoginClient are touched only after switching to the UI thread.
                    NativeThirdConfigLoader.fetchAsync(activity) {
                        activity.runOnUiThread {
                            NativeThirdConfigCache.persist(activity.applicationContext)
                            // Priority: server info with both WeChat id and secret, then cached
                            // WeChat keys, then Dart args. Example: server info has an id but an
                            // empty secret, the cache is empty and args carry both, so the third
                            // branch calls initLoginClient(null, args).
                            val ti = MobileXConfig.getThirdConfigInfo()
                            if (ti != null && hasWxKeys(ti)) {
                                NativeThirdConfigLoader.apply(ti)
                                initLoginClient(ti, args)
                            } else if (NativeThirdConfigCache.hasWxKeys()) {
                                initLoginClient(null, args)
                            } else if (hasWxKeysFromArgs(args)) {
                                LoginDebugEmitter.log("ThirdConfig", "使用 Dart 常量兜底")
                                initLoginClient(null, args)
                            } else {
                                finishError("NO_THIRD_CONFIG", "未获取到微信/友盟配置，请重启应用")
                                // Returning skips finishReady, so the caller receives only the
                                // error.
                                return@runOnUiThread
                            }
                            finishReady()
                        }
                    }
                }
            },
            onError = { code, msg ->
                activity.runOnUiThread {
                    finishError(code, msg)
                }
            },
        )
    }

    /**
     * Same priority as the full path, but when nothing matches it stays silent. The existing
     * client and loginClientReady are left as they were.
     */
    private fun refreshLoginClient(args: Map<String, Any?>?) {
        val info = MobileXConfig.getThirdConfigInfo()
        if (info != null && hasWxKeys(info)) {
            NativeThirdConfigLoader.apply(info)
            initLoginClient(info, args)
        } else if (NativeThirdConfigCache.hasWxKeys()) {
            initLoginClient(null, args)
        } else if (hasWxKeysFromArgs(args)) {
            initLoginClient(null, args)
        }
    }

    /**
     * With no timer pending, this only clears the field.
     */
    internal fun cancelPrepareTimeout() {
        prepareTimeout?.let { mainHandler.removeCallbacks(it) }
        prepareTimeout = null
    }

    /**
     * Only one preparation timer exists at a time; it fires after 25_000 ms.
     */
    private fun startPrepareTimeout(onTimeout: () -> Unit) {
        cancelPrepareTimeout()
        val r = Runnable {
            LoginDebugEmitter.log("超时", "准备阶段 25s")
            onTimeout()
        }
        prepareTimeout = r
        mainHandler.postDelayed(r, 25_000L)
    }

    /**
     * The 90_000 ms timer calls deliverWxError, which does nothing if the request was already
     * answered.
     */
    private fun startWxTimeout() {
        cancelWxTimeout()
        val r = Runnable {
            LoginDebugEmitter.log("loginByWx", "超时 90s 无回调(检查微信是否回到应用)")
            deliverWxError("TIMEOUT", "微信登录超时，请确认已安装微信且应用签名已在开放平台配置")
        }
        wxTimeout = r
        mainHandler.postDelayed(r, 90_000L)
    }

    private fun cancelWxTimeout() {
        wxTimeout?.let { mainHandler.removeCallbacks(it) }
        wxTimeout = null
    }

    /**
     * The first matching branch wins, so order matters: code 600017 is checked before message
     * text, and cbnet in the message before code 600012. Example: code 600015 with a message
     * containing timeout takes the 600015 branch, not the generic timeout one.
     */
    private fun mapUmengFailMessage(code: String, msg: String): String = when {
        code == "600017" -> "友盟认证密钥无效，请确认后台已为 com.taldalix.vibejot 配置号码认证"
        msg.contains("cbnet", ignoreCase = true) ->
            "当前为广电网络(cbnet)，友盟号码认证不支持，请换移动/联通/电信卡或使用验证码登录"
        code == "600012" && msg.contains("provinceapn", ignoreCase = true) ->
            "号码认证无法识别当前运营商(600012)，请换移动/联通/电信卡或使用验证码登录"
        code == "600015" ->
            "号码认证超时，请确认已开启移动数据并保持 SIM 卡可用；WiFi 可保持连接"
        msg.contains("timeout", ignoreCase = true) || msg.contains("超时", ignoreCase = true) ->
            "号码认证超时，请开启移动数据后重试（无需关闭 WiFi）"
        msg.isEmpty() -> "一键登录失败"
        else -> msg
    }

    /**
     * The cached key is tried before the args key, and each must pass isValidUmengAuthKey. The
     * result is null if neither passes.
     */
    private fun resolveUmengAuthKey(args: Map<String, Any?>? = null): String? {
        val fromCache = NativeThirdConfigCache.umengAuthKey?.trim()
        if (!fromCache.isNullOrEmpty() && isValidUmengAuthKey(fromCache)) return fromCache
        val fromArgs = args?.get("umengAuthKey")?.toString()?.trim()
        if (!fromArgs.isNullOrEmpty() && isValidUmengAuthKey(fromArgs)) return fromArgs
        LoginDebugEmitter.log("getUmToken", "认证密钥无效，请检查后台 yt 或本地 VibeAppIds")
        return null
    }

    /**
     * The trimmed key must be at least 80 characters long and must differ from the cached app key.
     * Example: a 79-character key fails, and an 80-character key passes unless it equals
     * umengAppKey.
     */
    private fun isValidUmengAuthKey(key: String?): Boolean {
        val k = key?.trim().orEmpty()
        if (k.length < 80) return false
        val appKey = NativeThirdConfigCache.umengAppKey?.trim().orEmpty()
        if (appKey.isNotEmpty() && k == appKey) return false
        return true
    }

    private fun initLoginClient(info: ThirdConfigInfo?, args: Map<String, Any?>?) {
        // WeChat id and secret prefer server info, then the cache, then args. The Umeng keys below
        // prefer the cache over server info.
        val wxAppId = info?.wxAppId?.takeIf { it.isNotEmpty() }
            ?: NativeThirdConfigCache.wxAppId
            ?: (args?.get("wxAppId")?.toString() ?: "")
        val wxAppSecret = info?.wxAppSecret?.takeIf { it.isNotEmpty() }
            ?: NativeThirdConfigCache.wxAppSecret
            ?: (args?.get("wxAppSecret")?.toString() ?: "")
        val umKey = NativeThirdConfigCache.umengAppKey?.takeIf { it.isNotEmpty() }
            ?: info?.ymAppId?.takeIf { it.isNotEmpty() }
            ?: args?.get("umengAppKey")?.toString()?.takeIf { it.isNotEmpty() }
            ?: ""
        val umAuth = NativeThirdConfigCache.umengAuthKey?.takeIf { it.isNotEmpty() }
            ?: info?.ymAppKey?.takeIf { it.isNotEmpty() }
            ?: args?.get("umengAuthKey")?.toString()?.takeIf { it.isNotEmpty() }
            ?: ""
        // Only logs; it does not affect the builder.
        logWechatSignMd5()
        LoginDebugEmitter.log("LoginClient.init", "wx=$wxAppId um=$umKey authLen=${umAuth.length}")
        val builder = LoginClient.Builder()
            .setWxAppId(wxAppId)
            .setWxAppSecret(wxAppSecret)
            .setUmKey(umKey)
        // The auth key is attached only when valid. An invalid non-empty key is logged and left
        // out of the builder.
        if (isValidUmengAuthKey(umAuth)) {
            builder.setUmengConfig(UmengConfig.Builder().setAuthKey(umAuth).create())
        } else if (umAuth.isNotEmpty()) {
            LoginDebugEmitter.log("LoginClient.init", "忽略无效认证密钥 len=${umAuth.length}")
        }
        LoginClient.getInstance().init(activity, builder)
        // UMConfigure is initialized at most once per process and only with a non-empty key.
        if (umKey.isNotEmpty() && !UMConfigure.isInit) {
            UMConfigure.init(
                activity,
                umKey,
                VendorChannelResolver.resolve(),
                UMConfigure.DEVICE_TYPE_PHONE,
                "",
            )
        }
        NativeThirdConfigCache.persist(activity.applicationContext)
        // Set last, after init and persist, so later handlers take the fast path.
        loginClientReady = true
    }

    /**
     * Diagnostic logging only. Any exception, such as a missing service, is caught so the login
     * continues.
     */
    private fun logUmengNetworkEnv() {
        try {
            val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            var wifi = false
            var cellular = false
            for (net in cm.allNetworks) {
                val caps = cm.getNetworkCapabilities(net) ?: continue
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) wifi = true
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) cellular = true
            }
            LoginDebugEmitter.log(
                "一键登录网络",
                "sim=${tm.simOperator}/${tm.simOperatorName} wifi=$wifi cellular=$cellular",
            )
            LoginDebugEmitter.log(
                "一键登录网络",
                "net=${tm.networkOperator}/${tm.networkOperatorName} 取号将优先走蜂窝",
            )
        } catch (e: Throwable) {
            LoginDebugEmitter.log("一键登录网络", "读取失败 ${e.message}")
        }
    }

    private fun logWechatSignMd5() {
        try {
            val pm = activity.packageManager
            // On API 28+ signingInfo.apkContentsSigners is read, and older releases use the
            // deprecated signatures field.
            val pkg = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
            }
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pkg.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                pkg.signatures
            }
            val md5 = MessageDigest.getInstance("MD5")
            // digest() resets the MessageDigest, so each certificate is hashed separately and
            // printed as lowercase two-digit hex bytes.
            signatures?.forEach { sig ->
                val digest = md5.digest(sig.toByteArray()).joinToString("") { "%02x".format(it) }
                LoginDebugEmitter.log(
                    "微信签名",
                    "MD5=$digest 包名=${activity.packageName} (需与开放平台一致)",
                )
            }
        } catch (e: Throwable) {
            LoginDebugEmitter.log("微信签名", "读取失败 ${e.message}")
        }
    }

    /**
     * Both id and secret must be non-empty.
     */
    private fun hasWxKeys(info: ThirdConfigInfo): Boolean =
        !TextUtils.isEmpty(info.wxAppId) && !TextUtils.isEmpty(info.wxAppSecret)

    /**
     * Values are converted with toString, and missing keys count as empty.
     */
    private fun hasWxKeysFromArgs(args: Map<String, Any?>?): Boolean {
        val wxAppId = args?.get("wxAppId")?.toString().orEmpty()
        val wxAppSecret = args?.get("wxAppSecret")?.toString().orEmpty()
        return wxAppId.isNotEmpty() && wxAppSecret.isNotEmpty()
    }

    /**
     * With a valid auth key, the bridge Activity is launched and the answer comes back through
     * onUmengBridgeResult. Without one, NO_CONFIG is posted at once.
     */
    fun umengOneKeyLogin(args: Map<String, Any?>?, result: MethodChannel.Result) {
        umResult = result
        SdkBlockGuard.clearBlockCode()
        logUmengNetworkEnv()
        val authKey = resolveUmengAuthKey(args)
        if (!authKey.isNullOrEmpty()) {
            LoginDebugEmitter.log("getUmToken", "跳转 AppCompat 桥接页")
            launchUmengBridge(Intent(activity, UmengLoginBridgeActivity::class.java))
            return
        }
        deliverUmError("NO_CONFIG", "缺少友盟认证密钥")
    }

    private fun wxLogin(result: MethodChannel.Result) {
        // A request still waiting is answered before this one takes its place, so its caller is
        // not left waiting.
        wxResult?.error("CANCEL", "已开始新的微信登录", null)
        // The new Result is stored before the timer and the launch, so every later outcome reaches
        // this caller.
        wxResult = result
        SdkBlockGuard.clearBlockCode()
        // The timer starts before authorization, so the caller still gets an answer if nothing
        // ever returns to the app.
        startWxTimeout()
        LoginDebugEmitter.log("wxAuthor", "拉起微信授权(仅取用户信息)")
        WxLoginBridge.bind(activity)
        try {
            val listener = object : LoginListener() {
                override fun onSuccess(loginData: LoginBean) {
                    cancelWxTimeout()
                    WxLoginBridge.clear()
                    val user = loginData.userInfo
                    // Only the first 8 characters of openId are logged.
                    LoginDebugEmitter.log("wxAuthor", "成功 openId=${user?.openId?.take(8)}...")
                    deliverWxSuccess(
                        mapOf(
                            "openId" to user?.openId,
                            "unionId" to user?.unionid,
                            "nickName" to user?.nickName,
                            "avatar" to user?.avatar,
                            "gender" to (user?.gender ?: 0),
                        ),
                    )
                }

                override fun onFail(code: String, msg: String) {
                    cancelWxTimeout()
                    WxLoginBridge.clear()
                    LoginDebugEmitter.log("wxAuthor", "失败 $code $msg")
                    // deliverWxError maps -2 and ERR_USER_CANCEL to USER_CANCEL.
                    deliverWxError(code, msg.ifEmpty { "微信授权失败" })
                }

                override fun refreshAdConfig(): Boolean = false
            }
            // The listener is stored on WxLoginBridge and also passed to wxAuthor.
            WxLoginBridge.listener = listener
            LoginClient.getInstance().wxAuthor(listener)
        } catch (e: Throwable) {
            cancelWxTimeout()
            LoginDebugEmitter.log("loginByWx", "异常 ${e.message}")
            deliverWxError("CRASH", e.message ?: "微信登录启动失败")
        }
    }

    companion object {
        /** 当前 handler（以最后创建的为准） */
        @Volatile
        private var activeHandler: SocialLoginHandler? = null

        /**
         * Process-wide flag: set by initLoginClient and cleared by resetLoginClient after WeChat
         * errors.
         */
        @Volatile
        private var loginClientReady = false

        /**
         * Shared by requestPermissions and the filter in onRequestPermissionsResult.
         */
        private const val REQUEST_PHONE_STATE = 9101

        fun resetLoginClient() {
            loginClientReady = false
        }

        /**
         * Entry point for code that holds no handler reference; it does nothing when no handler is
         * active.
         */
        fun deliverWxErrorFromBridge(code: String, msg: String) {
            activeHandler?.deliverWxError(code, msg)
        }
    }
}
