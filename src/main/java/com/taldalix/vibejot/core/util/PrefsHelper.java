package com.taldalix.vibejot.core.util;

/**
 * Static access to values in the SDK's one store (CryptoContextInitializer).
 */
public final class PrefsHelper {
    private PrefsHelper() {
    }

    /**
     * An empty stored value counts as absent, so it does not keep a later value from being saved.
     */
    public static boolean hasKey(String key) {
        return DeviceIdUtils.hasValue(key);
    }

    public static void save(String key, String value) {
        CryptoContextInitializer.getInstance().put(key, value);
    }

    public static String getDeviceId() {
        return DeviceIdUtils.getUdid();
    }
}
