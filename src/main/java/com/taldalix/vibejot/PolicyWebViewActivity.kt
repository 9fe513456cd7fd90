/*
 * Shows one policy document full screen under a hand-built toolbar holding a close button, a title
 * and a load progress bar. start packs a URL and title into an intent, and onCreate recovers them
 * through resolveUrl and resolveTitle, which also accept extras under other names, the intent data
 * and, for PROTOCOL_ACTION, a registry fallback. A URL that is empty or neither local nor http(s)
 * closes the screen at once. Local addresses are rendered from HTML that PolicyAssetLoader reads,
 * while web addresses go straight into the WebView. A window insets listener then pushes the
 * toolbar, progress bar and WebView below the status bar.
 */
package com.taldalix.vibejot

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.taldalix.vibejot.umeng.UmengPolicyUrlRegistry

class PolicyWebViewActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent action for which the URL may come from the registry fallback when no extra or
         * data URI carries one.
         */
        const val PROTOCOL_ACTION = "com.taldalix.vibejot.protocolWeb"

        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        /**
         * An Activity context starts the screen in its own task; any other context, such as an
         * application context, needs FLAG_ACTIVITY_NEW_TASK or Android rejects the launch.
         */
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, PolicyWebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }

    /**
     * Converts dp to pixels, truncating: at density 2.75, dp(56) is 154 and dp(48) is 132.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Case-insensitive, so an upper-case HTTPS prefix passes too; the WebView client below matches
     * only lowercase prefixes.
     */
    private fun isWebUrl(url: String): Boolean =
        url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)

    /**
     * Takes the first non-empty candidate in a fixed order: the url extra as given, then trimmed
     * values under common key names, then any extra whose text is a local or web URL, then the
     * intent data, then the registry fallback for PROTOCOL_ACTION; otherwise empty.
     */
    private fun resolveUrl(intent: Intent): String {
        val fromUrl = intent.getStringExtra(EXTRA_URL).orEmpty()
        if (fromUrl.isNotEmpty()) return fromUrl
        for (key in arrayOf("url", "link", "href", "protocolUrl", "protocolURL", "privacyUrl", "URL")) {
            val value = intent.getStringExtra(key)?.trim().orEmpty()
            if (value.isNotEmpty()) return value
        }
        intent.extras?.keySet()?.forEach { key ->
            val value = intent.extras?.get(key)?.toString()?.trim().orEmpty()
            // Only a URL is taken from an extra of another name: a title there is no URL, and the
            // data URI and fallback below would never be reached.
            if (PolicyAssetLoader.isLocalUrl(value) || isWebUrl(value)) return value
        }
        val data = intent.data?.toString().orEmpty()
        if (data.isNotEmpty()) return data
        if (intent.action == PROTOCOL_ACTION) {
            return UmengPolicyUrlRegistry.resolveFallback()
        }
        return ""
    }

    /**
     * Same order for the title: the title extra, then trimmed name, title and protocolName extras,
     * else empty so onCreate can derive one from the URL.
     */
    private fun resolveTitle(intent: Intent): String {
        val fromExtra = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        if (fromExtra.isNotEmpty()) return fromExtra
        for (key in arrayOf("name", "title", "protocolName")) {
            val value = intent.getStringExtra(key)?.trim().orEmpty()
            if (value.isNotEmpty()) return value
        }
        return ""
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets content draw behind the system bars; the insets listener further down restores room
        // for the status bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Trimmed here because resolveUrl returns the url extra untrimmed.
        val url = resolveUrl(intent).trim()
        // A blank title falls back to one PolicyAssetLoader derives from the URL.
        val title = resolveTitle(intent).takeUnless { it.isBlank() }
            ?: PolicyAssetLoader.titleFor(url)
        if (url.isEmpty()) {
            LoginDebugEmitter.log("PolicyWebView", "协议 URL 为空 action=${intent.action} extras=${intent.extras?.keySet()}")
            finish()
            return
        }
        // Only local document addresses and http(s) pages are shown; any other scheme ends the
        // screen.
        if (!PolicyAssetLoader.isLocalUrl(url) && !isWebUrl(url)) {
            LoginDebugEmitter.log("PolicyWebView", "unsupported url action=${intent.action} url=$url")
            finish()
            return
        }

        LoginDebugEmitter.log("PolicyWebView", "load title=$title url=$url")

        // Base toolbar height before the status bar inset is added.
        val toolbarHeight = dp(56)

        val rootFrame = FrameLayout(this)

        val toolbarFrame = FrameLayout(this).apply {
            setBackgroundColor(Color.WHITE)
            elevation = resources.displayMetrics.density * 8f
        }

        val closeButton = ImageButton(this).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundColor(Color.TRANSPARENT)
            contentDescription = "关闭"
            isClickable = true
            isFocusable = true
            minimumWidth = dp(48)
            minimumHeight = dp(48)
            setPadding(dp(12), dp(12), dp(12), dp(12))
            setOnClickListener { handleCloseClick(this@PolicyWebViewActivity, this) }
        }

        val titleView = TextView(this).apply {
            text = title
            setTextColor(Color.parseColor("#222222"))
            textSize = 17f
            maxLines = 1
        }

        val progressBar = ProgressBar(
            this,
            null,
            android.R.attr.progressBarStyleHorizontal,
        ).apply {
            max = 100
            visibility = View.GONE
        }

        val webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            settings.loadsImagesAutomatically = true
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Progress 0 and 100 hide the bar, so it shows only while a page is partly
                    // loaded; a progress of 40 shows it at 40 of max 100.
                    if (newProgress in 1..99) {
                        progressBar.visibility = View.VISIBLE
                        progressBar.progress = newProgress
                    } else {
                        progressBar.visibility = View.GONE
                    }
                }
            }
            webViewClient = object : WebViewClient() {
                // http(s) links load in this same WebView instead of an outside app; returning
                // false for other schemes leaves them to the WebView's default handling.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest,
                ): Boolean {
                    val target = request.url?.toString().orEmpty()
                    if (
                        target.startsWith("http://") || target.startsWith("https://")
                    ) {
                        view.loadUrl(target)
                        return true
                    }
                    return false
                }
            }
        }

        // The close button sits at the start edge; the title's 52dp side margins keep the centred
        // text clear of the button's 4dp margin plus 48dp width.
        val closeParams = FrameLayout.LayoutParams(dp(48), dp(48)).apply {
            gravity = Gravity.CENTER_VERTICAL or Gravity.START
            leftMargin = dp(4)
        }
        toolbarFrame.addView(closeButton, closeParams)

        val titleParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
            leftMargin = dp(52)
            rightMargin = dp(52)
        }
        toolbarFrame.addView(titleView, titleParams)

        val progressParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            // The progress bar and the WebView start just below the toolbar; the insets listener
            // enlarges this margin later.
            topMargin = toolbarHeight
        }
        rootFrame.addView(progressBar, progressParams)

        val webParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ).apply {
            topMargin = toolbarHeight
        }
        rootFrame.addView(webView, webParams)

        // The toolbar is added last so it draws above the WebView it overlaps.
        rootFrame.addView(
            toolbarFrame,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                toolbarHeight,
            ),
        )

        setContentView(rootFrame)

        // 用 AndroidX 监听状态栏变化，工具栏下移避免被系统状态栏遮挡（关闭按钮在状态栏以下）
        ViewCompat.setOnApplyWindowInsetsListener(rootFrame) { _, insets ->
            val statusTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            // A 154px toolbar under a 63px status bar becomes 217px tall, its top padding keeping
            // the button and title in the lower 154px, and both content views move down by the
            // same 217px.
            val newToolbarHeight = toolbarHeight + statusTop
            toolbarFrame.setPadding(0, statusTop, 0, 0)
            toolbarFrame.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                newToolbarHeight,
            )
            (progressBar.layoutParams as FrameLayout.LayoutParams).topMargin = newToolbarHeight
            (webView.layoutParams as FrameLayout.LayoutParams).topMargin = newToolbarHeight
            // Returning the insets unchanged lets child views still receive them.
            insets
        }
        // Asks for an inset pass now so the listener runs even if none is pending.
        ViewCompat.requestApplyInsets(rootFrame)

        // 保证 toolbar / 关闭按钮始终在 WebView 上方（防被遮挡）
        toolbarFrame.isClickable = true
        toolbarFrame.isFocusable = true
        // Replaces the density-based elevation set earlier with a fixed 10px; bringToFront then
        // moves the toolbar to the top of rootFrame's children.
        toolbarFrame.elevation = 10f
        toolbarFrame.bringToFront()
        closeButton.elevation = 16f

        // Back closes the screen outright instead of stepping back through the WebView's page
        // history.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        // Local documents are read as HTML and loaded against a fixed https base address, so
        // relative references inside resolve against it; file access is off in the settings above.
        if (PolicyAssetLoader.isLocalUrl(url)) {
            val html = PolicyAssetLoader.loadHtml(this, url)
            if (!html.isNullOrEmpty()) {
                webView.loadDataWithBaseURL(
                    "https://local.asset/",
                    html,
                    "text/html",
                    "utf-8",
                    null,
                )
            } else {
                // Empty or missing HTML shows a short failure message instead of a blank page.
                webView.loadData("协议加载失败", "text/html; charset=utf-8", null)
            }
        } else {
            webView.loadUrl(url)
        }
    }

    // 关闭按钮：输出日志并关闭 Activity
    fun handleCloseClick(activity: PolicyWebViewActivity, view: View) {
        LoginDebugEmitter.log("PolicyWebView", "close clicked")
        activity.finish()
    }
}
