/*
 * Drives the SDK's and the app's screens under Robolectric against a StubServer. Before each test,
 * MainActivity is built, what native code sends to Dart over its BinaryMessenger is recorded, and
 * the test waits until the SDK reports it is ready. Tests then call method channels the way Dart
 * would, take the intent MainActivity started and build that activity from it, and call WebView
 * clients and JavaScript interfaces directly through shadows. The server lives in the companion
 * object and the SDK keeps its first Application, so tokens, whitelists and stored keys set in one
 * test can carry into later ones. Server-side settings are passed as system properties that are
 * cleared in finally blocks.
 */
package com.taldalix.vibejot

import android.Manifest
import android.app.Activity
import android.app.ActivityThread
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsano.comx.bean.ReportParams
import com.calsano.comx.cmx.R
import com.calsano.comx.module.MobileXSdk
import com.calsano.comx.module.MobileXWeb
import com.calsano.comx.ui.act.ErrorTipActivity
import com.calsano.comx.ui.act.PrivacyCenterActivity
import com.calsano.comx.ui.act.ReportActivity
import com.calsano.comx.ui.act.SDKHtmlActivity
import com.calsano.comx.ui.act.WebViewActivity
import com.calsano.comx.ui.dialog.MobXLoadingDialog
import com.calsano.comx.ui.view.ComWebview
import com.calsano.comx.update.UpdateDialogActivity
import com.calsano.comx.update.UpdateListener
import com.calsano.comx.update.UpdateUiProxy
import com.calsano.comx.utils.ConfigUtils
import com.google.gson.Gson
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.taldalix.vibejot.core.util.CryptoContextInitializer
import com.taldalix.vibejot.core.util.WebviewJsInterface
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import server.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.concurrent.thread

