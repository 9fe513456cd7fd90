package com.taldalix.vibejot

import com.calsano.comx.upload.FileClient
import com.calsano.comx.upload.callback.MultiUploadCallBack
import com.calsano.comx.upload.callback.UploadCallBack
import com.calsano.comx.upload.client.ClientDataStore
import com.calsano.comx.upload.model.FileDetailParam
import com.calsano.comx.upload.model.OssConfig
import com.calsano.comx.upload.model.UploadBean
import com.taldalix.vibejot.core.util.Logger
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import server.StubServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/** The file jobs: the flutter_filesdk channel and FileClient against the backend stand-in's object store. */
@RunWith(RobolectricTestRunner::class)
class FileUploadTest {
    companion object {
        val server: StubServer get() = testServer
        const val FILES = "com.evvatia.flutter_filesdk"
    }

    private lateinit var messenger: BinaryMessenger
    private val client get() = FileClient.getInstance()

    @Before
    fun startApp() {
        server
        messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor.binaryMessenger
        // File calls rest on the mobile SDK, so its channel must answer true first.
        assertEquals(true, callChannel(messenger, "com.example.vibejot/mobile_sdk", "awaitMobileXReady").value)
        assertEquals(true, initOss()["readOk"])
    }

    private fun call(method: String, args: Map<String, Any?> = emptyMap(), timeoutMs: Long = 20_000) = callChannel(messenger, FILES, method, args, timeoutMs)

    /**
     * The reply map carries readOk, writeOk, writeCode and readMessage as the tests read them;
     * prefetch true also asks for the write config.
     */
    private fun initOss(prefetch: Boolean = false) = call("initOss", mapOf("prefetchWriteConfig" to prefetch)).value as Map<*, *>

