package com.taldalix.vibejot.core.util;

import android.os.Build;

/**
 * Device details attached to failure events, e.g. when no app store can open the update page:
 * "brand=xiaomi#model=M2012K11AC#sdk=33#release=13".
 */
public class ErrorDetail {

    private ErrorDetail() {
    }

    public static String getDetail() {
        return "brand=" + Build.BRAND
                + "#model=" + Build.MODEL
                + "#sdk=" + Build.VERSION.SDK_INT
                + "#release=" + Build.VERSION.RELEASE;
    }
}
