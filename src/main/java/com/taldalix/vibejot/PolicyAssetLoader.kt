package com.taldalix.vibejot

import android.content.Context

/**
 * 从 assets/legal 读取隐私政策等 HTML（Flutter bundle 路径 flutter_assets/...）。
 */
object PolicyAssetLoader {
    const val LOCAL_PRIVACY = "vibejot://local/privacy_policy"
    const val LOCAL_AGREEMENT = "vibejot://local/user_agreement"
    const val LOCAL_VIP = "vibejot://local/vip_agreement"

    private val PRIVACY_ASSET_BY_CHANNEL =
        mapOf(
            "vivo" to "assets/legal/privacy_policy_vivo.html",
            "qq" to "assets/legal/privacy_policy_qq.html",
            "ios" to "assets/legal/privacy_policy_ios.html",
        )

    /**
     * Normalizes the channel first, so " VIVO " yields LOCAL_PRIVACY + "?ch=vivo". An empty
     * channel and the two listed names give the bare URL.
     */
    fun resolvePrivacyLocalUrl(channel: String): String {
        val ch = channel.lowercase().trim()
        if (ch.isEmpty() || ch == "test" || ch == "正式渠道") {
            return LOCAL_PRIVACY
        }
        return "$LOCAL_PRIVACY?ch=$ch"
    }

    /**
     * Unlisted channels, including the empty one, fall back to the default privacy page.
     */
    fun resolvePrivacyAssetPath(channel: String): String =
        PRIVACY_ASSET_BY_CHANNEL[channel.lowercase().trim()]
            ?: "assets/legal/privacy_policy.html"

    /**
     * Privacy is matched by prefix so that the channel suffix is accepted; the other two URLs must
     * match exactly.
     */
    fun isLocalUrl(url: String): Boolean =
        url.startsWith(LOCAL_PRIVACY) ||
            url == LOCAL_AGREEMENT ||
            url == LOCAL_VIP

    fun titleFor(url: String): String =
        when {
            url.startsWith(LOCAL_PRIVACY) -> "隐私政策"
            url == LOCAL_AGREEMENT -> "用户协议"
            url == LOCAL_VIP -> "会员协议"
            else -> "协议"
        }

    fun loadHtml(context: Context, url: String): String? {
        val assetPath =
            when {
                url.startsWith(LOCAL_PRIVACY) -> {
                    val channel = extractChannelFromUrl(url)
                    "flutter_assets/${resolvePrivacyAssetPath(channel)}"
                }
                url == LOCAL_AGREEMENT -> "flutter_assets/assets/legal/user_agreement.html"
                url == LOCAL_VIP -> "flutter_assets/assets/legal/vip_agreement.html"
                else -> return null
            }
        return runCatching {
            context.assets.open(assetPath).bufferedReader().use { it.readText() }
        }.getOrNull()
    }

    // Everything after "?ch=" is taken as the channel.
    private fun extractChannelFromUrl(url: String): String {
        val index = url.indexOf("?ch=")
        if (index >= 0) {
            // Adding 4 skips the four characters of "?ch=". Without the marker, the empty result
            // selects the default page.
            return url.substring(index + 4)
        }
        return ""
    }
}
