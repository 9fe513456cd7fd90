/*
 * Exercises the commonsdk, config, content_safe, pay, analytics and ad_config channels, plus OAID
 * collection on mobile_sdk, each test first waiting for awaitMobileXReady. Results are checked on
 * both sides: the channel replies against expected maps, and the server's records and blocked
 * lists for what reached it. Several checks hinge on inputs built here: black PNGs of chosen
 * sizes, a 30 MiB file made with setLength and an image whose MD5 begins with 0. System properties
 * that change the server's handling are cleared in finally.
 */
package com.taldalix.vibejot

import com.calsano.comx.module.analytics.DataXConfigure
import com.calsano.comx.utils.ConfigUtils
import com.taldalix.vibejot.core.util.BatchLogStore
import com.taldalix.vibejot.core.util.CryptoContextInitializer
import com.taldalix.vibejot.core.util.Md5Util
import com.taldalix.vibejot.core.util.OaidHelper
import com.taldalix.vibejot.wxapi.WXPayEntryActivity
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import server.StubServer
import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

/** The native channels Dart calls (commonsdk, config, content check, pay, analytics, ad config, OAID) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NativeChannelsTest {
    companion object {
        val server: StubServer get() = testServer
        const val COMMONSDK = "com.example.vibejot/commonsdk"
        const val CONFIG = "com.evvatia.commonsdk_flutter/config"
        const val CONTENT = "com.taldalix.vibejot/content_safe"
        const val PAY = "com.taldalix.vibejot/pay"
        const val MOBILE_SDK = "com.example.vibejot/mobile_sdk"
    }

    private lateinit var activity: MainActivity
    private lateinit var messenger: BinaryMessenger

    @Before
    fun startApp() {
        server
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        messenger = activity.flutterEngine.dartExecutor.binaryMessenger
    }

    /**
     * No limit is passed, so callChannel's default applies.
     */
    private fun call(channel: String, method: String, args: Map<String, Any?> = emptyMap()) = callChannel(messenger, channel, method, args)

    private fun ready() = assertEquals(true, call(MOBILE_SDK, "awaitMobileXReady").value)

    /**
     * A fresh TYPE_INT_RGB image is all black, so this writes a black PNG of the given size into
     * the cache dir and returns the file.
     */
    private fun image(name: String, width: Int, height: Int) = File(RuntimeEnvironment.getApplication().cacheDir, name).also {
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    @Test
    fun commonsdkChannelStartsTheSdkAndMapsPolicyUrls() {
        ready()
        assertEquals(true, call(COMMONSDK, "initSdk").value)
        // Privacy, child privacy and browse URLs all map to the same local privacy page; the two
        // agreements get their own local pages.
        assertEquals("vibejot://local/privacy_policy?ch=huawei", call(COMMONSDK, "getPrivateUrl").value)
        assertEquals("vibejot://local/privacy_policy?ch=huawei", call(COMMONSDK, "getChildPrivateUrl").value)
        assertEquals("vibejot://local/privacy_policy?ch=huawei", call(COMMONSDK, "getBrowseUrl").value)
        assertEquals("vibejot://local/user_agreement", call(COMMONSDK, "getAgreementUrl").value)
        assertEquals("vibejot://local/vip_agreement", call(COMMONSDK, "getVipAgreementUrl").value)
        // getPrivacyUrl is not handled on this channel.
        assertTrue(call(COMMONSDK, "getPrivacyUrl").notImplemented)
    }

    @Test
    fun configPluginInitsReadsUdidAndKeepsTheTrimmedToken() {
        ready()
        assertEquals(true, call(CONFIG, "initConfig").value)
        assertEquals(ConfigUtils.getMd5Udid(), call(CONFIG, "getMd5Udid").value)
        val token = ConfigUtils.getUserToken()
        // The token is stored trimmed: "  other " becomes "other".
        assertEquals(null, call(CONFIG, "updateUserToken", mapOf("token" to "  other ")).value)
        assertEquals("other", ConfigUtils.getUserToken())
        // With this token createOrder fails with ORDER_FAIL; the original token is restored
        // afterwards and read back.
        assertEquals("ORDER_FAIL", call(PAY, "createOrder", mapOf("goodsId" to "vip_month")).errorCode)
        call(CONFIG, "updateUserToken", mapOf("token" to token))
        assertEquals(token, ConfigUtils.getUserToken())
    }

    @Test
    fun textCheckAsksTheWordList() {
        ready()
        // Surrounding spaces do not affect the check, and a clean text passes with code 0.
        assertEquals(mapOf("passed" to true, "code" to 0), call(CONTENT, "checkText", mapOf("text" to " a calm day ", "sceneCode" to "note")).value)
        server.addBlockedWord("forbiddenword")
        // The blocked word matches regardless of case, so forbiddenword blocks ForbiddenWord,
        // answering code 1000 with a message.
        assertEquals(mapOf("passed" to false, "code" to 1000, "message" to "检测结果异常"),
            call(CONTENT, "checkText", mapOf("text" to "a ForbiddenWord day", "sceneCode" to "note")).value)
        // Blank text and a missing sceneCode are both refused as INVALID.
        assertEquals("INVALID", call(CONTENT, "checkText", mapOf("text" to "  ", "sceneCode" to "note")).errorCode)
        assertEquals("INVALID", call(CONTENT, "checkText", mapOf("text" to "hi")).errorCode)
    }

    @Test
    fun imageCheckSendsSmallImagesAndRefusesLargeOnes() {
        ready()
        val pass = mapOf("passed" to true, "code" to 0)
        val tooLarge = mapOf("passed" to false, "code" to 1002, "message" to "文件大小异常")
        assertEquals(pass, call(CONTENT, "checkImageFile", mapOf("path" to image("small.png", 8, 8).path, "sceneCode" to "avatar")).value)
        // A 30001 by 1 image, small on disk, is refused with 1002 just like the 30 MiB file below.
        assertEquals(tooLarge, call(CONTENT, "checkImageFile", mapOf("path" to image("wide.png", 30001, 1).path, "sceneCode" to "avatar")).value)
        val big = File(RuntimeEnvironment.getApplication().cacheDir, "big.png")
        // setLength makes a 30 MiB file without writing its contents.
        RandomAccessFile(big, "rw").use { it.setLength(30L * 1024 * 1024) }
        assertEquals(tooLarge, call(CONTENT, "checkImageFile", mapOf("path" to big.path, "sceneCode" to "avatar")).value)
        val text = File(RuntimeEnvironment.getApplication().cacheDir, "note.txt").apply { writeText("not an image") }
        // A file that is not an image passes rather than failing.
        assertEquals(pass, call(CONTENT, "checkImageFile", mapOf("path" to text.path, "sceneCode" to "avatar")).value)
        // A missing file or a missing sceneCode is INVALID.
        assertEquals("INVALID", call(CONTENT, "checkImageFile", mapOf("path" to big.path + ".gone", "sceneCode" to "avatar")).errorCode)
        assertEquals("INVALID", call(CONTENT, "checkImageFile", mapOf("path" to big.path)).errorCode)

        // A compressed copy goes with its original's MD5, all 32 digits of it also when it begins with 0.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        // Tries seeds 0, 1, 2 and so on, each drawing random pixels into photo.png and hashing the
        // PNG's bytes, and stops at the first whose hex MD5 begins with 0, leaving that image in
        // photo.png.
        val md5 = generateSequence(0L) { it + 1 }.map { seed ->
            val random = java.util.Random(seed)
            ImageIO.write(BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 200) for (y in 0 until 200) setRGB(x, y, random.nextInt()) }, "png", photo)
            Md5Util.hex(MessageDigest.getInstance("MD5").digest(photo.readBytes()))
        }.first { it.startsWith("0") }
        // Only this exact 32-digit MD5 is blocked, so code 1000 below means the server received it
        // unchanged.
        server.addBlockedImage(md5)
        System.setProperty("vibejot.server.check.compress", "true")
        try {
            assertEquals(mapOf("passed" to false, "code" to 1000, "message" to "检测结果异常"),
                call(CONTENT, "checkImageFile", mapOf("path" to photo.path, "sceneCode" to "avatar")).value)
        } finally {
            System.clearProperty("vibejot.server.check.compress")
        }
    }

    @Test
    fun payOrdersStayUnpaid() {
        ready()
        // goodsId and bizCallBackParams are stored trimmed; this order, sent with goodsType 1, is
        // kept as renewing and UNPAID, and its orderInfo contains CYCLE_PAY_AUTH.
        val order = call(PAY, "createOrder", mapOf("goodsId" to " vip_year ", "goodsType" to 1, "payType" to 1, "bizCallBackParams" to " cb ")).value as Map<*, *>
        val kept = server.records("order").single { it["outTradeNo"] == order["outTradeNo"] }
        assertEquals(listOf("vip_year", true, 1, "cb", "UNPAID"), listOf(kept["goodsId"], kept["renew"], kept["payType"], kept["bizCallBackParams"], kept["status"]))
        assertTrue(order["orderInfo"].toString().contains("CYCLE_PAY_AUTH"))
        val first = call(PAY, "createOrder", mapOf("goodsId" to "vip_month", "payType" to 2)).value as Map<*, *>
        // The order sent without goodsType is kept as not renewing.
        assertEquals(false, server.records("order").single { it["outTradeNo"] == first["outTradeNo"] }["renew"])
        assertEquals("INVALID", call(PAY, "createOrder", mapOf("goodsId" to " ")).errorCode)
        // launchAlipay answers a map, not an error, with success false and code 6001.
        assertEquals(mapOf("success" to false, "code" to "6001", "message" to ""), call(PAY, "launchAlipay", mapOf("orderInfo" to order["orderInfo"])).value)
        assertEquals("INVALID", call(PAY, "launchAlipay").errorCode)
        // WeChat is not installed here, with or without an app id.
        assertEquals(false, call(PAY, "isWechatInstalled", mapOf("wxAppId" to "wx0123456789abcdef")).value)
        assertEquals(false, call(PAY, "isWechatInstalled").value)
        assertEquals(mapOf("success" to false, "code" to "WX_NOT_INSTALLED", "message" to "未安装微信"),
            call(PAY, "launchWechatPay", mapOf("orderInfo" to first["orderInfo"], "wxAppId" to "wx0123456789abcdef")).value)
        // Without wxAppId launchWechatPay fails with NO_APP_ID instead of answering a map.
        assertEquals("NO_APP_ID", call(PAY, "launchWechatPay", mapOf("orderInfo" to first["orderInfo"])).errorCode)
        // Started without any answer in its intent, the pay entry Activity finishes itself.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun analyticsEventReachesTheServerAndItsLogLinesReachDart() {
        ready()
        // sent gathers what is sent toward Dart on messenger; each entry's first item is the
        // channel and its third a map.
        val sent = recordDart(messenger)
        // Stored records that are not JSON do not hold up the events after them.
        repeat(2 * DataXConfigure.getConfigOptions().flushSize) { BatchLogStore.getInstance().insert("not json") }
        // ext mixes a number, a boolean and a string; the upload below writes 12 as is, true as 1
        // and "x" as a string.
        call("com.example.vibejot/analytics", "trackEvent", mapOf("event" to "vj_note_saved", "ext" to mapOf("words" to 12, "draft" to true, "tag" to "x")))
        // Polled every 100 ms for up to 25 seconds; the event counts as uploaded once a statistics
        // record's content holds its event name.
        val deadline = System.currentTimeMillis() + 25_000
        fun uploaded() = server.records("statistics").map { it["content"].toString() }.firstOrNull { it.contains("\"event\":\"vj_note_saved\"") }
        while (uploaded() == null && System.currentTimeMillis() < deadline) Thread.sleep(100)
        val event = uploaded() ?: error("event not uploaded")
        assertTrue(event, event.contains("\"words\":12") && event.contains("\"draft\":1") && event.contains("\"tag\":\"x\""))
        // Runs the pending main-looper tasks, so log lines posted for Dart are delivered before
        // sent is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(sent.toString(), sent.any { it.first == "com.example.vibejot/login_debug" && (it.third as Map<*, *>)["line"] == "Analytics | DataXClickAgent.onEvent ok | vj_note_saved" })
        val params = call("com.example.vibejot/ad_config", "collectDeviceParams").value as Map<*, *>
        // md5Udid matches OaidPlatformBridge's value for this Activity.
        assertEquals(OaidPlatformBridge.getMd5Udid(activity), params["md5Udid"])
        assertEquals("35", params["sdkIntVersion"])
        assertTrue(call("com.example.vibejot/ad_config", "other").notImplemented)
    }

    @Test
    fun oaidFallsBackWhenNoServiceAnswers() {
        ready()
        // Before a PEM is synced, hasPem is false.
        assertEquals(false, (call(MOBILE_SDK, "ensureNativeOaidReady").value as Map<*, *>)["hasPem"])
        assertEquals(true, call(MOBILE_SDK, "syncPreConfigOaidPem", mapOf("content" to "-----BEGIN CERT-----", "gContent" to "")).value)
        val start = System.currentTimeMillis()
        val collected = call(MOBILE_SDK, "ensureNativeOaidReady").value as Map<*, *>
        // With no OAID service answering, oaid comes back empty within 4 seconds and hasPem is now
        // true.
        assertEquals(listOf("", true, OaidPlatformBridge.getMd5Udid(activity)), listOf(collected["oaid"], collected["hasPem"], collected["md5Udid"]))
        assertTrue("the library fallback ends the wait", System.currentTimeMillis() - start < 4000)
        // With a PEM and with an empty one alike, OaidHelper answers exactly once, with an empty
        // oaid.
        for (pem in listOf("-----BEGIN CERT-----", "")) {
            CryptoContextInitializer.getInstance().put("OAID_PEM", pem)
            val results = mutableListOf<String>()
            OaidHelper { results.add(it) }.start(RuntimeEnvironment.getApplication())
            // The six-second timeout, once passed, does not answer a second time.
            ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
            assertEquals(listOf(""), results)
        }
    }
}
