/*
 * Runs a one-click phone-number login and returns the outcome as an activity result. onCreate
 * restores the cached third-party config and asks CarrierAuthNetworkBinder to bind cellular. Its
 * callback, on the UI thread, sets up LoginClient, configures UMVerifyHelper's auth page and
 * requests a login token. The token listener, the custom close button and any startup throwable
 * each end the activity through finishWithToken or finishWithError, using the companion's extra
 * keys. Policy-link clicks are parsed and passed to UmengPolicyUrlRegistry, and onDestroy releases
 * the network binding and closes the auth page.
 */
package com.taldalix.vibejot.umeng

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.taldalix.vibejot.LoginDebugEmitter
import com.taldalix.vibejot.MobileXSdkBootstrap
import com.taldalix.vibejot.NativeThirdConfigCache
import com.taldalix.vibejot.PolicyAssetLoader
import com.taldalix.vibejot.R
import com.taldalix.vibejot.SdkBlockGuard
import com.taldalix.vibejot.VendorChannelResolver
import com.calsano.comx.login.LoginClient
import com.calsano.comx.login.umeng.UmengConfig
import com.umeng.commonsdk.UMConfigure
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import com.umeng.umverify.view.UMAbstractPnsViewDelegate
import com.umeng.umverify.view.UMAuthRegisterXmlConfig
import com.umeng.umverify.view.UMAuthUIConfig

import org.json.JSONException
import org.json.JSONObject

/**
 * 友盟一键登录桥接 Activity：拉起友盟授权页，成功拿 token、用户点关闭或取 token 失败时
 * 结束当前 Activity 并返回结果。
 */
internal class UmengLoginBridgeActivity : AppCompatActivity() {

    /**
     * Set only once startUmengFlow gets a helper, so onDestroy's quitLoginPage does nothing if
     * startup failed before getInstance.
     */
    private var mAuthHelper: UMVerifyHelper? = null

    /**
     * Set before any work starts, so initialisation and the token request run at most once per
     * activity even if the binder callback fires again.
     */
    private var umengFlowStarted = false

