package com.calsano.comx.module.analytics;

import com.calsano.comx.module.MobileXSdk;
import com.taldalix.vibejot.core.util.BatchLogStore;
import com.taldalix.vibejot.core.util.LogUploader;
import com.taldalix.vibejot.core.util.Logger;

/**
 * The LogUploader behind DataXClickAgent. track turns the event into its JSON line at once, so
 * the event keeps the time it happened, then stores it and triggers an upload on the uploader's
 * single thread: at once when a full batch (flush size) is waiting, otherwise after the flush
 * interval.
 */
final class DataXUploader extends LogUploader {

    private static final String TAG = "PageOperation";

    @Override
    public void track(final String eventName, DataXEvent properties) {
        final String json = buildEventJson(eventName, properties);
        if (json == null) {
            Logger.warn(TAG, "track---> event dropped, no json: " + eventName);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BatchLogStore.getInstance().insert(json);
                if (BatchLogStore.getInstance().count() >= DataXConfigure.getConfigOptions().getFlushSize()) {
                    executeUploadTask();
                } else {
                    scheduleUpload();
                }
            }
        });
    }

    @Override
    public void flush() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeUploadTask();
            }
        });
    }

    /**
     * Ends the round without sending while the SDK has no init config (no server address yet),
     * or when building the request throws; the events stay stored for the next trigger.
     */
    @Override
    public void startUploadLog() {
        if (MobileXSdk.getInitConfig() == null) {
            uploadTaskPending = false;
            uploadIndex = 0;
            return;
        }
        try {
            super.startUploadLog();
        } catch (RuntimeException e) {
            Logger.warn(TAG, "startUploadLog failed: " + e);
            uploadTaskPending = false;
            uploadIndex = 0;
            isUploading = false;
        }
    }
}
