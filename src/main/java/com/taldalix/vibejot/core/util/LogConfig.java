/*
 * Stores and reads three log settings through CryptoContextInitializer's shared instance;
 * saveLogConfig writes all three keys the getters read, and each getter falls back to its default
 * (count 1, size 1024, enabled true) when nothing is stored.
 */
package com.taldalix.vibejot.core.util;

public class LogConfig {

    public static int getLogCount() {
        return CryptoContextInitializer.getInstance().getInt("logconfig_logcount", 1);
    }

    public static void saveLogConfig(boolean isEnable, long logSize, int logCount) {
        CryptoContextInitializer.getInstance().put("logconfig_logstate", Boolean.valueOf(isEnable));
        CryptoContextInitializer.getInstance().put("logconfig_logsize", Long.valueOf(logSize));

        CryptoContextInitializer.getInstance().put("logconfig_logcount", Integer.valueOf(logCount));
    }

    public static long getLogSize() {
        return CryptoContextInitializer.getInstance().getLong("logconfig_logsize", 1024L);
    }

    public static boolean isLogEnabled() {
        return CryptoContextInitializer.getInstance().getBoolean("logconfig_logstate", true);
    }
}
