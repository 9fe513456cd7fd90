/*
 * Defers a failure report: when run, it passes the stored result, code and message to
 * NativeContentCheckHandler.reportFailure. Selector 0 and every other value, negative ones
 * included, make that same call, so the selector only records which caller built the task.
 */
package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

public final class IntStringTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final MethodChannel.Result result;
    public final int code;
    public final String message;

    public IntStringTask(MethodChannel.Result result, int code, String message, int selector) {
        this.selector = selector;
        this.result = result;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                NativeContentCheckHandler.INSTANCE.reportFailure(result, code, message);
                return;
            default:
                NativeContentCheckHandler.INSTANCE.reportFailure(result, code, message);
                return;
        }
    }
}
