package com.taldalix.vibejot

import android.content.Context

import R2.l_2

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.t_2

class OaidLookupCallback(
    val finished: AtomicBoolean,
    val oaidRef: t_2,
    val context: Context,
    val latch: CountDownLatch,
    val mode: Int,
) : l_2 {
    /**
     * Mode 0 goes to the MSA callback and any other value to the library callback. p1 must be a
     * String; null or another type throws here.
     */
    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> return OaidPlatformBridge.msaOaidCallback(
                context,
                p1 as String,
                finished,
                oaidRef,
                latch,
            )

            else -> return OaidPlatformBridge.libraryOaidCallback(
                context,
                p1 as String,
                finished,
                oaidRef,
                latch,
            )
        }
    }
}
