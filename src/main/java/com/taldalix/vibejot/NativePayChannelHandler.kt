/*
 * Exposes the payment calls to Flutter over one MethodChannel and routes each call by its method
 * name to a shared NativePayHandler. Missing arguments are replaced with "" or 0 before
 * forwarding, so the handler never receives null. Each branch passes result on, and the handler is
 * responsible for replying.
 */
package com.taldalix.vibejot

import android.app.Activity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * 注册支付 MethodChannel，并将调用转发给 {@link NativePayHandler}。
 */
object NativePayChannelHandler {

    /**
     * Must match the channel name used on the Dart side.
     */
    const val CHANNEL = "com.taldalix.vibejot/pay"

    fun register(activity: Activity, messenger: BinaryMessenger) {
        // One handler is created per register call and is shared by every call on this channel.
        // Registering again replaces the channel's call handler on that messenger.
        val handler = NativePayHandler(activity)
        MethodChannel(messenger, CHANNEL).setMethodCallHandler { call, result ->
            when (call.method) {
                "createOrder" -> {
                    // The Dart argument "goodsType" arrives here as pageType, and an absent or
                    // null goodsType or payType becomes 0.
                    handler.createOrder(
                        goodsId = call.argument<String>("goodsId").orEmpty(),
                        pageType = call.argument<Int>("goodsType") ?: 0,
                        payType = call.argument<Int>("payType") ?: 0,
                        bizCallBackParams = call.argument<String>("bizCallBackParams").orEmpty(),
                        result = result,
                    )
                }
                "isWechatInstalled" -> {
                    // An absent wxAppId is forwarded as an empty string.
                    handler.isWechatInstalled(
                        wxAppId = call.argument<String>("wxAppId").orEmpty(),
                        result = result,
                    )
                }
                "launchWechatPay" -> {
                    handler.launchWechatPay(
                        orderInfo = call.argument<String>("orderInfo").orEmpty(),
                        wxAppId = call.argument<String>("wxAppId").orEmpty(),
                        result = result,
                    )
                }
                "launchAlipay" -> {
                    // Alipay receives only orderInfo, while the WeChat branch also passes wxAppId.
                    handler.launchAlipay(
                        orderInfo = call.argument<String>("orderInfo").orEmpty(),
                        result = result,
                    )
                }
                else -> result.notImplemented()
            }
        }
    }
}
