/*
 * Loads WeChat and Umeng keys into NativeThirdConfigCache. It applies MobileXConfig's cached info
 * first, and makes a network request only if the WeChat keys or the Umeng auth key are still
 * missing. Every path calls onDone once, and only a successful request persists the cache.
 */
package com.taldalix.vibejot

import android.content.Context
import com.calsano.comx.bean.ErrorException
import com.calsano.comx.bean.RequestCallBack
import com.calsano.comx.bean.ThirdConfigInfo
import com.calsano.comx.module.MobileXConfig

/**
 * 原生（Android）端获取三方 Key（getThirdConfigInfo），成功后 persist。
 */
object NativeThirdConfigLoader {

    fun applyFromCache() {
        val info = MobileXConfig.getThirdConfigInfo() ?: return
        apply(info)
    }

    fun fetchAsync(context: Context, onDone: () -> Unit) {
        applyFromCache()
        // The network request is skipped only when the cache already has WeChat keys and a
        // non-empty auth key.
        if (NativeThirdConfigCache.hasWxKeys() &&
            !NativeThirdConfigCache.umengAuthKey.isNullOrEmpty()
        ) {
            LoginDebugEmitter.log(
                "ThirdConfig",
                "原生缓存 wx=${NativeThirdConfigCache.wxAppId} ytLen=${NativeThirdConfigCache.umengAuthKey?.length ?: 0}"
            )
            onDone()
            return
        }
        MobileXConfig.getThirdConfigInfo(object : RequestCallBack<ThirdConfigInfo> {
            override fun onSuccess(data: ThirdConfigInfo) {
                apply(data)
                // Persisting after apply means the stored values already include the swap and
                // length checks.
                NativeThirdConfigCache.persist(context.applicationContext)
                LoginDebugEmitter.log(
                    "ThirdConfig",
                    "原生拉取成功 wx=${data.wxAppId} ytLen=${data.ymAppKey?.length ?: 0}"
                )
                onDone()
            }

            override fun onError(error: ErrorException?) {
                LoginDebugEmitter.log(
                    "ThirdConfig",
                    "原生拉取失败 ${error?.code ?: ""} ${error?.msg ?: ""}"
                )
                // onDone still runs on failure, so the caller continues with whatever the cache
                // already holds.
                onDone()
            }
        })
    }

    fun apply(info: ThirdConfigInfo) {
        // Null or empty values never overwrite values already in the cache.
        info.wxAppId?.takeIf { it.isNotEmpty() }?.let { NativeThirdConfigCache.wxAppId = it }
        info.wxAppSecret?.takeIf { it.isNotEmpty() }?.let { NativeThirdConfigCache.wxAppSecret = it }
        var ydKey = info.ymAppId?.trim().orEmpty()
        var ytKey = info.ymAppKey?.trim().orEmpty()
        // 认证密钥应较长、AppKey 较短；长度明显颠倒时互换
        if (ydKey.length > 80 && ytKey.length in 1..39) {
            LoginDebugEmitter.log("ThirdConfig", "原生 yd/yt 可能颠倒，已纠正")
            // Example: a 100-character ydKey and a 24-character ytKey trade places, so the app key
            // becomes the 24-character value.
            val tmp = ydKey
            ydKey = ytKey
            ytKey = tmp
        }
        if (ydKey.isNotEmpty()) {
            NativeThirdConfigCache.umengAppKey = ydKey
        }
        // A ytKey of, say, 50 characters is only logged, and the earlier auth key stays.
        if (ytKey.length >= 80 && ytKey != ydKey) {
            NativeThirdConfigCache.umengAuthKey = ytKey
        } else if (ytKey.isNotEmpty()) {
            LoginDebugEmitter.log(
                "ThirdConfig",
                "原生 yt 无效(len=${ytKey.length})，保留已有认证密钥"
            )
        }
    }
}
