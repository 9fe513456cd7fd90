package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Both arguments are cast to String, so any other type throws ClassCastException when invoked.
 */
public final class ResultMapBiFunction implements Function2<Object, Object, Object> {
    /** Picks which handler {@link #invoke(Object, Object)} calls. */
    public final int selector;
    public final MethodChannel.Result result;

    public ResultMapBiFunction(MethodChannel.Result result, int selector) {
        this.selector = selector;
        this.result = result;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        String code = (String) p1;
        String message = (String) p2;
        // Selector 0 is NativePhoneLoginHandler's login-client error and 1 SocialLoginHandler's
        // one-key login error. Any other value is its WeChat login error. Each answers result
        // with the code and message.
        switch (selector) {
            case 0:
                result.error(code, message, null);
                return Unit.INSTANCE;
            case 1:
                LoginDebugEmitter.INSTANCE.log("一键登录失败", code + " " + message);
                result.error(code, message, null);
                return Unit.INSTANCE;
            default:
                LoginDebugEmitter.INSTANCE.log("微信登录失败", code + " " + message);
                result.error(code, message, null);
                return Unit.INSTANCE;
        }
    }
}
