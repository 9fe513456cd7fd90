package com.taldalix.vibejot.core.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsano.comx.module.MobileXSdk;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's one key-value store, on SharedPreferences. CacheUtils, ConfigStore, PrefsStore,
 * PrefsHelper, DeviceIdUtils, ClientDataStore and the MMKV stand-in all read and write it, so a
 * value put under one of those names is read under another.
 * Values are kept as strings: a String as it is, anything else as Gson JSON, which get(key, Type)
 * reads back. The OAID keys are kept in "vibe_jot_oaid", the file OaidPlatformBridge reads and
 * writes.
 */
public class CryptoContextInitializer {
    private static final String NAME = "mobilex_store";
    private static final String OAID_NAME = "vibe_jot_oaid";
    private static final Set<String> OAID_KEYS = new HashSet<>(Arrays.asList(MiitKeys.oaidKey, "OAID_PEM", "OAID_PEM_G"));
    private static CryptoContextInitializer instance;

    private final Gson gson = new Gson();
    private SharedPreferences prefs;
    private SharedPreferences oaidPrefs;

    protected CryptoContextInitializer() {
    }

    public static void init(Application application) {
        initialize(application);
    }

    /**
     * Binds the store to the application's preferences. Later calls keep the first binding.
     */
    public static synchronized void initialize(Context context) {
        CryptoContextInitializer store = getInstance();
        if (store.prefs == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            store.oaidPrefs = app.getSharedPreferences(OAID_NAME, Context.MODE_PRIVATE);
            store.prefs = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    public static synchronized CryptoContextInitializer getInstance() {
        if (instance == null) {
            instance = new CryptoContextInitializer();
        }
        return instance;
    }

    /**
     * A store used before init binds itself to MobileXSdk's application.
     */
    private SharedPreferences prefs(String key) {
        if (prefs == null) {
            initialize(MobileXSdk.getContext());
        }
        return OAID_KEYS.contains(key) ? oaidPrefs : prefs;
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, Object value) {
        String text = value == null || value instanceof String ? (String) value : gson.toJson(value);
        prefs(key).edit().putString(key, text).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void setValue(String key, Object value) {
        put(key, value);
    }

    public String getString(String key, String defValue) {
        return prefs(key).getString(key, defValue);
    }

    /**
     * A missing key reads as "".
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getValue(String key) {
        return getString(key);
    }

    public int getInt(String key, int defValue) {
        try {
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public long getLong(String key, long defValue) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        String text = getString(key);
        return TextUtils.isEmpty(text) ? defValue : Boolean.parseBoolean(text);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Null for a missing key. A String type gets the stored text as it is.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Type type) {
        String text = getString(key);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return type == String.class ? (T) text : gson.fromJson(text, type);
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return get(key, clazz);
    }

    /**
     * Removes every key that starts with the prefix (ClientDataStore keeps its keys under one).
     */
    public void clear(String prefix) {
        SharedPreferences.Editor editor = prefs(prefix).edit();
        for (String key : prefs(prefix).getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
