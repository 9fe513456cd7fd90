package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

/**
 * Sends a string reply for one of four handlers.
 */
public final class ResultStringTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final MethodChannel.Result result;
    public final String value;

    /**
     * The parameter order is result, selector, value, which differs from the other task classes
     * that put the selector last.
     */
    public ResultStringTask(MethodChannel.Result result, int selector, String value) {
        this.selector = selector;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        // Selector 0 is the privacy plugin's reply, 1 and 2 MainActivity's, and every other value
        // CommonsdkFlutterPlugin's. Each of them is result.success(value).
        switch (selector) {
            case 0:
                result.success(this.value);
                return;
            case 1:
                {
                    result.success(this.value);
                    return;
                }
            case 2:
                result.success(this.value);
                return;
            default:
                result.success(this.value);
                return;
        }
    }

    /**
     * The two-argument form always selects 1, a MainActivity reply.
     */
    public ResultStringTask(MethodChannel.Result result, String value) {
        this.selector = 1;
        this.value = value;
        this.result = result;
    }
}
