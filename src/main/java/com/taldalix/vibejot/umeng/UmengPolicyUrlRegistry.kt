/*
 * Holds policy URLs in volatile fields shared by the login bridge and the policy page. The bridge
 * registers the local URLs and records link clicks. A reader then takes the last click once
 * through resolveFallback.
 */
package com.taldalix.vibejot.umeng

/** 供友盟协议弹窗 WebView 与隐私/协议点击事件查询当前环境 URL。 */
internal object UmengPolicyUrlRegistry {

    @Volatile
    var privacyUrl: String = ""

    @Volatile
    var agreementUrl: String = ""

    @Volatile
    private var lastClickUrl: String = ""

    fun register(privacy: String, agreement: String) {
        privacyUrl = privacy.trim()
        agreementUrl = agreement.trim()
    }

    fun rememberClick(eventCode: String, url: String) {
        val trimmed = url.trim()
        // An empty URL for event 700004 or 700009 falls back to the privacy URL, then the
        // agreement URL. Any other unresolved case leaves the cached click unchanged.
        val resolved = trimmed.ifEmpty {
            when (eventCode) {
                "700004", "700009" ->
                    privacyUrl.ifEmpty { agreementUrl }
                else -> ""
            }
        }
        if (resolved.isNotEmpty()) {
            lastClickUrl = resolved
        }
    }

    /** 返回最近一次点击缓存的 URL（取用后清空），没有时回退到隐私/协议 URL。 */
    fun resolveFallback(): String {
        if (lastClickUrl.isNotEmpty()) {
            return lastClickUrl.also { lastClickUrl = "" }
        }
        return privacyUrl.ifEmpty { agreementUrl }
    }
}
