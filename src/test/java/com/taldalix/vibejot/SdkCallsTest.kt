/*
 * Drives the SDK's service calls against the StubServer and checks two sides of each call: what
 * the SDK parses from the answer and what the server kept in its records. Before every test,
 * startSdk starts the SDK through MobileXSdkBootstrap.whenReady and blocks until one of its
 * callbacks fires, so each test begins with a started SDK that points at server.baseUrl. Calls go
 * through the BaseFactory instance, and the get extension blocks on each Observable so the steps
 * run in order. Tests that change the server's answers set vibejot.server.* System properties and
 * clear them in finally, so later tests see the defaults.
 */
package com.taldalix.vibejot

import android.app.Activity
import android.widget.TextView
import com.calsano.comx.analytics.network.model.ABRequestParams
import com.calsano.comx.analytics.network.model.BaseSecurityCondition
import com.calsano.comx.analytics.network.model.EventBatchLogCondition
import com.calsano.comx.bean.ErrorException
import com.calsano.comx.bean.RequestCallBack
import com.calsano.comx.bean.ThirdConfigInfo
import com.calsano.comx.cmx.R
import com.calsano.comx.module.MobileXConfig
import com.calsano.comx.module.MobileXSdk
import com.calsano.comx.net.factory.BaseFactory
import com.calsano.comx.update.UpdateApkStarter
import com.calsano.comx.update.UpdateDialogActivity
import com.calsano.comx.utils.ConfigUtils
import com.taldalix.vibejot.core.util.CryptoContextInitializer
import com.taldalix.vibejot.core.util.LogProcessor
import com.taldalix.vibejot.sdk.support.ApiProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable
import server.StubServer
import java.io.File

/** The public calls of com.calsano.comx that no screen makes yet, made as a caller would. */
@RunWith(RobolectricTestRunner::class)
class SdkCallsTest {
    companion object {
        /**
         * Each read returns testServer, which the tests use for its base URL, for the records it
         * kept per kind (feedback, crashLog, event, logFile) and to add replies.
         */
        val server: StubServer get() = testServer
    }

    /**
     * Taken when the test instance is built. Every call used here returns an Observable, except
     * token, which gives a call that is run with execute().
     */
    private val sdk = BaseFactory.getInstance()

    /**
     * Blocks the test thread until the Observable emits, then returns that first item. An error
     * from the call is rethrown here, and an Observable that completes empty throws
     * NoSuchElementException, so a failed request fails the test at the calling line.
     */
    private fun <T> Observable<T>.get(): T = toBlocking().first()

    /** Starts the SDK as the app does (MobileXSdkBootstrap: preInit, then startApp) and waits until it holds a token. */
    @Before
    fun startSdk() {
        val url = server.baseUrl
        var done: String? = null
        // done stays null until a callback runs. Success sets it to an empty string and failure to
        // "code msg", so the assert below prints the SDK's failure reason.
        MobileXSdkBootstrap.whenReady(RuntimeEnvironment.getApplication(), { done = "" }, { code, msg -> done = "$code $msg" })
        waitFor(20_000) { done != null }
        assertEquals("SDK start", "", done)
        // The URL read before start must equal the one the SDK stores, so every later call reaches
        // this same server.
        assertEquals(url, ConfigUtils.getBaseUrl())
    }

    @Test
    fun feedbackRoundTripWithReadMarks() {
        val types = sdk.feedbackTypes.get().data.labelList
        assertEquals(listOf("1", "功能建议"), listOf(types[0].id, types[0].name))
        // Code 0 means the server still accepts feedback today; feedbackMistakesAreRefused gets 4
        // from the same call once the daily limit is 0.
        assertEquals(0, sdk.commitSizeCheckout().get().code)
        // The file holds 300 bytes, each its index cast to a byte, so the server's record below
        // must show size 300.
        val shot = File(RuntimeEnvironment.getApplication().cacheDir, "shot.png").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        val sent = sdk.commitSuggestion(types[1].id, "the list stops scrolling", "me@mail.example", listOf(shot)).get()
        // The reply's data is untyped, so the new feedback id is read out of a map.
        val id = (sent.data as Map<*, *>)["id"] as String
        val kept = server.records("feedback").single { it["id"] == id }
        assertEquals(listOf(mapOf("name" to "shot.png", "size" to 300)), kept["imageList"])
        assertTrue(sdk.suggestionNoReadList.get().data.none { it.id == id })

        // Once the server adds a reply, the same feedback must show up as unread and carry that
        // reply.
        server.replyFeedback(id, "fixed in the next version")
        val unread = sdk.suggestionNoReadList.get().data.single { it.id == id }
        assertEquals("fixed in the next version", unread.replyList.single().content)
        val reply = sdk.getSuggestionReply(id).get().data
        // content is the text that was sent, and replyList[0] is the reply the server added.
        assertEquals(listOf("the list stops scrolling", "fixed in the next version"), listOf(reply.content, reply.replyList[0].content))
        assertEquals(1, sdk.suggestionReplyList.get().data.single { it.id == id }.replyCount)
        assertEquals(types[1].id, sdk.allReplyList.get().data.single { it.id == id }.feedbackType)

        // Marking read takes the feedback out of the unread list but keeps it in allReplyList, now
        // with isReadFlag set.
        assertEquals(0, sdk.markSuggestionRead(id).get().code)
        assertTrue(sdk.suggestionNoReadList.get().data.none { it.id == id })
        assertTrue(sdk.allReplyList.get().data.single { it.id == id }.isReadFlag)
    }

