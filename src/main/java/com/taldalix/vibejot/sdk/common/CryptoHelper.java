package com.taldalix.vibejot.sdk.common;

/**
 * Stand-in for the SDK's string decoder. The project decodes no hidden string, so decode returns
 * its input unchanged.
 */
public final class CryptoHelper {
    private CryptoHelper() {
    }

    public static String decode(String text) {
        return text;
    }
}
