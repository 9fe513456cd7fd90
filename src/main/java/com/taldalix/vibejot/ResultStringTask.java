package com.taldalix.vibejot;

import com.evvatia.commonsdk_flutter.CommonsdkFlutterPlugin;

import io.flutter.plugin.common.MethodChannel;

/**
 * Sends a string reply through one of four static handlers.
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
        // Selector 0 goes to the privacy plugin, 1 and 2 to MainActivity, and every other value to
        // CommonsdkFlutterPlugin.
        switch (selector) {
            case 0:
                CommonsdkPrivacyPlugin.replyStringResult(result, this.value);
                return;
            case 1:
                {
                    String value = this.value;
                    MainActivity.replyString(result, value);
                    return;
                }
            case 2:
                MainActivity.replyText(result, this.value);
                return;
            default:
                CommonsdkFlutterPlugin.replyString(result, this.value);
                return;
        }
    }

    /**
     * The two-argument form always selects 1, MainActivity.replyString.
     */
    public ResultStringTask(MethodChannel.Result result, String value) {
        this.selector = 1;
        this.value = value;
        this.result = result;
    }
}
