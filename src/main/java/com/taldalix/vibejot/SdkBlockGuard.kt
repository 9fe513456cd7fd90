package com.taldalix.vibejot

import com.taldalix.vibejot.core.util.CacheUtils

/**
 * The SDK keeps the code of the last start-up config answer under "CONFIG_CODE" (ConfigManager). A
 * blocking code stays there until a start-up or login that succeeded clears it.
 */
object SdkBlockGuard {
    private const val KEY_CONFIG_CODE = "CONFIG_CODE"

    fun clearBlockCode() {
        runCatching { CacheUtils.put(KEY_CONFIG_CODE, 0) }
    }
}
