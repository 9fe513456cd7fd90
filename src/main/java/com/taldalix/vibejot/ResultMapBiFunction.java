package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

/**
 * Both arguments are cast to String, so any other type throws ClassCastException when invoked.
 */
public final class ResultMapBiFunction implements callbacks.ErrorCallback {
    /** Picks which handler {@link #invoke(Object, Object)} calls. */
    public final int selector;
    public final MethodChannel.Result result;

    public ResultMapBiFunction(MethodChannel.Result result, int selector) {
        this.selector = selector;
        this.result = result;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int selector = this.selector;
        String first = (String) p1;
        String second = (String) p2;
        // Selector 0 goes to NativePhoneLoginHandler and 1 to SocialLoginHandler.errorAction. Any
        // other value goes to failureAction.
        switch (selector) {
            case 0:
                return NativePhoneLoginHandler.errorAction(result, first, second);
            case 1:
                return SocialLoginHandler.errorAction(result, first, second);
            default:
                return SocialLoginHandler.failureAction(result, first, second);
        }
    }
}