    /** 协议点击数据中没有 URL 时使用的兜底地址。 */
    private var privacyPolicyUrl: String = ""
    /**
     * Set to the local-scheme URL in startUmengFlow; while it is empty, parsePolicyFromEvent uses
     * the same literal as its own default.
     */
    private var userAgreementUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkBlockGuard.clearBlockCode()
        // Restored before the flow starts because initLoginClient and startUmengFlow read their
        // keys from NativeThirdConfigCache.
        NativeThirdConfigCache.restore(applicationContext)
        LoginDebugEmitter.log("UmengBridge", "onCreate AppCompat 宿主")
        // 先尝试绑定蜂窝网络用于取号，回调后切回 UI 线程继续启动友盟流程
        CarrierAuthNetworkBinder.bindCellularForCarrierAuth(this) { cellularBound ->
            runOnUiThread {
                // The binder callback can arrive after the activity has begun finishing; returning
                // then keeps the SDK from starting for a closing screen.
                if (isFinishing) {
                    return@runOnUiThread
                }
                // A failed binding is not fatal: it is only logged and the flow still continues.
                if (!cellularBound) {
                    LoginDebugEmitter.log(
                        "UmengBridge",
                        "蜂窝未绑定(请确认 SIM 已插且移动数据已开)，仍尝试取号",
                    )
                }
                beginUmengAfterNetworkReady()
            }
        }
    }

    /** 蜂窝绑定回调后在 UI 线程执行初始化与取号，只执行一次。 */
    private fun beginUmengAfterNetworkReady() {
        if (umengFlowStarted) {
            return
        }
        umengFlowStarted = true
        // initLoginClient returns false when a required key is missing, and the activity then ends
        // with NO_CONFIG without creating UMVerifyHelper.
        if (!initLoginClient()) {
            finishWithError("NO_CONFIG", "缺少友盟/微信配置")
            return
        }
        startUmengFlow()
    }

    override fun onDestroy() {
        // Releases the binding taken in onCreate and closes any auth page still showing before
        // teardown.
        CarrierAuthNetworkBinder.release(this)
        mAuthHelper?.quitLoginPage()
        super.onDestroy()
    }

    /** 任何 throwable 落到 [finishWithError]。 */
    private fun startUmengFlow() {
        try {
            // Read without waiting, as this runs on the UI thread; a false result is only logged and
            // the flow continues with the fixed local URLs.
            val preInitReady = MobileXSdkBootstrap.isPreInitReady
            if (!preInitReady) {
                LoginDebugEmitter.log(
                    "UmengBridge",
                    "preInit 未就绪，使用 BuildConfig 协议 URL",
                )
            }
            // Both fields get fixed local-scheme URLs and are registered before the helper and its
            // click listener exist, so later clicks and registry lookups fall back to these
            // values.
            privacyPolicyUrl = "vibejot://local/privacy_policy"
            userAgreementUrl = "vibejot://local/user_agreement"
            UmengPolicyUrlRegistry.register(privacyPolicyUrl, userAgreementUrl)
            LoginDebugEmitter.log(
                "UmengBridge",
                "协议URL privacy=vibejot://local/privacy_policy " +
                    "agreement=vibejot://local/user_agreement preInit=$preInitReady",
            )
            // A null key becomes an empty string here; initLoginClient has already rejected keys
            // shorter than 80 characters.
            val authKey = NativeThirdConfigCache.umengAuthKey?.trim().orEmpty()
            // The SDK reports results through this listener. Both callbacks parse the JSON with
            // UMTokenRet, and a parse error in onTokenFailed still ends the activity with
            // PARSE_ERROR.
            val mHelper = UMVerifyHelper.getInstance(this, object : UMTokenResultListener {
                override fun onTokenFailed(ret: String?) {
                    try {
                        val tokenRet = UMTokenRet.fromJson(ret)
                        // A null result or code becomes UNKNOWN, and an empty message is replaced
                        // with a generic failure text.
                        val code = tokenRet?.code ?: "UNKNOWN"
                        val msg = tokenRet?.msg ?: ""
                        LoginDebugEmitter.log(
                            "UmengBridge",
                            "getUmToken 失败 code=$code msg=$msg",
                        )
                        finishWithError(code, msg.ifEmpty { "一键登录失败" })
                    } catch (e: Exception) {
                        LoginDebugEmitter.log("UmengBridge", "onTokenFailed 解析异常 ${e.message}")
                        finishWithError("PARSE_ERROR", "一键登录失败")
                    }
                }

                override fun onTokenSuccess(ret: String?) {
                    try {
                        val tokenRet = UMTokenRet.fromJson(ret)
                        // Only code 600000 finishes with the token. A success callback with any
                        // other code, or a parse exception, leaves the activity open.
                        if (tokenRet != null && "600000" == tokenRet.code) {
                            LoginDebugEmitter.log(
                                "UmengBridge",
                                "getUmToken 成功 len=${tokenRet.token?.length}",
                            )
                            // A null token is passed on as an empty string.
                            finishWithToken(tokenRet.token ?: "")
                        }
                    } catch (e: Exception) {
                        LoginDebugEmitter.log("UmengBridge", "onTokenSuccess 解析异常 ${e.message}")
                    }
                }
            })
            mAuthHelper = mHelper
            mHelper?.setAuthSDKInfo(authKey)
            mHelper?.checkEnvAvailable(2)
            // Removes existing XML and view registrations before adding the custom layout, so only
            // this layout's delegate is attached.
            mHelper?.removeAuthRegisterXmlConfig()
            mHelper?.removeAuthRegisterViewConfig()
            mHelper?.addAuthRegisterXmlConfig(
                UMAuthRegisterXmlConfig.Builder()
                    .setLayout(R.layout.umeng_login_custom,
                        object : UMAbstractPnsViewDelegate() {
                            override fun onViewCreated(view: View) {
                                // The close button quits the auth page and ends with USER_CANCEL.
                                // If the id is not in the inflated view, no handler is set.
                                val closeBtn = view.findViewById<View>(R.id.iv_umeng_back)
                                closeBtn?.setOnClickListener {
                                    LoginDebugEmitter.log("UmengBridge", "自定义关闭按钮点击")
                                    mHelper?.quitLoginPage()
                                    finishWithError("USER_CANCEL", "用户取消")
                                }
                            }
                        },
                    )
                    .build(),
            )
            // 700003 记录勾选状态；700004/700009 缓存协议点击
            mHelper?.setUIClickListener { event, _, dataJson ->
                LoginDebugEmitter.log("UmengBridge", "UIClick event=$event data=$dataJson")
                // Any other event code is only logged by the line above.
                when (event) {
                    "700003" -> {
                        try {
                            // Malformed data or a missing isChecked key throws JSONException. It
                            // is swallowed, so a bad payload only loses this log line.
                            LoginDebugEmitter.log("UmengBridge", "协议勾选状态: ${JSONObject(dataJson).getBoolean("isChecked")}")
                        } catch (_: JSONException) {}
                    }
                    "700004", "700009" -> {
                        cachePolicyClickForSdkLaunch(dataJson, event)
                    }
                }
            }
            // Only API level 26 (Android 8.0) gets SCREEN_ORIENTATION_BEHIND; every other version
            // gets sensor portrait.
            val orientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                ActivityInfo.SCREEN_ORIENTATION_BEHIND
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
            // The two app privacy links repeat the fixed local URLs registered above, so they
            // match what the registry and the click parser fall back to.
            mHelper?.setAuthUIConfig(
                UMAuthUIConfig.Builder()
                    .setStatusBarHidden(false)
                    .setNavHidden(true)
                    .setWebNavColor(Color.parseColor("#ffffff"))
                    .setWebViewStatusBarColor(Color.parseColor("#ffffff"))
                    .setWebNavTextColor(Color.parseColor("#222222"))
                    .setNavText("")
                    .setNavColor(Color.TRANSPARENT)
                    .setLogoHidden(true)
                    .setSwitchAccHidden(true)
                    .setPrivacyState(true)
                    .setCheckboxHidden(false)
                    .setProtocolAction("com.taldalix.vibejot.protocolWeb")
                    .setStatusBarColor(Color.TRANSPARENT)
                    .setNumberSizeDp(20)
                    .setNumberColor(Color.parseColor("#333333"))
                    .setSloganHidden(true)
                    .setLogBtnText("本机号码一键登录")
                    .setLogBtnHeight(48)
                    .setLogBtnTextColor(Color.parseColor("#ffffff"))
                    .setLogBtnTextSizeDp(16)
                    .setLogBtnMarginLeftAndRight(28)
                    .setLogBtnOffsetY(350)
                    .setPrivacyOffsetY(430)
                    .setPrivacyMargin(28)
                    .setPrivacyTextSize(12)
                    .setProtocolLayoutGravity(Gravity.LEFT)
                    .setProtocolGravity(Gravity.LEFT)
                    .setAppPrivacyOne("《隐私政策》", "vibejot://local/privacy_policy")
                    .setAppPrivacyTwo("《用户协议》", "vibejot://local/user_agreement")
                    .setAppPrivacyColor(Color.parseColor("#222222"), Color.parseColor("#FFA67349"))
                    .setPackageName(applicationContext.packageName)
                    .setVendorPrivacyPrefix("《")
                    .setVendorPrivacySuffix("》")
                    .setScreenOrientation(orientation)
                    .create(),
            )

            LoginDebugEmitter.log("UmengBridge", "拉起友盟授权页(UMVerifyHelper)")
            // Requests the token with 5000 as the timeout argument; the result comes later through
            // the listener, not as a return value.
            mHelper?.getLoginToken(this, 5000)
        } catch (t: Throwable) {
            LoginDebugEmitter.log("UmengBridge", "启动异常 ${t.message}")
            // Any throwable during setup, including from SDK calls, ends the activity with CRASH
            // and the throwable's message or a generic text.
            finishWithError("CRASH", t.message ?: "一键登录启动失败")
        }
    }

    /** 解析协议点击并缓存其 URL，供协议页启动时取用。 */
    private fun cachePolicyClickForSdkLaunch(raw: String?, event: String) {
        val (url, title) = parsePolicyFromEvent(raw, event)
        // Clicks whose URL cannot be found, even by the keyword fallback, are dropped, so the
        // registry keeps its previous click.
        if (url.isEmpty()) {
            return
        }
        UmengPolicyUrlRegistry.rememberClick(event, url)
        LoginDebugEmitter.log("UmengBridge", "协议点击缓存 event=$event title=$title url=$url")
    }

    /** 从协议点击数据中解析 URL 与标题；没有 URL 时按文字回退到本地协议地址。 */
    private fun parsePolicyFromEvent(raw: String?, event: String): Pair<String, String> {
        val text = raw?.trim().orEmpty()
        var title = "协议"
        var url = ""
        // Sources are tried in order. Raw http or https text is used as is; other non-empty text
        // is parsed as JSON and the first non-blank of url, link, href, protocolUrl and
        // protocolURL is taken; empty text skips both.
        if (text.startsWith("http://") || text.startsWith("https://")) {
            url = text
        } else if (text.isNotEmpty()) {
            try {
                val json = JSONObject(text)
                url = json.optString("url")
                    .ifBlank { json.optString("link") }
                    .ifBlank { json.optString("href") }
                    .ifBlank { json.optString("protocolUrl") }
                    .ifBlank { json.optString("protocolURL") }
                    .trim()
                // Name keys are tried as name, title, then protocolName; title stays 协议 when all
                // are blank.
                val name = json.optString("name")
                    .ifBlank { json.optString("title") }
                    .ifBlank { json.optString("protocolName") }
                if (name.isNotBlank()) {
                    title = name
                }
            } catch (e: Exception) {
                // Invalid JSON is logged and leaves url empty, so the keyword fallback below still
                // runs.
                LoginDebugEmitter.log("UmengBridge", "协议点击解析失败 ${e.message} raw=$text")
            }
        }
        if (url.isEmpty()) {
            // Example: raw text 《用户协议》 is not JSON, so url stays empty. The hint 《用户协议》协议 contains
            // 用户协议, so the agreement URL is used. The agreement check comes first, so a hint with
            // both keywords picks it, and a hint with neither leaves url empty.
            val hint = text + title
            url = when {
                hint.contains("用户协议") -> userAgreementUrl.ifEmpty { "vibejot://local/user_agreement" }
                hint.contains("隐私") -> privacyPolicyUrl.ifEmpty { "vibejot://local/privacy_policy" }
                else -> ""
            }
        }
        // For local URLs the shown title comes from PolicyAssetLoader, not from the click data.
        val displayTitle = if (PolicyAssetLoader.isLocalUrl(url)) PolicyAssetLoader.titleFor(url) else title
        return Pair(url, displayTitle)
    }

    private fun finishWithToken(token: String) {
        val data = Intent().apply {
            putExtra(EXTRA_UMENG_TOKEN, token)
        }
        // RESULT_OK with EXTRA_UMENG_TOKEN is the only success result this activity sets.
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Every failure in this class, including user cancel, reports RESULT_CANCELED with code and
     * message extras.
     */
    fun finishWithError(code: String, msg: String) {
        val data = Intent().apply {
            putExtra(EXTRA_ERROR_CODE, code)
            putExtra(EXTRA_ERROR_MSG, msg)
        }
        setResult(RESULT_CANCELED, data)
        finish()
    }

    /**
     * @return false 若缺失关键配置。
     */
    private fun initLoginClient(): Boolean {
        // Keys are checked in turn and the first failure returns false. The app id, secret and app
        // key must be non-empty, and the auth key needs at least 80 characters, so a 79-character
        // key fails before any SDK is touched.
        val wx = NativeThirdConfigCache.wxAppId.orEmpty()
        if (wx.isEmpty()) {
            return false
        }
        val wxSec = NativeThirdConfigCache.wxAppSecret.orEmpty()
        if (wxSec.isEmpty()) {
            return false
        }
        val umKey = NativeThirdConfigCache.umengAppKey.orEmpty()
        if (umKey.isEmpty()) {
            return false
        }
        val authKey = NativeThirdConfigCache.umengAuthKey.orEmpty()
        if (authKey.length < 80) {
            return false
        }
        val umCfg = UmengConfig.Builder()
            .setAuthKey(authKey)
            .setNavHidden(true)
            .setLogoHidden(true)
            .setSloganHidden(true)
            .setSwitchAccHidden(true)
            .setPrivacyState(true)
            .setLogBtnText("本机号码一键登录")
            .create()
        val clientConfig = LoginClient.Builder()
            .setWxAppId(wx)
            .setWxAppSecret(wxSec)
            .setUmKey(umKey)
            .setUmengConfig(umCfg)
        LoginClient.getInstance().init(this, clientConfig)
        // 友盟 SDK 尚未初始化时补做初始化
        if (!UMConfigure.isInit) {
            // Runs only when UMConfigure is not yet initialised, so an earlier init elsewhere is
            // not repeated. It uses the app key and the resolved vendor channel.
            UMConfigure.init(
                this,
                umKey,
                VendorChannelResolver.resolve(),
                UMConfigure.DEVICE_TYPE_PHONE,
                "",
            )
        }
        return true
    }

    companion object {
        /**
         * Keys the caller uses to read this activity's token or error from the result Intent.
         */
        const val EXTRA_UMENG_TOKEN = "umengToken"
        const val EXTRA_ERROR_CODE = "errorCode"
        const val EXTRA_ERROR_MSG = "errorMsg"
    }
}
