package com.taldalix.vibejot.sdk.support;

import android.content.Context;

public class CloseClickListener {

    /**
     * The app id the backend knows the app by (appUpdate.do's appId): its package name.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
