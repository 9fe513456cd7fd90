/*
 * Obtains the device OAID, caches it and derives a hashed device ID from it. PEM strings are
 * stored first through syncOaidPem. collectOaidIfNeeded then returns a cached non-zero OAID, or
 * uses those PEMs to run the MdidSdkHelper classes on the main looper, falling back to the
 * DeviceID class. Meanwhile the caller waits on a latch until one callback arrives or the timeout
 * passes. Every SDK class is reached by reflection, so a missing class only logs and yields an
 * empty result.
 */
package com.taldalix.vibejot

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.calsano.comx.utils.ConfigUtils
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Android OAID：MSA（MdidSdkHelper）+ 兼容 OAID SDK（DeviceID.getOAID）。
 */
object OaidPlatformBridge {
    private const val TAG = "OaidPlatformBridge"
    private const val PREFS = "vibe_jot_oaid"
    internal const val KEY_MIIT_OAID = "miitOaid"
    private const val KEY_OAID_PEM = "OAID_PEM"
    private const val KEY_OAID_PEM_G = "OAID_PEM_G"

    private const val CLS_DEVICE_ID = "com.github.gzuliyujiang.oaid.DeviceID"
    private const val CLS_I_GETTER = "com.github.gzuliyujiang.oaid.IGetter"
    private const val CLS_MDID = "com.bun.miitmdid.core.MdidSdkHelper"
    private const val CLS_INFO_CODE = "com.bun.miitmdid.core.InfoCode"
    private const val CLS_LISTENER = "com.bun.miitmdid.interfaces.IIdentifierListener"

    /**
     * Set only after the native library loads and left false after a failed load, so the next
     * collection retries it. Volatile lets the unlocked first check in ensureMsaoaidsecLoaded see
     * the update.
     */
    @Volatile
    private var msaoaidsecLoaded = false

    /**
     * True when either PEM key holds a non-empty string; collectOaidIfNeeded stops early when this
     * is false.
     */
    fun hasOaidPem(context: Context): Boolean {
        val sp = prefs(context)
        val p = sp.getString(KEY_OAID_PEM, "") ?: ""
        val g = sp.getString(KEY_OAID_PEM_G, "") ?: ""
        return p.isNotEmpty() || g.isNotEmpty()
    }

    /**
     * Returns true unless the write throws. An empty content leaves any earlier KEY_OAID_PEM value
     * in place, while gContent always overwrites KEY_OAID_PEM_G, even with an empty string.
     */
    fun syncOaidPem(context: Context, content: String, gContent: String): Boolean =
        runCatching {
            val sp = prefs(context).edit()
            if (content.isNotEmpty()) {
                sp.putString(KEY_OAID_PEM, content)
            }
            sp.putString(KEY_OAID_PEM_G, gContent.ifEmpty { "" })
            sp.apply()
            Log.i(
                TAG,
                "syncOaidPem con.len=${content.length} gcon.len=${gContent.length} hasPem=${hasOaidPem(context)}",
            )
            LoginDebugEmitter.log("oaid", "PEM 已写入 vibe_jot_oaid con.len=${content.length} gcon.len=${gContent.length}")
            true
        }.onFailure { Log.w(TAG, "syncOaidPem", it) }.getOrDefault(false)

    /**
     * Uses the first usable source: the MD5 of a cached non-zero OAID, else the MD5 of ANDROID_ID,
     * else ConfigUtils.getMd5Udid(). A null or a thrown error from that last call becomes an empty
     * string.
     */
    fun getMd5Udid(context: Context): String {
        val oaid = getPlainOaid(context)
        return if (oaid.isNotEmpty() && !isZeroOaid(oaid)) {
            md5Hex(oaid)
        } else {
            val androidId =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            if (androidId.isNotEmpty()) {
                md5Hex(androidId)
            } else {
                runCatching { ConfigUtils.getMd5Udid() ?: "" }.getOrDefault("")
            }
        }
    }

    /**
     * Reads only the cache and never starts a collection, so it stays empty until
     * collectOaidIfNeeded has stored a non-zero value.
     */
    fun getPlainOaid(context: Context): String =
        prefs(context).getString(KEY_MIIT_OAID, "") ?: ""

    /**
     * Copies the cached OAID into PrefsHelper.save under MiitKeys.oaidKey, both found by
     * reflection. Blank or all-zero values are skipped, and failures are only logged.
     */
    fun syncOaidToMachineUtil(context: Context) {
        val oaid = getPlainOaid(context).trim()
        if (oaid.isEmpty() || isZeroOaid(oaid)) {
            return
        }
        runCatching {
            val cls = Class.forName("com.taldalix.vibejot.core.util.MiitKeys")
            val miitOaid = cls.getField("oaidKey").get(null) as String
            val machineUtil = Class.forName("com.taldalix.vibejot.core.util.PrefsHelper")
            machineUtil
                .getMethod("save", String::class.java, String::class.java)
                .invoke(null, miitOaid, oaid)
        }.onFailure { Log.w(TAG, "syncOaidToMachineUtil", it) }
    }

