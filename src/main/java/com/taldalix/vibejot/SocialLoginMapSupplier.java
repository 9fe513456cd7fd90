package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Defers one of two SocialLoginHandler login calls until invoke() runs.
 */
public final class SocialLoginMapSupplier implements Function0<Object> {
    /** Set by the constructor used; picks the call made in {@link #invoke()}. */
    public final int selector;
    public final SocialLoginHandler socialLoginHandler;
    public final MethodChannel.Result result;
    public final Map map;

    /**
     * Passing the result before the map selects 0, which starts the Umeng login.
     */
    public SocialLoginMapSupplier(SocialLoginHandler socialLoginHandler, MethodChannel.Result result, Map map) {
        this.selector = 0;
        this.socialLoginHandler = socialLoginHandler;
        this.result = result;
        this.map = map;
    }

    @Override
    public final Object invoke() {
        // The argument order seen by the constructor decides this branch. Only the selector
        // differs, so swapping the argument order at a call site changes the login path.
        switch (this.selector) {
            case 0:
                {
                    // prepareThenUmengLogin's ready block; it runs at once when the client is ready.
                    socialLoginHandler.prepareThenUmengLogin(map, result);
                    return Unit.INSTANCE;
                }
            default:
                {
                    socialLoginHandler.umengOneKeyLogin(map, result);
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * Passing the map before the result selects 1, the one-key login task.
     */
    public SocialLoginMapSupplier(SocialLoginHandler socialLoginHandler, Map map, MethodChannel.Result result) {
        this.selector = 1;
        this.socialLoginHandler = socialLoginHandler;
        this.map = map;
        this.result = result;
    }
}