    @Test
    fun feedbackMistakesAreRefused() {
        // Blank content (spaces only) with no contact and no images is refused with code 2; an
        // unknown id when marking read gives 5.
        assertEquals(2, sdk.commitSuggestion("1", "  ", "", null).get().code)
        assertEquals(5, sdk.markSuggestionRead("no-such-feedback").get().code)
        // With a daily maximum of 0, the size check answers 4 instead of the 0 seen in the round
        // trip.
        System.setProperty("vibejot.server.feedback.dailyMax", "0")
        try {
            assertEquals(4, sdk.commitSizeCheckout().get().code)
        } finally {
            System.clearProperty("vibejot.server.feedback.dailyMax")
        }
    }

    @Test
    fun versionUpdateOpensThePageUnlessIgnored() {
        // The SDK's ActivityStack follows the Application it was started with; Robolectric makes a new one for each test.
        RuntimeEnvironment.application = MobileXSdk.getContext()
        // A started host activity lets shadowOf(host) show which activity the update check
        // launches.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        try {
            System.setProperty("vibejot.server.update.message", "faster start")
            // The server offers the version already installed, so update() must start no page.
            System.setProperty("vibejot.server.update.version", ConfigUtils.getVersionName())
            UpdateApkStarter.getInstance().update()
            // The condition never holds, so this only lets the full second pass, giving the update
            // check time to finish before nextStartedActivity is read.
            waitFor(1_000) { false }
            assertNull("same version as installed", shadowOf(host).nextStartedActivity)

            // Storing 9.8 under VERSION_IGNORE and then offering 9.8 checks that an ignored
            // version also starts no page.
            CryptoContextInitializer.getInstance().put(UpdateDialogActivity.VERSION_IGNORE, "9.8")
            System.setProperty("vibejot.server.update.version", "9.8")
            UpdateApkStarter.getInstance().update()
            waitFor(1_000) { false }
            assertNull("version the user ignored", shadowOf(host).nextStartedActivity)

            System.setProperty("vibejot.server.update.version", "9.9")
            UpdateApkStarter.getInstance().update()
            // 9.9 is neither installed nor ignored, so a page is expected. peek leaves the intent
            // queued for nextStartedActivity on the next line.
            waitFor(5_000) { shadowOf(host).peekNextStartedActivity() != null }
            // The captured intent is built into a real UpdateDialogActivity, so its views show the
            // server's message.
            val page = Robolectric.buildActivity(UpdateDialogActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            assertEquals("faster start", page.findViewById<TextView>(R.id.jpmx_update_tv_desc).text.toString())
            // Cancelling finishes the page and stores the offered 9.9 as the ignored version, the
            // same store that kept 9.8 from opening a page above.
            page.findViewById<TextView>(R.id.jpmx_update_tv_cancel_update).performClick()
            assertTrue(page.isFinishing)
            assertEquals("9.9", CryptoContextInitializer.getInstance().getString(UpdateDialogActivity.VERSION_IGNORE))
        } finally {
            System.clearProperty("vibejot.server.update.version")
            System.clearProperty("vibejot.server.update.message")
        }
    }

