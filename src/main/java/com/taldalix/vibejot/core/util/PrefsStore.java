/*
 * Static shortcuts to the shared CryptoContextInitializer instance, so values land in the same
 * preferences the other store classes use.
 */
package com.taldalix.vibejot.core.util;

/**
 * Static access to the SDK's one store (CryptoContextInitializer).
 */
public final class PrefsStore {
    private PrefsStore() {
    }

    public static int getInt(String key, int defValue) {
        return CryptoContextInitializer.getInstance().getInt(key, defValue);
    }

    /**
     * The int is stored as Gson text, e.g. 42 becomes "42", which getInt parses back.
     */
    public static void putInt(String key, int value) {
        CryptoContextInitializer.getInstance().put(key, value);
    }

    public static String getString(String key, String defValue) {
        return CryptoContextInitializer.getInstance().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        CryptoContextInitializer.getInstance().put(key, value);
    }
}
