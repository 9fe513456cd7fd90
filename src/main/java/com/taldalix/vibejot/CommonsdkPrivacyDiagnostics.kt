/*
 * Builds diagnostic snapshots of the native common SDK. collect reports the device ID, whether a
 * user token exists, the privacy-center URL and whether the crypto prerequisites are in place.
 * probeComArgsEncrypt goes further and signs a sample parameter set. Both entry points first check
 * that the native library is loaded and return fixed default maps if it is not. They then call
 * ensureCryptoContext before reading config or credentials. Every SDK read is wrapped in
 * runCatching, so a failure becomes an empty string, 0, -1 or false instead of an exception.
 */
package com.taldalix.vibejot

import android.app.Application
import android.content.Context
import android.util.Log
import com.taldalix.vibejot.core.util.AwsCredentialSource
import com.taldalix.vibejot.core.util.ConfigValueReader
import com.taldalix.vibejot.core.util.CryptoContextInitializer
import com.taldalix.vibejot.core.util.RequestSigner
import com.calsano.comx.utils.ConfigUtils
import com.calsano.comx.xfg.InitConfigRecommends

object CommonsdkPrivacyDiagnostics {
    private const val TAG = "CommonsdkPrivacyDiag"

    fun collect(context: Context): Map<String, Any?> {
        val loaded = CommonsdkNativeLibGuard.isLoaded()
        val channel = VendorChannelResolver.resolve()
        // Without the library none of the SDK calls below can run. This map keeps the same keys as
        // the loaded case but with neutral values, using -1 for awsNum as the not-available
        // marker.
        if (!loaded) {
            return mapOf(
                "libLoaded" to false,
                "channel" to channel,
                "md5Udid" to "",
                "userTokenLen" to 0,
                "hasUserToken" to false,
                "isV88" to false,
                "dmPrivacyCenterUrl" to "",
                "encryptOk" to false,
                "awsNum" to -1,
                "pingOk" to false,
            )
        }
        // Runs before the UDID and credential reads so that the pre-init and crypto context exist
        // when those values are read.
        ensureCryptoContext(context)
        val udid = getNativeMd5Udid(context)
        val token = runCatching { ConfigUtils.getUserToken() }.getOrNull().orEmpty()
        val dmUrl = runCatching {
            InitConfigRecommends.getInstance()
                .getRecommendModel("dmPrivacyCenterUrl")
                ?.nameCn
                .orEmpty()
        }.getOrNull().orEmpty()
        // isV88 is inferred only from the URL text, ignoring case, so an empty URL gives false.
        val v88 = dmUrl.contains("V88", ignoreCase = true)
        val awsNum = runCatching { AwsCredentialSource.getAwsNum() }.getOrNull() ?: -1
        val awsKeyLen = runCatching { AwsCredentialSource.getAwsKey().orEmpty().length }.getOrNull() ?: 0
        val pingOk = runCatching { ConfigValueReader.read("ping").orEmpty().isNotEmpty() }.getOrNull() == true
        // This is a readiness check only and attempts no encryption. For example, a key length of
        // 32, awsNum 0 and a non-empty ping give true, while awsNum -1 gives false.
        val encryptOk = awsKeyLen > 0 && awsNum >= 0 && pingOk

        // Logs the token's length rather than its value.
        Log.i(
            TAG,
            "collect lib=$loaded ch=$channel udid=$udid " +
                "tokenLen=${token.length} v88=$v88 encryptOk=$encryptOk awsKLen=$awsKeyLen awsNum=$awsNum pingOk=$pingOk",
        )
        return mapOf(
            "libLoaded" to true,
            "channel" to channel,
            "md5Udid" to udid,
            "userTokenLen" to token.length,
            "hasUserToken" to token.isNotEmpty(),
            "isV88" to v88,
            "dmPrivacyCenterUrl" to dmUrl,
            "encryptOk" to encryptOk,
            "awsNum" to awsNum,
            "pingOk" to pingOk,
        )
    }

    /**
     * Returns early when the library is missing or the application context is not an Application.
     * The bootstrap starts only if pre-init is not yet ready, then awaitPreInit is called with a
     * 15000 ms limit. Any exception from crypto initialization is swallowed.
     */
    fun ensureCryptoContext(context: Context) {
        if (!CommonsdkNativeLibGuard.isLoaded()) return
        val app = context.applicationContext as? Application ?: return
        if (!MobileXSdkBootstrap.isPreInitReady) {
            MobileXSdkBootstrap.run(app)
        }
        MobileXSdkBootstrap.awaitPreInit(15_000L)
        runCatching { CryptoContextInitializer.initialize(context.applicationContext) }
    }

    /**
     * The SDK value is trimmed first. If it is empty or the call throws, the OAID bridge is used
     * when a context is given; otherwise the result is an empty string.
     */
    fun getNativeMd5Udid(context: Context? = null): String =
        runCatching {
            ConfigUtils.getMd5Udid().orEmpty().trim()
        }.getOrDefault("").ifEmpty {
            if (context != null) OaidPlatformBridge.getMd5Udid(context) else ""
        }

