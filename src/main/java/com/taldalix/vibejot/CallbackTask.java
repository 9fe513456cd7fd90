package com.taldalix.vibejot;

import com.evvatia.commonsdk_flutter.CommonsdkFlutterPlugin;
import com.evvatia.flutter_filesdk.FlutterFilesdkPlugin;

/**
 * Runs a stored action through one of five static runners picked by selector.
 */
public final class CallbackTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final callbacks.Action action;

    public CallbackTask(callbacks.Action action, int selector) {
        this.selector = selector;
        this.action = action;
    }

    @Override
    public final void run() {
        // Selectors 0 and 1 both go to NativePhoneLoginHandler but call different methods. Any
        // value above 3 goes to FlutterFilesdkPlugin.
        switch (selector) {
            case 0:
                NativePhoneLoginHandler.runTaskDirect(action);
                return;
            case 1:
                NativePhoneLoginHandler.invokeTask(action);
                return;
            case 2:
                SocialLoginHandler.runAction(action);
                return;
            case 3:
                CommonsdkFlutterPlugin.runAction(action);
                return;
            default:
                FlutterFilesdkPlugin.runAction(action);
                return;
        }
    }
}
