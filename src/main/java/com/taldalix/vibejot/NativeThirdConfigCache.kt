/*
 * Keeps third-party platform credentials in process-wide volatile fields. apply fills them from a
 * map, persist writes them to private SharedPreferences, and restore reads them back. restore
 * fills only fields that are still empty, so values applied in this process win over stored ones.
 */
package com.taldalix.vibejot

import android.content.Context

/** 第三方平台配置（wxAppId / umeng 等）的缓存，可持久化到 SharedPreferences。 */
object NativeThirdConfigCache {
    private const val PREF = "vibe_jot_third_config"

    @Volatile
    var wxAppId: String? = null

    @Volatile
    var wxAppSecret: String? = null

    @Volatile
    var umengAppKey: String? = null

    @Volatile
    var umengAuthKey: String? = null

    /**
     * A missing or empty entry sets the first three fields to null. umengAuthKey changes only for
     * a trimmed value of at least 80 characters that differs from the umengAppKey just set.
     */
    fun apply(map: Map<String, Any?>) {
        wxAppId = map["wxAppId"]?.toString()?.takeIf { it.isNotEmpty() }
        wxAppSecret = map["wxAppSecret"]?.toString()?.takeIf { it.isNotEmpty() }
        umengAppKey = map["umengAppKey"]?.toString()?.takeIf { it.isNotEmpty() }
        val auth = map["umengAuthKey"]?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        // 只接受足够长且不等于 appKey 的认证密钥，否则保留原值
        if (auth != null && auth.length >= 80 && auth != umengAppKey) {
            umengAuthKey = auth
        }
    }

    fun hasWxKeys(): Boolean {
        return !wxAppId.isNullOrEmpty() && !wxAppSecret.isNullOrEmpty()
    }

    /**
     * The write is asynchronous. Putting a null removes that key, so restore later sees it as
     * absent.
     */
    fun persist(context: Context) {
        val sp = context.applicationContext.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        sp.edit()
            .putString("wxAppId", wxAppId)
            .putString("wxAppSecret", wxAppSecret)
            .putString("umengAppKey", umengAppKey)
            .putString("umengAuthKey", umengAuthKey)
            .apply()
    }

    fun restore(context: Context) {
        val sp = context.applicationContext.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        if (wxAppId.isNullOrEmpty()) {
            wxAppId = sp.getString("wxAppId", null)?.takeIf { it.isNotEmpty() }
        }
        if (wxAppSecret.isNullOrEmpty()) {
            wxAppSecret = sp.getString("wxAppSecret", null)?.takeIf { it.isNotEmpty() }
        }
        if (umengAppKey.isNullOrEmpty()) {
            umengAppKey = sp.getString("umengAppKey", null)?.takeIf { it.isNotEmpty() }
        }
        if (umengAuthKey.isNullOrEmpty()) {
            umengAuthKey = sp.getString("umengAuthKey", null)?.takeIf { it.isNotEmpty() }
        }
    }
}
