/*
 * Starts the SDK through MobileXSdkBootstrap before every test and checks what start-up leaves
 * behind: the order of the first requests, the token and key material the SDK keeps, the
 * background reports that reach the server, and how MobileXConfig.initConfig answers a rejected
 * vest compared with a failing server. The StubServer is made lazily, and startSdk touches it
 * first, so it exists and vibejot.server holds its URL before the SDK starts. crypto reaches the
 * server's private crypto field by reflection, so tests can compare key numbers and decrypt what
 * the app encrypted. vibejot.server.* properties set in a test are cleared in finally.
 */
package com.taldalix.vibejot

import android.app.Activity
import com.calsano.comx.listener.FactoryCallBack
import com.calsano.comx.listener.InitCallBack
import com.calsano.comx.module.MobileXConfig
import com.calsano.comx.module.MobileXSdk
import com.calsano.comx.utils.ConfigUtils
import com.calsano.comx.utils.PayAnalyticsUtils
import com.taldalix.vibejot.core.util.AwsCredentialSource
import com.taldalix.vibejot.core.util.CryptoContextInitializer
import com.taldalix.vibejot.core.util.ConfigValueReader
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ServerCrypto
import server.StubServer

/** The SDK starts as MobileXSdkBootstrap starts it (preInit, then init) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    companion object {
        val server: StubServer by lazy {
            // CrashTracker hands crashes on to the handler it finds; without one it would end the JVM.
            Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
            StubServer(0).apply { start(); System.setProperty("vibejot.server", baseUrl) }
        }
        val crypto by lazy { StubServer::class.java.getDeclaredField("crypto").apply { isAccessible = true }.get(server) as ServerCrypto }
    }

    @Before
    fun startSdk() {
        server
        var done: String? = null
        MobileXSdkBootstrap.whenReady(RuntimeEnvironment.getApplication(), { done = "" }, { code, msg -> done = "$code $msg" })
        waitFor(20_000) { done != null }
        assertEquals("SDK start", "", done)
    }

    /**
     * Calls startApp.do directly, bypassing the SDK, with the SDK's vest id and a chosen token,
     * and parses the JSON reply.
     */
    private fun startApp(token: String) = JSONObject(OkHttpClient().newCall(Request.Builder()
        .url("${server.baseUrl}dream/app-v1/startApp.do?vestId=${ConfigUtils.getVestId()}&token=$token").build()).execute().body!!.string())

    @Test
    fun startKeepsTheServersTokenAndKeySet() {
        val asked = server.requests()
        // getConfig.do must come first and startApp.do second; later requests are not checked.
        assertEquals(listOf("dream/app-v1/getConfig.do", "dream/app-v1/startApp.do"), asked.take(2))
        val token = ConfigUtils.getUserToken()
        assertEquals(32, token.length)
        assertEquals(token, CryptoContextInitializer.getInstance().getString("USER_TOKEN"))
        // The backend knows the token: it answers with the same one instead of a new device's.
        assertEquals(token, startApp(token).getJSONObject("data").getString("userToken"))
        // The SDK must hold the server's current key number and the key for that number, and text
        // that ConfigValueReader.encrypt produces must decrypt on the server to the same text.
        assertEquals(crypto.currentNum(), AwsCredentialSource.readNum())
        assertEquals(crypto.awsK(crypto.currentNum()), AwsCredentialSource.readKey())
        assertEquals("13800001111", crypto.decrypt(ConfigValueReader.encrypt("13800001111")))
    }

    @Test
    fun startUpJobsReachTheServer() {
        RuntimeEnvironment.application = MobileXSdk.getContext()
        // A plain activity is started, paused and stopped, so that a page visit and a finished
        // session are reported.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        PayAnalyticsUtils.reportJumpPayPage("vip")
        PayAnalyticsUtils.reportClickPayGoods("vip", "vip_month", 1, "month")
        // Throws uncaught on a thread named "feed". The do-nothing default handler set when the
        // server was made keeps the JVM alive after the crash is recorded.
        Thread({ throw IllegalStateException("feed crashed") }, "feed").start()
        fun events() = server.records("statistics").map { JSONObject(it["content"].toString()) }
        waitFor(25_000) { events().any { it.getString("event") == "dc_page_stats" } }
        val session = events().filter { it.getString("event") == "dc_app_duration_stats" }.map { it.getJSONObject("ext") }
        // Capping at 1 ignores how long the session lasted: the first duration report must carry
        // 0, and the second any positive duration (3 becomes 1).
        assertEquals(listOf(0L, 1L), session.map { minOf(it.getLong("i_session_duration"), 1L) })
        val page = events().single { it.getString("event") == "dc_page_stats" }.getJSONObject("ext")
        // The page report must name the activity class and carry the session id of the first
        // duration report.
        assertEquals(listOf(Activity::class.java.name, session[0].getString("i_session_id")), listOf(page.getString("i_page_name"), page.getString("i_session_id")))
        assertTrue(events().any { it.getString("event") == "tcenter_common_sdk_init" && it.getJSONObject("ext").getInt("init_status") == 1 })

        val crash = JSONObject((server.records("crashLog").single()["content"] as Map<*, *>)["crashJson"].toString())
        assertEquals(listOf("feed", "java.lang.IllegalStateException: feed crashed"), listOf(crash.getString("threadName"), crash.getString("exception")))
        val pay = server.records("event").map { JSONObject(it["content"].toString()) }.associate { it.getString("eventId") to JSONObject(it.getString("data")) }
        assertEquals(setOf("pcenter-pay-jump", "pcenter-pay-click"), pay.keys)
        // Both pay events must share one paySessionId, which ties the click to the jump.
        assertEquals(pay.getValue("pcenter-pay-jump").getString("paySessionId"), pay.getValue("pcenter-pay-click").getString("paySessionId"))
        assertEquals("vip_month", pay.getValue("pcenter-pay-click").getString("goodId"))
    }

    @Test
    fun configRequestStopsAt6666AndRetriesOtherFailures() {
        fun startApps() = server.requests().count { it == "dream/app-v1/startApp.do" }
        // Returns the callback's answer, or null if neither callback runs within 20 seconds.
        fun requestConfig(): Boolean? {
            var ok: Boolean? = null
            MobileXConfig.initConfig(object : FactoryCallBack {
                override fun onSuccess() { ok = true }
                override fun onError() { ok = false }
            })
            waitFor(20_000) { ok != null }
            return ok
        }
        val token = ConfigUtils.getUserToken()
        try {
            // A vest list without the app's vest makes the server reject it: config fails after a
            // single startApp with no retry, and CONFIG_CODE holds 6666.
            System.setProperty("vibejot.server.vestIds", "another-vest")
            var before = startApps()
            assertEquals(false, requestConfig())
            assertEquals(1, startApps() - before)
            assertEquals(6666, CryptoContextInitializer.getInstance().getInt("CONFIG_CODE", 0))
            // A rejected config still lets init succeed while a user token is stored.
            var init: Boolean? = null
            MobileXSdk.init(InitCallBack { init = it })
            waitFor(20_000) { init != null }
            assertEquals(true, init)

            System.clearProperty("vibejot.server.vestIds")
            // A malformed recommend list makes the server fail. This failure is retried, giving
            // three startApp requests in all.
            System.setProperty("vibejot.server.recommend", "[")
            before = startApps()
            assertEquals(false, requestConfig())
            assertEquals(3, startApps() - before)
            // The third failure is the last: the start-up report tells it (the server answers 500 to "[").
            fun failed() = server.records("statistics").map { JSONObject(it["content"].toString()) }
                .filter { it.getString("event") == "tcenter_common_sdk_init" }.map { it.getJSONObject("ext") }
                .any { it.getInt("init_status") == 0 && it.getInt("error_code") == 500 }
            // The failure report is sent in the background, so the test waits for it.
            assertTrue(waitFor(25_000) { failed() })
        } finally {
            System.clearProperty("vibejot.server.vestIds")
            System.clearProperty("vibejot.server.recommend")
        }
        // With both properties cleared, config succeeds again and keeps the user token held before
        // the failures.
        assertEquals(true, requestConfig())
        assertEquals(token, ConfigUtils.getUserToken())
    }
}