    /**
     * The default text differs per name, so fetched bytes can be matched to the right file.
     */
    private fun file(name: String, text: String = "bytes of $name") = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText(text) }

    private fun upload(f: File) = call("uploadFile", mapOf("path" to f.path)).value as Map<*, *>

    private fun fullUrl(key: Any?) = call("getFileFullUrl", mapOf("objKey" to key)).value as String

    /**
     * Non-200 answers give an empty body, so tests can check the status alone without reading an
     * error stream.
     */
    private fun fetch(url: String): Pair<Int, ByteArray> = (URL(url).openConnection() as HttpURLConnection).run {
        responseCode to (if (responseCode == 200) inputStream.readBytes() else ByteArray(0))
    }

    /**
     * Unit marks "no answer yet", so a callback answering null still ends the wait; it idles the
     * main looper in 10 ms steps for up to 20 s, then throws.
     */
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var value: Any? = Unit
        start { value = it }
        val end = System.currentTimeMillis() + 20_000
        while (value === Unit && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        @Suppress("UNCHECKED_CAST")
        return if (value === Unit) error("no answer") else value as T
    }

    private fun uploadCallBack(answer: (Any) -> Unit) = object : UploadCallBack {
        // Success answers [objKey, width, height] and failure a (code, msg) pair, so callers can
        // tell them apart by type.
        override fun onSuccess(objKey: String, objId: String?, width: Long, height: Long) = answer(listOf(objKey, width, height))
        override fun onFail(code: Int, msg: String) = answer(code to msg)
        override fun uploadProgress(current: Long, total: Long) {}
    }

    /** Runs [block] with stand-in settings (vibejot.server.<name>), re-reading the configs before and after. */
    private fun withSettings(vararg settings: Pair<String, String>, block: () -> Unit) {
        // Properties are set before both initOss calls because the configs are fetched then;
        // finally clears them and fetches again, so a failing block leaves defaults behind.
        settings.forEach { System.setProperty("vibejot.server.${it.first}", it.second) }
        try {
            initOss(); initOss(prefetch = true)
            block()
        } finally {
            settings.forEach { System.clearProperty("vibejot.server.${it.first}") }
            initOss(); initOss(prefetch = true)
        }
    }

    /**
     * single throws unless exactly one object record has this key.
     */
    private fun objectRecord(key: Any?) = server.records("object").single { it["objKey"] == key }

    @Test
    fun uploadedFileComesBackFromItsFullUrl() {
        val f = file("note.txt", "a note written on the device")
        val done = upload(f)
        // objId and taskId must be equal; wrapping them in lists puts both values in the failure
        // message.
        assertEquals(listOf(done["objId"]), listOf(done["taskId"]))
        val (status, bytes) = fetch(fullUrl(done["objKey"]))
        assertEquals(200, status)
        assertArrayEquals(f.readBytes(), bytes)
    }

    @Test
    fun uploadFileWithCheckUploadsWithTheScene() {
        // The write config must load with code 0 before a checked upload can go through.
        assertEquals(listOf(true, 0), initOss(prefetch = true).let { listOf(it["writeOk"], it["writeCode"]) })
        val f = file("check.txt")
        val done = call("uploadFileWithCheck", mapOf("path" to f.path, "sceneCode" to "avatar")).value as Map<*, *>
        assertEquals("avatar", (objectRecord(done["objKey"])["check"] as Map<*, *>)["sceneCode"])
        assertArrayEquals(f.readBytes(), fetch(fullUrl(done["objKey"])).second)
    }

    @Test
    fun resizeUrlAsksForTheSizeEvenAfterTheFullUrl() {
        val key = upload(file("photo.png"))["objKey"]
        // The plain full link asks for no image processing, even when it is built before the
        // resize link.
        assertTrue(!fullUrl(key).contains("x-oss-process"))
        val resized = call("getResizeUrl", mapOf("objKey" to key, "resizeType" to "px178")).value as String
        // px178 becomes a 178 by 178 fill resize; decoding first lets the match hold whether or
        // not the link is percent-encoded.
        assertTrue(resized, URLDecoder.decode(resized, "UTF-8").contains("x-oss-process=image/resize,m_fill,h_178,w_178"))
        assertEquals(200, fetch(resized).first)
    }

    @Test
    fun uploadProgressReachesDart() {
        val events = mutableListOf<Any?>()
        (messenger.getMessageHandler("$FILES/upload_progress") as EventChannel.StreamHandler).onListen(null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(event) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        })
        val f = file("big.txt", "x".repeat(20_000))
        upload(f)
        // Progress events are posted to the main thread, so the looper is idled before they are
        // read.
        ShadowLooper.idleMainLooper()
        // 20,000 "x" characters are 20,000 UTF-8 bytes, so the last event must be current equal to
        // total; more than one event shows intermediate steps arrived.
        assertEquals(mapOf("current" to 20_000, "total" to 20_000), events.last())
        assertTrue(events.size > 1)
    }

    @Test
    fun uploadsWithFileDetailsAndInBatches() {
        val details = FileDetailParam.builder().videoInfo(FileDetailParam.VideoInfo.builder(5, 640, 360, 30, 800, 1, 1, "16:9")).build()
        val done = await<List<*>> { client.uploadFile(file("clip.mp4").path, details, uploadCallBack { a -> it(a as List<*>) }) }
        // Dropping the objKey leaves width and height, which must be the video's 640 and 360 as
        // Longs.
        assertEquals(listOf(640L, 360L), done.drop(1))
        assertEquals("640", (objectRecord(done[0])["check"] as Map<*, *>)["videoInfo.width"])
        val checked = await<Any> { client.uploadAndCheckFile(file("clip2.mp4").path, "post", details, uploadCallBack(it)) }
        assertEquals("post", (objectRecord((checked as List<*>)[0])["check"] as Map<*, *>)["sceneCode"])

        // The middle path does not exist, so the batch must upload indexes 0 and 2 and list 1 as
        // failed instead of stopping.
        val paths = listOf(file("a.txt").path, File("/no/such/file.txt").path, file("c.txt").path)
        val (beans, fails) = await<Pair<List<UploadBean>, List<Int>>> { answer ->
            client.uploadMultiFileAndCheck(paths, 1, "post", object : MultiUploadCallBack {
                override fun uploadProgress(curSize: Int, totalSize: Int) {}
                override fun onResult(uploadList: List<UploadBean>, failList: List<Int>) = answer(uploadList to failList)
                override fun onFail(index: Int, error: String) = answer(emptyList<UploadBean>() to listOf(index))
            })
        }
        assertEquals(listOf(0, 2), beans.map { it.uploadIndex })
        assertEquals(listOf(1), fails)
        // beans[1] is the bean for index 2, c.txt.
        assertArrayEquals(File(paths[2]).readBytes(), fetch(client.getFileFullUrl(beans[1].objKey)).second)
    }

    @Test
    fun waterUrlCarriesTheConfiguredWatermark() = withSettings("oss.watermark" to "bG9nby5wbmc") {
        val key = upload(file("w.png"))["objKey"] as String
        assertTrue(!fullUrl(key).contains("x-oss-process"))
        val url = client.getWaterUrl(key)
        // The configured watermark value appears unchanged in the image_ parameter, placed
        // south-east 10 pixels in.
        assertTrue(url, URLDecoder.decode(url, "UTF-8").contains("x-oss-process=image/watermark,image_bG9nby5wbmc,g_se,x_10,y_10"))
        assertEquals(200, fetch(url).first)
    }

    @Test
    fun linkOnTheRawOssDomainIsReportedOncePerBucket() = withSettings("oss.domain" to "vibejot.oss-cn-hangzhou.aliyuncs.com") {
        val before = server.records("brokenLink").size
        val keys = listOf(upload(file("r1.txt"))["objKey"], upload(file("r2.txt"))["objKey"])
        val url = fullUrl(keys[0])
        fullUrl(keys[1])
        val end = System.currentTimeMillis() + 10_000
        // The report is sent off the main thread: it polls up to 10 s for the first, then waits
        // 300 ms more so a second report would show up.
        while (server.records("brokenLink").size == before && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(300)
        val reports = server.records("brokenLink").drop(before).map { it["content"] }
        assertEquals(listOf(mapOf("objKey" to keys[0], "url" to url)), reports)
    }

    // Faults the jobs rest on

    @Test
    fun initOssAnswersWithoutReadDataAndWhileAFetchIsInFlight() {
        System.setProperty("vibejot.server.oss.readConfig", "false")
        try {
            // With no read config the call must still answer, with readOk false, within 5 s.
            assertEquals(false, call("initOss", timeoutMs = 5_000).value.let { (it as Map<*, *>)["readOk"] })
        } finally {
            System.clearProperty("vibejot.server.oss.readConfig")
        }
        val app = RuntimeEnvironment.getApplication()
        var second: Boolean? = null
        // The second initOss starts while the first one's fetch is in flight; both callbacks must
        // get true.
        val first = await<Boolean> { answer -> client.initOss(app) { answer(it) }; client.initOss(app) { second = it } }
        assertEquals(listOf(true, true), listOf(first, second))
    }

    @Test
    fun initOssAnswersOnceWhenTheConfigDoesNotComeWithinTheTimeout() {
        // Calls the handler directly so every reply is counted, not just the first.
        val handler = messenger.getMessageHandler(FILES) as MethodChannel.MethodCallHandler
        val replies = mutableListOf<Any?>()
        handler.onMethodCall(MethodCall("initOss", emptyMap<String, Any>()), object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add((result as Map<*, *>)["readMessage"]) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add(errorCode) }
            override fun notImplemented() { replies.add(null) }
        })
        // Moves the main looper's clock 45 s ahead, past the read timeout, so exactly one timeout
        // message must be replied.
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS)
        waitFor(3_000) { false } // the config that comes late is not a second answer
        assertEquals(listOf("OSS 读配置超时，请检查网络/VPN 后重试"), replies)
    }

    @Test
    fun keyWithoutBucketComesBackAsGiven() {
        // A key with no bucket part comes back as given.
        assertEquals("photo.jpg", fullUrl("photo.jpg"))
    }

    @Test
    fun debugLogsLeaveOutTheStorageSecrets() {
        Logger.setEnabled(true)
        try {
            call("initOss", mapOf("debug" to true)); initOss(prefetch = true)
            upload(file("logged.txt"))
        } finally {
            Logger.setEnabled(false)
        }
        // Reads the stored write config, so no FileClient log line may hold its accessKeySecret or
        // securityToken, while the config line itself must be logged.
        val config = com.google.gson.Gson().fromJson(ClientDataStore.getInstance().getString("FileClientWriteConfig"), OssConfig::class.java)
        val logged = ShadowLog.getLogsForTag("FileClient").map { it.msg }
        assertTrue(logged.any { it.contains("uploadFile#mOsWriteConfig OssConfig{") })
        assertEquals(emptyList<String>(), logged.filter { it.contains(config.accessKeySecret) || it.contains(config.securityToken) })
    }

    @Test
    fun missingInputsAnswerTheCodesOwnErrors() {
        // A missing file is answered as a success map with code "-1", whereas a blank path and a
        // missing sceneCode are channel errors.
        assertEquals(mapOf("error" to "文件不存在", "code" to "-1"), call("uploadFile", mapOf("path" to "/no/such/photo.jpg")).value)
        assertEquals("INVALID_PATH", call("uploadFile", mapOf("path" to " ")).errorCode)
        assertEquals("INVALID_SCENE", call("uploadFileWithCheck", mapOf("path" to "/a.jpg")).errorCode)
        // An empty sceneCode fails with -11 before any upload.
        assertEquals(-11 to "sceneCode不能为空", await<Any> { client.uploadAndCheckFile(file("s.txt").path, "", uploadCallBack(it)) })
        val multi = { answer: (Pair<Int, String>) -> Unit ->
            object : MultiUploadCallBack {
                override fun uploadProgress(curSize: Int, totalSize: Int) {}
                override fun onResult(uploadList: List<UploadBean>, failList: List<Int>) = answer(0 to "result")
                override fun onFail(index: Int, error: String) = answer(index to error)
            }
        }
        // The codes arrive through onFail's index parameter: -9 for an empty list, -11 for an
        // empty scene.
        assertEquals(-9, await<Pair<Int, String>> { client.uploadMultiFile(emptyList(), 1, multi(it)) }.first)
        assertEquals(-11, await<Pair<Int, String>> { client.uploadMultiFileAndCheck(listOf("/a.txt"), 1, "", multi(it)) }.first)
    }

    @Test
    fun rulesRejectFilesThatNoRuleAllows() = withSettings("oss.anyFileRule" to "false") {
        val odd = file("data.xyz")
        // With the catch-all rule off, .xyz matches no rule and gets -8, and it still does when
        // validation is off and the write config is fetched again.
        assertEquals(mapOf("error" to "文件上传规则异常", "code" to "-8"), upload(odd))
        System.setProperty("vibejot.server.oss.validate", "false")
        try {
            initOss(prefetch = true)
            assertEquals("-8", upload(odd)["code"])
        } finally {
            System.clearProperty("vibejot.server.oss.validate")
        }
    }

    @Test
    fun cdnLinksAreSignedWithTheTypeAAuthKey() {
        val f = file("cdn.txt", "served by the cdn")
        // Uploaded under the default domain, then linked under the CDN setting.
        val key = upload(f)["objKey"] as String
        withSettings("oss.domainType" to "cdn") {
            val url = fullUrl(key)
            val m = Regex("""^http://127\.0\.0\.1:\d+/(.+)\?auth_key=(\d+)-([0-9a-f]{32})-0-([0-9a-f]{32})$""").find(url)
            assertEquals(url, key, m?.groupValues?.get(1))
            // The expiry must lie about an hour ahead: 3590 to 3600 s from now.
            assertTrue(url, m!!.groupValues[2].toLong() - System.currentTimeMillis() / 1000 in 3590..3600)
            assertArrayEquals(f.readBytes(), fetch(url).second)
            assertEquals(403, fetch(url.replace(".txt?", ".tx?")).first)
            // A link that is already signed comes back unchanged.
            assertEquals(url, fullUrl(url))
        }
    }

    @Test
    fun parseAclReadsTheAclSegmentOfComputedLinks() {
        // Links of uploaded objects parse to 2; the avatar save path and other vibejot paths parse
        // to 1.
        assertEquals(2, FileClient.parseAcl(fullUrl(upload(file("acl.txt"))["objKey"])))
        val savePath = client.getOssSavePath("avatar")
        assertTrue(savePath, savePath.startsWith("vibejot/r_202202/"))
        assertEquals(1, FileClient.parseAcl("http://cdn.example/$savePath.jpg"))
        assertEquals(1, FileClient.parseAcl("http://cdn.example/vibejot/a/b.jpg"))
    }

    @Test
    fun accessStatsFlushAtTwentyEntries() {
        val key = upload(file("stat.txt"))["objKey"] as String
        val before = server.records("objStat").size
        // 19 accesses must not flush; 300 ms and an idle show that nothing was sent.
        repeat(19) { client.getFileFullUrl(key) }
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(before, server.records("objStat").size)
        // The 20th access triggers one report whose content is a JSON array of all 20 keys.
        client.getFileFullUrl(key)
        val end = System.currentTimeMillis() + 10_000
        while (server.records("objStat").size == before && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(List(20) { key }, com.google.gson.Gson().fromJson(server.records("objStat").last()["content"] as String, List::class.java))
    }

    @Test
    fun accessStatsFlushAgainAfterAFailedReport() {
        val key = upload(file("stat-down.txt"))["objKey"] as String
        val stat = "wjwg-api/jp/obj/event/stat.do"
        val asked = server.requests().count { it == stat }
        System.setProperty("vibejot.server.down", stat)
        try {
            repeat(20) { client.getFileFullUrl(key) }
            assertTrue(waitFor { server.requests().count { it == stat } > asked })
            waitFor(500) { false }   // the failure's answer reaches the main thread
        } finally {
            System.clearProperty("vibejot.server.down")
        }
        val before = server.records("objStat").size
        repeat(20) { client.getFileFullUrl(key) }
        // After the failed report, 20 more accesses must still produce an objStat record, so a
        // failure does not stop later flushes.
        assertTrue(waitFor(10_000) { server.records("objStat").size > before })
        waitFor(500) { false }
    }
}
