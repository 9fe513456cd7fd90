package com.taldalix.vibejot;

import com.evvatia.commonsdk_flutter.CommonsdkFlutterPlugin;

import io.flutter.plugin.common.MethodChannel;

/**
 * Sends a boolean reply through one of five static handlers.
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
        // Selectors 0 and 1 go to CommonsdkPrivacyPlugin, and 2 and 3 to MainActivity. Any value
        // above 3 goes to CommonsdkFlutterPlugin.
        switch (selector) {
            case 0:
                CommonsdkPrivacyPlugin.replyBooleanSuccess(result, value);
                return;
            case 1:
                CommonsdkPrivacyPlugin.replyBooleanResult(result, value);
                return;
            case 2:
                MainActivity.replyBoolean(result, value);
                return;
            case 3:
                MainActivity.replyBooleanValue(result, value);
                return;
            default:
                CommonsdkFlutterPlugin.replyBoolean(result, value);
                return;
        }
    }
}
