package com.taldalix.vibejot;

import kotlin.jvm.functions.Function0;

/**
 * Runs a stored action for one of five runners picked by selector.
 */
public final class CallbackTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final Function0<Object> action;

    public CallbackTask(Function0<Object> action, int selector) {
        this.selector = selector;
        this.action = action;
    }

    @Override
    public final void run() {
        // Selectors 0 and 1 are NativePhoneLoginHandler's posted actions, 2 SocialLoginHandler's
        // prepare timeout (logged first), 3 CommonsdkFlutterPlugin's and any value above 3
        // FlutterFilesdkPlugin's runOnMain.
        switch (selector) {
            case 0:
                action.invoke();
                return;
            case 1:
                action.invoke();
                return;
            case 2:
                LoginDebugEmitter.INSTANCE.log("超时", "准备阶段 25s");
                action.invoke();
                return;
            case 3:
                action.invoke();
                return;
            default:
                action.invoke();
                return;
        }
    }
}