    @Test
    fun logsAndEventsArriveWithTheirContent() {
        sdk.crashAnalysis("java.lang.IllegalStateException at Feed.kt:12").get()
        assertEquals(mapOf("crashJson" to "java.lang.IllegalStateException at Feed.kt:12"), server.records("crashLog").last()["content"])
        sdk.handleOperatorLog("share", "tapped share", "feed").get()
        assertEquals(mapOf("functionName" to "share", "operateMsg" to "tapped share", "businessName" to "feed"), server.records("operatorLog").last()["content"])
        sdk.putTcLog("pcenter-pay-show", "{\"goods\":\"vip_month\"}").get()
        // Only the eventId is checked, by a substring match on the text of the stored content.
        assertTrue(server.records("event").last()["content"].toString().contains("\"eventId\":\"pcenter-pay-show\""))
        val batch = EventBatchLogCondition().apply { setEvents("[{\"event\":\"open\"},{\"event\":\"close\"}]") }
        // The two events in the JSON array give a count of 2, which arrives in the untyped map as
        // a Double, hence 2.0.
        assertEquals(2.0, (sdk.addBatchLog(batch).get().data as Map<*, *>)["count"])

        // putLog through its caller: the log file goes to OSS with the realtime config, then its key to put.do.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "app-log.txt").apply { writeText("line one\nline two\n") }
        // uploadLogFile works in the background; the test treats the file being gone as the sign
        // that the upload finished.
        LogProcessor.getInstance().uploadLogFile(file.path)
        waitFor(10_000) { !file.exists() }
        val objKey = (server.records("logFile").last()["content"] as Map<*, *>)["objKey"] as String
        assertTrue(objKey.endsWith("/app-log.txt"))
        // The object key starts with the bucket name. For a key "b/x/app-log.txt" the bucket is
        // "b", and the bytes are read back from <baseUrl>oss/b/b/x/app-log.txt.
        val bucket = objKey.substringBefore('/')
        val stored = OkHttpClient().newCall(Request.Builder().url("${server.baseUrl}oss/$bucket/$objKey").build()).execute()
        assertEquals("line one\nline two\n", stored.body!!.string())

        // A key that was never uploaded is refused with code 5.
        assertEquals(5, sdk.putLog("never/uploaded.txt", "20240101000000").get().code)
    }

    @Test
    fun statisticsRulesAndExperiments() {
        System.setProperty("vibejot.server.abtest", "[{\"key\":\"new_feed\",\"value\":2}]")
        try {
            val params = ABRequestParams().apply { setExpVars(mapOf("new_feed" to 0, "dark_pay" to 1)) }
            // The asked defaults are new_feed=0 and dark_pay=1. The server's list sets new_feed to
            // 2 and leaves dark_pay, which the list does not name, at the asked 1.
            val values = sdk.loadExpData(params).get().data.expList.associate { it.key to it.value }
            assertEquals(mapOf("new_feed" to 2, "dark_pay" to 1), values)
        } finally {
            System.clearProperty("vibejot.server.abtest")
        }
        val rule = sdk.loadReportRule(BaseSecurityCondition()).get().data
        assertEquals(listOf(15, 20, 500), listOf(rule.flushInterval, rule.flushSize, rule.maxCacheSize))
    }

    @Test
    fun configReads() {
        val pre = sdk.preConfig.get().data
        assertTrue(pre.awsK.isNotEmpty() && pre.awsNum.isNotEmpty() && pre.publicKey.isNotEmpty())
        assertEquals(listOf(server.baseUrl.removePrefix("http://").trimEnd('/')), sdk.webHostWhite.get().data.hostList)
        val refreshed = sdk.orRefreshConfigs.get().data
        // Refreshing keeps the token the SDK already holds and stores the answer's create time; a
        // user created today is 0 days old.
        assertEquals(ConfigUtils.getUserToken(), refreshed.userToken)
        assertEquals(refreshed.createTime, ConfigUtils.getUserCreateTime())
        assertEquals(0, ConfigUtils.getUserCreateDays())
        val third = sdk.thirdConfigInfo.get().data
        var stored: ThirdConfigInfo? = null
        MobileXConfig.getThirdConfigInfo(object : RequestCallBack<ThirdConfigInfo> {
            // onSuccess reads the copy ConfigUtils kept, which shows the info was stored before
            // the callback ran. onError leaves stored null, so waitFor times out and stored!!
            // throws.
            override fun onSuccess(data: ThirdConfigInfo) { stored = ConfigUtils.getThirdConfigInfo() }
            override fun onError(error: ErrorException) {}
        })
        waitFor(5_000) { stored != null }
        assertEquals(third.wxAppId, stored!!.wxAppId)
        // token is run synchronously with execute(), and the device id it returns must differ from
        // the user token.
        val device = sdk.token.execute().body()!!.data.id
        assertTrue(device.isNotEmpty())
        assertNotEquals(ConfigUtils.getUserToken(), device)
    }

    @Test
    fun dictionaryAndFiling() {
        System.setProperty("vibejot.server.dic.vip_levels", "[{\"name\":\"month\",\"value\":\"30\"},{\"name\":\"year\",\"value\":\"365\"}]")
        System.setProperty("vibejot.server.filing", "{\"modelName\":\"VibeJot writer\",\"modelCode\":\"VJ-2024-001\"}")
        try {
            val levels = ApiProvider.getApi().getDicModel("vip_levels").get().data
            assertEquals(listOf("month" to "30", "year" to "365"), levels.map { it.name to it.value })
            // A key with no entries gives an empty list, and a null key gives code 2.
            assertTrue(ApiProvider.getApi().getDicModel("other").get().data.isEmpty())
            assertEquals(2, ApiProvider.getApi().getDicModel(null).get().code)
            assertEquals("VJ-2024-001", ApiProvider.getApi().algorithmFiling().get().data.modelCode)
        } finally {
            System.clearProperty("vibejot.server.dic.vip_levels")
            System.clearProperty("vibejot.server.filing")
        }
    }
}
