package com.taldalix.vibejot

import android.app.Activity
import com.calsano.comx.utils.ConfigUtils
import com.calsano.comx.utils.PayAnalyticsUtils
import com.taldalix.vibejot.core.util.AwsCredentialSource
import com.taldalix.vibejot.core.util.CryptoContextInitializer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    private fun waitFor(ms: Long, until: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!until() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    @Test
    fun explore() {
        val server = StubServer(0).apply { start() }
        System.setProperty("vibejot.server", server.baseUrl)
        val crashes = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        var done: String? = null
        MobileXSdkBootstrap.whenReady(RuntimeEnvironment.getApplication(), { done = "" }, { c, m -> done = "$c $m" })
        waitFor(20_000) { done != null }
        println("EXPLORE done=$done token=${ConfigUtils.getUserToken()} store=${CryptoContextInitializer.getInstance().getString("USER_TOKEN")} awsNum=${AwsCredentialSource.readNum()}")
        println("EXPLORE requests=${server.requests()}")
        fun rows() = com.taldalix.vibejot.core.util.BatchLogStore.getInstance().queryLogs(100).map { it.log.take(160) }
        println("EXPLORE t=${System.currentTimeMillis()} rows0=${rows()}")
        val a = Robolectric.buildActivity(Activity::class.java).setup()
        waitFor(500) { false }
        println("EXPLORE t=${System.currentTimeMillis()} rows1=${rows()}")
        a.pause().stop()
        waitFor(500) { false }
        println("EXPLORE t=${System.currentTimeMillis()} rows2=${rows()}")
        PayAnalyticsUtils.reportJumpPayPage("vip")
        PayAnalyticsUtils.reportShowPayPage("vip", "g1", 3, 1, "c")
        Thread({ throw IllegalStateException("boom") }, "crasher").start()
        waitFor(20_000) { server.records("statistics").isNotEmpty() }
        waitFor(2_000) { false }
        println("EXPLORE requests=${server.requests()}")
        for (k in listOf("statistics", "crashLog", "event", "logFile")) println("EXPLORE $k=${server.records(k)}")
        println("EXPLORE crashes=$crashes")
    }
}
