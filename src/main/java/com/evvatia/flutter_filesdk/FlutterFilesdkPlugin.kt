/*
 * Bridges a Dart side to a file-upload SDK client: a method channel carries init, upload and URL
 * requests, and an event channel pushes upload progress. onAttachedToEngine wires both channels,
 * and onMethodCall checks arguments and sends each request to a private helper. Those helpers make
 * their SDK calls on the main looper through runOnMain. Both init paths wrap the Flutter Result so
 * that only the first reply goes through, racing the SDK callback against a timeout posted on the
 * shared main Handler. eventSink is set and cleared by the stream handler and read by upload
 * progress callbacks, so progress is dropped while Dart is not listening.
 */
package com.evvatia.flutter_filesdk

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.calsano.comx.upload.FileClient
import com.calsano.comx.upload.callback.InitOssWriteListener
import com.calsano.comx.upload.callback.UploadCallBack
import com.calsano.comx.upload.model.ResizeEnum
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class FlutterFilesdkPlugin : FlutterPlugin, MethodCallHandler {

    /**
     * Holds the sink of the current progress listener, or null when none is attached. It is only
     * assigned on the platform thread and only read inside runOnMain.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Shared by runOnMain and the init timeouts, so every SDK callback and every reply is posted
     * to the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var methodChannel: MethodChannel
    private lateinit var eventChannel: EventChannel
    /**
     * The Application is kept because FileClient.initOss needs it. The cast in onAttachedToEngine
     * throws if the binding's application context is not an Application.
     */
    private lateinit var application: Application

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.application = binding.applicationContext as Application
        methodChannel = MethodChannel(binding.binaryMessenger, "com.evvatia.flutter_filesdk")
        methodChannel.setMethodCallHandler(this)
        eventChannel = EventChannel(binding.binaryMessenger, "com.evvatia.flutter_filesdk/upload_progress")
        // Only one Dart listener is tracked: a new onListen replaces the earlier sink, and
        // onCancel clears it.
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                eventSink = events
            }
            override fun onCancel(arguments: Any?) {
                eventSink = null
            }
        })
    }

    /**
     * Clears the handlers and the sink so that later SDK callbacks find no sink and send no
     * progress.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        eventSink = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "initOss" -> {
                // Both flags default to false when absent. prefetchWriteConfig takes priority, so
                // debug is ignored on that path.
                val debugMode = call.argument<Boolean>("debug") ?: false
                val prefetchWriteConfig = call.argument<Boolean>("prefetchWriteConfig") ?: false
                if (prefetchWriteConfig) {
                    prefetchWriteConfig(result)
                } else {
                    initOssRead(debugMode, result)
                }
            }

            "uploadFile" -> {
                // A missing path and a whitespace-only path both become "" and get INVALID_PATH,
                // without calling the SDK.
                val filePath = (call.argument<String>("path") ?: "").trim()
                if (filePath.isEmpty()) {
                    result.error("INVALID_PATH", "path 不能为空", null)
                } else uploadFile(filePath, false, result = result)
            }

            "uploadFileWithCheck" -> {
                val filePath = (call.argument<String>("path") ?: "").trim()
                val sceneCode = (call.argument<String>("sceneCode") ?: "").trim()
                if (filePath.isEmpty()) {
                    result.error("INVALID_PATH", "path 不能为空", null)
                } else if (sceneCode.isEmpty()) {
                    result.error("INVALID_SCENE", "sceneCode 不能为空", null)
                } else uploadFile(filePath, true, sceneCode, result)
            }

            "getFileFullUrl" -> {
                // objKey is not checked here: a missing key reaches the SDK as "".
                val objKey = (call.argument<String>("objKey") ?: "").trim()
                runOnMain {
                    try {
                        val fullUrl = FileClient.getInstance().getFileFullUrl(objKey)
                        result.success(fullUrl)
                    } catch (e: Throwable) {
                        result.error("FILE_SDK", e.message, null)
                    }
                }
            }

            "getResizeUrl" -> {
                val objKey = (call.argument<String>("objKey") ?: "").trim()
                // An absent resizeType falls back to "px360", and mapResizeType also maps unknown
                // keys to PX_360.
                val resizeKey = call.argument<String>("resizeType") ?: "px360"
                runOnMain {
                    try {
                        val resizeEnum = mapResizeType(resizeKey)
                        val resizeUrl = FileClient.getInstance().getResizeUrl(objKey, resizeEnum)
                        result.success(resizeUrl)
                    } catch (e: Throwable) {
                        result.error("FILE_SDK", e.message, null)
                    }
                }
            }
            else -> result.notImplemented()
        }
    }

    /** 预取 OSS 写配置；readOk 固定为 true，结果只回调一次（含超时）。 */
    private fun prefetchWriteConfig(result: Result) {
        // Shared by the wrapper and the timeout. The first compareAndSet from false to true wins,
        // and later replies are ignored.
        val done = AtomicBoolean(false)
        val safeResult = object : Result {
            override fun success(res: Any?) {
                if (done.compareAndSet(false, true)) result.success(res)
            }

            override fun error(code: String, msg: String?, data: Any?) {
                if (done.compareAndSet(false, true)) result.error(code, msg, data)
            }

            override fun notImplemented() {
                if (done.compareAndSet(false, true)) result.notImplemented()
            }
        }
        val timeoutMsg = "OSS 写配置超时，请检查网络/VPN 后重试"
        // The timeout is scheduled before the SDK call, so a hang in the SDK still gets a reply
        // after INIT_OSS_TIMEOUT_MS.
        scheduleInitTimeout(safeResult, done, timeoutMsg)
        runOnMain {
            try {
                val client = FileClient.getInstance()
                // An exception thrown by the reflective lookup or by invoke is turned into a
                // FILE_SDK error. It goes out only if the timeout has not already replied.
                invokeOssWriteConfig(client, safeResult)
            } catch (e: Throwable) {
                safeResult.error("FILE_SDK", e.message, null)
            }
        }
    }

    /** 初始化 OSS 并读取读配置；writeOk 固定为 false，结果只回调一次（含超时）。 */
    private fun initOssRead(debugMode: Boolean, result: Result) {
        // Same once-only guard as in prefetchWriteConfig, kept separately for each call.
        val done = AtomicBoolean(false)
        val safeResult = object : Result {
            override fun success(res: Any?) {
                if (done.compareAndSet(false, true)) result.success(res)
            }

            override fun error(code: String, msg: String?, data: Any?) {
                if (done.compareAndSet(false, true)) result.error(code, msg, data)
            }

            override fun notImplemented() {
                if (done.compareAndSet(false, true)) result.notImplemented()
            }
        }
        val timeoutMsg = "OSS 读配置超时，请检查网络/VPN 后重试"
        scheduleInitTimeout(safeResult, done, timeoutMsg)
        runOnMain {
            try {
                // The SDK callback's Boolean is reposted to main and turned into the read payload.
                // If it never calls back, the timeout reply is sent instead.
                FileClient.getInstance().initOss(application, debugMode) { success ->
                    runOnMain {
                        safeResult.success(initOssReadPayload(success))
                    }
                }
            } catch (e: Throwable) {
                safeResult.error("FILE_SDK", e.message, null)
            }
        }
    }

    /**
     * Builds the reply for the read-only init. For example, readOk=false gives readCode -1 and the
     * fixed readMessage, while the write fields always report not done: writeOk false, writeCode
     * -1.
     */
    private fun initOssReadPayload(readOk: Boolean): Map<String, Any?> = mapOf(
        "readOk" to readOk,
        "writeOk" to false,
        "readCode" to if (readOk) 0 else -1,
        "writeCode" to -1,
        "readMessage" to if (readOk) "" else "OSS read config failed",
        "writeMessage" to "",
    )

    /**
     * The timeout replies with success, not error, using a payload that marks both read and write
     * as failed, so Dart reads it like any other init result.
     */
    private fun scheduleInitTimeout(
        result: Result,
        done: AtomicBoolean,
        timeoutMessage: String,
    ) {
        mainHandler.postDelayed({
            // Checked early so that a finished call skips building the map. The wrapper's
            // compareAndSet still guards against a race between this check and a late SDK reply.
            if (done.get()) return@postDelayed
            result.success(
                mapOf(
                    "readOk" to false,
                    "writeOk" to false,
                    "readCode" to -1,
                    "writeCode" to -1,
                    "readMessage" to timeoutMessage,
                    "writeMessage" to timeoutMessage,
                ),
            )
        }, INIT_OSS_TIMEOUT_MS)
    }

    /** 通过反射调用 FileClient 非公开的 getOssWriteConfig，以拿到写配置结果码。 */
    private fun invokeOssWriteConfig(client: FileClient, result: Result) {
        // Looked up by name and listener type on every call. If the method is absent,
        // NoSuchMethodException goes to the caller's catch.
        val method = FileClient::class.java.getDeclaredMethod(
            "getOssWriteConfig",
            InitOssWriteListener::class.java,
        )
        // Needed because getDeclaredMethod can return a non-public method, which invoke would
        // otherwise reject.
        method.isAccessible = true
        // The read result is reported as succeeded in this reply without being checked; only the
        // write fields come from the listener, and a null message becomes "".
        method.invoke(client, InitOssWriteListener { isSuccess, code, message ->
            runOnMain {
                result.success(
                    mapOf(
                        "readOk" to true,
                        "writeOk" to isSuccess,
                        "readCode" to 0,
                        "writeCode" to code,
                        "readMessage" to "",
                        "writeMessage" to (message ?: ""),
                    ),
                )
            }
        })
    }

    /**
     * Runs the block inline when already on the main looper, keeping its order with the caller;
     * otherwise it is posted to run later.
     */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    /**
     * Matching ignores case through Locale.ROOT. For example, "PX178" becomes "px178" and maps to
     * PX_178, while "px500" falls to PX_360.
     */
    private fun mapResizeType(resizeKey: String): ResizeEnum {
        val normalized = resizeKey.lowercase(Locale.ROOT)
        return when (normalized) {
            "px178" -> ResizeEnum.PX_178
            "px236" -> ResizeEnum.PX_236
            else -> ResizeEnum.PX_360
        }
    }

    /** 在主线程发起上传；进度经 eventSink 推送，结果经 result 返回。 */
    private fun uploadFile(filePath: String, checkMode: Boolean, sceneCode: String = "", result: Result) {
        // The listener's callbacks each post back through runOnMain, so replies and progress reach
        // Flutter on the main thread whichever thread the SDK uses.
        runOnMain {
            try {
                val listener = object : UploadCallBack {
                    override fun onSuccess(objKey: String?, objId: String?, width: Long, height: Long) {
                        runOnMain {
                            result.success(
                                mapOf(
                                    "objKey" to objKey,
                                    "objId" to objId,
                                    "taskId" to objId, // taskId mirrors objId
                                    "width" to width.toInt(),
                                    "height" to height.toInt(),
                                )
                            )
                        }
                    }

                    // A failed upload is returned through success with error and code keys, not
                    // through result.error. The numeric code is sent as a string, for example
                    // "500".
                    override fun onFail(code: Int, msg: String?) {
                        runOnMain {
                            result.success(
                                mapOf(
                                    "error" to (msg ?: "upload failed"),
                                    "code" to code.toString(),
                                )
                            )
                        }
                    }

                    // Longs are narrowed with toInt, so sizes beyond Int range wrap. Events are
                    // sent only while a Dart listener holds eventSink.
                    override fun uploadProgress(progress: Long, max: Long) {
                        runOnMain { eventSink?.success(mapOf("current" to progress.toInt(), "total" to max.toInt())) }
                    }
                }

                // checkMode selects uploadAndCheckFile, which takes the sceneCode that
                // onMethodCall has already checked to be non-empty.
                if (checkMode) {
                    FileClient.getInstance().uploadAndCheckFile(filePath, sceneCode, listener)
                } else {
                    FileClient.getInstance().uploadFile(filePath, listener)
                }
            } catch (e: Throwable) {
                // Catches only exceptions thrown while starting the upload; later failures come
                // through onFail.
                result.error("FILE_SDK", e.message, null)
            }
        }
    }

    /**
     * The init timeout is 45_000 ms, which is 45 seconds, and applies to both initOss paths.
     */
    companion object {
        /** OSS 初始化超时时间 */
        private const val INIT_OSS_TIMEOUT_MS = 45_000L
    }
}
