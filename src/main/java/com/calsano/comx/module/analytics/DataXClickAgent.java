package com.calsano.comx.module.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.calsano.comx.module.MobileXSdk;
import com.taldalix.vibejot.core.util.CacheEvent;
import com.taldalix.vibejot.core.util.EventReporter;
import com.taldalix.vibejot.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point for analytics events. Events go to the backend in batches through DataXUploader
 * (local table, then statistics records.do). Events sent before the SDK holds its Application
 * are kept in memory, at most 200, and are tracked with the next event once it does.
 */
public class DataXClickAgent {

    private static final String TAG = "MobileX";
    /**
     * A pause longer than this starts a new session in SessionTracker.
     */
    private static final long SESSION_INTERVAL = 30 * 1000L;
    private static final int MAX_CACHED_EVENTS = 200;

    private static final List<CacheEvent> cachedEvents = new ArrayList<>();
    private static EventReporter reporter;

    /**
     * How pages are counted: AUTO from activity lifecycle callbacks, MANUAL through
     * SessionTracker.startPage/endPage.
     */
    public enum PageMode {
        AUTO,
        MANUAL
    }

    private DataXClickAgent() {
    }

    public static long getSessionInterval() {
        return SESSION_INTERVAL;
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, new DataXEvent());
    }

    /**
     * The fields are copied, so the caller may change or reuse its DataXEvent afterwards. An
     * empty event id is dropped. The context is not needed: events are stored and sent with the
     * SDK's Application.
     */
    public static void onEvent(Context context, String eventId, DataXEvent ext) {
        if (TextUtils.isEmpty(eventId)) {
            Logger.warn(TAG, "onEvent---> empty event id");
            return;
        }
        DataXEvent fields = new DataXEvent();
        if (ext != null) {
            fields.putAll(ext);
        }
        Logger.log(TAG, "onEvent---> " + eventId + " ext: " + fields);
        List<CacheEvent> pending;
        EventReporter target;
        synchronized (DataXClickAgent.class) {
            if (MobileXSdk.getContext() == null) {
                if (cachedEvents.size() >= MAX_CACHED_EVENTS) {
                    cachedEvents.remove(0);
                }
                cachedEvents.add(new CacheEvent(eventId, fields));
                return;
            }
            if (reporter == null) {
                reporter = new DataXUploader();
            }
            target = reporter;
            pending = new ArrayList<>(cachedEvents);
            cachedEvents.clear();
        }
        for (CacheEvent event : pending) {
            target.track(event.getEventName(), event.getExtData());
        }
        target.track(eventId, fields);
    }
}
