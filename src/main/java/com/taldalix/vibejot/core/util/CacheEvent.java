/*
 * Pairs an event name with a DataXEvent payload; both fields are set only in the constructor and
 * read through the getters and toString.
 */
package com.taldalix.vibejot.core.util;

import com.calsano.comx.module.analytics.DataXEvent;

public class CacheEvent {
    private String eventName;

    private DataXEvent extData;

    public CacheEvent(String eventName, DataXEvent extData) {
        this.eventName = eventName;
        this.extData = extData;
    }

    public String getEventName() {
        return eventName;
    }

    public DataXEvent getExtData() {
        return extData;
    }

    @Override
    public String toString() {
        // A null name or payload prints as the text null.
        return "CacheEvent{event='" + eventName + "', ext=" + extData + "}";
    }
}
