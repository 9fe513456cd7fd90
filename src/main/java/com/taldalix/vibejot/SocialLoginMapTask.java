package com.taldalix.vibejot;

import java.util.Map;

/**
 * Passes a map to one of two SocialLoginHandler deliveries, bound to the handler instance given.
 */
public final class SocialLoginMapTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final SocialLoginHandler socialLoginHandler;
    public final Map map;

    public SocialLoginMapTask(SocialLoginHandler socialLoginHandler, Map map, int selector) {
        this.selector = selector;
        this.socialLoginHandler = socialLoginHandler;
        this.map = map;
    }

    @Override
    public final void run() {
        // Selector 0 reports a WeChat success. Every other value reports a one-key login success.
        switch (selector) {
            case 0:
                socialLoginHandler.deliverWxSuccess(map);
                return;
            default:
                socialLoginHandler.deliverUmSuccess(map);
                return;
        }
    }
}
