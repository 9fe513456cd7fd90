// Plain stand-in of MonitorSdk's log entry point (com.sdk.monitor, served by no registry here).
package com.sdk.monitor;

import android.util.Log;

import java.util.HashMap;

/** There is no monitor service here: an event is written to the Android log only. */
public class MonitorSdk {

    public static void addLog(String event, HashMap<String, Object> params) {
        Log.d("MonitorSdk", event + " " + params);
    }
}
