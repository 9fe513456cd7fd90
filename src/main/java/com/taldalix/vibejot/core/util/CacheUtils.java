/*
 * Passes a key and Serializable value to CryptoContextInitializer's shared instance.
 */
package com.taldalix.vibejot.core.util;

import java.io.Serializable;

public class CacheUtils {
    public static void put(String key, Serializable value) {
        CryptoContextInitializer.getInstance().put(key, value);
    }
}
