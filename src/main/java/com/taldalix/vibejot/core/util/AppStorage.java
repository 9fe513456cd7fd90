package com.taldalix.vibejot.core.util;

import android.app.Application;

/**
 * Storage of the SDK: binds the one key-value store (CryptoContextInitializer) to the
 * Application, so that what the pre-init keeps (key material, config) lands there.
 */
public class AppStorage {
    private static final AppStorage INSTANCE = new AppStorage();

    private AppStorage() {
    }

    public static AppStorage getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        CryptoContextInitializer.initialize(application);
    }
}
