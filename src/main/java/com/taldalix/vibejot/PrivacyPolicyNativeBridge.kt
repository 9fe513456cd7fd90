package com.taldalix.vibejot

import android.content.Context
import com.calsano.comx.utils.ConfigUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Fetches a policy document for Dart: a local vibejot:// URL from the bundled assets, anything else
 * from the SDK server (an absolute URL, or a path under ConfigUtils.getBaseUrl()). Called off the main
 * thread; null when nothing could be read.
 */
object PrivacyPolicyNativeBridge {
    private val client by lazy {
        OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
    }

    fun fetch(context: Context, path: String): Any? {
        val p = path.trim()
        if (p.isEmpty()) return null
        if (PolicyAssetLoader.isLocalUrl(p)) return PolicyAssetLoader.loadHtml(context, p)
        val url = if (p.startsWith("http://") || p.startsWith("https://")) {
            p
        } else {
            ConfigUtils.getBaseUrl().trimEnd('/') + "/" + p.trimStart('/')
        }
        return runCatching {
            client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        }.getOrNull()
    }
}
