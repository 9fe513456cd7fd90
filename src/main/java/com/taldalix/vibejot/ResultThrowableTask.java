package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

/**
 * Sends a Throwable as an error reply for one of five handlers.
 */
public final class ResultThrowableTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final MethodChannel.Result result;
    public final Throwable error;

    public ResultThrowableTask(MethodChannel.Result result, Throwable error, int selector) {
        this.selector = selector;
        this.result = result;
        this.error = error;
    }

    @Override
    public final void run() {
        // Selector 3 and all higher values are both CommonsdkFlutterPlugin's, 3 from initConfig and
        // the rest from getMd5Udid. Each error code is the handler's own.
        switch (selector) {
            case 0:
                result.error("COMMONS_SDK", error.getMessage(), null);
                return;
            case 1:
                result.error("CRASH", error.getMessage(), null);
                return;
            case 2:
                result.error("ALIPAY", error.getMessage(), null);
                return;
            case 3:
                result.error("COMMONS_SDK", error.getMessage(), null);
                return;
            default:
                result.error("COMMONS_SDK", error.getMessage(), null);
                return;
        }
    }
}
