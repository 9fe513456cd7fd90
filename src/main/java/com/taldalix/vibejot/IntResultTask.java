package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

/**
 * Sends an int reply through one of three MainActivity handlers.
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
        // Selector 0 calls replyAwsNum and 1 calls replyInt. Every other value calls
        // replyEnsureAws.
        switch (selector) {
            case 0:
                MainActivity.replyAwsNum(result, value);
                return;
            case 1:
                MainActivity.replyInt(result, value);
                return;
            default:
                MainActivity.replyEnsureAws(result, value);
                return;
        }
    }
}
