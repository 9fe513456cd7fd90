package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

/**
 * Runs one of three MainActivity init replies, bound to a given activity instance.
 */
public final class MainActivityResultTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final MainActivity mainActivity;
    public final MethodChannel.Result result;

    public MainActivityResultTask(MainActivity mainActivity, MethodChannel.Result result, int selector) {
        this.selector = selector;
        this.mainActivity = mainActivity;
        this.result = result;
    }

    @Override
    public final void run() {
        // Only selector 0 waits for init before replying. Selector 1 calls replyInitState, and
        // every other value calls replyInitResult.
        switch (selector) {
            case 0:
                MainActivity.waitForInitAndReply(mainActivity, result);
                return;
            case 1:
                MainActivity.replyInitState(mainActivity, result);
                return;
            default:
                MainActivity.replyInitResult(mainActivity, result);
                return;
        }
    }
}
