/*
 * Hosts a WebView as a Flutter platform view that shows the privacy center page, either from
 * bundled HTML through PolicyAssetLoader or from a remote URL. The constructor sets up the
 * WebView, registers the JavaScript interfaces and installs clients that report page finishes,
 * main-frame errors and log lines through PrivacyCenterWebBridge. Each resource request then
 * passes through a fixed chain in shouldInterceptRequest: local policy HTML, a mocked JSON reply,
 * a patched index.html carrying startup scripts, and finally a native proxy for test-host API
 * calls. The first branch that returns a response wins, and null lets the WebView load the request
 * itself.
 */
package com.taldalix.vibejot

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Constructor arguments come from PrivacyCenterWebViewFactory; theoneName and bookKeepName become
 * the window property names the page uses to reach the two native bridges.
 */
@SuppressLint("SetJavaScriptEnabled")
class PrivacyCenterWebPlatformView(
    context: Context,
    messenger: BinaryMessenger,
    private val url: String,
    private val showRevoke: Boolean,
    private val theoneName: String,
    private val bookKeepName: String,
    private val apiBaseUrl: String,
    private val complainUrl: String,
) : PlatformView {

    /**
     * Created once per platform view and released only in dispose.
     */
    private val webView = WebView(context)

    private val normalizedApiBase: String = apiBaseUrl.trim().trimEnd('/')
    private val normalizedComplainUrl: String = complainUrl.trim()
    /**
     * The startup patch is prepared only when an API base is configured and the page URL contains
     * privacyCenter in any letter case.
     */
    private val needsStartupPatch: Boolean =
        normalizedApiBase.isNotEmpty() && url.contains("privacyCenter", ignoreCase = true)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
        // all of them.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView.webChromeClient =
            object : WebChromeClient() {
                override fun onProgressChanged(
                    view: WebView?,
                    newProgress: Int,
                ) {
                    // A load that reaches 100 is reported here as well, so the bridge can hear of
                    // the same page both here and from onPageFinished.
                    if (newProgress >= 100) {
                        PrivacyCenterWebBridge.notifyPageFinished(view?.url)
                    }
                }
            }
        // Attached before loadUrl runs below, ahead of any callback that calls notifyPageFinished
        // or log.
        PrivacyCenterWebBridge.attach(messenger)
        val theoneJsBridge = PrivacyCenterTheoneJsBridge(context, normalizedApiBase)
        // One bridge instance is registered under the fixed alias and, only when the name differs,
        // also under theoneName.
        webView.addJavascriptInterface(theoneJsBridge, THEONE_COMMON_ALIAS)
        if (theoneName != THEONE_COMMON_ALIAS) {
            webView.addJavascriptInterface(theoneJsBridge, theoneName)
        }
        webView.addJavascriptInterface(
            PrivacyCenterBookKeepJsBridge(showRevoke, normalizedComplainUrl),
            bookKeepName,
        )
        webView.webViewClient =
            object : WebViewClient() {
                override fun onPageFinished(view: WebView?, pageUrl: String?) {
                    super.onPageFinished(view, pageUrl)
                    // The patch script is rebuilt and run after every finished page, including
                    // pages whose index.html already got it at startup; an empty script means
                    // there is nothing to run.
                    val patchScript = CustomerServiceWebBridgeJs.buildPatchScript(
                        complainUrl = normalizedComplainUrl,
                        apiBaseUrl = normalizedApiBase,
                    )
                    if (patchScript.isNotEmpty()) {
                        view?.evaluateJavascript(patchScript, null)
                    }
                    // Mirror the bridge object under both the alias and the configured name.
                    view?.evaluateJavascript(
                        """
                    (function(){
                      var a=window['$THEONE_COMMON_ALIAS'],b=window['$theoneName'];
                      if(a&&!b) window['$theoneName']=a;
                      if(b&&!a) window['$THEONE_COMMON_ALIAS']=b;
                    })();
                    """.trimIndent(),
                        null,
                    )
                    PrivacyCenterWebBridge.log(
                        "onPageFinished $pageUrl theone=$theoneName alias=$THEONE_COMMON_ALIAS",
                    )
                    PrivacyCenterWebBridge.notifyPageFinished(pageUrl)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    super.onReceivedError(view, request, error)
                    // Null requests and subresource failures are ignored; only a failed main-frame
                    // load is reported to Flutter.
                    if (request == null || !request.isForMainFrame) {
                        return
                    }
                    PrivacyCenterWebBridge.log(
                        "onReceivedError code=${error?.errorCode} desc=${error?.description} url=${request.url}",
                    )
                    PrivacyCenterWebBridge.notifyPageLoadFailed()
                }

                override fun shouldInterceptRequest(
                    view: WebView,
                    request: WebResourceRequest,
                ): WebResourceResponse? {
                    // This callback runs off the main thread, which is why the blocking network
                    // reads further down are done here; the order of the checks decides which
                    // branch wins.
                    val requestUrl = request.url.toString()
                    if (PolicyAssetLoader.isLocalUrl(requestUrl)) {
                        // If the local HTML cannot be loaded, control falls through to the
                        // remaining checks instead of failing the request.
                        PolicyAssetLoader.loadHtml(context, requestUrl)?.let { html ->
                            return WebResourceResponse(
                                "text/html",
                                "UTF-8",
                                html.toByteArray(Charsets.UTF_8).inputStream(),
                            )
                        }
                    }
                    // Only when a complain URL is configured, any URL containing 400PhNum in any
                    // case gets a locally built JSON body and never reaches the network.
                    if (normalizedComplainUrl.isNotEmpty() && requestUrl.contains("400PhNum", ignoreCase = true)) {
                        PrivacyCenterWebBridge.log("mock get400PhNum len=${normalizedComplainUrl.length}")
                        return WebResourceResponse(
                            "application/json",
                            "UTF-8",
                            CustomerServiceWebBridgeJs.mock400PhNumJson(normalizedComplainUrl).toByteArray(Charsets.UTF_8).inputStream(),
                        )
                    }
                    // If the download inside injectStartupPatch fails it returns null, and the
                    // WebView then fetches the page unpatched.
                    if (needsStartupPatch && shouldInjectStartupPatch(requestUrl, request)) {
                        return injectStartupPatch(requestUrl)
                    }
                    // URLs on hosts outside the test set give null and load normally; matching
                    // ones are fetched natively against the API base.
                    val rewrittenUrl = rewriteTestApiUrl(requestUrl)
                        ?: return null
                    return proxyApiRequest(request, rewrittenUrl)
                }
            }
        PrivacyCenterWebBridge.log(
            "loadUrl $url theone=$theoneName alias=$THEONE_COMMON_ALIAS bookKeep=$bookKeepName apiBase=$normalizedApiBase complainLen=${normalizedComplainUrl.length}",
        )
        // Local pages load as data with a null base URL; when the HTML is missing, no page load
        // starts, so the failure is reported directly.
        if (PolicyAssetLoader.isLocalUrl(url)) {
            PolicyAssetLoader.loadHtml(context, url)?.let { html ->
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            } ?: run {
                PrivacyCenterWebBridge.log("loadLocalHtml failed: $url")
                PrivacyCenterWebBridge.notifyPageLoadFailed()
            }
        } else {
            webView.loadUrl(url)
        }
    }

    override fun getView(): View = webView

    override fun dispose() {
        // The WebView must not be used after this call.
        webView.destroy()
    }

    private fun shouldInjectStartupPatch(
        requestUrl: String,
        request: WebResourceRequest,
    ): Boolean =
        request.isForMainFrame && requestUrl.contains("index.html")

    // Downloads the page and prepends the API rewrite and patch scripts to it.
    private fun injectStartupPatch(requestUrl: String): WebResourceResponse? {
        return try {
            // The page is fetched with a plain URL stream, so none of the original request's
            // headers are forwarded.
            val html = URL(requestUrl).openStream().bufferedReader(Charsets.UTF_8).use {
                it.readText()
            }
            // The rewrite script comes first, so XMLHttpRequest is already wrapped when the patch
            // script and the page's own head scripts run.
            val patchScript = buildApiRewriteScript(normalizedApiBase) +
                CustomerServiceWebBridgeJs.buildPatchScript(
                    complainUrl = normalizedComplainUrl,
                    apiBaseUrl = normalizedApiBase,
                )
            // The test ignores case and replace swaps every bare head tag; a head tag with
            // attributes does not match, so the script is prepended to the whole document instead.
            val patchedHtml = if (html.contains("<head>", ignoreCase = true)) {
                html.replace("<head>", "<head><script>$patchScript</script>", ignoreCase = true)
            } else {
                "<script>$patchScript</script>$html"
            }
            PrivacyCenterWebBridge.log("injectStartupPatch ok $requestUrl")
            WebResourceResponse(
                "text/html",
                "UTF-8",
                patchedHtml.toByteArray(Charsets.UTF_8).inputStream(),
            )
        } catch (e: Exception) {
            PrivacyCenterWebBridge.log("injectStartupPatch failed $requestUrl ${e.message}")
            // Null hands the request back to the WebView, so a failed patch still shows the
            // unpatched page.
            null
        }
    }

    /**
     * Answers a preflight with 204 and the CORS headers without contacting the server.
     */
    private fun corsPreflightResponse(request: WebResourceRequest): WebResourceResponse =
        WebResourceResponse(
            "text/plain",
            "UTF-8",
            HttpURLConnection.HTTP_NO_CONTENT,
            "No Content",
            buildCorsHeaders(request),
            ByteArrayInputStream(ByteArray(0)),
        )

    private fun buildCorsHeaders(request: WebResourceRequest): Map<String, String> {
        val origin = request.requestHeaders.entries
            .firstOrNull { it.key.equals("Origin", ignoreCase = true) }
            ?.value
            ?.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }
            ?: "*"
        // A Max-Age of 86400 seconds lets the browser cache the preflight for a day.
        return linkedMapOf(
            "Access-Control-Allow-Origin" to origin,
            "Access-Control-Allow-Methods" to "GET, POST, OPTIONS, HEAD",
            "Access-Control-Allow-Headers" to "Content-Type, Authorization, X-Requested-With",
            "Access-Control-Max-Age" to "86400",
        )
    }

    // Performs the request natively and answers it with CORS headers added.
    private fun proxyApiRequest(
        request: WebResourceRequest,
        targetUrl: String,
    ): WebResourceResponse? {
        if (request.method.equals("OPTIONS", ignoreCase = true)) {
            return corsPreflightResponse(request)
        }
        var connection: HttpURLConnection? = null
        return try {
            // WebResourceRequest carries no body, so only the method and the headers are copied,
            // except Origin.
            connection = (URL(targetUrl).openConnection() as HttpURLConnection).apply {
                // Connect and read each time out after 15 seconds, which ends in the exception
                // path and a null result.
                connectTimeout = 15000
                readTimeout = 15000
                requestMethod = request.method
                instanceFollowRedirects = true
                request.requestHeaders.forEach { (key, value) ->
                    if (!key.equals("Origin", ignoreCase = true)) {
                        setRequestProperty(key, value)
                    }
                }
            }
            // Reading responseCode performs the exchange; 2xx bodies come from inputStream and
            // others from errorStream, which may be null and then gives an empty body.
            val code = connection.responseCode
            val stream = if (code in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            val body = stream?.readBytes() ?: ByteArray(0)
            stream?.close()

            // Content-Type parameters are cut off, e.g. "application/json; charset=utf-8" becomes
            // application/json; a missing or empty type defaults to application/json, and the
            // charset passed below is UTF-8 either way.
            val mimeType = connection.contentType
                ?.substringBefore(";")
                ?.trim()
                ?.ifEmpty { "application/json" }
                ?: "application/json"
            // The proxy's CORS headers go in first and the upstream copies listed in
            // SKIP_RESPONSE_HEADERS are dropped; multi-valued headers are joined with commas, and
            // the null key is HttpURLConnection's status-line entry.
            val headers = mutableMapOf<String, String>()
            headers.putAll(buildCorsHeaders(request))
            connection.headerFields.forEach { (key, values) ->
                if (key != null && key.isNotBlank() && key.lowercase(Locale.ROOT) !in SKIP_RESPONSE_HEADERS) {
                    headers[key] = values.joinToString(", ")
                }
            }
            PrivacyCenterWebBridge.log(
                "rewriteApi ${request.url.host} -> $targetUrl code=$code bytes=${body.size}",
            )
            // Upstream status and message pass through, so non-2xx answers reach the page as HTTP
            // errors; an empty message becomes OK because WebResourceResponse rejects an empty
            // reason phrase.
            WebResourceResponse(
                mimeType,
                "UTF-8",
                code,
                connection.responseMessage?.ifEmpty { "OK" } ?: "OK",
                headers,
                ByteArrayInputStream(body),
            )
        } catch (e: Exception) {
            PrivacyCenterWebBridge.log("rewriteApi failed $targetUrl ${e.message}")
            // Null lets the WebView try the original, unrewritten URL itself.
            null
        } finally {
            // Runs on every path; the body was already read into memory, so the returned stream
            // does not depend on the connection.
            connection?.disconnect()
        }
    }

    // Points URLs on a test-only host at the configured API base.
    private fun rewriteTestApiUrl(requestUrl: String): String? {
        // Without an API base nothing is rewritten; URLs without a parsable host also give null.
        if (normalizedApiBase.isEmpty()) {
            return null
        }
        val host = Uri.parse(requestUrl).host ?: return null
        if (host !in TEST_ONLY_API_HOSTS) {
            return null
        }
        return requestUrl.replace(Regex("https?://${Regex.escape(host)}"), normalizedApiBase)
    }

    private companion object {
        const val THEONE_COMMON_ALIAS = "TheoneCommon"

        /**
         * Checked as exact host names by rewriteTestApiUrl, but as substrings of the whole URL by
         * the injected XHR script.
         */
        val TEST_ONLY_API_HOSTS =
            setOf(
                "first.test-api.example",
                "second.test-api.example",
                "third.test-api.example",
            )
        /**
         * Lower-case names compared against each upstream header key after lowercasing it.
         */
        val SKIP_RESPONSE_HEADERS =
            setOf(
                "access-control-allow-origin",
                "access-control-allow-methods",
                "access-control-allow-headers",
            )

        // Script that redirects XHR calls aimed at test hosts or the policy API to the API base.
        fun buildApiRewriteScript(apiBase: String): String {
            // apiBase goes into a single-quoted JS string, and newlines are removed so the script
            // fits in one inline tag. The wrapper also rewrites any URL containing
            // /privacy-policy/, keeps requests async unless false is passed explicitly, and, if
            // axios is already on window, sets its default baseURL to the target.
            return """
                (function(){
                  var target='${apiBase}';
                  var bad=[${TEST_ONLY_API_HOSTS.joinToString(",") { "'$it'" }}];
                  function rw(u){
                    if(typeof u!=='string'||!target)return u;
                    for(var i=0;i<bad.length;i++){
                      if(u.indexOf(bad[i])>=0)return u.replace(/^https?:\/\/[^/]+/,target);
                    }
                    if(u.indexOf('/privacy-policy/')>=0){
                      return u.replace(/^https?:\/\/[^/]+/,target);
                    }
                    return u;
                  }
                  var open=XMLHttpRequest.prototype.open;
                  XMLHttpRequest.prototype.open=function(m,u,a,user,pass){
                    return open.call(this,m,rw(u),a!==false,user,pass);
                  };
                  try{
                    if(window.axios){window.axios.defaults.baseURL=target;}
                  }catch(e){}
                })();
            """.trimIndent().replace("\n", "")
        }
    }
}
