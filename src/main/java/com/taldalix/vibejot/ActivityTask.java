package com.taldalix.vibejot;

import android.app.Activity;

/**
 * Runs one of three AuthWebViewActivityFixer entry points for the given activity.
 */
public final class ActivityTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final Activity activity;

    public ActivityTask(Activity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Selector 0 calls runFixNow and 1 calls scheduleFix. Any other value calls applyFix.
        switch (selector) {
            case 0:
                AuthWebViewActivityFixer.runFixNow(activity);
                return;
            case 1:
                AuthWebViewActivityFixer.scheduleFix(activity);
                return;
            default:
                AuthWebViewActivityFixer.applyFix(activity);
                return;
        }
    }
}
