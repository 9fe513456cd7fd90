package com.calsano.comx.module.analytics;

import java.util.HashMap;

/**
 * Extra fields of one analytics event, name to value. Gson writes it as the event's "ext"
 * object, so values should be strings, numbers or booleans.
 */
public class DataXEvent extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
