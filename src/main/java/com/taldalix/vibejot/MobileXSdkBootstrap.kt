/*
 * Starts a native mobile SDK in two stages, preInit and then init, and holds callers' callbacks
 * until init finishes. whenReady queues onReady/onError pairs under a lock and drives whichever
 * stage is missing. When preInit succeeds, runPreInit's callback sets preInitDone, wakes threads
 * blocked in awaitPreInit, writes any token saved by syncGatewayTokenFromDart and starts init. A
 * successful init ends in markInitComplete and flushReady, while failures end in flushError. A
 * second path fills AWS values kept by another class through reflection: it writes values from
 * Dart directly, or encrypts plain values with 16-character keys built from vest ids and tries
 * each key, and falls back to a native preData refresh.
 */
package com.taldalix.vibejot

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.calsano.comx.listener.FactoryCallBack
import com.calsano.comx.listener.InitCallBack
import com.calsano.comx.module.MobileInitConfig
import com.calsano.comx.module.MobileXConfig
import com.calsano.comx.module.MobileXSdk
import com.calsano.comx.utils.ConfigUtils
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object MobileXSdkBootstrap {
    private const val TAG = "MobileXSdk"

    /**
     * These class names are looked up by reflection on every call, so a missing class fails only
     * at runtime; the runCatching callers turn that failure into 0, "" or false.
     */
    private const val CLS_AWS_UTILS = "com.taldalix.vibejot.core.util.AwsCredentialSource"

    private const val CLS_PRE_CONFIG_FACTORY = "com.taldalix.vibejot.core.util.FactoryConfigLoader"

    private const val CLS_ENCRYPT_UTIL = "com.taldalix.vibejot.core.util.AesUtils"

    private const val CLS_FACTORY_CALLBACK = "com.calsano.comx.listener.FactoryCallBack"

    /**
     * Monitor used only to wake threads parked in awaitPreInit once preInit succeeds.
     */
    private val preInitLock = Object()

    /**
     * Set just before calling preInit and cleared when preInit fails or throws, so a later call
     * can retry; while it is set, runPreInit returns at once.
     */
    @Volatile private var preInitStarted = false

    @Volatile private var preInitDone = false

    /**
     * Written only by markInitComplete; once it is true, whenReady and runInit report success
     * without doing any work.
     */
    @Volatile private var initDone = false

    /**
     * Cleared again only by startNativeInitIfNeeded's callback, when init fails and no user token
     * exists.
     */
    @Volatile var initStarted = false

    /**
     * Holds a token that arrived before preInit finished; applyDartToken clears it after writing
     * it to the SDK config.
     */
    @Volatile private var pendingDartToken: String? = null

    /**
     * pendingReady and pendingError are filled in pairs and cleared together, and the monitor of
     * pendingReady guards both lists.
     */
    private val pendingReady = mutableListOf<() -> Unit>()

    private val pendingError = mutableListOf<(String, String) -> Unit>()

    /**
     * isReady and isInitReady both read initDone.
     */
    val isReady: Boolean
        get() = initDone

    val isPreInitReady: Boolean
        get() = preInitDone

    val isInitReady: Boolean
        get() = initDone

    /**
     * Runs onReady at once if init is done. Otherwise it queues both callbacks and starts the
     * missing stage: preInit if it has not finished, else init. Repeated calls do no harm because
     * both starters return early once started. Each queued pair later receives only one of its two
     * callbacks, from whichever flush runs first, since both flushes clear both lists.
     */
    fun whenReady(
        application: Application,
        onReady: () -> Unit,
        onError: (String, String) -> Unit = { _, _ -> }
    ) {
        if (initDone) {
            onReady()
            return
        }
        // initDone is read again under the lock: a flush that ran after the check above has already
        // emptied the lists, so an entry added now would never be called.
        val done = synchronized(pendingReady) {
            initDone.also {
                if (!it) {
                    pendingReady.add(onReady)
                    pendingError.add(onError)
                }
            }
        }
        if (done) {
            onReady()
            return
        }
        // A saved token is written here only if preInit has already finished; otherwise
        // runPreInit's success callback writes it.
        pendingDartToken?.let { token ->
            if (preInitDone) {
                applyDartToken(token)
            }
        }
        if (preInitDone) {
            startNativeInitIfNeeded()
        } else {
            runPreInit(application)
        }
    }

    /**
     * Blank tokens are dropped. The token is stored before the check, so if preInit is still
     * running, its success callback writes it.
     */
    fun syncGatewayTokenFromDart(token: String) {
        if (token.isBlank()) {
            return
        }
        pendingDartToken = token
        LoginDebugEmitter.log(TAG, "收到 Dart token len=${token.length}")
        if (preInitDone) {
            applyDartToken(token)
        }
    }

    /**
     * A reflective failure, such as the class not being found, yields 0, which callers read as
     * "not ready".
     */
    fun getAwsNum(): Int {
        return runCatching { awsGetNum() }.onFailure {
            Log.w(TAG, "getAwsNum", it)
        }.getOrDefault(0)
    }

    /**
     * A reflective failure yields "", which callers read as "not ready".
     */
    fun getAwsK(): String {
        return runCatching { awsGetK() }.onFailure {
            Log.w(TAG, "getAwsK", it)
        }.getOrDefault("")
    }

    /**
     * Asks the SDK to fetch its config again. onDone may be null; it gets false on an SDK error or
     * when getConfig throws, and true on success.
     */
    fun refreshNativeConfigAfterGuest(onDone: ((Boolean) -> Unit)? = null) {
        runCatching {
            MobileXConfig.getConfig(object : FactoryCallBack {
                override fun onError() {
                    LoginDebugEmitter.log(TAG, "getConfig 刷新失败")
                    onDone?.invoke(false)
                }

                override fun onSuccess() {
                    LoginDebugEmitter.log(TAG, "getConfig 刷新成功")
                    onDone?.invoke(true)
                }
            })
        }.onFailure { error ->
            Log.w(TAG, "refreshNativeConfigAfterGuest", error)
            LoginDebugEmitter.log(TAG, "getConfig 异常 ${error.message}")
            onDone?.invoke(false)
        }
    }

    /**
     * 等待 preInit 后，通过原生 PreConfigFactory.preData 刷新 Aws。
     */
    fun refreshNativePreConfigAws(onDone: (Int) -> Unit) {
        // Blocks the calling thread for up to 10 s; if preInit is still not done, it reports 0 and
        // registers nothing.
        if (!awaitPreInit(10_000L)) {
            onDone(0)
            return
        }
        val n = getAwsNum()
        val k = getAwsK().length
        // Usable means a positive number and a non-empty key; such values are reported without
        // asking the native side.
        if (n > 0 && k > 0) {
            LoginDebugEmitter.log("preConfig", "原生 Aws 已就绪 awsNum=$n awsK.len=$k")
            onDone(n)
            return
        }
        // Registration is posted to the main thread, and the result also comes back there through
        // invokeOnMainThread.
        Handler(Looper.getMainLooper()).post {
            registerPreDataCallback(onDone)
        }
    }

    /**
     * When either encrypted value is empty, only the plain pair is used. For example, awks "" with
     * plain values "3" and "abc" goes to syncPlainAwsFromDart; if either plain value is empty the
     * result is 0.
     */
    fun ensureAwsReadyFromDart(
        awks: String,
        awkn: String,
        vestId: String,
        plainAwsNum: String,
        plainAwsK: String = ""
    ): Int {
        if (awks.isEmpty() || awkn.isEmpty()) {
            return if (plainAwsK.isNotEmpty() && plainAwsNum.isNotEmpty()) {
                syncPlainAwsFromDart(plainAwsK, plainAwsNum, vestId)
            } else {
                0
            }
        }
        return ensureAwsReadyOnCallerThread(awks, awkn, vestId, plainAwsNum, plainAwsK)
    }

    fun run(application: Application) {
        runPreInit(application)
    }

    /**
     * Unlike whenReady, this never starts preInit and never touches initStarted: it calls init
     * directly each time preInit is done and init is not.
     */
    fun runInit(onComplete: (Boolean) -> Unit) {
        when {
            initDone -> onComplete(true)
            !preInitDone -> {
                Log.w(TAG, "runInit skipped: preInit not completed")
                onComplete(false)
            }
            else -> tryNativeInit(onComplete)
        }
    }

    /**
     * Passes empty encrypted values, so ensureAwsReadyInternal skips the direct setAws branch and
     * goes to the plain keys and then the native preData refresh.
     */
    fun syncPlainAwsFromDart(plainAwsK: String, plainAwsNum: String, vestId: String): Int {
        return if (plainAwsK.isNotEmpty() && plainAwsNum.isNotEmpty()) {
            ensureAwsReadyOnCallerThread("", "", vestId, plainAwsNum, plainAwsK)
        } else {
            0
        }
    }

    /**
     * Returns true whenever setAws did not throw, even if the stored values are unusable. The
     * return false is a non-local return from this function when either value is empty.
     */
    fun syncPreConfigAwsFromDart(awks: String, awkn: String): Boolean =
        runCatching {
            if (awks.isEmpty() || awkn.isEmpty()) {
                return false
            }
            awsSet(awks, awkn)
        }.onFailure { error ->
            Log.w(TAG, "syncPreConfigAwsFromDart", error)
        }.fold(
            onSuccess = { true },
            onFailure = { false },
        )

    fun runPreInit(application: Application) {
        if (preInitDone || preInitStarted) return
        val bsul = resolveBsul()
        val pid = resolvePid()
        val vid = resolveVid()
        // With incomplete configuration, every queued pair gets onError with code CONFIG, and
        // preInitStarted stays false, so a later call checks again.
        if (bsul.isBlank() || pid.isBlank() || vid.isBlank()) {
            Log.w(TAG, "COMMONS_SDK_BASE_URL / PID / VID 未配置完整")
            LoginDebugEmitter.log(TAG, "vendor 配置不完整")
            flushError("CONFIG", "vendor 未配置")
            return
        }
        preInitStarted = true
        LoginDebugEmitter.log(TAG, "preInit 开始")
        @Suppress("TooGenericExceptionCaught", "SwallowedException")
        try {
            MobileXSdk.preInit(
                application,
                MobileInitConfig.Builder()
                    .setBsul(bsul)
                    .setPid(pid)
                    .setVid(vid)
                    .setDebug(false)
                    .setInitFileManagerSdk(false)
                    .build(),
                object : InitCallBack {
                    override fun onResult(success: Boolean) {
                        Log.i(TAG, "preInit success=$success")
                        LoginDebugEmitter.log(TAG, "preInit success=$success")
                        // On failure the start flag is cleared, so the next whenReady retries, and
                        // the queued callbacks receive PRE_INIT_FAIL.
                        if (!success) {
                            preInitStarted = false
                            flushError("PRE_INIT_FAIL", "MobileXSdk.preInit 失败")
                            return
                        }
                        // preInitDone is set before notifyAll, so threads woken in awaitPreInit
                        // read true when they check it again.
                        preInitDone = true
                        synchronized(preInitLock) {
                            preInitLock.notifyAll()
                        }
                        pendingDartToken?.let { applyDartToken(it) }
                        startNativeInitIfNeeded()
                    }
                },
            )
        } catch (e: Throwable) {
            // A synchronous throw resets the start flag but flushes no error, so queued callbacks
            // stay waiting for a later attempt.
            Log.e(TAG, "preInit", e)
            preInitStarted = false
            LoginDebugEmitter.log(TAG, "preInit 异常 ${e.message}")
        }
    }

    /**
     * The start flag keeps init from being called twice concurrently through this path.
     */
    private fun startNativeInitIfNeeded() {
        if (initDone || initStarted) return
        initStarted = true
        tryNativeInit { success ->
            // Allow a later retry when init failed and no token is available.
            if (!success && TextUtils.isEmpty(ConfigUtils.getUserToken())) {
                initStarted = false
                flushError("INIT_FAIL", "MobileXSdk.init 失败")
            }
        }
    }

    /**
     * The outcome depends on whether a user token exists more than on the SDK's own flag: success
     * or failure with a token both count as complete, and only the lack of a token reports false.
     */
    private fun tryNativeInit(callback: ((Boolean) -> Unit)? = null) {
        LoginDebugEmitter.log(TAG, "init 开始(原生 startApp)")
        @Suppress("TooGenericExceptionCaught")
        try {
            MobileXSdk.init(object : InitCallBack {
                override fun onResult(success: Boolean) {
                    Log.i(TAG, "init success=$success")
                    LoginDebugEmitter.log(TAG, "init success=$success")
                    val hasToken = !TextUtils.isEmpty(ConfigUtils.getUserToken())
                    when {
                        success && hasToken -> {
                            if (!initDone) {
                                markInitComplete()
                            }
                            callback?.invoke(true)
                        }
                        // The SDK reported failure, but a token exists: the block code is cleared
                        // and init is treated as complete.
                        hasToken -> {
                            SdkBlockGuard.clearBlockCode()
                            if (!initDone) {
                                markInitComplete()
                            }
                            callback?.invoke(true)
                        }
                        else -> {
                            LoginDebugEmitter.log(TAG, "init 失败且无 token")
                            callback?.invoke(false)
                        }
                    }
                }
            })
        } catch (e: Throwable) {
            Log.e(TAG, "init", e)
            LoginDebugEmitter.log(TAG, "init 异常 ${e.message}")
            // Even when init throws, an existing token makes the stage complete, provided it was
            // not already complete.
            if (!TextUtils.isEmpty(ConfigUtils.getUserToken()) && !initDone) {
                markInitComplete()
                callback?.invoke(true)
            } else {
                callback?.invoke(false)
            }
        }
    }

    /**
     * initDone is set before flushReady, so a racing whenReady that takes the lock afterwards sees
     * true and calls onReady directly instead of queueing.
     */
    private fun markInitComplete() {
        SdkBlockGuard.clearBlockCode()
        initDone = true
        val token = ConfigUtils.getUserToken().orEmpty()
        // Only short prefixes are logged: the first 12 characters of the token and 8 of the device
        // id.
        LoginDebugEmitter.log(TAG, "init 完成 token=${token.take(12)}... did=${ConfigUtils.getMd5Udid().take(8)}...")
        flushReady()
    }

    /**
     * Clearing the saved token keeps runPreInit's callback and whenReady from writing the same
     * token again.
     */
    private fun applyDartToken(token: String) {
        MobileXConfig.updateUserToken(token)
        pendingDartToken = null
        LoginDebugEmitter.log(TAG, "Dart token 已写入，等待原生 startApp")
    }

    /**
     * The lists are copied and cleared under the lock, and the callbacks run outside it, so a
     * callback that calls whenReady neither deadlocks nor lands in a list that is being cleared.
     */
    private fun flushReady() {
        val readySnapshot = synchronized(pendingReady) {
            pendingReady.toList().also {
                pendingReady.clear()
                pendingError.clear()
            }
        }
        readySnapshot.forEach { it() }
    }

    /**
     * Clears the ready list too, so every queued pair receives exactly this error and is then
     * forgotten.
     */
    fun flushError(code: String, message: String) {
        val errorSnapshot = synchronized(pendingReady) {
            pendingError.toList().also {
                pendingReady.clear()
                pendingError.clear()
            }
        }
        errorSnapshot.forEach { it(code, message) }
    }

    /**
     * A system property overrides the default base URL.
     */
    private fun resolveBsul(): String {
        return System.getProperty("vibejot.server") ?: "https://sdk-api.example"
    }

    private fun resolvePid(): String = "YOUR_VENDOR_PID"

    private fun resolveVid(): String = "YOUR_VENDOR_VID"

    /**
     * Empty until preInit is done, or when reading the vest id throws.
     */
    private fun resolveNativeVestId(): String {
        if (!preInitDone) return ""
        return runCatching { ConfigUtils.getVestId().orEmpty().trim() }.getOrDefault("")
    }

    /**
     * Removes an optional "key=" prefix and keeps the first 16 characters, e.g. "
     * key=abcdefghijklmnopq " gives "abcdefghijklmnop"; anything shorter than 16 gives "".
     */
    private fun normalizeVestKey16(raw: String): String {
        var key = raw.trim()
        if (key.startsWith("key=")) {
            key = key.substring(4).trim()
        }
        return if (key.length >= 16) key.substring(0, 16) else ""
    }

    /**
     * Keys from the native id come before keys from the Dart id. The ordered set removes
     * duplicates, so equal ids give the same keys only once.
     */
    private fun vestAesKeys(dartVestId: String, nativeVestId: String): List<String> {
        val keys = linkedSetOf<String>()
        addVestKeys(keys, nativeVestId)
        addVestKeys(keys, dartVestId)
        return keys.toList()
    }

    /**
     * Adds up to two keys per id: the first 16 raw characters, and the normalized form. For
     * "key=0123456789abcdef" these are "key=0123456789ab" and "0123456789abcdef".
     */
    private fun addVestKeys(keys: LinkedHashSet<String>, raw: String) {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return
        if (trimmed.length >= 16) {
            keys.add(trimmed.substring(0, 16))
        }
        normalizeVestKey16(trimmed).takeIf { it.isNotEmpty() }?.let(keys::add)
    }

    private fun ensureAwsReadyOnCallerThread(
        awks: String,
        awkn: String,
        vestId: String,
        plainAwsNum: String,
        plainAwsK: String = "",
    ): Int {
        // The work runs on the caller's thread: its last step, the native preData refresh, posts
        // to the main thread and waits for it, so running it on the main thread would block that
        // thread on its own posted work until the wait ends with 0.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return ensureAwsReadyInternal(awks, awkn, vestId, plainAwsNum, plainAwsK)
        }
        val latch = CountDownLatch(1)
        var awsNumRef = 0
        run {
            awsNumRef = ensureAwsReadyInternal(awks, awkn, vestId, plainAwsNum, plainAwsK)
            latch.countDown()
        }
        @Suppress("SwallowedException")
        try {
            latch.await(3L, TimeUnit.SECONDS)
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        return awsNumRef
    }

    /**
     * Attempts run in a fixed order: the plain pair encrypted with each vest key, then the
     * encrypted pair from Dart, then that pair with only the number re-encrypted, then the plain
     * pair again, and last the native preData refresh. Each attempt returns as soon as the number
     * is positive and the key is non-empty.
     */
    private fun ensureAwsReadyInternal(
        awks: String,
        awkn: String,
        vestId: String,
        plainAwsNum: String,
        plainAwsK: String = "",
    ): Int {
        if (!awaitPreInit(10_000L)) {
            Log.w(TAG, "ensureAwsReady preInit 超时")
            return 0
        }
        val plainK = plainAwsK.trim()
        val plainNum = plainAwsNum.trim()
        // The first key whose encrypted pair yields usable values wins; later keys are not tried.
        if (plainK.isNotEmpty() && plainNum.isNotEmpty()) {
            val anchor = resolveNativeVestId()
            for (key in vestAesKeys(vestId, anchor)) {
                val forced = forceAwsBothWithKey(plainK, plainNum, key)
                if (forced > 0 && getAwsK().isNotEmpty()) {
                    return forced
                }
            }
        }
        val trimmedAwks = awks.trim()
        val trimmedAwkn = awkn.trim()
        // Writes the Dart-encrypted pair as given and keeps it if the class then reports usable
        // values.
        if (trimmedAwks.isNotEmpty() && trimmedAwkn.isNotEmpty()) {
            syncPreConfigAwsFromDart(trimmedAwks, trimmedAwkn)
            val k = getAwsK().length
            val num = getAwsNum()
            LoginDebugEmitter.log("preConfig", "setAws 后 getAwsK.len=$k getAwsNum=$num")
            if (num > 0 && k > 0) {
                return num
            }
            val anchor = resolveNativeVestId()
            val keys = vestAesKeys(vestId, anchor)
            // Keeps awks as it is and encrypts only the plain number with each key, for when the
            // number was encrypted with a different key.
            if (plainAwsNum.isNotEmpty()) {
                for (key in keys) {
                    val forced = forceAwsNumWithKey(trimmedAwks, plainAwsNum, key)
                    if (forced > 0 && getAwsK().isNotEmpty()) {
                        LoginDebugEmitter.log(
                            "preConfig",
                            "forceAwsNum ok n=$forced awsK.len=${getAwsK().length}",
                        )
                        return forced
                    }
                }
            }
            if (plainAwsK.isNotEmpty() && plainAwsNum.isNotEmpty()) {
                for (key in keys) {
                    val forced = forceAwsBothWithKey(plainAwsK, plainAwsNum, key)
                    if (forced > 0 && getAwsK().isNotEmpty()) {
                        return forced
                    }
                }
            }
            LoginDebugEmitter.log(
                "preConfig",
                "forceAws 失败 dartVid=${vestId.take(8)}... nativeVid=${anchor.take(8)}... awsK.len=${getAwsK().length}",
            )
            // Every forced write failed, so the last attempt is the native refresh.
            return refreshAwsViaNativePreData()
        }
        if (plainAwsK.isNotEmpty() && plainAwsNum.isNotEmpty()) {
            for (key in vestAesKeys(vestId, resolveNativeVestId())) {
                val forced = forceAwsBothWithKey(plainAwsK, plainAwsNum, key)
                if (forced > 0 && getAwsK().isNotEmpty()) {
                    return forced
                }
            }
        }
        return refreshAwsViaNativePreData()
    }

    /**
     * Returns the current values if they are usable. Otherwise it waits up to 3 s for
     * refreshNativePreConfigAws, whose call first blocks on awaitPreInit itself. If nothing usable
     * comes back, it returns whatever getAwsNum reads at that point.
     */
    private fun refreshAwsViaNativePreData(): Int {
        val n = getAwsNum()
        if (n > 0 && getAwsK().isNotEmpty()) {
            return n
        }
        val latch = CountDownLatch(1)
        var awsNumRef = 0
        refreshNativePreConfigAws {
            awsNumRef = it
            latch.countDown()
        }
        @Suppress("SwallowedException")
        try {
            latch.await(3L, TimeUnit.SECONDS)
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        if (awsNumRef > 0 && getAwsK().isNotEmpty()) {
            LoginDebugEmitter.log(
                "preConfig",
                "原生 preData 兜底 awsNum=$awsNumRef awsK.len=${getAwsK().length}",
            )
            return awsNumRef
        }
        return getAwsNum()
    }

    /**
     * The return 0 is a non-local return from this function. The result is 0 when the key is
     * shorter than 16, the inputs are empty, encryption gives "", setAws throws, or the written
     * values are unusable.
     */
    private fun forceAwsNumWithKey(awks: String, plainNum: String, vestKey: String): Int =
        runCatching {
            if (vestKey.length < 16 || plainNum.isEmpty() || awks.isEmpty()) {
                return 0
            }
            val encryptedNum = encryptWithVestKey(plainNum, vestKey)
            if (encryptedNum.isEmpty()) {
                return@runCatching 0
            }
            awsSet(awks, encryptedNum)
            val num = getAwsNum()
            val k = getAwsK().length
            if (num > 0 && k > 0) num else 0
        }.onFailure { error ->
            Log.w(TAG, "forceAwsNumWithKey", error)
        }.getOrDefault(0)

    /**
     * Same rules as forceAwsNumWithKey, but both values are encrypted with one key and written
     * together.
     */
    private fun forceAwsBothWithKey(plainK: String, plainNum: String, vestKey: String): Int =
        runCatching {
            if (vestKey.length < 16 || plainK.isEmpty() || plainNum.isEmpty()) {
                return 0
            }
            val encryptedK = encryptWithVestKey(plainK, vestKey)
            val encryptedNum = encryptWithVestKey(plainNum, vestKey)
            if (encryptedK.isEmpty() || encryptedNum.isEmpty()) {
                return@runCatching 0
            }
            awsSet(encryptedK, encryptedNum)
            val num = getAwsNum()
            val k = getAwsK().length
            LoginDebugEmitter.log(
                "preConfig",
                "forceAwsBoth n=$num awsK.len=$k key=${vestKey.take(4)}...",
            )
            if (num > 0 && k > 0) num else 0
        }.onFailure { error ->
            Log.w(TAG, "forceAwsBothWithKey", error)
        }.getOrDefault(0)

    /**
     * Makes sure the callback runs on the main thread: directly when already there, otherwise
     * posted to it.
     */
    private fun invokeOnMainThread(callback: (Int) -> Unit, awsNum: Int) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback(awsNum)
        } else {
            Handler(Looper.getMainLooper()).post { callback(awsNum) }
        }
    }

    /**
     * Builds a dynamic proxy for FactoryCallBack: onSuccess reports the current AWS number,
     * onError reports 0, and any other method returns null. It then gets the factory's getInstance
     * singleton and calls preData with the proxy. Any reflection failure, including a null
     * instance, reports 0 on the main thread.
     */
    fun registerPreDataCallback(callback: (Int) -> Unit) {
        runCatching {
            val proxy = Proxy.newProxyInstance(
                FactoryCallBack::class.java.classLoader,
                arrayOf(FactoryCallBack::class.java),
            ) { _, method, _ ->
                when (method.name) {
                    "onSuccess" -> {
                        val num = getAwsNum()
                        val k = getAwsK()
                        LoginDebugEmitter.log(
                            "preConfig",
                            "原生 preData 成功 awsNum=$num awsK.len=${k.length}",
                        )
                        invokeOnMainThread(callback, num)
                    }
                    "onError" -> {
                        LoginDebugEmitter.log("preConfig", "原生 preData 失败")
                        invokeOnMainThread(callback, 0)
                    }
                }
                null
            }
            val factory = Class.forName(CLS_PRE_CONFIG_FACTORY)
                .getMethod("getInstance")
                .invoke(null)
            factory!!.javaClass
                .getMethod("preData", FactoryCallBack::class.java)
                .invoke(factory, proxy)
        }.onFailure { error ->
            Log.w(TAG, "refreshNativePreConfigAws", error)
            invokeOnMainThread(callback, 0)
        }
    }

    private fun awsGetK(): String {
        val clazz = Class.forName(CLS_AWS_UTILS)
        // A result that is not a String gives "".
        return clazz.getMethod("getAwsK").invoke(null) as? String ?: ""
    }

    private fun awsGetNum(): Int {
        val clazz = Class.forName(CLS_AWS_UTILS)
        // An Int is used as it is and any other Number is converted, e.g. a Long 5 gives 5;
        // anything else, including null, gives 0.
        return when (val value = clazz.getMethod("getAwsNum").invoke(null)) {
            is Int -> value
            is Number -> value.toInt()
            else -> 0
        }
    }

    /**
     * Static setAws(String, String) on the credential class; exceptions reach the caller.
     */
    private fun awsSet(awsK: String, awsNum: String) {
        Class.forName(CLS_AWS_UTILS)
            .getMethod("setAws", String::class.java, String::class.java)
            .invoke(null, awsK, awsNum)
    }

    /**
     * Returns "" for a key shorter than 16, an empty plain value or any throw; a successful result
     * is trimmed.
     */
    private fun encryptWithVestKey(plain: String, key: String): String =
        runCatching {
            if (key.length < 16 || plain.isEmpty()) {
                return@runCatching ""
            }
            val encrypted = Class.forName(CLS_ENCRYPT_UTIL)
                .getMethod("encrypt", String::class.java, String::class.java)
                .invoke(null, plain, key)
            (encrypted as String).trim()
        }.onFailure { error ->
            Log.w(TAG, "encryptWithVestKey", error)
        }.getOrDefault("")

    /**
     * Fast path without the lock, then one timed wait under it. This is a single wait, not a loop,
     * so the result is whatever preInitDone holds when the wait ends: true after notifyAll, false
     * after a timeout. An interrupt restores the thread's interrupt flag and returns the current
     * state.
     */
    fun awaitPreInit(timeoutMs: Long): Boolean {
        if (preInitDone) return true
        synchronized(preInitLock) {
            if (preInitDone) return true
            @Suppress("SwallowedException")
            try {
                preInitLock.wait(timeoutMs)
            } catch (_: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
        return preInitDone
    }
}
