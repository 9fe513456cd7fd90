package com.taldalix.vibejot.core.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identifiers. Stored ids (OAID, udid) are read from the SDK's one store.
 */
public final class DeviceIdUtils {
    private DeviceIdUtils() {
    }

    /**
     * A random UUID, made on first use and kept under MiitKeys.udidKey.
     */
    public static synchronized String getUdid() {
        String udid = getValue(MiitKeys.udidKey);
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString();
            CryptoContextInitializer.getInstance().put(MiitKeys.udidKey, udid);
        }
        return udid;
    }

    /**
     * The stored OAID. Without one, the ANDROID_ID when useAndroidId is set, otherwise "".
     */
    public static String getAdId(Context context, boolean useAndroidId) {
        String oaid = getValue(MiitKeys.oaidKey);
        return TextUtils.isEmpty(oaid) && useAndroidId ? getAndroidId(context) : oaid;
    }

    public static String getMiit(String key) {
        return getValue(key);
    }

    /**
     * A missing key reads as "".
     */
    public static String getValue(String key) {
        return CryptoContextInitializer.getInstance().getString(key);
    }

    public static boolean hasValue(String key) {
        return !TextUtils.isEmpty(getValue(key));
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
