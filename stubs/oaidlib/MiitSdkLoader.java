// Plain stand-in of the Android_CN_OAID library's DeviceID.getOAID, under the name the code gives it (oaidlib).
package oaidlib;

import android.content.Context;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

/** Asks the same library stand-in as OaidPlatformBridge, so both paths answer alike (here: not supported). */
public final class MiitSdkLoader {

    private MiitSdkLoader() {
    }

    public static void loadOaid(Context context, final OaidLibraryCallback callback) {
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                callback.onOAIDGetComplete(result);
            }

            @Override
            public void onOAIDGetError(Exception error) {
                callback.onOAIDGetError(error);
            }
        });
    }
}
