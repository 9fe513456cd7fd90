package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

/**
 * Holds a result and two strings (code, message) and answers them for one of five handlers when run.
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
                NativeContentCheckHandler.INSTANCE.reportError(result, first, second);
                return;
            case 1:
                result.error(first, second, null);
                return;
            case 2:
                result.error(first != null ? first : "-1", second != null ? second : "登录失败", null);
                return;
            case 3:
                result.error(first != null ? first : "-1", second != null ? second : "发送验证码失败", null);
                return;
            default:
                VibePayNotifier.INSTANCE.replyPayResult(result, first, second);
                return;
        }
    }
}
