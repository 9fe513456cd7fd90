package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

/**
 * Sends a boolean reply; the selector names the handler whose reply it is.
 */
public final class BooleanResultTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final MethodChannel.Result result;
    public final boolean value;

    public BooleanResultTask(MethodChannel.Result result, boolean value, int selector) {
        this.selector = selector;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        // Selectors 0 and 1 are CommonsdkPrivacyPlugin's replies, and 2 and 3 MainActivity's. Any
        // value above 3 is CommonsdkFlutterPlugin's. Each of them is result.success(value).
        switch (selector) {
            case 0:
                result.success(value);
                return;
            case 1:
                result.success(value);
                return;
            case 2:
                result.success(value);
                return;
            case 3:
                result.success(value);
                return;
            default:
                result.success(value);
                return;
        }
    }
}
