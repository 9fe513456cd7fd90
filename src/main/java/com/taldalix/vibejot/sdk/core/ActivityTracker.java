package com.taldalix.vibejot.sdk.core;

import android.app.Activity;

import com.taldalix.vibejot.core.util.ActivityStack;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.MobXHelper;

/**
 * Marks the end of the SDK start-up, called after each start-up config answer: logs the page the
 * app is on (the given activity, or with null the top one of ActivityStack) and sends MobXHelper's
 * start-up report. MobXHelper sends it once, and only once a status is set, so calls after a
 * retried or repeated answer send nothing more.
 */
public class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void track(Activity activity) {
        Activity page = activity != null ? activity : ActivityStack.getInstance().getTopActivity();
        Logger.debug("LauncherMonitor", "track---> page: " + (page == null ? "none" : page.getClass().getName()));
        MobXHelper.getInstance().report();
    }
}