    /** Plain UDID from the SDK, falling back to the plain OAID; empty when only zero-like values exist. */
    fun getNativePlainUdid(context: Context): String {
        // The lookup is done by reflection, so a missing class or method becomes a caught failure
        // that yields an empty string.
        val fromCom = runCatching {
            Class.forName("com.taldalix.vibejot.core.util.DeviceIdUtils")
                .getMethod("getUdid")
                .invoke(null) as? String
        }.getOrNull().orEmpty().trim()
        if (fromCom.isNotEmpty() && !isZeroLikeUdid(fromCom)) {
            return fromCom
        }
        val fallback = OaidPlatformBridge.getPlainOaid(context).trim()
        if (fallback.isNotEmpty() && !isZeroLikeUdid(fallback)) {
            return fallback
        }
        return ""
    }

    /**
     * Returns true when only '0' and '-' remain after stripping. For example, "0000-0000" strips
     * to "" and is rejected, while "00a0" is kept.
     */
    private fun isZeroLikeUdid(s: String): Boolean {
        if (s.isEmpty()) return true
        return s.replace("0", "").replace("-", "").isEmpty()
    }

    /**
     * Returns an empty string if the SDK call throws.
     */
    fun getNativeSdkIntVersion(): String =
        runCatching { ConfigUtils.getComSDKNumberVersion().toString() }.getOrDefault("")

    /**
     * Encrypts a sample comArgs parameter set and reports whether a cipher text came back.
     */
    fun probeComArgsEncrypt(context: Context, extra: String): Map<String, Any?> {
        if (!CommonsdkNativeLibGuard.isLoaded()) {
            return mapOf(
                "libLoaded" to false,
                "encryptOk" to false,
                "pingOk" to false,
                "awsNum" to -1,
                "error" to "libvibejot.so 未加载",
                "paramsPreview" to "",
            )
        }
        ensureCryptoContext(context)
        val awsNum = runCatching { AwsCredentialSource.getAwsNum() }.getOrNull() ?: -1
        val awsKeyLen = runCatching { AwsCredentialSource.getAwsKey().orEmpty().length }.getOrNull() ?: 0
        val pingOk = runCatching { ConfigValueReader.read("ping").orEmpty().isNotEmpty() }.getOrNull() == true

        val product = runCatching { ConfigUtils.getProductId() }.getOrNull().orEmpty()
        val vest = runCatching { ConfigUtils.getVestId() }.getOrNull().orEmpty()
        val channel = VendorChannelResolver.resolve()
        val udid = getNativeMd5Udid(context)
        // A blank version name falls back to the version code. Likewise, a blank SDK version
        // string falls back to the numeric SDK version.
        val version = runCatching { ConfigUtils.getVersionName().orEmpty() }.getOrDefault("")
            .ifBlank { runCatching { ConfigUtils.getVersionCode().orEmpty() }.getOrDefault("") }
        val sdkVer = runCatching { ConfigUtils.getComSDKVersion().orEmpty() }.getOrDefault("")
            .ifBlank { runCatching { ConfigUtils.getComSDKNumberVersion().toString() }.getOrDefault("") }
        val token = runCatching { ConfigUtils.getUserToken() }.getOrNull().orEmpty()

        // linkedMapOf keeps insertion order, so paramsPreview lists the keys in this order.
        val params = linkedMapOf(
            "productId" to product,
            "vestId" to vest,
            "channel" to channel,
            "osType" to "1",
            "udid" to udid,
            "version" to version,
            "sdkIntVersion" to sdkVer,
            "token" to token,
        )

        var cipherLen = 0
        var encryptOk = false
        var error: String? = null

        // Signing is skipped when no key is present, and that is reported as the error.
        if (awsKeyLen <= 0) {
            error = "awsK 为空"
        } else {
            // If signParams throws, cipherLen and encryptOk keep their initial values of 0 and
            // false. The error is then the exception message, or its class name when the message
            // is null.
            runCatching {
                val signed = RequestSigner.signParams(params, extra, true)
                val cipherTxt = signed?.get("cipherTxt")?.toString().orEmpty()
                cipherLen = cipherTxt.length
                encryptOk = cipherTxt.isNotEmpty()
                if (!encryptOk) error = "cipherTxt 为空"
            }.onFailure { e ->
                error = e.message ?: e.javaClass.simpleName
                Log.w(TAG, "probeComArgs failed awsKLen=$awsKeyLen awsNum=$awsNum pingOk=$pingOk", e)
            }
        }

        // Each value is cut to its first 12 characters, so long values such as the token or UDID
        // appear only as prefixes, while shorter values appear whole.
        val paramsPreview = params.entries.joinToString("&") { (k, v) ->
            val short = if (v.length > 12) v.take(12) else v
            "$k=$short"
        }
        Log.i(
            TAG,
            "probeComArgs encryptOk=$encryptOk pingOk=$pingOk awsKLen=$awsKeyLen awsNum=$awsNum cipherLen=$cipherLen error=${error.orEmpty()}",
        )
        // A null error is reported as an empty string so the map never holds null.
        return mapOf(
            "libLoaded" to true,
            "encryptOk" to encryptOk,
            "pingOk" to pingOk,
            "awsNum" to awsNum,
            "error" to (error ?: ""),
            "paramsPreview" to paramsPreview,
        )
    }
}
