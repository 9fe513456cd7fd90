/*
 * Serves page JavaScript the API base URL, encrypted common arguments and complaint-type config
 * values. Most of them prefer a local source and call Flutter through PrivacyCenterWebBridge only
 * when that source is empty; encryption is the reverse and tries Flutter first. An empty string
 * stands for failure instead of an exception, and the context is used to set up and run the local
 * encryption.
 */
package com.taldalix.vibejot

import android.content.Context
import android.webkit.JavascriptInterface

class PrivacyCenterTheoneJsBridge(
    private val context: Context,
    private val apiBaseUrl: String,
) {
    /**
     * Flutter is asked only when no local complaint URL exists, and an exception there gives an
     * empty string.
     */
    private fun resolveComplainUrl(): String {
        val local = CommonsdkRecommendReader.firstComplainHttpUrl()
        if (local.isNotEmpty()) {
            return local
        }
        return runCatching { PrivacyCenterWebBridge.callFlutter("getComplainUrl") }.getOrDefault("")
    }

    @JavascriptInterface fun getBaseUrl(): String {
        // Trimming and stripping trailing slashes drops a stray space or final slash; a Flutter
        // value is returned as is, and the default applies only when that call throws.
        val configured = apiBaseUrl.trim().trimEnd('/')
        if (configured.isNotEmpty()) {
            return configured
        }
        return runCatching { PrivacyCenterWebBridge.callFlutter("getBaseUrl") }
            .getOrDefault("https://api.backend.example".trim().trimEnd('/'))
    }

    @JavascriptInterface fun getPreConfig(name: String?, type: String?): String = ""

    @JavascriptInterface fun getSystemInfo(): String = "{}"

    @JavascriptInterface fun getComArgs(): String = getComArgsParamPlat("")

    @JavascriptInterface fun getComArgsParam(extra: String?): String = getComArgsParamPlat(extra)

    @JavascriptInterface
    fun getComArgsParamPlat(extra: String?): String {
        return runCatching {
            CommonsdkPrivacyDiagnostics.ensureCryptoContext(context)
            PrivacyCenterWebBridge.log("getComArgsParamPlat called extraLen=${extra?.length ?: 0}")
            var encrypted = runCatching { PrivacyCenterWebBridge.callFlutter("encryptPlat", extra ?: "") }.getOrDefault("")
            if (encrypted.isEmpty()) {
                encrypted = CommonsdkComArgsEncrypt.encryptPlat(context, extra)
            }
            PrivacyCenterWebBridge.log("getComArgsParamPlat ok len=${encrypted.length}")
            encrypted
        }.getOrElse { err ->
            PrivacyCenterWebBridge.log("getComArgsParamPlat failed ${err.message}")
            ""
        }
    }

    @JavascriptInterface
    fun getConfig(name: String?): String {
        val key = name?.trim().orEmpty()
        // Keys are trimmed and compared case-insensitively, so " ServiceUrl " matches; any other
        // name yields an empty string.
        return when {
            key.equals("complainUrl", ignoreCase = true) ||
                key.equals("onlineKefuUrl", ignoreCase = true) ||
                key.equals("serviceUrl", ignoreCase = true) -> resolveComplainUrl()
            else -> ""
        }
    }
}
