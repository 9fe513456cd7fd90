/*
 * Maps a policy path to the address of a locally bundled document and logs each mapping. The VIP
 * and user agreement paths map to fixed in-app addresses. The privacy path and any unrecognised
 * path both take the privacy address PolicyAssetLoader builds for the channel
 * VendorChannelResolver reports.
 */
package com.taldalix.vibejot

import android.util.Log

object PolicyUrlHelper {
    private const val TAG = "PolicyUrlHelper"
    const val PATH_PRIVACY_POLICY = "/pry-pcy/ap-ct-pcy"
    const val PATH_VIP_AGREEMENT = "/pry-pcy/ap-ct-meip-ant"
    const val PATH_USER_AGREEMENT = "/pry-pcy/ap-ct-aemt"

    fun buildPolicyDocumentUrl(path: String, preferFallback: Boolean = false): String {
        val vendor = VendorChannelResolver.resolve()
        val target = when (path) {
            PATH_VIP_AGREEMENT ->
                "vibejot://local/vip_agreement"
            PATH_USER_AGREEMENT ->
                "vibejot://local/user_agreement"
            PATH_PRIVACY_POLICY ->
                PolicyAssetLoader.resolvePrivacyLocalUrl(vendor)
            else -> PolicyAssetLoader.resolvePrivacyLocalUrl(vendor)
        }
        Log.i(
            TAG,
            "buildPolicyDocumentUrl path=$path => $target",
        )
        return target
    }

    /**
     * Returns whatever buildPolicyDocumentUrl gives for fallbackPath.
     */
    fun resolvePolicyDocumentUrl(pureH5Url: String?, fallbackPath: String): String =
        buildPolicyDocumentUrl(fallbackPath)
}
