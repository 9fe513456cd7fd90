package com.taldalix.vibejot

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.shadows.ShadowLooper

/** A reply as Dart gets it: a success value, an error (code, message) or not implemented. */
data class Reply(val value: Any? = null, val errorCode: String? = null, val errorMessage: String? = null, val notImplemented: Boolean = false)

/**
 * Calls a MethodChannel handler that the app registered on [messenger], as Dart would, and waits (idling the
 * main looper) until the reply arrives, for at most [timeoutMs].
 */
fun callChannel(messenger: BinaryMessenger, channel: String, method: String, args: Any? = null, timeoutMs: Long = 20_000): Reply {
    val handler = messenger.getMessageHandler(channel) as? MethodChannel.MethodCallHandler
        ?: error("no handler on $channel")
    var reply: Reply? = null
    handler.onMethodCall(MethodCall(method, args), object : MethodChannel.Result {
        override fun success(result: Any?) { reply = Reply(value = result) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = Reply(errorCode = errorCode, errorMessage = errorMessage) }
        override fun notImplemented() { reply = Reply(notImplemented = true) }
    })
    waitFor(timeoutMs) { reply != null }
    return reply ?: error("no reply from $channel $method")
}

/** Idles the main looper until [until] holds or [ms] pass; answers whether it holds. */
fun waitFor(ms: Long = 20_000, until: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + ms
    while (!until() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
    return until()
}

/** What the app sent to Dart, as (channel, method, arguments). */
fun recordDart(messenger: BinaryMessenger): MutableList<Triple<String, String, Any?>> {
    val sent = java.util.Collections.synchronizedList(mutableListOf<Triple<String, String, Any?>>())
    messenger.setDartReceiver { channel, method, arguments, reply ->
        sent.add(Triple(channel, method, arguments))
        reply?.success(null)
    }
    return sent
}

/** The backend stand-in of this JVM (each test class runs in its own), started once; the app is pointed at it. */
val testServer: server.StubServer by lazy {
    server.StubServer(0).apply { start(); System.setProperty("vibejot.server", baseUrl) }
}
