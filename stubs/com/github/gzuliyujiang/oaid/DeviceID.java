// Plain stand-in of the Android_CN_OAID library's DeviceID (com.github.gzu-liyujiang:Android_CN_OAID, served by no registry here).
package com.github.gzuliyujiang.oaid;

import android.content.Context;

/** No vendor OAID service answers on this device: getOAID reports onOAIDGetError at once. */
public final class DeviceID {

    private DeviceID() {
    }

    public static void getOAID(Context context, IGetter getter) {
        if (getter != null) {
            getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
        }
    }
}
