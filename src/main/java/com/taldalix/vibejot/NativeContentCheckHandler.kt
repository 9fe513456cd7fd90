/*
 * Checks an image file or a piece of text against a scene code and returns the verdict to Flutter.
 * Blank input or a missing file is rejected at once with an INVALID error. Otherwise prepare waits
 * for MobileXSdkBootstrap, and runWhenSdkReady runs the check on the UI thread. SDK callbacks are
 * posted back to the main looper. Passed and rejected content both come back through
 * result.success as a map, while setup problems, bootstrap errors and thrown exceptions use
 * result.error.
 */
package com.taldalix.vibejot

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.calsano.comx.listener.CheckCallback
import com.calsano.comx.module.MobileXCommon
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * 文件与文本内容安全检测（{@link MobileXCommon}）。须在公共 SDK 初始化回调成功后在主线程调用 {@link MobileXCommon} 相关 API。
 */
object NativeContentCheckHandler {

    /**
     * Bound to the main looper, so CheckCallback outcomes reach result on the main thread
     * whichever thread the SDK calls back on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun checkImageFile(activity: Activity, path: String, sceneCode: String, result: MethodChannel.Result) {
        val p = path.trim()
        val scene = sceneCode.trim()
        if (p.isEmpty()) {
            result.error("INVALID", "路径为空", null)
            return
        }
        if (scene.isEmpty()) {
            result.error("INVALID", "sceneCode 为空", null)
            return
        }
        val file = File(p)
        if (!file.exists()) {
            result.error("INVALID", "文件不存在", null)
            return
        }
        // The SDK is only touched after all the argument checks above have passed.
        prepare(activity, result) {
            MobileXCommon.checkFile(file, scene, object : CheckCallback {
                override fun onSuccess() {
                    mainHandler.post { reportSuccess(result) }
                }

                override fun onFail(code: Int, message: String?) {
                    mainHandler.post { reportFailure(result, code, message) }
                }
            })
        }
    }

    fun checkText(activity: Activity, text: String, sceneCode: String, result: MethodChannel.Result) {
        // The trimmed text is what gets checked, so "  hi " is sent as "hi".
        val t = text.trim()
        val scene = sceneCode.trim()
        if (t.isEmpty()) {
            result.error("INVALID", "文本为空", null)
            return
        }
        if (scene.isEmpty()) {
            result.error("INVALID", "sceneCode 为空", null)
            return
        }
        prepare(activity, result) {
            MobileXCommon.checkText(t, scene, object : CheckCallback {
                override fun onSuccess() {
                    mainHandler.post { reportSuccess(result) }
                }

                override fun onFail(code: Int, message: String?) {
                    mainHandler.post { reportFailure(result, code, message) }
                }
            })
        }
    }

    private fun prepare(
        activity: Activity,
        result: MethodChannel.Result,
        action: () -> Unit,
    ) {
        // If the activity has no Application, the caller gets NO_APP and the `return` inside run
        // exits prepare before the SDK is contacted.
        val app: Application = activity.application ?: run {
            result.error("NO_APP", "Application 不可用", null)
            return
        }
        // onReady hops to the UI thread because the class doc requires MobileXCommon calls on the
        // main thread, and bootstrap errors keep the bootstrap's own code and message.
        MobileXSdkBootstrap.whenReady(
            application = app,
            onReady = { activity.runOnUiThread { runWhenSdkReady(action, result) } },
            onError = { code, msg -> errorOnUiThread(activity, result, code, msg) },
        )
    }

    /**
     * isReady is checked again before action runs. Only exceptions thrown synchronously by action
     * become CRASH errors; later SDK callbacks are outside this try.
     */
    internal fun runWhenSdkReady(action: () -> Unit, result: MethodChannel.Result) {
        if (!MobileXSdkBootstrap.isReady) {
            result.error("SDK_NOT_READY", "公共 SDK 未初始化", null)
            return
        }
        try {
            action()
        } catch (e: Throwable) {
            reportError(result, "CRASH", e.message)
        }
    }

    /**
     * A passed check always reports code 0, with no message key.
     */
    fun reportSuccess(result: MethodChannel.Result) {
        result.success(
            mapOf(
                "passed" to true,
                "code" to 0,
            ),
        )
    }

    /**
     * Rejected content is still a success reply with passed false, and a null message becomes "".
     * For example, onFail(5, null) gives {passed=false, code=5, message=""}.
     */
    fun reportFailure(result: MethodChannel.Result, code: Int, message: String?) {
        result.success(
            mapOf(
                "passed" to false,
                "code" to code,
                "message" to (message ?: ""),
            ),
        )
    }

    fun reportError(result: MethodChannel.Result, code: String, message: String?) {
        result.error(code, message, null)
    }

    /**
     * Delivers the reply on the UI thread, since whenReady's onError may run on another thread.
     */
    private fun errorOnUiThread(
        activity: Activity,
        result: MethodChannel.Result,
        code: String,
        message: String,
    ) {
        activity.runOnUiThread { reportError(result, code, message) }
    }
}
