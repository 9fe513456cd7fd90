package com.taldalix.vibejot;

/**
 * Holds a handler instance and two strings (code, message) for one of its error deliveries.
 */
public final class SocialLoginStringTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final SocialLoginHandler socialLoginHandler;
    public final String code;
    public final String message;

    public SocialLoginStringTask(SocialLoginHandler socialLoginHandler, String code, String message, int selector) {
        this.selector = selector;
        this.socialLoginHandler = socialLoginHandler;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        // Selector 0 calls deliverUmError. Every other value calls deliverWxError.
        switch (selector) {
            case 0:
                socialLoginHandler.deliverUmError(code, message);
                return;
            default:
                socialLoginHandler.deliverWxError(code, message);
                return;
        }
    }
}
