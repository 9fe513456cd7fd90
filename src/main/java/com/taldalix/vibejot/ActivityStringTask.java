package com.taldalix.vibejot;

import android.app.Activity;

/**
 * Passes an activity and a string to a policy-page opener or a WeChat dispatch.
 */
public final class ActivityStringTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final Activity activity;
    public final String value;

    public ActivityStringTask(Activity activity, String value, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        // Only selector 0 opens the policy page. Every other value dispatches through
        // WxLoginBridge.
        switch (selector) {
            case 0:
                AuthWebViewActivityFixer.openPolicyPage(activity, value);
                return;
            default:
                WxLoginBridge.dispatchToActivity(activity, value);
                return;
        }
    }
}
