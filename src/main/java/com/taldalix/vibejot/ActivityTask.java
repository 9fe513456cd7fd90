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
        // Selector 0 is fixIfNeeded's first pass and 1 its delayed ones. Every value calls applyFix.
        switch (selector) {
            case 0:
                AuthWebViewActivityFixer.INSTANCE.applyFix(activity);
                return;
            case 1:
                AuthWebViewActivityFixer.INSTANCE.applyFix(activity);
                return;
            default:
                AuthWebViewActivityFixer.INSTANCE.applyFix(activity);
                return;
        }
    }
}
