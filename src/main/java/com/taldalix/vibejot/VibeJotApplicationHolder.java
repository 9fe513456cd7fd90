/*
 * Keeps one Context in a static field shared by every caller through INSTANCE; getAppContext
 * returns null until setAppContext runs.
 */
package com.taldalix.vibejot;

import android.content.Context;

public final class VibeJotApplicationHolder {
    public static final VibeJotApplicationHolder INSTANCE = new VibeJotApplicationHolder();
    private static Context appContext;

    private VibeJotApplicationHolder() {
    }

    public final Context getAppContext() {
        return appContext;
    }

    public final void setAppContext(Context context) {
        appContext = context;
    }
}
