package com.taldalix.vibejot;

import android.text.TextUtils;

import com.calsano.comx.utils.ConfigUtils;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MapperFunction implements Function1<Object, Object> {
    /** Picks which mapping {@link #invoke(Object)} applies. */
    public final int selector;

    public MapperFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object p) {
        // The input type depends on the selector: 0 takes a String, 1 a Map.Entry, 2 a Boolean,
        // and 3 and up a Byte. A mismatch throws ClassCastException. Selectors 3 and up are the
        // two-digit hex of a byte (OaidPlatformBridge.md5Hex, SocialLoginHandler's signature MD5).
        switch (this.selector) {
            case 0:
                // PrivacyCenterWebPlatformView's test host in JS quotes.
                return "'" + p + "'";
            case 1:
                {
                    // CommonsdkPrivacyDiagnostics' params preview: each value cut to 12 characters.
                    Map.Entry entry = (Map.Entry) p;
                    String v = (String) entry.getValue();
                    return entry.getKey() + "=" + (v.length() > 12 ? v.substring(0, 12) : v);
                }
            case 2:
                // MobileXSdkBootstrap's native init result: a failure with no token allows a retry.
                if (!(Boolean) p && TextUtils.isEmpty(ConfigUtils.getUserToken())) {
                    MobileXSdkBootstrap.INSTANCE.setInitStarted(false);
                    MobileXSdkBootstrap.INSTANCE.flushError("INIT_FAIL", "MobileXSdk.init 失败");
                }
                return Unit.INSTANCE;
            case 3:
                return String.format("%02x", (Byte) p);
            case 4:
                return String.format("%02x", (Byte) p);
            default:
                return String.format("%02x", (Byte) p);
        }
    }
}
