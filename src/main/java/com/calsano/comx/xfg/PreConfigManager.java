package com.calsano.comx.xfg;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldalix.vibejot.core.util.CryptoContextInitializer;
import com.taldalix.vibejot.core.util.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Values of the cached pre-config (the data of getConfig.do, kept as JSON in the store under
 * "preConfig"), for web pages. The key material of the pre-config (awsK, awsNum and the RSA keys,
 * held by AwsCredentialSource) is never handed out.
 */
public class PreConfigManager {

    private static final String TAG = "PreConfigManager";
    /**
     * Store key of the pre-config JSON object.
     */
    private static final String CACHE_KEY = "preConfig";
    private static final Set<String> SECRET_NAMES = new HashSet<>(Arrays.asList("awsK", "awsNum", "publicKey", "privateKey"));

    private static final PreConfigManager instance = new PreConfigManager();

    private PreConfigManager() {
    }

    public static PreConfigManager getInstance() {
        return instance;
    }

    /**
     * The entry named zone: when it is an object, its member named type; otherwise the entry
     * itself. Text and numbers come as text, objects and arrays as JSON; null when nothing is
     * cached, the entry is missing or it is key material.
     */
    public String getValue(String zone, String type) {
        if (TextUtils.isEmpty(zone) || SECRET_NAMES.contains(zone)) {
            return null;
        }
        JsonObject config;
        try {
            config = CryptoContextInitializer.getInstance().get(CACHE_KEY, JsonObject.class);
        } catch (Exception e) {
            Logger.warn(TAG, "getValue---> cache unreadable: " + e);
            return null;
        }
        if (config == null || !config.has(zone)) {
            return null;
        }
        JsonElement value = config.get(zone);
        if (value.isJsonObject() && !TextUtils.isEmpty(type)) {
            value = value.getAsJsonObject().get(type);
        }
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
