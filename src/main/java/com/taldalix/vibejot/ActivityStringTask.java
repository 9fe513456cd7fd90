package com.taldalix.vibejot;

import android.app.Activity;

import com.calsano.comx.login.LoginClient;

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
        // Only selector 0 opens the policy page (value is the row title). Every other value hands
        // the WeChat code in value to LoginClient, as WxLoginBridge.completeWithCode does.
        switch (selector) {
            case 0:
                if (!activity.isFinishing()) {
                    String url = AuthWebViewActivityFixer.INSTANCE.readActivityUrlField(activity);
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        LoginDebugEmitter.INSTANCE.log("AuthWebFix", "list item -> PolicyWebView title=" + value + " url=" + url);
                        PolicyWebViewActivity.Companion.start(activity, value.isBlank() ? "协议" : value, url);
                        activity.finish();
                    }
                }
                return;
            default:
                LoginDebugEmitter.INSTANCE.log("WxLoginBridge", "setAuthor host=" + activity.getClass().getSimpleName());
                LoginClient.getInstance().setAuthor(value);
                return;
        }
    }
}
