/*
 * Branches 2 and 3 replace a null code with "-1" and a null message with a fixed failure text, so
 * the error they send always has a non-null code. Branch 1 passes both strings through unchanged,
 * while branch 0 and the default hand them to NativeContentCheckHandler and VibePayNotifier, which
 * decide the reply.
 */
package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

/**
 * Holds a result and two strings (code, message) and answers them for one of five handlers when run.
 */
public final class StringPairTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final MethodChannel.Result result;
    public final String code;
    public final String message;

    public StringPairTask(MethodChannel.Result result, String code, String message, int selector) {
        this.selector = selector;
        this.result = result;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                NativeContentCheckHandler.INSTANCE.reportError(result, code, message);
                return;
            case 1:
                result.error(code, message, null);
                return;
            case 2:
                // Example: code null and message "timeout" answer error("-1", "timeout", null).
                result.error(code != null ? code : "-1", message != null ? message : "登录失败", null);
                return;
            case 3:
                result.error(code != null ? code : "-1", message != null ? message : "发送验证码失败", null);
                return;
            default:
                VibePayNotifier.INSTANCE.replyPayResult(result, code, message);
                return;
        }
    }
}
