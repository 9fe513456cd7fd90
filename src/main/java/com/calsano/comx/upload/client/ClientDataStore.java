package com.calsano.comx.upload.client;

import com.taldalix.vibejot.core.util.CryptoContextInitializer;

/**
 * FileClient's cached settings, kept in the SDK's one store under the prefix "file_client_" so
 * that clear() removes these keys only.
 */
public final class ClientDataStore {
    private static final String PREFIX = "file_client_";
    private static final ClientDataStore INSTANCE = new ClientDataStore();

    private ClientDataStore() {
    }

    public static ClientDataStore getInstance() {
        return INSTANCE;
    }

    /**
     * A missing key reads as "".
     */
    public String getString(String key) {
        return CryptoContextInitializer.getInstance().getString(PREFIX + key);
    }

    public boolean getBoolean(String key) {
        return CryptoContextInitializer.getInstance().getBoolean(PREFIX + key);
    }

    public void put(String key, String value) {
        CryptoContextInitializer.getInstance().put(PREFIX + key, value);
    }

    public void put(String key, boolean value) {
        CryptoContextInitializer.getInstance().put(PREFIX + key, value);
    }

    public void clear() {
        CryptoContextInitializer.getInstance().clear(PREFIX);
    }
}
