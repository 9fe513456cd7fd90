// Stand-in for Tencent MMKV (com.tencent:mmkv): its values live in the SDK's one store,
// com.taldalix.vibejot.core.util.CryptoContextInitializer, on SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;

import com.taldalix.vibejot.core.util.CryptoContextInitializer;

public class MMKV {
    /**
     * Binds the store to the application; returns the root directory as MMKV does.
     */
    public static String initialize(Context context) {
        CryptoContextInitializer.initialize(context);
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }
}
