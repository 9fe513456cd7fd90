/*
 * Contract for recording a named event with its properties, and for flushing recorded events.
 */
package com.taldalix.vibejot.core.util;

import com.calsano.comx.module.analytics.DataXEvent;

public interface EventReporter {
    void track(String eventName, DataXEvent properties);

    void flush();
}
