/*
 * Finds customer-service links in the recommend configuration and returns only http or https
 * values. firstComplainHttpUrl tries complainKeys in list order, so earlier keys win.
 */
package com.taldalix.vibejot

import com.calsano.comx.xfg.InitConfigRecommends

/**
 * 从 recommend 配置读取客服类跳转链接；
 * 各 key 仅当值为 http(s) 时返回该 URL。
 */
object CommonsdkRecommendReader {
    private val complainKeys = listOf(
        "complainUrl",
        "onlineKefuUrl",
        "dmComplainUrl",
        "onlineServiceUrl",
        "dmOnlineKefuUrl",
        "onlineService",
        "kefuUrl",
    )

    fun firstComplainHttpUrl(): String {
        for (k in complainKeys) {
            val u = httpUrlForKey(k)
            if (u.isNotEmpty()) return u
        }
        return ""
    }

    /** 从 recommend 某槽位取 http(s) 直链；与 [CommonsdkStartAppConfigBridge] 写入格式一致。 */
    fun httpUrlForKey(key: String): String {
        if (!CommonsdkNativeLibGuard.isLoaded()) return ""
        if (key.isBlank()) return ""
        // A throwing lookup, a missing model and a missing nameCn all end as an empty string.
        val raw = runCatching {
            val m = InitConfigRecommends.getInstance().getRecommendModel(key.trim())
            m?.nameCn?.trim().orEmpty()
        }.getOrDefault("")
        return when {
            raw.startsWith("http://") || raw.startsWith("https://") -> raw
            else -> ""
        }
    }
}
