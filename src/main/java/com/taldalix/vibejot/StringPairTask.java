package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

/**
 * Holds a result and two strings and passes them to one of five static handlers when run.
 */
public final class StringPairTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final MethodChannel.Result result;
    public final String first;
    public final String second;

    public StringPairTask(MethodChannel.Result result, String first, String second, int selector) {
        this.selector = selector;
        this.result = result;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Selectors 0 to 3 each pick their own handler, and every other value goes to
        // VibePayNotifier.replyPayResult. Renumbering the cases changes where existing callers
        // land.
        switch (selector) {
            case 0:
                NativeContentCheckHandler.replyError(result, first, second);
                return;
            case 1:
                NativePhoneLoginHandler.replyError(result, first, second);
                return;
            case 2:
                NativePhoneLoginHandler$loginByPhone$1$1.errorAction(result, first, second);
                return;
            case 3:
                NativePhoneLoginHandler$sendPhoneCode$1$1.errorAction(result, first, second);
                return;
            default:
                VibePayNotifier.replyPayResult(result, first, second);
                return;
        }
    }
}
