package com.taldalix.vibejot;

import com.evvatia.commonsdk_flutter.CommonsdkFlutterPlugin;

import io.flutter.plugin.common.MethodChannel;

/**
 * Sends a Throwable as an error reply through one of five static handlers.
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
        // Selector 3 and all higher values both reach CommonsdkFlutterPlugin, but 3 calls
        // replyError and the rest call replyFailure.
        switch (selector) {
            case 0:
                CommonsdkPrivacyPlugin.replyErrorResult(result, error);
                return;
            case 1:
                MainActivity.replyError(result, error);
                return;
            case 2:
                NativePayHandler.replyError(result, error);
                return;
            case 3:
                CommonsdkFlutterPlugin.replyError(result, error);
                return;
            default:
                CommonsdkFlutterPlugin.replyFailure(result, error);
                return;
        }
    }
}
