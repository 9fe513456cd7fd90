package com.taldalix.vibejot

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Method channel handler that collects the device parameters used by the ad config:
 * androidId / oaid / md5Udid / sdkIntVersion / simState / iphoneManufacturer / comUa.
 */
internal object AdConfigDeviceHandler : MethodChannel.MethodCallHandler {
    const val CHANNEL = "com.example.vibejot/ad_config"

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "collectDeviceParams") {
            result.notImplemented()
            return
        }
        val appContext = VibeJotApplicationHolder.INSTANCE.appContext
        if (appContext == null) {
            // No application context yet: answer with an empty map.
            result.success(emptyMap<String, String>())
            return
        }
        // Collect on a background thread, then reply on the main thread.
        Thread {
            // Settings, the OAID bridge and telephony are read off the main thread, and the reply
            // is posted back to the main looper, where Flutter expects Result calls.
            val map = collectAndroid(appContext)
            Handler(Looper.getMainLooper()).post {
                result.success(map)
            }
        }.start()
    }

    /** Collects the device parameters; a missing Android ID becomes an empty string. */
    private fun collectAndroid(context: Context): Map<String, String> {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        ) ?: "";
        val plainOaid = OaidPlatformBridge.getPlainOaid(context);
        val md5Udid = OaidPlatformBridge.getMd5Udid(context);
        val simState = readSimState(context);

        // Every value is a string, so numbers go as decimal text; an SDK_INT of 33 is sent as
        // "33".
        return mapOf(
            "androidId" to androidId,
            "oaid" to plainOaid,
            "md5Udid" to md5Udid,
            "sdkIntVersion" to Build.VERSION.SDK_INT.toString(),
            "simState" to simState.toString(),
            "iphoneManufacturer" to Build.MANUFACTURER,
            // Browser-like user agent built from the OS release and device model.
            "comUa" to "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})",
        )
    }

    /** Returns 1 when the SIM is ready, otherwise 0 (also when the state cannot be read). */
    private fun readSimState(context: Context): Int {
        return try {
            val telephonyManager =
                context.getSystemService("phone") as? TelephonyManager ?: return 0
            // Every state except READY maps to 0, so 0 does not tell an absent SIM from a locked
            // or unknown one.
            when (telephonyManager.simState) {
                TelephonyManager.SIM_STATE_ABSENT -> 0
                TelephonyManager.SIM_STATE_READY -> 1
                else -> 0
            }
        } catch (e: SecurityException) {
            // Without this catch the exception would escape the collecting thread, and the call
            // would get no reply.
            0
        }
    }

}