/** The SDK's and the app's screens, opened from their starts, with their controls and JS bridges. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    companion object {
        /**
         * Built once per class, on first use. The whitelist host property is set before testServer
         * is first read, so anything that reads it while the server starts will see it.
         */
        val server: StubServer by lazy {
            System.setProperty("vibejot.server.whiteHosts", "docs.example")
            testServer
        }
        const val PRIVACY = "com.example.vibejot/privacy"
        const val MOBILE_SDK = "com.example.vibejot/mobile_sdk"

        /**
         * Turns the top-level waitFor, which reports whether until became true within ms, into an
         * assertion whose message names the timeout; the default is ten seconds.
         */
        fun waitFor(ms: Long = 10_000, until: () -> Boolean) {
            assertTrue("waited ${ms}ms", com.taldalix.vibejot.waitFor(ms, until))
        }
    }

    private lateinit var main: MainActivity
    private lateinit var messenger: BinaryMessenger
    /**
     * Each entry is read by sentToDart as channel, method and argument, in the order the messages
     * were recorded.
     */
    private lateinit var toDart: MutableList<Triple<String, String, Any?>>
    private val base get() = server.baseUrl

    @Before
    fun startApp() {
        // Reading server forces its lazy start before the app is built.
        server
        // The SDK and its ActivityStack keep the Application of the class's first test; Robolectric makes one per test.
        MobileXSdk.getContext()?.let { RuntimeEnvironment.application = it }
        // setup takes the activity through create, start and resume, so the Flutter engine exists
        // when it is read below.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        messenger = main.flutterEngine.dartExecutor.binaryMessenger
        toDart = recordDart(messenger)
        // Every test starts only after the SDK channel answers true, so SDK calls made later find
        // it initialised.
        assertEquals(true, call(MOBILE_SDK, "awaitMobileXReady").value)
    }

    private fun call(channel: String, method: String, args: Map<String, Any?> = emptyMap()) = callChannel(messenger, channel, method, args)

    /**
     * Filters a copy of the recording, so messages that arrive from other threads during the
     * filter don't change the list being walked.
     */
    private fun sentToDart(channel: String, method: String) = toDart.toList().filter { it.first == channel && it.second == method }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each start is consumed
     * once. The activity is built from that same intent so that its extras reach onCreate, and the
     * class check fails fast when a different screen was started.
     */
    private fun <T : Activity> open(cls: Class<T>): T {
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Gathers the non-empty texts of visible TextViews in depth-first order; buttons count because
     * they are TextViews. A view that is not visible hides its whole subtree, and empty fields
     * give nothing, so a page with a title and an empty input yields only the title.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A fake main-frame GET request with no headers, used to call the WebViewClient callbacks
     * directly.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * A host-lookup failure, fed to the clients to start their error handling.
     */
    private val loadError = object : WebResourceError() {
        override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription(): CharSequence = "net::ERR_NAME_NOT_RESOLVED"
    }

    @Test
    fun privacyCentreOpensFromDartAndItsBridgeAnswers() {
        // Switching the revoke button off first lets the test later see getRevokeBtn change after
        // a Dart call, which shows the flag is read each time and not captured when the page
        // opens.
        call(PRIVACY, "setShowCancelPrivacy", mapOf("show" to false))
        // A null errorCode means the channel call succeeded; type 2 leads to the SDK-list fragment
        // asserted in the loaded URL.
        assertNull(call(PRIVACY, "openPrivacyPage", mapOf("type" to 2)).errorCode)
        val sdkList = open(PrivacyCenterActivity::class.java)
        assertEquals(ConfigUtils.getBaseUrl() + "/TechnicalCenter/privacyCenter/V1/index.html#/eSDKShareChecklist?type=sdklist",
            shadowOf(sdkList.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        call(PRIVACY, "openPrivacyCenter")
        val page = open(PrivacyCenterActivity::class.java)
        val web = page.findViewById<ComWebview>(R.id.webview)
        assertEquals(ConfigUtils.getBaseUrl() + "/TechnicalCenter/privacyCenter/V1/index.html", shadowOf(web).lastLoadedUrl)
        // The object registered under BookKeep; calling its methods stands in for the page's
        // JavaScript.
        val bookKeep = shadowOf(web).getJavascriptInterface("BookKeep") as PrivacyCenterActivity.JsInterface
        assertFalse(bookKeep.getRevokeBtn())
        call(PRIVACY, "setShowCancelPrivacy", mapOf("show" to true))
        assertTrue(bookKeep.getRevokeBtn())
        // The push switch reads true until setPushSwitch stores false.
        assertTrue(bookKeep.getPushSwitch())
        bookKeep.setPushSwitch(false)
        assertFalse(bookKeep.getPushSwitch())
        // The answer follows the shadow application's grants, so granting CAMERA flips it.
        assertFalse(bookKeep.isOpenPermission("CAMERA"))
        shadowOf(page.application).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(bookKeep.isOpenPermission("CAMERA"))

        // With an empty argument this still opens WebViewActivity on the private-policy URL.
        bookKeep.goToOpenPermission("")
        val policy = open(WebViewActivity::class.java)
        assertEquals(listOf("隐私政策"), texts(policy.window.decorView))
        assertEquals(ConfigUtils.getPrivateUrl(), shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // After an empty token and then the current one, the wait below shows that onPrivacyLogout
        // reaches Dart.
        bookKeep.updateToken("")
        bookKeep.updateToken(ConfigUtils.getUserToken())
        waitFor { sentToDart(PRIVACY, "onPrivacyLogout").isNotEmpty() }

        // WebView calls JavaScript interface methods off the main thread, so the call is made from
        // a worker thread here; its effects arrive later, hence the wait.
        thread { bookKeep.revokePrivacyAgreement() }.join()
        waitFor { sentToDart(PRIVACY, "onPrivacyCancelled").isNotEmpty() }
        assertTrue(page.isFinishing)
    }

    @Test
    fun privacyCentreLogOffEndsTheAccountAndTellsDart() {
        // A fresh phone login gives an account for logOff to end; the stub server keeps the SMS
        // code, so the test can read it back.
        val phone = "13900001111"
        assertEquals(true, call(MOBILE_SDK, "nativeSendPhoneCode", mapOf("phone" to phone, "smsCode" to "SMS_LOGIN")).value)
        val login = call(MOBILE_SDK, "nativeLoginByPhone", mapOf("phone" to phone, "code" to server.getSmsCode(phone))).value as Map<*, *>
        call(PRIVACY, "openPrivacyCenter")
        val page = open(PrivacyCenterActivity::class.java)
        val bookKeep = shadowOf(page.findViewById<WebView>(R.id.webview)).getJavascriptInterface("BookKeep") as PrivacyCenterActivity.JsInterface

        bookKeep.logOff()
        waitFor { sentToDart(PRIVACY, "onPrivacyLogout").isNotEmpty() }
        // After log-off, the stored user token is the defaultToken returned by the login.
        assertEquals(login["defaultToken"], ConfigUtils.getUserToken())
        // A second log-off of the ended account only shows the error toast; the count below proves
        // no second logout message went to Dart.
        bookKeep.logOff()
        waitFor { ShadowToast.getTextOfLatestToast() == "用户注销异常" }
        assertEquals(1, sentToDart(PRIVACY, "onPrivacyLogout").size)
    }

    @Test
    fun privacyCenterPlatformViewBridgesToDart() {
        val url = base + "TechnicalCenter/privacyCenter/V1/index.html"
        // The factory registered under this view type; 7 is the view id handed to create, and the
        // map is the creation arguments.
        val view = main.flutterEngine.platformViewsController.registry.getFactory("privacy-center-web-view")
            .create(main, 7, mapOf("url" to url, "showRevoke" to true, "apiBaseUrl" to base, "complainUrl" to "https://kefu.example/c"))
        val web = view.view as WebView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        val bookKeep = shadowOf(web).getJavascriptInterface("BookKeep") as PrivacyCenterBookKeepJsBridge
        val theone = shadowOf(web).getJavascriptInterface("TheoneCommon") as PrivacyCenterTheoneJsBridge
        // One bridge object is registered under two names, so calls through either name share its
        // state.
        assertSame(theone, shadowOf(web).getJavascriptInterface("kfa50vqlgb61wrmh"))
        assertTrue(bookKeep.getRevokeBtn())
        assertEquals("https://kefu.example/c", bookKeep.getComplainUrl())
        // getBaseUrl returns the API base without its trailing slash.
        assertEquals(base.trimEnd('/'), theone.getBaseUrl())

        // Waits for the worker thread to end, then checks that exactly one revoke call reached
        // Dart.
        val revoke = thread { bookKeep.revokePrivacyAgreement() }
        waitFor { !revoke.isAlive }
        assertEquals(1, sentToDart(PrivacyCenterWebBridge.CHANNEL, "revokePrivacyAgreement").size)

        val client = shadowOf(web).webViewClient
        // Page-finished and load-error each send their own Dart message; the page-finished one
        // carries the page URL as its argument.
        client.onPageFinished(web, url)
        client.onReceivedError(web, request(url), loadError)
        waitFor { sentToDart(PrivacyCenterWebBridge.CHANNEL, "onPrivacyCenterPageLoadFailed").isNotEmpty() }
        assertEquals(url, sentToDart(PrivacyCenterWebBridge.CHANNEL, "onPrivacyCenterPageFinished").single().third)
        // shouldInterceptRequest serves the page itself; the checks show a script injected at the
        // head that calls the BookKeep bridge.
        val page = client.shouldInterceptRequest(web, request(url))!!.data.reader().readText()
        assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains("<head><script>") && page.contains("BookKeep.getRevokeBtn()"))
        // LOCAL_VIP resolves to a bundled page, and its body is read from the intercepted
        // response.
        val vip = client.shouldInterceptRequest(web, request(PolicyAssetLoader.LOCAL_VIP))!!.data.reader().readText()
        assertTrue(vip, vip.contains("会员协议"))
        // Releases the platform view created above.
        view.dispose()
    }

    /**
     * A Umeng protocol page (AuthWebVeiwActivity) as AuthWebViewActivityFixer finds it: a URL field, a list of protocols
     * and, lower on the page, a row with an image button of its own.
     */
    class AuthWebVeiwActivity : Activity() {
        /**
         * Nothing in this class reads the field; the intent the fixer starts later carries its
         * value as the url extra.
         */
        @Suppress("unused")
        private val url = "https://policy.docs.example/terms"
        /**
         * Set only by the row's own button, so the test can tell that the button kept its click
         * handler.
         */
        var rowButtonClicked = false

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                // A 320-pixel-high list at the top, with the row holding the button below it.
                addView(ListView(context).apply { adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, listOf("服务条款")) },
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 320))
                addView(FrameLayout(context).apply { addView(ImageButton(context).apply { setOnClickListener { rowButtonClicked = true } }) })
            })
        }
    }

    @Test
    fun webPagesCheckTheirUrlsAndBridges() {
        // The url and title extras tell WebViewActivity what to load and what to show as the
        // title.
        val start = Intent(main, WebViewActivity::class.java).putExtra("url", base + "pry-pcy/ap-ct-aemt").putExtra("title", "用户协议")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, start).setup().get()
        assertEquals(listOf("用户协议"), texts(page.window.decorView))
        val web = page.findViewById<ComWebview>(R.id.webView)
        val client = shadowOf(web).webViewClient
        // false lets the WebView load a page on the base host itself.
        assertFalse(client.shouldOverrideUrlLoading(web, request(base + "pry-pcy/ap-ct-cren")))
        // A host outside the whitelist is blocked, and the client loads the black-URL error page
        // in its place.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://elsewhere.example/x")))
        assertEquals(ComWebview.ERROR_BLACK_URL_PAGE, shadowOf(web).lastLoadedUrl)
        // hosts from getWhiteUrl.do, subdomains included
        waitFor { !client.shouldOverrideUrlLoading(web, request("https://help.docs.example/a")) }
        // A load error swaps in the bundled error page.
        client.onReceivedError(web, request(base + "gone"), loadError)
        assertEquals("file:///android_asset/error_dist/index.html", shadowOf(web).lastLoadedUrl)
        // A tel: link is handed to the system as an intent rather than loaded in the page.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:10086")))
        assertEquals(Uri.parse("tel:10086"), shadowOf(main).nextStartedActivity.data)

        // The form that takes the view also loads the web error page into it when it refuses.
        assertFalse(MobileXWeb.isUrlAllowed(web, "https://elsewhere.example/x"))
        assertEquals(MobileXWeb.getWebErrorUrl(), shadowOf(web).lastLoadedUrl)
        // The path-list form refuses a URL whose path matches none of the listed paths.
        assertFalse(MobileXWeb.isUrlAllowed(base + "pry-pcy/ap-ct-pcy", listOf("/docs/")))
        // After the host is added to the whitelist, a URL on that host whose path matches is
        // allowed.
        MobileXWeb.addWhiteUrl("https://elsewhere.example/y")
        assertTrue(MobileXWeb.isUrlAllowed("https://elsewhere.example/docs/a", listOf("/docs/")))

        // The interface ComWebview registers under this fixed name.
        val js = shadowOf(web).getJavascriptInterface("X1G1pRzwpIT8KYRCzZcI1w==") as WebviewJsInterface
        assertEquals(ConfigUtils.getBaseUrl(), js.getBaseUrl())
        // setKey takes a JSON object, and getKey reads one of its fields back.
        js.setKey("{\"theme\":\"dark\"}")
        assertEquals("dark", js.getKey("theme"))
        // Opens the URL in SDKHtmlActivity.
        js.jumpWebView(base + "pry-pcy/ap-ct-cren", "", 0)
        val html = open(SDKHtmlActivity::class.java)
        val htmlWeb = html.findViewById<ComWebview>(R.id.webview)
        assertEquals(base + "pry-pcy/ap-ct-cren", shadowOf(htmlWeb).lastLoadedUrl)
        // a page opens the app's exported pages only
        js.jumpAndroidPage(ErrorTipActivity::class.java.name, "{}")
        assertNull(shadowOf(main).nextStartedActivity)
        // MainActivity is allowed, and the JSON argument travels as the data extra.
        js.jumpAndroidPage(MainActivity::class.java.name, "{\"tab\":1}")
        assertEquals("{\"tab\":1}", shadowOf(main).nextStartedActivity.getStringExtra("data"))
        // mailto: is handled outside the page, like tel:.
        assertTrue(shadowOf(htmlWeb).webViewClient.shouldOverrideUrlLoading(htmlWeb, request("mailto:help@docs.example")))
        html.findViewById<View>(R.id.img_back).performClick()
        assertTrue(html.isFinishing)

        // The policy_asset channel returns the bundled HTML for a local policy URL.
        val agreement = call("com.example.vibejot/policy_asset", "loadHtml", mapOf("url" to PolicyAssetLoader.LOCAL_AGREEMENT)).value as String
        assertTrue(agreement, agreement.contains("<h3>用户协议</h3>"))
        PolicyWebViewActivity.start(main, "", PolicyAssetLoader.LOCAL_PRIVACY)
        val policy = open(PolicyWebViewActivity::class.java)
        assertEquals(listOf("隐私政策"), texts(policy.window.decorView))
        // Walks the view tree one level at a time until a level has no children, then requires
        // exactly one WebView in it.
        val policyWeb = generateSequence(listOf<View>(policy.window.decorView)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.takeIf { it.isNotEmpty() } }
            .flatten().filterIsInstance<WebView>().single()
        // The policy is loaded as data with a base URL, not by URL, so the page text is checked in
        // that data.
        assertTrue(shadowOf(policyWeb).lastLoadDataWithBaseURL.data.contains("<h3>隐私政策</h3>"))
        // Umeng's protocol action with a title extra and the page as data
        val protocol = Intent(PolicyWebViewActivity.PROTOCOL_ACTION, Uri.parse(PolicyAssetLoader.LOCAL_AGREEMENT)).putExtra("title", "用户协议")
            .setClass(main, PolicyWebViewActivity::class.java)
        val agreementPage = Robolectric.buildActivity(PolicyWebViewActivity::class.java, protocol).setup().get()
        // This action keeps the page open and shows the title extra.
        assertFalse(agreementPage.isFinishing)
        assertEquals(listOf("用户协议"), texts(agreementPage.window.decorView))

        val auth = Robolectric.buildActivity(AuthWebVeiwActivity::class.java).setup().get()
        // Lets posted work run, such as the fixer attaching to the page.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val content = auth.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // the row's button is far below the page's top, though at the top of its row: it keeps its own click
        (content.getChildAt(1) as ViewGroup).getChildAt(0).performClick()
        assertTrue(auth.rowButtonClicked)
        assertFalse(auth.isFinishing)
        val list = content.getChildAt(0) as ListView
        // Tapping the first protocol leads the fixer to start PolicyWebViewActivity with the
        // page's url field and the item's text as its title, and to finish the page.
        list.performItemClick(list.getChildAt(0), 0, 0)
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        val fixed = shadowOf(auth).nextStartedActivity
        assertEquals(PolicyWebViewActivity::class.java.name, fixed.component?.className)
        assertEquals("https://policy.docs.example/terms", fixed.getStringExtra("url"))
        assertEquals("服务条款", fixed.getStringExtra("title"))
        assertTrue(auth.isFinishing)
    }

    @Test
    fun comWebviewFromCodeIsSetUpAndLetsItsClientAnswerLogins() {
        // A ComWebview built from code with a null AttributeSet still gets JavaScript,
        // mixed-content compatibility mode and the JS interface.
        val web = ComWebview(main, null, 0)
        assertTrue(web.settings.javaScriptEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.settings.mixedContentMode)
        assertTrue(shadowOf(web).getJavascriptInterface("X1G1pRzwpIT8KYRCzZcI1w==") is WebviewJsInterface)
        // Replaces the client; the assertions below show that the client reported by the shadow
        // passes both callbacks on to this one.
        web.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) = handler.proceed("ann", "pw")
            override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) = request.proceed(null, null)
        }
        val seen = mutableListOf<String>()
        val client = shadowOf(web).webViewClient
        client.onReceivedHttpAuthRequest(web, object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { seen += "login $username" }
            override fun cancel() { seen += "cancel" }
        }, "docs.example", "members")
        client.onReceivedClientCertRequest(web, object : ClientCertRequest() {
            override fun getKeyTypes() = arrayOf("RSA")
            override fun getPrincipals() = null
            override fun getHost() = "docs.example"
            override fun getPort() = 443
            override fun proceed(privateKey: java.security.PrivateKey?, chain: Array<out java.security.cert.X509Certificate>?) { seen += "certificate" }
            override fun ignore() { seen += "ignore" }
            override fun cancel() { seen += "cancel" }
        })
        // Only the custom client's answers appear, in callback order; no cancel or ignore was
        // called.
        assertEquals(listOf("login ann", "certificate"), seen)
    }

    private fun openReport(): ReportActivity {
        // Gson builds the report parameters from JSON, as a caller would pass them.
        val params = Gson().fromJson("{\"moduleCode\":\"note\",\"resId\":\"n42\",\"resType\":1,\"resContent\":\"a shared note\"}", ReportParams::class.java)
        ReportActivity.startActivity(main, params)
        val page = open(ReportActivity::class.java)
        val types = page.findViewById<RecyclerView>(R.id.rv_type)
        // Waits until all six report types are loaded and laid out as children; the tests click
        // those children, so an item count alone is not enough.
        waitFor { types.adapter!!.itemCount == 6 && types.childCount == 6 }
        return page
    }

    private fun addImageSlot(page: ReportActivity): View = page.findViewById<RecyclerView>(R.id.rv_images).getChildAt(0).findViewById(R.id.tv_report_add)

    @Test
    fun reportAnswersAnEmptyDescriptionAndARejectionThenSubmitsWithACompressedImage() {
        val page = openReport()
        val types = page.findViewById<RecyclerView>(R.id.rv_type)
        // Six type labels, the add label and submit; the empty inputs give no text.
        assertEquals(listOf("色情低俗", "违法违规", "政治敏感", "侵权", "诈骗", "其他", "＋ 添加", "提交"), texts(page.window.decorView))
        // Submitting without a description is rejected with a toast.
        page.findViewById<View>(R.id.tv_report).performClick()
        assertEquals("举报描述不能为空", ShadowToast.getTextOfLatestToast())

        // The fifth type, which the server later records as typeId 5.
        types.getChildAt(4).findViewById<View>(R.id.tv_report_type).performClick()
        // Granting READ_MEDIA_IMAGES before the tap lets the picker open at once.
        shadowOf(page.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // PictureSelector takes taps closer than 600 ms as one
        addImageSlot(page).performClick()
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // The picker's fade-in animation is used as the exit transition of the report page.
        assertEquals("com.taldalix.vibejot:anim/ps_anim_fade_in", page.resources.getResourceName(shadowOf(page).pendingTransitionExitAnimationResourceId))
        // A 1600×1200 PNG of random pixels from a fixed seed, so the same file is written on every
        // run.
        val shot = File(page.cacheDir, "shot.png").apply {
            val random = Random(1)
            ImageIO.write(BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB).apply {
                for (x in 0 until width) for (y in 0 until height) setRGB(x, y, random.nextInt())
            }, "png", this)
        }
        // Hands the picked file to the listener the picker registered, as the picker itself would
        // on a pick.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia().apply { path = shot.path }))
        val images = page.findViewById<RecyclerView>(R.id.rv_images).adapter as com.calsano.comx.ui.adapter.ReportImageAdapter
        waitFor { images.imageList.size == 2 }
        // The first entry is a path under image_compress in the cache, so the compressed copy is
        // what gets submitted.
        assertTrue(images.imageList[0], images.imageList[0].startsWith(File(page.cacheDir, "image_compress").path))

        page.findViewById<TextView>(R.id.et_content).text = "this note copies my article"
        page.findViewById<TextView>(R.id.et_phone).text = "13800000000"
        // Limits the server's types to two, so typeId 5 is unknown and the submit is rejected; the
        // finally block restores the full list for the retry.
        System.setProperty("vibejot.server.complaint.types", "色情低俗,违法违规")
        try {
            page.findViewById<View>(R.id.tv_report).performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == "举报类型不存在" }
        } finally {
            System.clearProperty("vibejot.server.complaint.types")
        }
        // After a rejection the page stays open for another try.
        assertFalse(page.isFinishing)
        page.findViewById<View>(R.id.tv_report).performClick()
        // The loading dialog shows while the submit runs; on success it is dismissed, the page
        // finishes and a toast confirms.
        val loading = ShadowDialog.getLatestDialog() as MobXLoadingDialog
        assertEquals(listOf("提交中"), texts(loading.window!!.decorView))
        waitFor { page.isFinishing }
        assertFalse(loading.isShowing)
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast())
        // The last complaint the stub server recorded: content and typeId come back as Gson
        // JsonElements, the phone as a plain string, and one image is attached.
        val report = server.records("complaint").last()["content"] as Map<*, *>
        assertEquals("this note copies my article", (report["content"] as com.google.gson.JsonElement).asString)
        assertEquals("5", (report["typeId"] as com.google.gson.JsonElement).asString)
        assertEquals("13800000000", report["phone"])
        assertEquals(1, (report["images"] as List<*>).size)
    }

    @Test
    fun reportAsksForThePhotoPermissionFirst() {
        // Denied before the page opens, so tapping add goes through the permission flow.
        shadowOf(main.application).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val page = openReport()
        addImageSlot(page).performClick()
        ShadowLooper.idleMainLooper()
        // The explanation dialog fragment shows three texts before anything is requested.
        val dialog = page.supportFragmentManager.findFragmentByTag("ShowPermissionSystemDialog")!!
        assertEquals(3, texts(dialog.requireView()).size)
        dialog.requireView().findViewById<View>(R.id.tv_permission_confirm).performClick()
        // Confirming requests only READ_MEDIA_IMAGES; Robolectric records it and the system
        // permission activity.
        val asked = shadowOf(page).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), asked.requestedPermissions.toList())
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).nextStartedActivity.action)
        // Passing back a denial starts nothing further.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(shadowOf(main).nextStartedActivity)

        // asked before and not to be asked again: the dialog now leads to the app's settings
        addImageSlot(page).performClick()
        ShadowLooper.idleMainLooper()
        // Found again under the same tag, now with a confirm button that leads to the app's
        // settings page.
        val again = page.supportFragmentManager.findFragmentByTag("ShowPermissionSystemDialog")!!.requireView()
        assertEquals("去设置", again.findViewById<TextView>(R.id.tv_permission_confirm).text)
        again.findViewById<View>(R.id.tv_permission_confirm).performClick()
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun forcedUpdateOpensFromStartAppDespiteAnIgnoredVersion() {
        val seen = mutableListOf<String>()
        // The listener records the callbacks in order, so the final check can show no cancel.
        UpdateUiProxy.getInstance().registerUpdateCallBack(object : UpdateListener {
            override fun onClickCancel() { seen += "cancel" }
            override fun onClickUpdate() { seen += "update" }
            override fun onUpdatePageShow(view: View) { seen += "show" }
        })
        // Marks 9.9 as the ignored version; the forced flag must still open the dialog.
        CryptoContextInitializer.getInstance().put(UpdateDialogActivity.VERSION_IGNORE, "9.9")
        val settings = mapOf("update.version" to "9.9", "update.message" to "must update", "update.force" to "true")
        settings.forEach { System.setProperty("vibejot.server.${it.key}", it.value) }
        try {
            // initConfig on the config channel starts the update check; peek waits for a start
            // without taking it, so open can still find it.
            assertEquals(true, call("com.evvatia.commonsdk_flutter/config", "initConfig").value)
            waitFor { shadowOf(main).peekNextStartedActivity() != null }
        } finally {
            settings.keys.forEach { System.clearProperty("vibejot.server.$it") }
        }
        val page = open(UpdateDialogActivity::class.java)
        assertEquals(listOf("must update", "立即更新"), texts(page.window.decorView))
        // Back is consumed, so a forced update cannot be dismissed.
        assertTrue(page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        page.findViewById<View>(R.id.jpmx_update_tv_start_update).performClick()
        // Robolectric's package manager resolves no app store, so only a toast appears and the
        // page stays open.
        assertEquals("未找到可用的应用商店", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        assertEquals(listOf("show", "update"), seen)
    }

    @Test
    fun errorTipReopensItselfIgnoresBackAndStopsPollingWhenDestroyed() {
        // openTipDialog starts from the SDK's Application, which the class's first test made
        val sdkThread = ReflectionHelpers.getField<ActivityThread>((MobileXSdk.getContext() as ContextWrapper).baseContext, "mMainThread")
        val sdkStarts = { ReflectionHelpers.callInstanceMethod<Intent?>(shadowOf(sdkThread.instrumentation), "getNextStartedActivity") }
        ErrorTipActivity.openTipDialog()
        val intent = sdkStarts()!!
        // FLAG_ACTIVITY_NEW_TASK is set because the start comes from a non-activity context.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val controller = Robolectric.buildActivity(ErrorTipActivity::class.java, intent).setup()
        assertEquals(listOf("退出应用"), texts(controller.get().window.decorView))
        // Back does not finish the tip page.
        controller.get().onBackPressed()
        assertFalse(controller.get().isFinishing)
        // Stopping the page while it is not finishing makes it start itself again.
        controller.pause().stop()
        assertEquals(ErrorTipActivity::class.java.name, sdkStarts()?.component?.className)
        // Destroying it brings one more restart; after three idle seconds no further start
        // appears, so polling has stopped.
        controller.destroy()
        assertEquals(ErrorTipActivity::class.java.name, sdkStarts()?.component?.className)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(sdkStarts())
    }
}
