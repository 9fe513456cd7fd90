/*
 * Repairs the layout and close behaviour of any activity whose simple class name contains TARGET,
 * working on its views once they are attached. fixIfNeeded filters by name and schedules applyFix
 * three times on the decor view. Each pass whitens the status bar and installs an insets listener
 * that moves the header, list and web view below the status bar. It also makes close candidates
 * finish the activity and wraps the first list's item clicks so an http(s) URL reopens in
 * PolicyWebViewActivity. Views are found by reflection on activity fields and by walking the decor
 * view tree, and view tags stop the list hook and layout fix from repeating.
 */
package com.taldalix.vibejot

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 轻量修复：在 decorView attach 后替换 insets + 叠层布局 + 确保 close 可点。
 */
object AuthWebViewActivityFixer {
    /**
     * Matched as a substring of the simple class name, so any class whose name contains it
     * qualifies.
     */
    private const val TARGET = "AuthWebVeiwActivity"
    private const val INSETS_APPLIED_TAG = "auth_web_insets_applied"
    private const val LIST_HOOK_TAG = "auth_web_list_hooked"
    private const val LAYOUT_FIXED_TAG = "auth_web_layout_fixed"

    /**
     * Returns at once for any other activity.
     */
    fun fixIfNeeded(activity: Activity) {
        if (!activity.javaClass.simpleName.contains(TARGET)) return
        LoginDebugEmitter.log("AuthWebFix", "fix ${activity.javaClass.name}")

        // Work is posted so the decor view already has its children; the repeats at 120 ms and 400
        // ms catch views added after the first layout.
        activity.window?.decorView?.post { applyFix(activity) }
        activity.window?.decorView?.postDelayed({ applyFix(activity) }, 120L)
        activity.window?.decorView?.postDelayed({ applyFix(activity) }, 400L)
    }

    /**
     * Safe to repeat: the list hook and layout fix check their tags, and rebinding click listeners
     * only replaces them with the same finish action.
     */
    fun applyFix(activity: Activity) {
        styleStatusBar(activity)
        applyStatusBarInset(activity)
        bindCloseByReflection(activity)
        hookProtocolListItems(activity)
        activity.window?.decorView?.let { bindCloseRecursive(it) }
    }

