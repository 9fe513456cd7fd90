/*
 * Routes Flutter content check calls on one method channel to NativeContentCheckHandler, passing
 * along the calling activity and the channel result so that handler sends the reply.
 */
package com.taldalix.vibejot

import android.app.Activity

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object NativeContentCheckChannelHandler {
    const val CHANNEL = "com.taldalix.vibejot/content_safe"

    fun register(activity: Activity, messenger: BinaryMessenger) {
        // The lambda captures the activity, so every later call uses the activity given at
        // registration.
        MethodChannel(messenger, CHANNEL).setMethodCallHandler { call, result ->
            handleCall(activity, call, result)
        }
    }

    fun handleCall(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "checkText" -> {
                // Missing text or sceneCode becomes an empty string and is still passed on rather
                // than rejected.
                val text = call.argument<String>("text") ?: ""
                val sceneCode = call.argument<String>("sceneCode").orEmpty()
                NativeContentCheckHandler.checkText(activity, text, sceneCode, result)
            }
            "checkImageFile" -> {
                // A missing image path is likewise passed on as an empty string.
                val path = call.argument<String>("path") ?: ""
                val sceneCode = call.argument<String>("sceneCode").orEmpty()
                NativeContentCheckHandler.checkImageFile(activity, path, sceneCode, result)
            }
            else -> result.notImplemented()
        }
    }
}
