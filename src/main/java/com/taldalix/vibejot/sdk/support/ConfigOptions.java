package com.taldalix.vibejot.sdk.support;

import com.taldalix.vibejot.core.util.UploadConfig;

/**
 * Upload settings of the data module, read from UploadConfig by load(); a getter loads them
 * first if load() has not run yet.
 */
public class ConfigOptions {
    private boolean loaded;
    private int flushInterval;
    private int maxCacheSize;
    private int flushSize;

    public ConfigOptions() {
    }

    public void load() {
        UploadConfig uploadConfig = UploadConfig.getInstance();
        flushInterval = uploadConfig.getFlushInterval();
        maxCacheSize = uploadConfig.getMaxCacheSize();
        flushSize = uploadConfig.getFlushSize();
        loaded = true;
    }

    /**
     * Millis between two uploads.
     */
    public int getFlushInterval() {
        if (!loaded) {
            load();
        }
        return flushInterval;
    }

    /**
     * Most records kept on the device.
     */
    public int getMaxCacheSize() {
        if (!loaded) {
            load();
        }
        return maxCacheSize;
    }

    /**
     * Records sent per upload.
     */
    public int getFlushSize() {
        if (!loaded) {
            load();
        }
        return flushSize;
    }
}
