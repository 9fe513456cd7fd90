/*
 * Checks that the credential values from AwsCredentialSource and the "ping" value from
 * ConfigValueReader are present, and fetches configuration only when they are not. refreshAndProbe
 * requires CommonsdkNativeLibGuard to have loaded the native library, then probes the values. If
 * they are missing, it triggers a FactoryConfigLoader refresh and blocks the calling thread on a
 * latch until a callback fires or the timeout passes.
 */
package com.taldalix.vibejot

import android.content.Context
import android.util.Log

import com.taldalix.vibejot.core.util.AwsCredentialSource
import com.taldalix.vibejot.core.util.ConfigValueReader
import com.taldalix.vibejot.core.util.FactoryConfigLoader
import com.calsano.comx.listener.FactoryCallBack

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object CommonsdkPreConfigRefresh {

    private const val TAG = "CommonsdkPreConfigRefresh"

    // Any failure while reading a value counts as "not ready" for that value.
    private fun probeAwsOnly(): Boolean {
        val ak = runCatching { AwsCredentialSource.accessKey().orEmpty() }.getOrDefault("")
        val num = runCatching { AwsCredentialSource.number() }.getOrDefault(-1)
        val ping = runCatching { !ConfigValueReader.read("ping").isNullOrEmpty() }.getOrDefault(false)
        // Ready means a non-empty key, a number of at least 0 and a non-empty ping value; a
        // throwing number read gives -1, so it fails.
        val ok = ak.isNotEmpty() && num >= 0 && ping
        Log.i(
            TAG,
            "probeAwsOnly ok=$ok awsKLen=${ak.length} awsNum=$num pingOk=$ping",
        )
        return ok
    }

    fun refreshAndProbe(context: Context, timeoutMs: Long = 15_000L): Boolean {
        if (!CommonsdkNativeLibGuard.isLoaded()) {
            Log.w(TAG, "libvibejot.so 未加载")
            return false
        }

        CommonsdkPrivacyDiagnostics.ensureCryptoContext(context)

        if (probeAwsOnly()) {
            Log.i(TAG, "Aws 已就绪，跳过 preConfig 拉取")
            return true
        }

        val latch = CountDownLatch(1)
        var ok = false
        runCatching {
            FactoryConfigLoader.get().refresh(
                object : FactoryCallBack {
                    override fun onSuccess() {
                        ok = true
                        Log.i(TAG, "原生 preConfig 拉取成功")
                        latch.countDown()
                    }

                    override fun onError() {
                        ok = false
                        Log.w(TAG, "原生 preConfig 拉取失败")
                        latch.countDown()
                    }
                },
            )
        }.onFailure {
            Log.e(TAG, "触发 preConfig 失败", it)
            // Counting down when refresh throws lets await return at once instead of waiting out
            // the full timeout.
            latch.countDown()
        }

        // After await returns true, the callback's countDown came first, so the read of ok sees
        // its write.
        if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            Log.w(TAG, "preConfig 等待超时 ${timeoutMs}ms")
        } else if (!ok) {
            Log.w(TAG, "preConfig 回调失败")
        }

        // The result rests on this second probe, so callback errors and timeouts are only logged.
        return probeAwsOnly()
    }
}
