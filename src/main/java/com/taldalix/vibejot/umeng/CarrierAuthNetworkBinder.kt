/*
 * Routes all of the process's traffic over a cellular network for carrier authentication, then
 * restores default routing. A caller runs bindCellularForCarrierAuth, which binds at once to a
 * connected cellular network with internet, or else registers a request and binds when the system
 * offers one. The result reaches the caller through onDone. release must follow once
 * authentication ends: it clears the binding and unregisters any outstanding request. Both methods
 * share the bound network and the callback that is still registered.
 */
package com.taldalix.vibejot.umeng

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.taldalix.vibejot.LoginDebugEmitter

/**
 * 移动 SDK 取号前，将**当前进程默认网络**临时切到蜂窝，让取号走数据网络。
 *
 * 使用 `ConnectivityManager.bindProcessToNetwork(cellular)` 切默认路由；
 * 若当前没有可用的蜂窝网络，则先请求蜂窝网络，可用后再绑定。
 */
internal object CarrierAuthNetworkBinder {

    private var boundNetwork: Network? = null
    /**
     * Non-null while a request is registered; onAvailable compares against it to learn whether
     * release already ran.
     */
    private var pendingCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * @param onDone true = bindProcess 已生效；false = 未能绑定蜂窝网络
     */
    fun bindCellularForCarrierAuth(context: Context, onDone: (active: Boolean) -> Unit) {
        val cm = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // On this path onDone runs synchronously before the method returns, and no request is
        // registered.
        findCellularNetwork(cm)?.let { cell ->
            val ok = cm.bindProcessToNetwork(cell)
            boundNetwork = if (ok) cell else null
            LoginDebugEmitter.log(
                "一键登录网络",
                "bind 蜂窝 ok=$ok wifi仍可用",
            )
            onDone(ok)
            return
        }

        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // The request stays registered until release, as it is what keeps the cellular
                // network up. Bound under the lock and only while still requested, so a release
                // that ran first on another thread is not undone.
                val ok = synchronized(this@CarrierAuthNetworkBinder) {
                    // If release cleared pendingCallback first, the identity check fails, so ok is
                    // false and nothing is bound.
                    pendingCallback === this && cm.bindProcessToNetwork(network)
                }
                boundNetwork = if (ok) network else null
                LoginDebugEmitter.log("一键登录网络", "request 蜂窝 ok=$ok")
                onDone(ok)
            }

            override fun onUnavailable() {
                LoginDebugEmitter.log("一键登录网络", "request 蜂窝 unavailable")
                // Covers the timeout and the no-cellular case; dropping the request leaves release
                // nothing to unregister.
                unregister(cm)
                onDone(false)
            }
        }
        // Set before requestNetwork so a callback that fires quickly already finds itself pending.
        pendingCallback = callback
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later the request gives up after 3000 ms and onUnavailable runs;
                // the older overload has no timeout.
                cm.requestNetwork(request, callback, 3000)
            } else {
                cm.requestNetwork(request, callback)
            }
        } catch (e: Throwable) {
            LoginDebugEmitter.log("一键登录网络", "request 失败 ${e.message}")
            // Nothing was registered, so clearing the field stops unregister from trying to remove
            // it.
            pendingCallback = null
            onDone(false)
        }
    }

    /** 取号结束后调用：恢复进程默认路由并注销未完成的网络请求。 */
    @Synchronized
    fun release(context: Context) {
        val cm = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null removes the process binding, so new sockets use the system default network again.
        cm.bindProcessToNetwork(null)
        LoginDebugEmitter.log("一键登录网络", "已恢复默认路由")
        unregister(cm)
        boundNetwork = null
    }

    private fun findCellularNetwork(cm: ConnectivityManager): Network? {
        return cm.allNetworks.firstOrNull { net ->
            val caps = cm.getNetworkCapabilities(net) ?: return@firstOrNull false
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }

    private fun unregister(cm: ConnectivityManager) {
        pendingCallback?.let {
            // Cleared before unregistering, so a second call does nothing; errors from
            // unregistering are ignored.
            pendingCallback = null
            try {
                cm.unregisterNetworkCallback(it)
            } catch (_: Throwable) {
            }
        }
    }
}
