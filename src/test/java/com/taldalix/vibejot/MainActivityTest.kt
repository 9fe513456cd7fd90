/*
 * Checks that MainActivity starts under Robolectric with VibeJotApplication as its application,
 * puts a method handler on each channel Dart uses, a stream handler on the upload-progress channel
 * and a platform view factory in the engine, and answers mobile_sdk calls for a known, an invalid
 * and an unknown method.
 */
package com.taldalix.vibejot

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** MainActivity starts as the launcher, registers every channel and answers on them. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsAndRegistersEveryChannel() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val engine = activity.flutterEngine
        val messenger = engine.dartExecutor.binaryMessenger
        listOf(
            "com.example.vibejot/mobile_sdk", "com.example.vibejot/social_login", "com.example.vibejot/ad_config",
            "com.example.vibejot/analytics", "com.example.vibejot/privacy", "com.example.vibejot/commonsdk",
            "com.example.vibejot/policy_asset", "com.taldalix.vibejot/pay", "com.taldalix.vibejot/content_safe",
            "com.evvatia.commonsdk_flutter/config", "com.evvatia.flutter_filesdk",
        ).forEach {
            // Each channel name is the failure message, so a missing handler is named in the
            // report.
            assertTrue(it, messenger.getMessageHandler(it) is MethodChannel.MethodCallHandler)
        }
        // upload_progress is an EventChannel, so its handler is a StreamHandler rather than a
        // MethodCallHandler.
        assertTrue(messenger.getMessageHandler("com.evvatia.flutter_filesdk/upload_progress") is EventChannel.StreamHandler)
        assertNotNull(engine.platformViewsController.registry.getFactory("privacy-center-web-view"))
        assertTrue(activity.application is VibeJotApplication)
    }

    @Test
    fun mobileSdkChannelAnswers() {
        val messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .flutterEngine.dartExecutor.binaryMessenger
        assertEquals("huawei", callChannel(messenger, "com.example.vibejot/mobile_sdk", "getVendorChannel").value)
        // Without a plain argument rsaEncryptPlain is refused as INVALID, while an unknown method
        // name reports notImplemented.
        val missing = callChannel(messenger, "com.example.vibejot/mobile_sdk", "rsaEncryptPlain", emptyMap<String, Any>())
        assertEquals("INVALID", missing.errorCode)
        assertTrue(callChannel(messenger, "com.example.vibejot/mobile_sdk", "noSuchMethod").notImplemented)
    }
}
