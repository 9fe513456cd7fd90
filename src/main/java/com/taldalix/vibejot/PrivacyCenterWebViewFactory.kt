/*
 * Builds a PrivacyCenterWebPlatformView for each Flutter platform view request, taking its
 * settings from creation arguments decoded by StandardMessageCodec.
 */
package com.taldalix.vibejot

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class PrivacyCenterWebViewFactory(
    private val messenger: BinaryMessenger,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(
        context: Context,
        viewId: Int,
        args: Any?,
    ): PlatformView {
        // Arguments that are not a map count as empty, so url and complainUrl become empty,
        // showRevoke false, and the bridge names and API base take the fixed defaults below.
        val params = args as? Map<*, *> ?: emptyMap<String, Any>()
        return PrivacyCenterWebPlatformView(
            context = context,
            messenger = messenger,
            url = params["url"]?.toString().orEmpty(),
            showRevoke = params["showRevoke"] as? Boolean ?: false,
            theoneName = params["theoneName"]?.toString() ?: "kfa50vqlgb61wrmh",
            bookKeepName = params["bookKeepName"]?.toString() ?: "BookKeep",
            apiBaseUrl = params["apiBaseUrl"]?.toString() ?: "https://api.vendor.example",
            complainUrl = params["complainUrl"]?.toString().orEmpty(),
        )
    }
}
