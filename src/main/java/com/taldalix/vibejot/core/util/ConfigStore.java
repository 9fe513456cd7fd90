package com.taldalix.vibejot.core.util;

/**
 * ConfigStore is another name of the SDK's one store: ConfigStore.getInstance() is
 * CryptoContextInitializer.getInstance().
 */
public final class ConfigStore extends CryptoContextInitializer {
    private ConfigStore() {
    }
}
