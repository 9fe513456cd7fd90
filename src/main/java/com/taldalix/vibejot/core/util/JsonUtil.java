package com.taldalix.vibejot.core.util;

import com.google.gson.Gson;

/**
 * Gson serialisation with one shared Gson, which is thread-safe. Null fields are left out.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
