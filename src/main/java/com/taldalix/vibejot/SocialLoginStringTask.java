package com.taldalix.vibejot;

/**
 * Holds a handler instance and two strings (code, message) for one of its error deliveries.
 */
public final class SocialLoginStringTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final SocialLoginHandler socialLoginHandler;
    public final String first;
    public final String second;

    public SocialLoginStringTask(SocialLoginHandler socialLoginHandler, String first, String second, int selector) {
        this.selector = selector;
        this.socialLoginHandler = socialLoginHandler;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Selector 0 calls deliverUmError. Every other value calls deliverWxError.
        switch (selector) {
            case 0:
                socialLoginHandler.deliverUmError(first, second);
                return;
            default:
                socialLoginHandler.deliverWxError(first, second);
                return;
        }
    }
}
