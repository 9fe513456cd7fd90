/*
 * Forwards a named analytics event and its extras to DataXClickAgent, logging each attempt to
 * Logcat and to LoginDebugEmitter.
 */
package com.taldalix.vibejot

import android.content.Context
import android.util.Log

import com.calsano.comx.module.analytics.DataXClickAgent
import com.calsano.comx.module.analytics.DataXEvent

/**
 * 原生侧埋点转发到 DataXClickAgent。
 */
object NativeAnalyticsHandler {
    const val CHANNEL = "com.example.vibejot/analytics"
    private const val TAG = "VibeAnalytics"

    fun trackEvent(context: Context, event: String, ext: Map<String, Any?>) {
        // An empty event name is dropped silently, before any logging.
        if (event.isEmpty()) return
        val line = "event=$event ext=$ext"
        Log.i(TAG, "trackEvent start | $line")
        LoginDebugEmitter.log("Analytics", line)
        try {
            val e = DataXEvent()
            for ((key, value) in ext) {
                // Strings, Ints, Longs and Doubles keep their type and a Boolean becomes 1 or 0.
                // Null values are skipped, and any other type is stored as its toString, so a
                // Float 1.5f is stored as "1.5".
                when (value) {
                    is String -> e.put(key, value)
                    is Int -> e.put(key, value)
                    is Long -> e.put(key, value)
                    is Double -> e.put(key, value)
                    is Boolean -> e.put(key, if (value) 1 else 0)
                    else -> value?.let { e.put(key, it.toString()) }
                }
            }
            DataXClickAgent.onEvent(context, event, e)
            Log.i(TAG, "DataXClickAgent.onEvent done | $event")
            LoginDebugEmitter.log("Analytics", "DataXClickAgent.onEvent ok | $event")
        } catch (t: Throwable) {
            Log.e(TAG, "trackEvent fail | $event", t)
            LoginDebugEmitter.log("Analytics", "fail | ${t.message}")
        }
    }
}
