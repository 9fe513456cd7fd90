package com.taldalix.vibejot;

import java.util.Map;

public final class MapperFunction implements callbacks.ResultCallback {
    /** Picks which mapping {@link #invoke(Object)} applies. */
    public final int selector;

    public MapperFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object p) {
        // The input type depends on the selector: 0 takes a String, 1 a Map.Entry, 2 a Boolean,
        // and 3 and up a Byte. A mismatch throws ClassCastException. Any value above 4 uses
        // toHexByte.
        switch (this.selector) {
            case 0:
                return PrivacyCenterWebPlatformView.Companion.wrapInQuotes((String) p);
            case 1:
                return CommonsdkPrivacyDiagnostics.readAppVersion((Map.Entry) p);
            case 2:
                return MobileXSdkBootstrap.optionContainsInitErrorOnMainThread((Boolean) p);
            case 3:
                return OaidPlatformBridge.formatByteHex((Byte) p);
            case 4:
                return SdkBlockGuard.encodeRequestBodyToStringUTF8((Byte) p);
            default:
                return SocialLoginHandler.toHexByte((Byte) p);
        }
    }
}