    /**
     * Blocks the calling thread for up to timeoutMs, so call it off the main thread: the
     * collection is posted to the main looper, and waiting on that thread would hold it back until
     * the timeout expires. Returns the cached value unchanged when it is non-zero, when no PEM is
     * stored, or when the chosen PEM is empty.
     */
    fun collectOaidIfNeeded(context: Context, timeoutMs: Long = 5000L): String {
        val app = context.applicationContext
        val cached = getPlainOaid(app)
        Log.i(TAG, "collectOaidIfNeeded start cached.len=${cached.length} hasPem=${hasOaidPem(app)}")
        if (cached.isNotEmpty() && !isZeroOaid(cached)) {
            Log.i(TAG, "collectOaidIfNeeded hit cache len=${cached.length}")
            return cached
        }
        if (!hasOaidPem(app)) {
            Log.w(TAG, "collectOaidIfNeeded: PEM 为空，需先 Flutter preConfig 同步 con/gcon")
            return cached
        }
        val pem = resolvePem(app)
        if (pem.isEmpty()) {
            Log.w(TAG, "collectOaidIfNeeded: resolvePem 为空")
            return cached
        }
        Log.i(TAG, "collectOaidIfNeeded begin MSA pem.len=${pem.length} timeoutMs=$timeoutMs")
        ensureMsaoaidsecLoaded()
        val latch = CountDownLatch(1)
        // Written by finish on the main thread and read here after the latch; it stays empty if
        // the wait times out first.
        var result = ""
        val finished = AtomicBoolean(false)
        // Only the first call takes effect, so later callbacks, such as a library result after an
        // MSA one, are dropped. An empty or all-zero OAID still releases the latch and becomes
        // result, but it is not cached.
        fun finish(oaid: String, source: String) {
            if (!finished.compareAndSet(false, true)) {
                return
            }
            result = oaid
            if (oaid.isNotEmpty() && !isZeroOaid(oaid)) {
                prefs(app).edit().putString(KEY_MIIT_OAID, oaid).apply()
                LoginDebugEmitter.log("oaid", "采集完成($source) len=${oaid.length}")
            }
            latch.countDown()
        }
        Handler(Looper.getMainLooper()).post {
            // The library path runs only when the MSA path reports failure and nothing has
            // finished yet. A callback can fire during InitSdk before it returns a code that
            // counts as failure.
            if (!collectViaMsa(app, pem) { oaid -> finish(oaid, "msa") }) {
                if (!finished.get()) {
                    collectViaLibrary(app) { oaid -> finish(oaid, "library") }
                }
            }
        }
        if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            Log.w(TAG, "collectOaidIfNeeded: 等待 OAID 超时 ${timeoutMs}ms")
        }
        // Prefers the stored value, so a non-zero OAID saved by finish wins; otherwise returns
        // result, which may be empty or all-zero.
        val oaid = getPlainOaid(app).ifEmpty { result }
        Log.i(TAG, "collectOaidIfNeeded done oaid.len=${oaid.length} md5Udid.len=${getMd5Udid(app).length}")
        return oaid
    }

    /**
     * Prefers the KEY_OAID_PEM_G value and falls back to KEY_OAID_PEM when it is empty.
     */
    private fun resolvePem(context: Context): String {
        val sp = prefs(context)
        val gCon = sp.getString(KEY_OAID_PEM_G, "") ?: ""
        if (gCon.isNotEmpty()) {
            return gCon
        }
        return sp.getString(KEY_OAID_PEM, "") ?: ""
    }

    /**
     * Double-checked locking: the first check skips the lock once the library is loaded, and the
     * second stops two threads from both loading it. A failed load is only logged, and the MSA
     * calls then fail inside their own runCatching.
     */
    private fun ensureMsaoaidsecLoaded() {
        if (msaoaidsecLoaded) {
            return
        }
        synchronized(this) {
            if (msaoaidsecLoaded) {
                return
            }
            runCatching {
                System.loadLibrary("msaoaidsec")
                msaoaidsecLoaded = true
            }.onFailure { Log.w(TAG, "loadLibrary msaoaidsec", it) }
        }
    }

    /**
     * Returns true when InitSdk answers with the InfoCode DELAY or OK constant, meaning an
     * onSupport callback is expected. Returns false on a rejected certificate, on any other code
     * or on any reflection error.
     */
    private fun collectViaMsa(
        context: Context,
        pem: String,
        callback: (String) -> Unit,
    ): Boolean =
        runCatching {
            val mdidCls = Class.forName(CLS_MDID)
            // InitCert 需在 InitSdk 之前调用
            val initCert =
                mdidCls.getMethod(
                    "InitCert",
                    Context::class.java,
                    String::class.java,
                )
            val certOk = initCert.invoke(null, context, pem) as? Boolean ?: false
            Log.i(TAG, "InitCert ok=$certOk")
            // This return leaves collectViaMsa itself because runCatching is inline, so a rejected
            // PEM goes straight to the library fallback.
            if (!certOk) {
                return false
            }

            // Fixes the SDK's own timeout at 5000 ms, independent of the timeoutMs the caller
            // waits.
            mdidCls
                .getMethod("setGlobalTimeout", java.lang.Long.TYPE)
                .invoke(null, 5000L)

            val listenerCls = Class.forName(CLS_LISTENER)
            // The listener interface is known only by name, so it is implemented at runtime.
            // onSupport reads getOAID from its first argument, and any missing piece becomes an
            // empty string before callback.
            val listener =
                Proxy.newProxyInstance(
                    listenerCls.classLoader,
                    arrayOf(listenerCls),
                    InvocationHandler { _, method, args ->
                        if (method.name != "onSupport") {
                            return@InvocationHandler null
                        }
                        val supplier = args?.firstOrNull()
                        val oaid =
                            supplier
                                ?.javaClass
                                ?.getMethod("getOAID")
                                ?.invoke(supplier)
                                ?.toString()
                        val oaidStr = oaid ?: ""
                        LoginDebugEmitter.log("oaid", "MSA 回调 oaid.len=${oaidStr.length}")
                        callback.invoke(oaidStr)
                        null
                    },
                )
            val initSdk =
                mdidCls.getMethod(
                    "InitSdk",
                    Context::class.java,
                    java.lang.Boolean.TYPE,
                    java.lang.Boolean.TYPE,
                    java.lang.Boolean.TYPE,
                    java.lang.Boolean.TYPE,
                    listenerCls,
                )
            val code =
                initSdk.invoke(
                    null,
                    context,
                    true,
                    true,
                    false,
                    false,
                    listener,
                )
            // The result codes are read from InfoCode fields at runtime instead of being compiled
            // in.
            val infoCodeCls = Class.forName(CLS_INFO_CODE)
            val delay = infoCodeCls.getField("INIT_INFO_RESULT_DELAY").getInt(null)
            val ok = infoCodeCls.getField("INIT_INFO_RESULT_OK").getInt(null)
            Log.i(TAG, "InitSdk code=$code")
            // DELAY 时等待 onSupport 回调；OK 表示已就绪
            code == delay || code == ok
        }.onFailure {
            Log.w(TAG, "collectViaMsa", it)
        }.getOrDefault(false)

    /**
     * Passes callback the first argument of onOAIDGetComplete, or an empty string on
     * onOAIDGetError. When reflection throws it also passes an empty string, which releases the
     * latch without waiting out the timeout.
     */
    private fun collectViaLibrary(context: Context, callback: (String) -> Unit) {
        runCatching {
            val getterCls = Class.forName(CLS_I_GETTER)
            val deviceCls = Class.forName(CLS_DEVICE_ID)
            val getter =
                Proxy.newProxyInstance(
                    getterCls.classLoader,
                    arrayOf(getterCls),
                    InvocationHandler { _, method, args ->
                        when (method.name) {
                            "onOAIDGetComplete" -> {
                                callback.invoke(args?.getOrNull(0)?.toString() ?: "")
                                null
                            }
                            "onOAIDGetError" -> {
                                callback.invoke("")
                                null
                            }
                            else -> null
                        }
                    },
                )
            deviceCls
                .getMethod("getOAID", Context::class.java, getterCls)
                .invoke(null, context, getter)
        }.onFailure {
            Log.w(TAG, "collectViaLibrary", it)
            callback.invoke("")
        }
    }

    /**
     * Returns 32 lowercase hex characters, two per digest byte. Empty input returns an empty
     * string instead of a hash.
     */
    private fun md5Hex(value: String): String {
        if (value.isEmpty()) {
            return ""
        }
        return MessageDigest.getInstance("MD5")
            .digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { byte -> "%02x".format(byte) }
    }

    /**
     * Treats blank strings, and strings made only of '0' and '-', as no OAID. For example,
     * "00000000-0000-0000-0000-000000000000" strips to "" and counts as zero, while "0a-0" leaves
     * "a" and does not.
     */
    internal fun isZeroOaid(value: String): Boolean {
        if (value.isEmpty() || TextUtils.isEmpty(value.trim())) {
            return true
        }
        val stripped = value.replace("0", "").replace("-", "")
        return stripped.isEmpty()
    }

    /**
     * Always goes through the application context, so any Context passed in reaches the same
     * private preferences file.
     */
    internal fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