    /**
     * Only the first AbsListView in depth-first order is hooked, and the list's existing listener
     * still runs first.
     */
    private fun hookProtocolListItems(activity: Activity) {
        val root = activity.window?.decorView as? ViewGroup ?: return
        val listView = findListView(root) ?: return
        // view tag key marking the list as already hooked
        if (listView.getTag(1654387393) == true) return
        listView.setTag(1654387393, true)
        val previous = listView.onItemClickListener
        listView.setOnItemClickListener { parent, view, position, id ->
            val title = extractRowTitle(view)
            previous?.onItemClick(parent, view, position, id)
            root.postDelayed({
                if (!activity.isFinishing) {
                    val url = readActivityUrlField(activity)
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        LoginDebugEmitter.log(
                            "AuthWebFix",
                            "list item -> PolicyWebView title=$title url=$url",
                        )
                        PolicyWebViewActivity.start(
                            activity,
                            title.ifBlank { "协议" },
                            url,
                        )
                        // Finishing leaves the policy screen in place of this activity.
                        activity.finish()
                    }
                }
            }, 300L)
        }
    }

    /**
     * Pre-order depth-first search over descendants: each child is tested, then searched, before
     * later siblings are looked at. The root itself is never tested.
     */
    private fun findListView(group: ViewGroup): AbsListView? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is AbsListView) return child
            if (child is ViewGroup) {
                findListView(child)?.let { return it }
            }
        }
        return null
    }

    /**
     * Returns the first non-blank TextView text in depth-first order. For example, a row holding
     * an ImageView, then TextView "A", then TextView "B" gives "A". A blank TextView yields "", so
     * the search moves on.
     */
    private fun extractRowTitle(view: View): String {
        return when (view) {
            is TextView -> view.text?.toString().orEmpty()
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    val title = extractRowTitle(view.getChildAt(i))
                    if (title.isNotBlank()) return title
                }
                ""
            }
            else -> ""
        }
    }

    /**
     * Tries the names in order, and the first non-blank String value wins, trimmed. A missing
     * field, a failed access or a non-String value skips to the next name. Otherwise the found
     * WebView's current URL is used, and "" is returned if nothing matches.
     */
    fun readActivityUrlField(activity: Activity): String {
        for (name in arrayOf("c", "url", "mUrl", "protocolUrl")) {
            try {
                val field = activity.javaClass.getDeclaredField(name)
                field.isAccessible = true
                val value = field.get(activity) as? String
                if (!value.isNullOrBlank()) return value.trim()
            } catch (_: Exception) {
            }
        }
        // A WebView with no loaded page gives "".
        findWebViewByReflection(activity)?.let { return it.url?.trim().orEmpty() }
        return ""
    }

    private fun styleStatusBar(activity: Activity) {
        activity.window?.apply {
            // The white bar is paired with dark status icons via the light-appearance flag.
            statusBarColor = Color.WHITE
            WindowCompat.getInsetsController(this, decorView)?.isAppearanceLightStatusBars = true
        }
    }

    private fun applyStatusBarInset(activity: Activity) {
        val root = activity.window?.decorView as? ViewGroup ?: return
        // The listener replaces any insets listener already on the decor view and acts only on a
        // positive top inset.
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            val status = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            if (status > 0) {
                applyLayoutFix(activity, view as ViewGroup, status)
            }
            insets
        }
        ViewCompat.requestApplyInsets(root)

        // The current root insets are also read directly, so the fix applies now when insets are
        // already known rather than waiting for the next dispatch.
        val status = ViewCompat.getRootWindowInsets(root)
            ?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
        if (status > 0) applyLayoutFix(activity, root, status)
    }

    fun applyLayoutFix(
        activity: Activity,
        root: ViewGroup,
        status: Int,
    ) {
        // view tag key holding the status bar inset the layout was last fixed for
        if (root.getTag(1786179297) == status) return

        // Header height is 56 dp in pixels. At density 2.75 with a 66 px status bar: 154 px
        // header, listTop 220, and the header becomes 220 px tall with 66 px top padding.
        val headerHeight = (56 * activity.resources.displayMetrics.density).toInt()
        val listTop = status + headerHeight

        findHeaderByReflection(activity)?.let { header ->
            header.setPadding(header.paddingLeft, status, header.paddingRight, 0)
            header.layoutParams?.let { lp ->
                lp.height = headerHeight + status
                header.layoutParams = lp
            }
            header.minimumHeight = headerHeight + status
            // The raised elevation draws the header above overlapping siblings.
            header.elevation = 100f
            root.bringChildToFront(header)
        }

        // The close view is lifted above the header (200 over 100), has its vertical margins
        // cleared, gets a larger touch area and is bound to finish.
        findCloseViewByReflection(activity)?.let { close ->
            (close.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.topMargin = 0
                lp.bottomMargin = 0
                close.layoutParams = lp
            }
            close.elevation = 200f
            expandHitArea(close)
            bindCloseView(activity, close, "reflect:close")
        }

        findTitleViewByReflection(activity)?.let { title ->
            (title.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.topMargin = 0
                title.layoutParams = lp
            }
            (title.layoutParams as? RelativeLayout.LayoutParams)?.let { rp ->
                rp.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                rp.addRule(RelativeLayout.CENTER_VERTICAL)
                title.layoutParams = rp
            }
        }

        findListView(root)?.let { list ->
            (list.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.topMargin = listTop
                list.layoutParams = lp
            }
            list.clipToPadding = true
            // Top padding is zeroed because the margin now carries the whole offset.
            list.setPadding(list.paddingLeft, 0, list.paddingRight, list.paddingBottom)
        }

        findWebViewByReflection(activity)?.let { web ->
            (web.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.topMargin = listTop
                web.layoutParams = lp
            }
            // Zero elevation keeps the web view beneath the raised header.
            web.elevation = 0f
        }

        // Stored last, so a pass that returns early does not mark the layout as fixed; a later
        // change in the inset runs the fix again.
        root.setTag(1786179297, status)
        // view tag key marking that the insets were applied
        root.setTag(-1696379786, true)
    }

    // Each lookup returns the first declared field found, even if it holds no matching view.
    private fun findWebViewByReflection(activity: Activity): WebView? {
        for (name in arrayOf("a", "webView", "mWebView")) {
            try {
                val field = activity.javaClass.getDeclaredField(name)
                field.isAccessible = true
                return field.get(activity) as? WebView
            } catch (_: Exception) {
            }
        }
        return null
    }

    /**
     * Truncates: 12 dp at density 3.0 gives 36 px.
     */
    private fun dpToPx(activity: Activity, dp: Int): Int =
        (dp * activity.resources.displayMetrics.density).toInt()

    /**
     * Same conversion from a view's resources, used where no activity is at hand.
     */
    private fun dpToPx(view: View, dp: Int): Int =
        (dp * view.resources.displayMetrics.density).toInt()

    private fun bindCloseByReflection(activity: Activity) {
        findCloseViewByReflection(activity)?.let { bindCloseView(activity, it, "reflect:close") }
    }

    /**
     * Tries each name in order.
     */
    private fun findCloseViewByReflection(activity: Activity): View? {
        for (name in arrayOf("h", "closeBtn", "mCloseBtn", "btn_close", "backBtn")) {
            try {
                val field = activity.javaClass.getDeclaredField(name)
                field.isAccessible = true
                return field.get(activity) as? View
            } catch (_: Exception) {
            }
        }
        return null
    }

    private fun findHeaderByReflection(activity: Activity): View? {
        for (name in arrayOf("f", "mHeader", "header", "toolbar", "mToolbar")) {
            try {
                val field = activity.javaClass.getDeclaredField(name)
                field.isAccessible = true
                return field.get(activity) as? View
            } catch (_: Exception) {
            }
        }
        return null
    }

    private fun findTitleViewByReflection(activity: Activity): TextView? {
        for (name in arrayOf("e", "titleView", "mTitleView", "tvTitle")) {
            try {
                val field = activity.javaClass.getDeclaredField(name)
                field.isAccessible = true
                return field.get(activity) as? TextView
            } catch (_: Exception) {
            }
        }
        return null
    }

    /**
     * WebView subtrees are skipped so page content never gets a close listener. A matching view is
     * still searched for children.
     */
    private fun bindCloseRecursive(view: View?) {
        view ?: return
        if (view is WebView) return

        val context = view.context

        // ImageButton extends ImageView, so its branch must come first. x and y are taken in the
        // window, so a view at the top of a list row or a small container is not taken for one at
        // the top of the page.
        val (x, y) = IntArray(2).also { view.getLocationInWindow(it) }
        val shouldBind = when (view) {
            is ImageButton -> {
                val desc = view.contentDescription?.toString().orEmpty()
                // Binds any ImageButton in the top 280 dp of the window, or one whose description
                // mentions close or back in Chinese or English.
                y < dpToPx(view, 280) ||
                    desc.contains("关闭") || desc.contains("返回") ||
                    desc.contains("close", ignoreCase = true) ||
                    desc.contains("back", ignoreCase = true)
            }
            is ImageView -> {
                // Sizes must be at least 1 px, so views not yet measured (width or height 0) never
                // count as small.
                val small = view.width in 1..dpToPx(view, 120) &&
                    view.height in 1..dpToPx(view, 120)
                val topRight = y < dpToPx(view, 280) && x < dpToPx(view, 200)
                val desc = view.contentDescription?.toString().orEmpty()
                (small && topRight) || desc.contains("关闭") || desc.contains("返回") ||
                    desc.contains("close", ignoreCase = true) || desc.contains("back", ignoreCase = true)
            }
            is TextView -> {
                val text = view.text?.toString().orEmpty()
                // Only exact close glyphs match, so ordinary text that merely contains "X" is not
                // bound.
                text == "×" || text == "X" || text == "✕" ||
                    text.contains("关闭") || text.contains("返回")
            }
            else -> false
        }

        if (shouldBind) {
            val source = when (view) {
                is ImageButton -> "ImageButton"
                is ImageView -> "ImageView"
                else -> "TextView"
            }
            // If the view's context is not an Activity, this returns from the whole call, and the
            // view's children are not visited.
            bindCloseView(context as? Activity ?: return, view, source)
        }

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                bindCloseRecursive(view.getChildAt(i))
            }
        }
    }

    /**
     * Forces the view clickable, focusable and enabled, and replaces any existing click listener.
     * The tag is used only in the log.
     */
    private fun bindCloseView(activity: Activity?, view: View, tag: String) {
        activity ?: return
        // Nothing is bound once the activity is finishing.
        if (activity.isFinishing) return
        view.isClickable = true
        view.isFocusable = true
        view.isEnabled = true
        view.setOnClickListener {
            LoginDebugEmitter.log("AuthWebFix", "$tag clicked -> finish")
            activity.finish()
        }
    }

    private fun expandHitArea(view: View) {
        val parent = view.parent as? View ?: return
        // Posted so the parent has laid out the view and its hit rect is real.
        parent.post { applyTouchDelegate(view, parent) }
    }

    private fun applyTouchDelegate(view: View, parent: View) {
        val rect = Rect()
        view.getHitRect(rect)
        val extra = dpToPx(view, 12)
        // Grows the rect by 12 dp on each side: at density 3.0 a 40×40 px button becomes 112×112
        // px.
        rect.inset(-extra, -extra)
        // A parent holds one touch delegate, so this replaces any earlier one on the same parent.
        parent.touchDelegate = TouchDelegate(rect, view)
    }
}
