package com.taldalix.vibejot.core.util;

/**
 * One open page in SessionTracker: the page name and the millis at which it started.
 */
public class PageRecord {
    private String name;
    private long startTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
