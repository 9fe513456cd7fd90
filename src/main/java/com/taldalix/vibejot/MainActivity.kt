/*
 * Hosts the Flutter UI and wires up the MethodChannels that let Dart code reach native login, SDK
 * key setup, privacy, analytics, ad-config, policy and payment helpers. configureFlutterEngine
 * registers these channels once the engine exists. Handlers read arguments with empty-string or
 * default fallbacks. They either reply at once or move blocking work to a new Thread, then post
 * the reply back to the main looper, where Flutter expects channel replies. Social login shares
 * one SocialLoginHandler, which gets activity results through umengBridgeLauncher and permission
 * results through onRequestPermissionsResult. privacyChannel is kept in a field so privacy-center
 * callbacks can notify Dart later.
 */
package com.taldalix.vibejot

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.calsano.comx.listener.PrivacyCenterListener
import com.calsano.comx.module.MobileXPrivacy
import com.calsano.comx.module.MobileXUtils
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class MainActivity : FlutterFragmentActivity() {

    companion object {
        private const val TAG = "CommonsdkPrivacy"
        const val DEFAULT_COMMONS_SDK_CHANNEL = "com.example.myapp/commonsdk"
        /**
         * This is the key of an application meta-data entry, not a channel name.
         * resolveCommonsdkChannel reads the channel name from it and falls back to
         * DEFAULT_COMMONS_SDK_CHANNEL.
         */
        const val META_COMMONS_SDK_CHANNEL = "commonsdk_method_channel"
        private const val LOGIN_DEBUG_CHANNEL = "com.example.vibejot/login_debug"
        private const val MOBILE_SDK_CHANNEL = "com.example.vibejot/mobile_sdk"
        private const val PRIVACY_CHANNEL = "com.example.vibejot/privacy"
        private const val SOCIAL_LOGIN_CHANNEL = "com.example.vibejot/social_login"
    }

    /**
     * Registered as a property initializer, so it runs while the activity is constructed, before
     * it is started, as registerForActivityResult requires. Results go to socialLoginHandler and
     * are dropped if the engine has not been configured yet.
     */
    private val umengBridgeLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result: ActivityResult ->
        socialLoginHandler?.onUmengBridgeResult(result.resultCode, result.data)
    }

    /**
     * Both handlers stay null until configureFlutterEngine creates them. The phone handler is
     * built on top of the same SocialLoginHandler instance.
     */
    private var socialLoginHandler: SocialLoginHandler? = null
    private var phoneLoginHandler: NativePhoneLoginHandler? = null
    private var socialLoginChannel: MethodChannel? = null
    private var adConfigChannel: MethodChannel? = null
    /**
     * Read by the listener in openPrivacyCenterPage, so it must be assigned before the privacy
     * center can report back to Dart.
     */
    private var privacyChannel: MethodChannel? = null
    private var commonsdkChannel: MethodChannel? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // The base class setup runs first, and the app-specific channels below are added after it.
        super.configureFlutterEngine(flutterEngine)
        LoginDebugEmitter.attach(
            MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            LOGIN_DEBUG_CHANNEL,
        ),
        )
        // Dispatcher for the mobile SDK channel. Every method name not matched below answers
        // notImplemented.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            MOBILE_SDK_CHANNEL,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "syncGatewayToken" -> {
                    // A missing token becomes an empty string and is still synced. The shared
                    // login client is reset only after the new token has been stored.
                    val gatewayToken = call.argument<String>("token") ?: ""
                    MobileXSdkBootstrap.syncGatewayTokenFromDart(gatewayToken)
                    SocialLoginHandler.resetLoginClient()
                    result.success(null)
                }
                "getVendorChannel" -> result.success(VendorChannelResolver.resolve())
                "ensureNativeOaidReady" -> {
                    Log.i("OaidPlatformBridge", "ensureNativeOaidReady invoked")
                    // Collection runs off the main thread. All three values, including hasPem, are
                    // gathered on the worker thread, and only the reply is posted to the UI
                    // thread.
                    Thread {
                        val oaid = OaidPlatformBridge.collectOaidIfNeeded(this@MainActivity)
                        val md5 = OaidPlatformBridge.getMd5Udid(this@MainActivity)
                        runOnUiThread { result.success(mapOf(
                            "oaid" to oaid,
                            "md5Udid" to md5,
                            "hasPem" to OaidPlatformBridge.hasOaidPem(this@MainActivity),
                        )) }
                    }.start()
                }
                "getNativePlainUdid" -> result.success(CommonsdkPrivacyDiagnostics.getNativePlainUdid(this))
                "getNativeMd5Udid" -> result.success(CommonsdkPrivacyDiagnostics.getNativeMd5Udid(this))
                "encryptPlatNative" -> {
                    val extra = call.argument<String>("extra") ?: ""
                    // The crypto context is ensured on every call, immediately before encryptPlat
                    // uses it.
                    CommonsdkPrivacyDiagnostics.ensureCryptoContext(this)
                    result.success(CommonsdkComArgsEncrypt.encryptPlat(this, extra))
                }
                "getNativeSdkIntVersion" -> result.success(CommonsdkPrivacyDiagnostics.getNativeSdkIntVersion())
                "probeComArgsEncrypt" -> {
                    val extra = call.argument<String>("extra") ?: ""
                    result.success(CommonsdkPrivacyDiagnostics.probeComArgsEncrypt(this, extra))
                }
                "syncPreConfigAwsBridge" -> {
                    val awks = call.argument<String>("awkS") ?: ""
                    val awkn = call.argument<String>("awkNum") ?: ""
                    // The count and key length are read only when setAws succeeds. A failed write
                    // reports ok=false with both numbers forced to 0.
                    val ok = CommonsdkAwsBridge.setAws(this, awks, awkn)
                    result.success(mapOf(
                        "ok" to ok,
                        "awsNum" to if (ok) CommonsdkAwsBridge.readAwsNum() else 0,
                        "awsKLen" to if (ok) CommonsdkAwsBridge.readAwsKLen() else 0,
                    ))
                }
                "rsaEncryptPlain" -> {
                    val plain = call.argument<String>("plain") ?: ""
                    val awksArg = call.argument<String>("awks") ?: ""
                    val awknArg = call.argument<String>("awkn") ?: ""
                    // An empty plaintext is rejected synchronously with INVALID, before any thread
                    // is started or the SDK is waited on.
                    if (plain.isEmpty()) {
                        result.error("INVALID", "明文为空", null)
                    } else {
                        Thread {
                            try {
                                // Waits up to 10 000 ms for SDK pre-init. On timeout it replies
                                // NOT_READY and leaves the thread lambda, so no key setup or
                                // encryption happens.
                                if (!MobileXSdkBootstrap.awaitPreInit(10_000)) {
                                    Handler(Looper.getMainLooper()).post {
                                        result.error("NOT_READY", "SDK preInit 未就绪", null)
                                    }
                                    return@Thread
                                }
                                val vestId = call.argument<String>("vestId") ?: ""
                                val plainAwsNum = call.argument<String>("plainAwsNum") ?: ""
                                val plainAwsK = call.argument<String>("plainAwsK") ?: ""
                                // Prefer the full Dart payload, then awks/awkn, then the plain values
                                var awsNum = if (
                                    awksArg.isNotEmpty() &&
                                    awknArg.isNotEmpty() &&
                                    vestId.isNotEmpty() &&
                                    plainAwsNum.isNotEmpty()
                                ) {
                                    // The first branch needs awks, awkn, vestId and plainAwsNum to
                                    // be non-empty, while plainAwsK may be empty. For example,
                                    // awks and awkn set but vestId empty falls through to the
                                    // second branch, which syncs the pair and then re-reads the
                                    // count.
                                    MobileXSdkBootstrap.ensureAwsReadyFromDart(
                                        awksArg, awknArg, vestId, plainAwsNum, plainAwsK,
                                    )
                                } else if (awksArg.isNotEmpty() && awknArg.isNotEmpty()) {
                                    MobileXSdkBootstrap.syncPreConfigAwsFromDart(awksArg, awknArg)
                                    MobileXSdkBootstrap.getAwsNum()
                                } else if (plainAwsK.isNotEmpty() && plainAwsNum.isNotEmpty()) {
                                    MobileXSdkBootstrap.syncPlainAwsFromDart(
                                        plainAwsK, plainAwsNum, vestId,
                                    )
                                } else {
                                    MobileXSdkBootstrap.getAwsNum()
                                }
                                // Second chance. If the chosen branch left a count of 0 or less
                                // and both plain values exist, the plain sync runs again. For
                                // example, the first branch returns 0 with plainAwsK "k" and
                                // plainAwsNum "3", and syncPlainAwsFromDart is tried. After the
                                // third branch this repeats the same call.
                                if (awsNum <= 0 && plainAwsK.isNotEmpty() && plainAwsNum.isNotEmpty()) {
                                    awsNum = MobileXSdkBootstrap.syncPlainAwsFromDart(
                                        plainAwsK, plainAwsNum, vestId,
                                    )
                                }
                                // A count still at or below zero ends with AWS_NOT_READY, and the
                                // message carries the count that was actually obtained.
                                if (awsNum <= 0) {
                                    Handler(Looper.getMainLooper()).post {
                                        result.error(
                                            "AWS_NOT_READY",
                                            "getAwsNum=${awsNum}（须与 LoginClient 一致，不可用 Dart 值顶替）",
                                            null,
                                        )
                                    }
                                    return@Thread
                                }
                                // A null cipher is turned into an empty string, so both null and
                                // empty output are reported as ENCRYPT_FAIL.
                                val cipher = MobileXUtils.rsaEncryptByPublicKey(plain) ?: ""
                                Handler(Looper.getMainLooper()).post {
                                    if (cipher.isNotEmpty()) {
                                        result.success(cipher)
                                    } else {
                                        result.error("ENCRYPT_FAIL", "RSA 加密失败(awkn 未就绪或 ls.ci 失败)", null)
                                    }
                                }
                            } catch (e: Throwable) {
                                // Any Throwable, not only Exception, becomes a CRASH error. Its
                                // message may be null.
                                Handler(Looper.getMainLooper()).post { result.error("CRASH", e.message, null) }
                            }
                        }.start()
                    }
                }
                "awaitMobileXReady" -> {
                    Thread {
                        // Fast path: when init is already complete, the method replies true
                        // without registering callbacks or waiting.
                        var ready = MobileXSdkBootstrap.isInitReady
                        if (!ready) {
                            // The latch is released by either the ready or the failure callback,
                            // and the wait is capped at 20 seconds. Afterwards isInitReady is
                            // checked again, so readiness reached just after the timeout still
                            // yields true.
                            val latch = CountDownLatch(1)
                            MobileXSdkBootstrap.whenReady(application, {
                                ready = MobileXSdkBootstrap.isInitReady
                                latch.countDown()
                            }, { _, _ -> latch.countDown() })
                            latch.await(20, TimeUnit.SECONDS)
                            ready = ready || MobileXSdkBootstrap.isInitReady
                        }
                        runOnUiThread { result.success(ready) }
                    }.start()
                }
                "syncPreConfigOaidPem" -> {
                    val content = call.argument<String>("content") ?: ""
                    val gContent = call.argument<String>("gContent") ?: ""
                    result.success(OaidPlatformBridge.syncOaidPem(this, content, gContent))
                }
                "getPrivacyCenterDiagnostics" -> {
                    result.success(CommonsdkPrivacyDiagnostics.collect(this))
                }
                "nativeSendPhoneCode" -> {
                    val phone = call.argument<String>("phone") ?: ""
                    val smsCode = call.argument<String>("smsCode") ?: ""
                    // When Dart omits codeLength, a length of 4 is used.
                    val codeLength = call.argument<Int>("codeLength") ?: 4
                    val aws = NativePhoneLoginHandler.awsFromCall(call)
                    // Copied to a local so that the null check and the call use the same
                    // reference.
                    val h = phoneLoginHandler
                    if (h != null) {
                        h.sendPhoneCode(phone, smsCode, codeLength, aws, result)
                    } else {
                        result.error("NO_HANDLER", "phoneLoginHandler 未初始化", null)
                    }
                }
                "nativeLoginByPhone" -> {
                    val phone = call.argument<String>("phone") ?: ""
                    val code = call.argument<String>("code") ?: ""
                    val aws = NativePhoneLoginHandler.awsFromCall(call)
                    val h = phoneLoginHandler
                    if (h != null) {
                        h.loginByPhone(phone, code, aws, result)
                    } else {
                        result.error("NO_HANDLER", "phoneLoginHandler 未初始化", null)
                    }
                }
                "syncThirdConfig" -> {
                    // Arguments that are not a map become an empty map, which is still applied and
                    // persisted. The login client is reset afterwards, and the log records only
                    // the WeChat id and the length of the key, not the key itself.
                    val args = call.arguments as? Map<String, Any?> ?: emptyMap()
                    NativeThirdConfigCache.apply(args)
                    NativeThirdConfigCache.persist(this)
                    SocialLoginHandler.resetLoginClient()
                    val wx = NativeThirdConfigCache.wxAppId
                    val yt = NativeThirdConfigCache.umengAuthKey?.length ?: 0
                    LoginDebugEmitter.log("ThirdConfig", "Dart 同步 wx=${wx} ytLen=$yt")
                    result.success(null)
                }
                "deferNativePreInit" -> {
                    (application as? VibeJotApplication)?.deferPreInit()
                    result.success(null)
                }
                "getNativeComplainUrl" -> result.success(CommonsdkRecommendReader.firstComplainHttpUrl())
                "getRecommendHttpUrl" -> {
                    val key = call.argument<String>("key") ?: ""
                    result.success(CommonsdkRecommendReader.httpUrlForKey(key))
                }
                "syncPreConfigAws" -> {
                    val awks = call.argument<String>("awks") ?: ""
                    val awkn = call.argument<String>("awkn") ?: ""
                    Thread {
                        try {
                            // Stays 0 unless pre-init finishes within 10 s, both strings are
                            // non-empty and setAws succeeds. For example, awks "a" with an empty
                            // awkn replies 0. Exceptions also reply 0 as a success value rather
                            // than an error.
                            var awsNum = 0
                            if (MobileXSdkBootstrap.awaitPreInit(10_000) && awks.isNotEmpty() && awkn.isNotEmpty()) {
                                if (CommonsdkAwsBridge.setAws(this@MainActivity, awks, awkn)) {
                                    awsNum = CommonsdkAwsBridge.readAwsNum()
                                    LoginDebugEmitter.log(
                                        "preConfig",
                                        "CommonsdkAwsBridge 写入 awks/awkn awsNum=$awsNum awsK.len=${CommonsdkAwsBridge.readAwsKLen()}",
                                    )
                                }
                            }
                            LoginDebugEmitter.log("preConfig", "Aws 同步 awsNum=$awsNum")
                            Handler(Looper.getMainLooper()).post { result.success(awsNum) }
                        } catch (e: Throwable) {
                            Handler(Looper.getMainLooper()).post { result.success(0) }
                        }
                    }.start()
                }
                "getAwsNum" -> {
                    Thread {
                        try {
                            // -1 marks a pre-init timeout or an exception, which keeps those cases
                            // apart from whatever count the SDK itself returns.
                            val awsNum = if (MobileXSdkBootstrap.awaitPreInit(10_000)) {
                                MobileXSdkBootstrap.getAwsNum()
                            } else {
                                -1
                            }
                            Handler(Looper.getMainLooper()).post { result.success(awsNum) }
                        } catch (e: Throwable) {
                            Handler(Looper.getMainLooper()).post { result.success(-1) }
                        }
                    }.start()
                }
                "getPrivacyPolicyLocalUrl" -> {
                    // The vendor channel chooses which local privacy policy URL is returned.
                    val ch = VendorChannelResolver.resolve()
                    result.success(PolicyAssetLoader.resolvePrivacyLocalUrl(ch))
                }
                "refreshNativePreConfigAws" -> {
                    Thread {
                        val ok = CommonsdkPreConfigRefresh.refreshAndProbe(this)
                        runOnUiThread { result.success(ok) }
                    }.start()
                }
                "refreshNativeConfigAfterGuest" -> {
                    // The callback may arrive on another thread, so the reply is moved to the UI
                    // thread.
                    MobileXSdkBootstrap.refreshNativeConfigAfterGuest { ok ->
                        runOnUiThread { result.success(ok) }
                    }
                }
                "ensureNativeAws" -> {
                    val awks = call.argument<String>("awks") ?: ""
                    val awkn = call.argument<String>("awkn") ?: ""
                    val vestId = call.argument<String>("vestId") ?: ""
                    val plainAwsNum = call.argument<String>("plainAwsNum") ?: ""
                    val plainAwsK = call.argument<String>("plainAwsK") ?: ""
                    Thread {
                        try {
                            // Unlike rsaEncryptPlain, all five values go straight to
                            // ensureAwsReadyFromDart with no branch selection. A timeout or
                            // exception replies 0.
                            val awsNum = if (MobileXSdkBootstrap.awaitPreInit(10_000)) {
                                MobileXSdkBootstrap.ensureAwsReadyFromDart(
                                    awks, awkn, vestId, plainAwsNum, plainAwsK,
                                )
                            } else {
                                0
                            }
                            Handler(Looper.getMainLooper()).post { result.success(awsNum) }
                        } catch (e: Throwable) {
                            Handler(Looper.getMainLooper()).post { result.success(0) }
                        }
                    }.start()
                }
                "rsaEncryptBusinessPlain" -> {
                    val plain = call.argument<String>("plain") ?: ""
                    // Encryption runs on a worker thread, and its output is returned as is.
                    Thread {
                        val out = CommonsdkAwsBridge.rsaEncryptBusinessPlain(this, plain)
                        runOnUiThread { result.success(out) }
                    }.start()
                }
                "privacyPolicyFetch" -> {
                    val path = call.argument<String>("path") ?: ""
                    Thread {
                        val policy = PrivacyPolicyNativeBridge.fetch(this, path)
                        runOnUiThread { result.success(policy) }
                    }.start()
                }
                "buildNativeBusinessSignQuery" -> {
                    val token = call.argument<String>("token") ?: ""
                    val awks = call.argument<String>("awks") ?: ""
                    val awkn = call.argument<String>("awkn") ?: ""
                    val timestamp = call.argument<String>("timestamp") ?: ""
                    val nonceStr = call.argument<String>("nonceStr") ?: ""
                    // Extra parameter values are converted to strings, with null values becoming
                    // empty strings, and a missing map becomes empty. mergePlainExtraToQuery
                    // defaults to true.
                    val extraParams = call.argument<Map<String, Any?>>("extraParams")?.mapValues { it.value?.toString().orEmpty() } ?: emptyMap()
                    val mergePlainExtraToQuery = call.argument<Boolean>("mergePlainExtraToQuery") ?: true
                    Thread {
                        val query = CommonsdkBusinessSign.buildQuery(
                            this, token, awks, awkn, timestamp, nonceStr, extraParams, mergePlainExtraToQuery,
                        )
                        runOnUiThread { result.success(query) }
                    }.start()
                }
                "syncPlainAws" -> {
                    val plainAwsK = call.argument<String>("plainAwsK") ?: ""
                    val plainAwsNum = call.argument<String>("plainAwsNum") ?: ""
                    val vestId = call.argument<String>("vestId") ?: ""
                    Thread {
                        try {
                            // This is the only AWS sync path here that does not first wait for
                            // pre-init. Failures reply 0.
                            val num = MobileXSdkBootstrap.syncPlainAwsFromDart(
                                plainAwsK, plainAwsNum, vestId,
                            )
                            Handler(Looper.getMainLooper()).post { result.success(num) }
                        } catch (e: Throwable) {
                            Handler(Looper.getMainLooper()).post { result.success(0) }
                        }
                    }.start()
                }
                "resetLoginNativeState" -> {
                    // Clears the login client, the WeChat bridge state and the stored block code,
                    // in that order, before replying.
                    SocialLoginHandler.resetLoginClient()
                    WxLoginBridge.clear()
                    SdkBlockGuard.clearBlockCode()
                    result.success(null)
                }
                "syncStartAppConfig" -> {
                    val args = call.arguments as? Map<String, Any?> ?: emptyMap()
                    result.success(CommonsdkStartAppConfigBridge.applyFromDart(args))
                }
                else -> result.notImplemented()
            }
        }

        // The handler gets a launcher lambda, so intents it starts return through
        // umengBridgeLauncher and back into onUmengBridgeResult.
        val handler = SocialLoginHandler(this) { intent: Intent ->
            umengBridgeLauncher.launch(intent)
        }
        socialLoginHandler = handler
        phoneLoginHandler = NativePhoneLoginHandler(this, handler)
        socialLoginChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            SOCIAL_LOGIN_CHANNEL,
        ).also { channel ->
            channel.setMethodCallHandler { call, result ->
                val args = call.arguments as? Map<String, Any?>
                // Arguments are passed on as a map, or as null when Dart sent something else.
                when (call.method) {
                    "wxLogin" -> socialLoginHandler?.prepareThenWxLogin(args, result)
                    "umengOneKeyLogin" -> socialLoginHandler?.prepareThenUmengLogin(args, result)
                    else -> result.notImplemented()
                }
            }
        }

        // The ad-config channel is served by the AdConfigDeviceHandler object directly rather than
        // by a lambda.
        adConfigChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.example.vibejot/ad_config",
        ).also { channel ->
            channel.setMethodCallHandler(AdConfigDeviceHandler)
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.example.vibejot/analytics",
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "trackEvent" -> {
                    val event = call.argument<String>("event") ?: ""
                    // The ext map is cast without checking, and a missing map becomes empty.
                    @Suppress("UNCHECKED_CAST")
                    val ext = call.argument<Map<String, Any?>>("ext") ?: emptyMap()
                    NativeAnalyticsHandler.trackEvent(this, event, ext)
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }

        privacyChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            PRIVACY_CHANNEL,
        ).also { channel ->
            channel.setMethodCallHandler { call, result ->
                when (call.method) {
                    "openPrivacyCenter" -> {
                        // The page is opened on the UI thread, but success is returned at once,
                        // before the page shows. Logout and cancel arrive later through
                        // privacyChannel.
                        runOnUiThread {
                            openPrivacyCenterPage(this)
                        }
                        result.success(null)
                    }
                    "openPrivacyPage" -> {
                        // When Dart omits type, page type 1 is opened.
                        val type = call.argument<Int>("type") ?: 1
                        runOnUiThread {
                            MobileXPrivacy.openPage(this, type)
                        }
                        result.success(null)
                    }
                    "setShowCancelPrivacy" -> {
                        val show = call.argument<Boolean>("show") ?: true
                        MobileXPrivacy.setIsShowCancelPrivacy(show)
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            }
        }

        // The name comes from manifest meta-data, so the Dart side must register the same name for
        // calls to arrive.
        val channelName = resolveCommonsdkChannel()
        commonsdkChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            channelName,
        ).also { channel ->
            Log.i(TAG, "MethodChannel registered: $channelName")
            // The plugin receives a lambda instead of the activity itself and reads the activity
            // only when it needs it.
            channel.setMethodCallHandler(CommonsdkPrivacyPlugin { this@MainActivity })
        }

        PrivacyCenterWebBridge.attach(flutterEngine.dartExecutor.binaryMessenger)
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.example.vibejot/policy_asset",
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "loadHtml" -> {
                    val url = call.argument<String>("url") ?: ""
                    // The HTML is loaded on the calling platform thread, not on a worker thread.
                    val html = PolicyAssetLoader.loadHtml(this, url)
                    result.success(html)
                }
                else -> result.notImplemented()
            }
        }

        // The pay and content-check channels are set up by their own helpers on the same
        // messenger.
        NativePayChannelHandler.register(this, flutterEngine.dartExecutor.binaryMessenger)
        NativeContentCheckChannelHandler.register(this, flutterEngine.dartExecutor.binaryMessenger)

        // The view type string must match the one Dart uses when it embeds the privacy center
        // platform view.
        flutterEngine.platformViewsController.registry.registerViewFactory(
            "privacy-center-web-view",
            PrivacyCenterWebViewFactory(flutterEngine.dartExecutor.binaryMessenger),
        )
    }

    /**
     * The listener forwards logout and cancel to Dart as onPrivacyLogout and onPrivacyCancelled
     * with no arguments. Nothing is sent while privacyChannel is null.
     */
    fun openPrivacyCenterPage(activity: Activity) {
        MobileXPrivacy.openCenter(activity, object : PrivacyCenterListener {
            override fun logout() {
                privacyChannel?.invokeMethod("onPrivacyLogout", null)
            }

            override fun cancelPrivacy() {
                privacyChannel?.invokeMethod("onPrivacyCancelled", null)
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // The base class handles the result first. The social login handler then receives only the
        // request code and the grant results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        socialLoginHandler?.onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Reads the channel name from application meta-data and trims it. A missing or blank value,
     * for example "  ", trims to empty, logs a warning and returns DEFAULT_COMMONS_SDK_CHANNEL.
     */
    private fun resolveCommonsdkChannel(): String {
        val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val metaName = ai.metaData?.getString(META_COMMONS_SDK_CHANNEL)?.trim()
        if (!metaName.isNullOrEmpty()) return metaName
        Log.w(TAG, "Missing meta-data $META_COMMONS_SDK_CHANNEL, use default")
        return DEFAULT_COMMONS_SDK_CHANNEL
    }

}
