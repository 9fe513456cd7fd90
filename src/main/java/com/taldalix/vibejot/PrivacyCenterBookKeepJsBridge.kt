/*
 * Gives page JavaScript a complaint or service URL and a revoke-button flag, and forwards a revoke
 * request to Flutter. The three URL getters share resolveComplainUrl.
 */
package com.taldalix.vibejot

import android.webkit.JavascriptInterface

class PrivacyCenterBookKeepJsBridge(
    private val showRevoke: Boolean,
    private val cachedComplainUrl: String = "",
) {
    /**
     * Tries a cached value starting with http(s)://, then the first local complaint URL, then
     * Flutter; a Flutter failure yields an empty string.
     */
    private fun resolveComplainUrl(): String {
        val cached = cachedComplainUrl.trim()
        if (cached.startsWith("http://") || cached.startsWith("https://")) {
            return cached
        }
        val local = CommonsdkRecommendReader.firstComplainHttpUrl()
        if (local.isNotEmpty()) {
            return local
        }
        return runCatching { PrivacyCenterWebBridge.callFlutter("getComplainUrl") }.getOrDefault("")
    }

    @JavascriptInterface fun getComplainUrl(): String = resolveComplainUrl()

    @JavascriptInterface fun getOnlineKefuUrl(): String = resolveComplainUrl()

    @JavascriptInterface fun getRevokeBtn(): Boolean = showRevoke

    @JavascriptInterface fun getPushSwitch(): Boolean = false

    @JavascriptInterface fun setPushSwitch(enabled: Boolean) {}

    @JavascriptInterface fun getServiceUrl(): String = resolveComplainUrl()

    @JavascriptInterface
    fun revokePrivacyAgreement() {
        // Failures are logged, not thrown, so the page's call returns normally.
        runCatching { PrivacyCenterWebBridge.callFlutterVoid("revokePrivacyAgreement") }.onFailure { err ->
            PrivacyCenterWebBridge.log("revokePrivacyAgreement failed ${err.message}")
        }
    }
}
