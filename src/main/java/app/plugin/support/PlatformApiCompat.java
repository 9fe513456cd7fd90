/*
 * Gathers static one-line calls to newer Android APIs: package-manager flags, ICU hour-cycle
 * ordinals, back-callback registration and a typed Intent extra lookup. None of them holds state.
 */
package app.plugin.support;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.icu.text.DateFormat;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class PlatformApiCompat {

    public static PackageManager.ResolveInfoFlags getDefaultResolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static int getHourCycle12Ordinal() {
        // Ordinals follow the platform enum's declaration order, so compare them only with other
        // ordinals of this enum.
        return DateFormat.HourCycle.HOUR_CYCLE_12.ordinal();
    }

    public static PackageManager.ResolveInfoFlags getResolveInfoFlags() {
        // MATCH_DEFAULT_ONLY limits matches to activities that accept the default category, unlike
        // the zero flags above.
        return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static int getHourCycle23Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_23.ordinal();
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback backCallback) {
        // PRIORITY_OVERLAY puts this callback ahead of default-priority callbacks on the same
        // dispatcher.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, backCallback);
    }

    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
    }

    public static int getHourCycle24Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_24.ordinal();
    }

    public static Object getSubIntentExtra(Intent intent) {
        // Returns null when the extra is absent.
        return intent.getParcelableExtra("sub_intent_key", Intent.class);
    }

    public static int getHourCycle11Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_11.ordinal();
    }

    public static OnBackInvokedCallback toBackCallback(Object obj) {
        return (OnBackInvokedCallback) obj;
    }
}
