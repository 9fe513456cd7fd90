/*
 * Drives each login path end to end under Robolectric: Dart-side calls go through MainActivity's
 * mobile_sdk and social_login method channels, and LoginClient is set up and called directly, with
 * the other apps' answers played by building their entry Activities by hand. Replies that come at
 * once are read through callChannel, while replies that wait on another screen are captured by
 * start and polled with waitFor; listener answers are gathered by Heard or heard. Tests share the
 * server, system properties and login state, so name order matters: both "a" tests run before
 * anything here calls awaitMobileXReady, and the "z" test, which stops the server, runs last.
 */
package com.taldalix.vibejot

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.calsano.comx.bean.ErrorException
import com.calsano.comx.bean.RequestCallBack
import com.calsano.comx.bean.ThirdConfigInfo
import com.calsano.comx.login.DyLoginActivity
import com.calsano.comx.login.LoginClient
import com.calsano.comx.login.WxLoginActivity
import com.calsano.comx.login.callback.LoginListener
import com.calsano.comx.login.callback.LogoutListener
import com.calsano.comx.login.callback.PhoneListener
import com.calsano.comx.login.callback.StatusListener
import com.calsano.comx.login.callback.UmTokenCallback
import com.calsano.comx.login.callback.UserListener
import com.calsano.comx.login.model.LoginBean
import com.calsano.comx.login.model.LogoutBean
import com.calsano.comx.login.model.PhoneBean
import com.calsano.comx.login.model.UpdateUserBean
import com.calsano.comx.login.model.UserBean
import com.calsano.comx.login.umeng.UmLoginListener
import com.calsano.comx.login.umeng.UmengConfig
import com.calsano.comx.module.MobileXConfig
import com.calsano.comx.utils.ConfigUtils
import com.taldalix.vibejot.umeng.UmengLoginBridgeActivity
import com.taldalix.vibejot.wxapi.WXEntryActivity
import host.Session
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.lang.ref.WeakReference

