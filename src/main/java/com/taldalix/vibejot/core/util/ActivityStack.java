package com.taldalix.vibejot.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Process-wide list of the app's live activities, oldest first, kept by lifecycle callbacks.
 * The callbacks arrive on the main thread; the lists are guarded by this object so other threads
 * can read them.
 */
public class ActivityStack {

    private static volatile ActivityStack instance;

    /**
     * True while at least one activity of the app is started, i.e. visible.
     */
    public volatile boolean isAppInForeground;

    private final List<Activity> activities = new ArrayList<>();
    private final Set<Activity> startedActivities = new HashSet<>();
    private boolean registered;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the callbacks once; later calls do nothing. An activity created before this call
     * is added when it is next started or resumed.
     */
    public synchronized void init(Application application) {
        if (registered || application == null) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                add(activity);
                setStarted(activity, true);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                add(activity);
                setStarted(activity, true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                setStarted(activity, false);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                setStarted(activity, false);
                synchronized (ActivityStack.this) {
                    activities.remove(activity);
                }
            }
        });
        Logger.log("ActivityStack", "init---> registered");
    }

    private synchronized void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    private synchronized void setStarted(Activity activity, boolean started) {
        if (started) {
            startedActivities.add(activity);
        } else {
            startedActivities.remove(activity);
        }
        isAppInForeground = !startedActivities.isEmpty();
    }

    /**
     * A snapshot, oldest first; later changes to the stack do not show in it.
     */
    public synchronized List<Activity> getActivities() {
        return Collections.unmodifiableList(new ArrayList<>(activities));
    }

    /**
     * The newest live activity that is not finishing, or null.
     */
    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every tracked activity, newest first. The entries leave the stack as their
     * onDestroy arrives.
     */
    public void finishAll() {
        List<Activity> snapshot = getActivities();
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            Activity activity = snapshot.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
