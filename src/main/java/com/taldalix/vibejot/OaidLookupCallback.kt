package com.taldalix.vibejot

import android.content.Context

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

class OaidLookupCallback(
    val finished: AtomicBoolean,
    val oaidRef: Ref.ObjectRef<String>,
    val context: Context,
    val latch: CountDownLatch,
    val mode: Int,
) : Function1<Any?, Any?> {
    /**
     * Mode 0 is the MSA callback and any other value the library callback. p1 must be a String;
     * null or another type throws here.
     */
    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> return finish(p1 as String, "msa")

            else -> return finish(p1 as String, "library")
        }
    }

    /**
     * The end of OaidPlatformBridge.collectOaidIfNeeded's wait: only the first result counts, and a
     * usable OAID is stored.
     */
    private fun finish(oaid: String, source: String) {
        if (!finished.compareAndSet(false, true)) {
            return
        }
        oaidRef.element = oaid
        if (oaid.isNotEmpty() && !OaidPlatformBridge.isZeroOaid(oaid)) {
            OaidPlatformBridge.prefs(context).edit().putString(OaidPlatformBridge.KEY_MIIT_OAID, oaid).apply()
            LoginDebugEmitter.log("oaid", "采集完成($source) len=${oaid.length}")
        }
        latch.countDown()
    }
}
