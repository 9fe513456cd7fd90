package com.taldalix.vibejot;

/**
 * Runs a stored action for one of five runners picked by selector.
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
        // Selectors 0 and 1 are NativePhoneLoginHandler's posted actions, 2 SocialLoginHandler's
        // prepare timeout (logged first), 3 CommonsdkFlutterPlugin's and any value above 3
        // FlutterFilesdkPlugin's runOnMain.
        switch (selector) {
            case 0:
                action.call();
                return;
            case 1:
                action.call();
                return;
            case 2:
                LoginDebugEmitter.INSTANCE.log("超时", "准备阶段 25s");
                action.call();
                return;
            case 3:
                action.call();
                return;
            default:
                action.call();
                return;
        }
    }
}
