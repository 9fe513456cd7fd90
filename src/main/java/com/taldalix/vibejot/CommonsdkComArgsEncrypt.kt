/*
 * Builds the signed common-parameter query string. encryptPlat returns empty unless the native
 * library is loaded, then collects product, channel, device and version values with fallbacks for
 * throwing config getters. It hands them to RequestSigner.signParams and serialises the signed map
 * with mapToQuery. A null signing result or any exception gives an empty string.
 */
package com.taldalix.vibejot

import android.content.Context
import com.taldalix.vibejot.core.util.RequestSigner
import com.calsano.comx.utils.ConfigUtils
import java.net.URLEncoder

object CommonsdkComArgsEncrypt {

    private fun <T> safe(s: () -> T?): T? = runCatching { s() }.getOrNull()

    /**
     * Drops entries with a blank key or an empty trimmed value, then sorts whole "key=value"
     * strings, so "a=1" comes before "ab=2" because '=' sorts before letters.
     */
    private fun mapToQuery(map: Map<String, Any?>): String = map
        .mapNotNull { (key, value) ->
            val text = value?.toString()?.trim().orEmpty()
            when {
                key.isNullOrBlank() || text.isEmpty() -> null
                key == "cipherTxt" -> {
                    // Only cipherTxt is URL-encoded; every other value is written as is.
                    val encoded = URLEncoder.encode(text, Charsets.UTF_8.name())
                    "$key=$encoded"
                }
                else -> "$key=$text"
            }
        }
        .sorted()
        .joinToString("&")

    /**
     * 返回签名后的公共参数 query（按 key=value 排序，cipherTxt 经 URL 编码）。
     *
     * **需要 `libvibejot.so` 已由 [CommonsdkNativeLibGuard] 加载**，否则或签名失败时返回空串。
     */
    fun encryptPlat(context: Context, strRandomId: String?): String {
        if (!CommonsdkNativeLibGuard.isLoaded()) return ""
        CommonsdkPrivacyDiagnostics.ensureCryptoContext(context)
        val pairList = listOf(
            Pair("productId", safe { ConfigUtils.getProductId() }.orEmpty()),
            Pair("vestId", safe { ConfigUtils.getVestId() }.orEmpty()),
            Pair("channel", VendorChannelResolver.resolve()),
            Pair("osType", "1"),
            Pair("udid", CommonsdkPrivacyDiagnostics.getNativeMd5Udid(context)),
            Pair(
                "version",
                runCatching { ConfigUtils.getVersionName() }.getOrNull().orEmpty().ifBlank {
                    safe { ConfigUtils.getVersionCode() }.orEmpty()
                },
            ),
            Pair(
                "sdkIntVersion",
                runCatching { ConfigUtils.getComSDKVersion() }.getOrNull().orEmpty().ifBlank {
                    runCatching { ConfigUtils.getComSDKNumberVersion().toString() }.getOrNull().orEmpty()
                },
            ),
            Pair("token", safe { ConfigUtils.getUserToken() }.orEmpty()),
        )
        val params = linkedMapOf<String, String>().apply {
            putAll(pairList)
        }
        return runCatching {
            // A null signing result ends the whole function with an empty string.
            val signed = RequestSigner.signParams(params, strRandomId.orEmpty(), true) ?: return ""
            mapToQuery(signed)
        }.getOrDefault("")
    }
}