/**
 * Every login the code offers: the Dart calls on MainActivity's channels, and LoginClient's other public
 * calls made as a caller would, against the backend stand-in. Methods run by name: the first runs before the SDK starts.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class LoginFlowTest {
    /**
     * server reads testServer on each access; MOBILE_SDK and SOCIAL are the channel names called
     * through MainActivity's messenger, and PHONE ends in 8000, which shows up in the phone
     * login's nickname.
     */
    companion object {
        val server: StubServer get() = testServer
        const val MOBILE_SDK = "com.example.vibejot/mobile_sdk"
        const val SOCIAL = "com.example.vibejot/social_login"
        const val PHONE = "13800138000"
    }

    /**
     * main and messenger are rebuilt before every test, so no test reuses another's Activity or
     * engine.
     */
    private lateinit var main: MainActivity
    private lateinit var messenger: BinaryMessenger
    /**
     * A getter, so it reads Robolectric's current Application on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startApp() {
        // Reading server evaluates testServer before MainActivity is built, so whatever that
        // evaluation sets up is in place when the Activity starts.
        server
        // setup() takes the Activity through create, start and resume, so its channels exist by
        // the time messenger is read from its engine.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        messenger = main.flutterEngine.dartExecutor.binaryMessenger
        // A device with mobile data (Robolectric's cellular network lacks the INTERNET capability), as one-tap login needs.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        cm.allNetworks.mapNotNull { cm.getNetworkCapabilities(it) }.filter { it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) }
            .forEach { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
    }

    /**
     * Sends one call on the named channel with a 40_000 limit and returns its Reply; used only
     * where the answer does not depend on another screen.
     */
    private fun call(channel: String, method: String, args: Map<String, Any?> = emptyMap()) = callChannel(messenger, channel, method, args, 40_000)

    /** A Dart call whose reply comes later (after WeChat or another screen answers): returns the reply so far. */
    private fun start(channel: String, method: String, args: Map<String, Any?> = emptyMap()): () -> Reply? {
        // Written by whichever Result callback fires; it stays null until the handler answers,
        // which may be long after onMethodCall returns.
        var reply: Reply? = null
        (messenger.getMessageHandler(channel) as MethodChannel.MethodCallHandler).onMethodCall(MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = Reply(value = result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = Reply(errorCode = errorCode, errorMessage = errorMessage) }
            // Recorded separately so a missing method can be told apart from a null success.
            override fun notImplemented() { reply = Reply(notImplemented = true) }
        })
        // The lambda reads the captured variable each time it runs, so callers poll it with
        // waitFor until it turns non-null.
        return { reply }
    }

    /**
     * generateSequence keeps taking the next started intent until Robolectric has none left, and
     * firstOrNull stops at the first whose component package or explicit package matches; intents
     * before the match are consumed and dropped, and intents after it stay queued for the next
     * call.
     */
    private fun startedFor(pkg: String) = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.packageName == pkg || it.`package` == pkg }

    /** WeChat's part after a SendAuth request: it starts the app's entry Activity with its answer (the host's wx-auth). */
    private fun weChatAnswers(entry: Class<out Activity>, code: String) {
        // Consumes the started intents up to WeChat's, so the startedFor call below begins
        // searching after it.
        assertNotNull("WeChat was asked", startedFor("com.tencent.mm"))
        Session.wxAuth(entry.name, code)
        // Builds the entry Activity from the next intent the app started for its own package, so
        // the Activity runs with that intent's extras.
        Robolectric.buildActivity(entry, startedFor(app.packageName)).setup()
    }

    /** What a LoginListener heard: LoginBeans and "code msg" failures, in order (after a moment for late answers). */
    private class Heard : LoginListener() {
        /**
         * Keeps every answer in arrival order, so a second callback for one request shows up as a
         * size over one.
         */
        val got = mutableListOf<Any?>()
        override fun onSuccess(loginBean: LoginBean?) { got += loginBean }
        override fun onFail(errorCode: String?, errorMsg: String?) { got += "$errorCode $errorMsg" }
        fun one(): Any? {
            // First waits for any answer, then lets waitFor's full 500 limit pass with a condition
            // that never holds, so an answer that arrives late still lands in got before the size
            // check.
            waitFor { got.isNotEmpty() }
            waitFor(500) { false }
            // The message lists everything heard, so a failing count shows which answers came.
            assertEquals(got.toString(), 1, got.size)
            return got[0]
        }
    }

    /**
     * Hands run a collector, waits until it has received something and returns that value; unlike
     * Heard.one it does not wait for late answers, and single() throws if nothing arrived within
     * waitFor's limit or if several had arrived by then.
     */
    private fun <T> heard(run: ((T) -> Unit) -> Unit): T {
        val got = mutableListOf<T>()
        run { got += it }
        waitFor { got.isNotEmpty() }
        return got.single()
    }

    /** LoginClient set up as a caller would, with the keys of the server's third-party config and a QQ app id. */
    private fun loginClient(): LoginClient {
        // The SDK has to be ready before its third-party config can be fetched, so a false here
        // fails the test before any login starts.
        assertEquals(true, call(MOBILE_SDK, "awaitMobileXReady").value)
        // onError does nothing, so a failed config fetch surfaces as single() throwing on an empty
        // list once waitFor's limit passes.
        val info = heard<ThirdConfigInfo> { got ->
            MobileXConfig.getThirdConfigInfo(object : RequestCallBack<ThirdConfigInfo> {
                override fun onSuccess(data: ThirdConfigInfo) = got(data)
                override fun onError(error: ErrorException?) {}
            })
        }
        // init is called again in every test that uses loginClient(), with that test's main and a
        // Builder filled from the fetched config.
        return LoginClient.getInstance().apply {
            init(main, LoginClient.Builder().setWxAppId(info.wxAppId).setWxAppSecret(info.wxAppSecret).setQqAppId("1100000001")
                .setUmKey(info.ymAppId).setUmengConfig(UmengConfig.Builder().setAuthKey(info.ymAppKey).create()))
        }
    }

    /**
     * Its name sorts it before every test that installs WeChat through Session, so wxLogin answers
     * 2001 at once instead of waiting on WeChat.
     */
    @Test
    fun aWxLoginBeforeTheSdkStartsAnswersWeChatNotInstalled() {
        assertEquals(Reply(errorCode = "2001", errorMessage = "未安装微信"), call(SOCIAL, "wxLogin"))
    }

    @Test
    fun phoneLoginWithTheSmsCodeFromTheServerThenTheResendWaits() {
        // codeLength 6 asks for a six-digit code; the server's copy is read back and must have
        // that length.
        assertEquals(true, call(MOBILE_SDK, "nativeSendPhoneCode", mapOf("phone" to PHONE, "smsCode" to "VibeJot", "codeLength" to 6)).value)
        val code = server.getSmsCode(PHONE)
        assertEquals(6, code.length)
        val login = call(MOBILE_SDK, "nativeLoginByPhone", mapOf("phone" to PHONE, "code" to code)).value as Map<*, *>
        // Worked example: PHONE 13800138000 ends in 8000, and the nickname the server gives is
        // "用户8000".
        assertEquals("用户8000", (login["userInfo"] as Map<*, *>)["nickName"])
        // The login's loginToken becomes the token ConfigUtils hands out, so later calls run as
        // this user.
        assertEquals(login["loginToken"], ConfigUtils.getUserToken())
        // A second send for the same phone right after the first, this time without codeLength, is
        // refused with -1002.
        assertEquals(Reply(errorCode = "-1002", errorMessage = "发送验证码过于频繁"),
            call(MOBILE_SDK, "nativeSendPhoneCode", mapOf("phone" to PHONE, "smsCode" to "VibeJot")))
    }

    @Test
    fun phoneLoginRefusesAWrongCodeAndAnEmptyPhone() {
        // For a wrong code the server's refusal 3 comes back as the error code.
        assertEquals("3", call(MOBILE_SDK, "nativeLoginByPhone", mapOf("phone" to "13900001111", "code" to "0000")).errorCode)
        // An empty phone, and one that is only a space, are refused with INVALID for both login
        // and sending a code.
        assertEquals("INVALID", call(MOBILE_SDK, "nativeLoginByPhone", mapOf("phone" to "", "code" to "1234")).errorCode)
        assertEquals("INVALID", call(MOBILE_SDK, "nativeSendPhoneCode", mapOf("phone" to " ", "smsCode" to "VibeJot")).errorCode)
    }

    @Test
    fun resetAndTokenSyncDropThePendingWeChatLoginAndCarryTheToken() {
        // loginClient() waits for awaitMobileXReady first, so the SDK is up before the WeChat
        // login starts.
        val client = loginClient()
        Session.installWeChat()
        val pending = start(SOCIAL, "wxLogin")
        // Waits until WeChat's launch intent has been started, so the reset below hits a login
        // that is really pending.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // resetLoginNativeState answers null, and the pending wxLogin then ends with -5 once
        // WeChat's answer arrives instead of carrying the code on to a login.
        assertEquals(null, call(MOBILE_SDK, "resetLoginNativeState").value)
        weChatAnswers(WXEntryActivity::class.java, "wx-code-reset")
        waitFor { pending() != null }
        assertEquals("-5", pending()?.errorCode)

        // syLogin gives a real session whose loginToken is synced back below.
        val signedIn = Heard().also { client.syLogin("sy-token", it) }.one() as LoginBean
        // A token the server does not know replaces the current one, so checkUserLogin reports
        // false; syncing the real loginToken back makes it true again.
        assertEquals(null, call(MOBILE_SDK, "syncGatewayToken", mapOf("token" to "not-a-session")).value)
        assertEquals(false, heard<Boolean> { got -> client.checkUserLogin(status(got)) })
        call(MOBILE_SDK, "syncGatewayToken", mapOf("token" to signedIn.loginToken))
        assertEquals(true, heard<Boolean> { got -> client.checkUserLogin(status(got)) })
    }

    /**
     * onFail is ignored, so a failed status check shows up as heard finding nothing.
     */
    private fun status(got: (Boolean) -> Unit) = object : StatusListener {
        override fun onSuccess(isOk: Boolean) = got(isOk)
        override fun onFail(errorCode: String?, errorMsg: String?) {}
    }

    /** Named to run before the first login starts the SDK: its pre-init has not run yet. */
    @Test
    fun aOneTapLoginPageOpenedBeforeTheSdkStartsDoesNotWaitForIt() {
        // Syncs a third-party config with a 90-character auth key before the bridge opens; this
        // test sorts first by name, so no awaitMobileXReady has run.
        call(MOBILE_SDK, "syncThirdConfig", mapOf("wxAppId" to "wx0123456789abcdef", "wxAppSecret" to "s", "umengAppKey" to "k", "umengAuthKey" to "a".repeat(90)))
        // Wall-clock start, to show the bridge's failure comes without blocking the UI thread for
        // five seconds or more.
        val opened = System.currentTimeMillis()
        val bridge = Robolectric.buildActivity(UmengLoginBridgeActivity::class.java).setup().get()
        waitFor { bridge.isFinishing }
        // The bridge finishes itself and puts error code 600007 in its result intent.
        assertEquals("600007", shadowOf(bridge).resultIntent.getStringExtra(UmengLoginBridgeActivity.EXTRA_ERROR_CODE))
        assertTrue("the UI thread waited", System.currentTimeMillis() - opened < 5_000)
    }

    @Test
    fun umengOneKeyLoginReturnsTheCarrierTokenOrItsFailure() {
        // Granted up front, so both one-tap attempts below take the same path and differ only in
        // the token property.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        // Replays the whole round trip: start the Dart call, take the intent MainActivity launched
        // for a result, run UmengLoginBridgeActivity with it, and deliver the bridge's result code
        // and intent back to MainActivity, whose handler then answers Dart.
        fun oneKeyLogin(): Reply {
            val reply = start(SOCIAL, "umengOneKeyLogin")
            waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
            val intent = shadowOf(main).nextStartedActivityForResult.intent
            val bridge = Robolectric.buildActivity(UmengLoginBridgeActivity::class.java, intent).setup().get()
            waitFor { bridge.isFinishing }
            // Without receiveResult MainActivity never gets the bridge's outcome, and reply()
            // stays null until waitFor gives up.
            shadowOf(main).receiveResult(intent, shadowOf(bridge).resultCode, shadowOf(bridge).resultIntent)
            waitFor { reply() != null }
            return reply()!!
        }
        // With vibejot.umverify.token set, the answer is a map holding that value under
        // umengToken.
        System.setProperty("vibejot.umverify.token", "carrier-token-1")
        try {
            assertEquals(mapOf("umengToken" to "carrier-token-1"), oneKeyLogin().value)
        } finally {
            System.clearProperty("vibejot.umverify.token")
        }
        // With the property cleared, the same round trip answers 600007 with its message.
        assertEquals(Reply(errorCode = "600007", errorMessage = "未检测到sim卡"), oneKeyLogin())
    }

    @Test
    fun wxLoginWithWeChatTakesTheCodeFromWXEntryActivityToWeChatsApi() {
        // Installs WeChat in Session so wxLogin launches it instead of answering 2001.
        Session.installWeChat()
        val reply = start(SOCIAL, "wxLogin")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        weChatAnswers(WXEntryActivity::class.java, "wx-code-1")
        waitFor { reply() != null }
        // The reply is a user map, not a LoginBean: nickName plus an openId and a unionId that
        // both start with "o".
        val user = reply()!!.value as Map<*, *>
        assertEquals("微信用户", user["nickName"])
        assertTrue(user.toString(), (user["openId"] as String).startsWith("o") && (user["unionId"] as String).startsWith("o"))

        val again = start(SOCIAL, "wxLogin")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // The same code is sent a second time and refused with 40163 and "code been used", so a
        // code signs in only once.
        weChatAnswers(WXEntryActivity::class.java, "wx-code-1")
        waitFor { again() != null }
        assertEquals(Reply(errorCode = "40163", errorMessage = "code been used"), again())
    }

    @Test
    fun loginClientWeChatLoginsSignInOnTheServerAndNeedTheAppId() {
        val client = loginClient()
        Session.installWeChat()
        // loginByWx answers through WxLoginActivity, not the WXEntryActivity the channel path
        // uses.
        val wx = Heard().also { client.loginByWx(it) }
        weChatAnswers(WxLoginActivity::class.java, "wx-code-2")
        val bean = wx.one() as LoginBean
        // The bean's loginToken becomes ConfigUtils' user token.
        assertEquals(bean.loginToken, ConfigUtils.getUserToken())
        assertEquals("微信用户", bean.userInfo.nickName)
        val limited = Heard().also { client.loginByLimitWx(it) }
        weChatAnswers(WxLoginActivity::class.java, "wx-code-3")
        // The limited WeChat login, with another code, resolves to the same unionid, so both paths
        // land on one account.
        assertEquals(bean.userInfo.unionid, (limited.one() as LoginBean).userInfo.unionid)
        // Each of the two logins reached the server on its own endpoint.
        assertTrue(server.requests().containsAll(listOf("js-user-api/dream/login-v1/wx.do", "js-user-api/dream/login-v1/wxLimit.do")))

        // Re-init with a secret but no app id makes loginByWx fail with -1001 and its message.
        client.init(main, LoginClient.Builder().setWxAppSecret("secret-without-app-id"))
        assertEquals("-1001 缺少必要参数", Heard().also { client.loginByWx(it) }.one())
    }

    @Test
    fun loginClientCarrierTokensSignInThroughUmengAndShanyan() {
        val client = loginClient()
        // carrierPhone sets the number behind the carrier tokens here, checked masked below, and
        // umverify.token the token getUmToken returns; both are cleared in finally so no later
        // test inherits them.
        System.setProperty("vibejot.server.carrierPhone", "13912345678")
        System.setProperty("vibejot.umverify.token", "carrier-token-2")
        try {
            assertEquals("carrier-token-2", heard<String> { got ->
                client.getUmToken(object : UmTokenCallback {
                    override fun onSuccess(stToken: String) = got(stToken)
                    // onFail hands back only the code, which then fails the equality with the
                    // expected token.
                    override fun onFail(errorCode: String?, errorMsg: String?) = got("$errorCode")
                    override fun changeLogin() {}
                })
            })
            // loginByUmOneKey gets the carrier token and signs in on the server in one call.
            val viaSdk = heard<Any?> { got ->
                client.loginByUmOneKey(object : UmLoginListener() {
                    override fun onSuccess(loginBean: LoginBean?) = got(loginBean)
                    override fun onError(code: String?, msg: String?) = got("$code $msg")
                    override fun changeLogin() {}
                })
            } as LoginBean
            // Worked example: 13912345678 keeps its first three and last four digits, giving
            // 139****5678.
            assertEquals("139****5678", viaSdk.phoneData.phone)
            // oneKeyLogin and umOneKeyLogin take other tokens but the same carrier number, and
            // each resolves to the same openId as the SDK login.
            assertEquals(viaSdk.userInfo.openId, (Heard().also { client.oneKeyLogin("carrier-token-3", it) }.one() as LoginBean).userInfo.openId)
            assertEquals(viaSdk.userInfo.openId, (Heard().also { client.umOneKeyLogin("carrier-token-4", it) }.one() as LoginBean).userInfo.openId)
            val shanyan = Heard().also { client.syLogin("shanyan-token", it) }.one() as LoginBean
            // syLogin also lands on that account, and its loginToken is the one left in
            // ConfigUtils.
            assertEquals(listOf(viaSdk.userInfo.openId, shanyan.loginToken), listOf(shanyan.userInfo.openId, ConfigUtils.getUserToken()))
        } finally {
            System.clearProperty("vibejot.server.carrierPhone")
            System.clearProperty("vibejot.umverify.token")
        }
        // Outside the try, an empty syLogin token fails with -1001 and its message.
        assertEquals("-1001 缺少必要参数", Heard().also { client.syLogin("", it) }.one())
    }

    /**
     * The user and logout adapters turn failures into "code msg" strings, so the test compares
     * those to expected text and casts successes to beans.
     */
    private fun user(got: (Any?) -> Unit) = object : UserListener {
        override fun onSuccess(userBean: UserBean?) = got(userBean)
        override fun onFail(errorCode: String?, errorMsg: String?) = got("$errorCode $errorMsg")
    }

    private fun logout(got: (Any?) -> Unit) = object : LogoutListener() {
        override fun onSuccess(logoutBean: LogoutBean?) = got(logoutBean)
        override fun onFail(errorCode: String?, errorMsg: String?) = got("$errorCode $errorMsg")
    }

    @Test
    fun loginClientProfilePhoneLogoutAndAccountRemoval() {
        val client = loginClient()
        // Only the sign-in needs the carrier number; it is cleared right after so the rest of the
        // test runs without it.
        System.setProperty("vibejot.server.carrierPhone", "13700007777")
        val signedIn = try {
            Heard().also { client.syLogin("profile-token", it) }.one() as LoginBean
        } finally {
            System.clearProperty("vibejot.server.carrierPhone")
        }
        // The birthday goes in as a string and comes back in birthdayStr; the nickname and gender
        // 2 are echoed in the updated bean.
        val change = UpdateUserBean().apply { nickName = "Jot"; gender = 2; birthday = "1990-05-17"; city = "杭州" }
        val updated = heard<Any?> { client.updateUserInfo(change, user(it)) } as UserBean
        assertEquals(listOf("Jot", 2, "1990-05-17"), listOf(updated.nickName, updated.gender, updated.birthdayStr))
        // A separate getUserInfo returns the updated city, so the change lasts beyond the update's
        // own answer.
        assertEquals("杭州", (heard<Any?> { client.getUserInfo(user(it)) } as UserBean).city)
        val phone = heard<Any?> { got ->
            client.getPhone(object : PhoneListener {
                override fun onSuccess(data: PhoneBean?) = got(data)
                override fun onFail(msg: String?, data: String?) = got("$msg $data")
            })
        } as PhoneBean
        // Worked example: 13700007777 comes back masked as 137****7777, together with its operator
        // type.
        assertEquals(listOf("137****7777", "CMCC"), listOf(phone.phone, phone.operatorType))

        val out = heard<Any?> { client.logout(logout(it)) } as LogoutBean
        // logout hands back the same defaultToken the sign-in bean held, and checkUserLogin is
        // false afterwards.
        assertEquals(listOf(signedIn.defaultToken, false), listOf(out.defaultToken, heard<Boolean> { client.checkUserLogin(status(it)) }))
        // Once logged out, getUserInfo fails with code 1.
        assertEquals("1 未登录", heard<Any?> { client.getUserInfo(user(it)) })

        Heard().also { client.syLogin("profile-token", it) }.one()
        // removeUser succeeds for a signed-in user, and a second call fails with code 1 because
        // the first ended the session.
        assertTrue(heard<Any?> { client.removeUser(logout(it)) } is LogoutBean)
        assertEquals("1 未登录", heard<Any?> { client.removeUser(logout(it)) })
        // unBindThirdAccount takes no listener; the test only requires that it returns without
        // throwing.
        client.unBindThirdAccount()
    }

    @Test
    fun loginClientQqAndAlipayAnswerOnceWithoutTheirApps() {
        val client = loginClient()
        // Without the QQ app, loginByQQ and setQQAuth each fail with 2002 and answer once.
        assertEquals("2002 未安装QQ", Heard().also { client.loginByQQ(it) }.one())
        assertEquals("2002 未安装QQ", Heard().also { client.setQQAuth(it) }.one())
        // Alipay's stand-in plays a user who cancels the authorization.
        assertEquals("6001", Heard().also { client.loginByZfb(it) }.one().toString().substringBefore(" "))
        // The server still received the getAlipayAuth.do request.
        assertTrue(server.requests().contains("js-user-api/dream/login-v1/getAlipayAuth.do"))
    }

    @Test
    fun loginClientDouyinLoginNeedsDouyinThenAnswersThroughDyLoginActivity() {
        val client = loginClient()
        // Before the com.ss.android.ugc.aweme package is installed, loginByDy fails at once with
        // -1 and its message.
        assertEquals("-1 抖音授权失败", Heard().also { client.loginByDy(main, "dy-client-key", "dy-client-secret", it) }.one())
        Session.install("com.ss.android.ugc.aweme", null)
        val dy = Heard().also { client.loginByDy(main, "dy-client-key", "dy-client-secret", it) }
        val asked = startedFor("com.ss.android.ugc.aweme")
        // The intent sent to that app names DyLoginActivity as caller_local_entry, the Activity
        // built below with the answer.
        assertEquals("com.calsano.comx.login.DyLoginActivity", asked?.getStringExtra("caller_local_entry"))
        // Puts an authorization response with authCode dy-code-1 into a Bundle and starts
        // DyLoginActivity with those extras, as the other app's answer.
        val answer = Bundle().also { Authorization.Response().apply { authCode = "dy-code-1" }.toBundle(it) }
        Robolectric.buildActivity(DyLoginActivity::class.java, android.content.Intent(app, DyLoginActivity::class.java).putExtras(answer)).setup()
        val bean = dy.one() as LoginBean
        // The bean's nickname comes from the server, and its loginToken becomes ConfigUtils' user
        // token.
        assertEquals(listOf("抖音用户", bean.loginToken), listOf(bean.userInfo.nickName, ConfigUtils.getUserToken()))
    }

    @Test
    fun loginClientDouyinLoginFromAnotherActivityLetsTheFirstGo() {
        val client = loginClient()
        Session.install("com.ss.android.ugc.aweme", null)
        // Starts a login from a throwaway Activity and destroys it at once, returning only a weak
        // reference so the test itself holds nothing strong.
        fun loginFromAScreenThatCloses(): WeakReference<Activity> {
            val screen = Robolectric.buildActivity(Activity::class.java).setup()
            client.loginByDy(screen.get(), "dy-client-key", "dy-client-secret", Heard())
            screen.pause().stop().destroy()
            return WeakReference(screen.get())
        }
        val first = loginFromAScreenThatCloses()
        // A second login from main must still launch the app.
        client.loginByDy(main, "dy-client-key", "dy-client-secret", Heard())
        assertNotNull(startedFor("com.ss.android.ugc.aweme"))
        // Calls System.gc() until the first Activity is collected, which happens only if nothing
        // from the first login still holds it strongly; waitFor's true result is what is asserted.
        assertTrue(waitFor { System.gc(); first.get() == null })
    }

    @Test
    fun zOfflineProfileCallsAnswerTheirOwnListener() {
        val client = loginClient()
        // Signs in with code 000000 and a Heard that is never read; this login's answer is not
        // checked.
        client.loginByPhone(PHONE, "000000", Heard())
        server.stop()
        // With the server stopped, getUserInfo and updateUserInfo each fail with -1 and the
        // network message through the listener passed to that call.
        assertEquals("-1 网络异常请稍后重试", heard<Any?> { client.getUserInfo(user(it)) })
        assertEquals("-1 网络异常请稍后重试", heard<Any?> { client.updateUserInfo(UpdateUserBean().apply { nickName = "x" }, user(it)) })
    }
}
