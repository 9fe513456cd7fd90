// Plain stand-in of the Umeng common SDK's UMConfigure (com.umeng.umsdk:common, served by no registry here).
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.debug.UMLog;

/** Keeps the init flag only: there is no Umeng statistics service to talk to. */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean isInit = false;

    public static UMLog umDebugLog = new UMLog();

    public static synchronized void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        if (context != null && appkey != null && appkey.length() > 0) {
            isInit = true;
        }
    }
}
