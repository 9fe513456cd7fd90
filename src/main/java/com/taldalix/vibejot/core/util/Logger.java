/*
 * Every logging method funnels into debug, info, warn or error, and those check the one shared
 * flag before calling android.util.Log, so the aliases (log, logWithTag, logDebug, logInfo) obey
 * the same switch. isEnabled, isDebug and isLoggable all return that flag. Messages pass through
 * String.valueOf, so a null message is logged as the text null.
 */
package com.taldalix.vibejot.core.util;

import android.util.Log;

/**
 * The SDK's logger, on android.util.Log. It writes nothing until setEnabled(true); InitManager
 * passes the init config's debug flag. Messages without a tag go out under "MobileX".
 */
public final class Logger {
    private static final String TAG = "MobileX";
    /** Logcat cuts an entry at about 4 KB, so logLong writes longer text in pieces of this size. */
    private static final int CHUNK = 3000;
    /**
     * Volatile so that a setEnabled call on one thread is seen by logging calls on any other
     * thread without locking.
     */
    private static volatile boolean enabled;

    private Logger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static boolean isLoggable() {
        return enabled;
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logLong(String msg) {
        String text = String.valueOf(msg);
        // Example: a 7000-character message goes out as three entries, characters 0-2999,
        // 3000-5999 and 6000-6999, with Math.min keeping the last piece inside the text. An empty
        // message writes nothing.
        for (int start = 0; start < text.length(); start += CHUNK) {
            debug(TAG, text.substring(start, Math.min(text.length(), start + CHUNK)));
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
