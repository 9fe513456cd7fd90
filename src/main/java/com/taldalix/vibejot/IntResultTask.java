package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

/**
 * Sends an int reply for one of three MainActivity handlers.
 */
public final class IntResultTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final MethodChannel.Result result;
    public final int value;

    public IntResultTask(MethodChannel.Result result, int value, int selector) {
        this.selector = selector;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        // Selector 0 is getAwsNum's reply and 1 syncPreConfigAws's. Every other value is
        // ensureNativeAws's. Each of them is result.success(value).
        switch (selector) {
            case 0:
                result.success(value);
                return;
            case 1:
                result.success(value);
                return;
            default:
                result.success(value);
                return;
        }
    }
}
