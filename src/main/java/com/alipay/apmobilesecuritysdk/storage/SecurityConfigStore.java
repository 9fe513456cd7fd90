/*
 * Reads and stores string values encrypted with CipherHelper's key in two places: a
 * SharedPreferences file named name, and a JSON object held in a system property named name whose
 * fields are encrypted values. The two JSON methods lock on the class object, so readJsonValue
 * never interleaves with writeJsonValue's clearing of the property; the preference methods take no
 * lock. Every method swallows any Throwable and turns a null context or an empty name or key into
 * a null result or a no-op. writeJsonValue finishes by clearing the property and deleting a file
 * of the same name under .SystemConfig on external storage.
 */
package com.alipay.apmobilesecuritysdk.storage;

import support.SharedStorageWriter;
import support.StringChecks;

import crypto.CipherHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 安全数据存储
 */
public class SecurityConfigStore {

    /**
     * 从存储中读取SharedPreference下的value
     * @param context    上下文对象
     * @param name       存储文件名称
     * @param key        key
     * @return SharedPreference下的key的value
     */
    public static String readPrefValue(Context context, final String name, final String key) {
        try {
            // A null context or an empty name or key skips to the final return null, with nothing
            // thrown.
            if (context != null && !StringChecks.isEmpty(name) && !StringChecks.isEmpty(key)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                final String res = sharedPreferences.getString(key, "");
                // A missing key reads as "", so an absent entry and an empty stored string both
                // give null without calling decrypt.
                return StringChecks.isEmpty(res) ? null : CipherHelper.decrypt(CipherHelper.getKey(), res);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 从系统属性中读取指定的key的value<br/>
     * @param name      文件名
     * @param key       key
     */
    public static String readJsonValue(final String name, final String key) {
        // The lock guards the read of the property against writeJsonValue's clear, which uses the
        // same class lock.
        synchronized (SecurityConfigStore.class) {
            if (StringChecks.isEmpty(name) || StringChecks.isEmpty(key)) {
                return null;
            }
            try {
                // A property that is absent or empty means nothing has been stored, so the method
                // answers null without parsing.
                String value = CipherHelper.getSystemProperty(name);
                if (StringChecks.isEmpty(value)) {
                    return null;
                }
                JSONObject jsonValue = new JSONObject(value);
                // getString throws JSONException for a missing key, and the catch below turns that
                // into null. For example, with property {"a":"x"}, key "b" gives null.
                String emValue = jsonValue.getString(key);
                if (StringChecks.isEmpty(emValue)) {
                    return null;
                }
                return CipherHelper.decrypt(CipherHelper.getKey(), emValue);
            } catch (Throwable t) {
            }
            return null;
        }
    }

    /**
     * 写数据到存储中(SharedPreference)
     * @param context    上下文对象
     * @param name       文件名
     * @param key        key
     * @param value      value
     */
    public static void writePrefValue(Context context, final String name, final String key, final String value) {
        try {
            // Checked before any encryption, so bad input costs nothing and writes nothing.
            if (StringChecks.isEmpty(name) || StringChecks.isEmpty(key) || context == null) {
                return;
            }

            String emValue = CipherHelper.encrypt(CipherHelper.getKey(), value);
            // The map has a single entry, so saveMap stores only this key under name.
            HashMap values = new HashMap<>();
            values.put(key, emValue);
            SharedStorageWriter.saveMap(context, name, values);
        } catch (Throwable e) {
        }
    }

    /**
     * 构建加密后的JSON值, 清除系统属性并删除sdcard上的缓存文件
     * @param name
     * @param key
     * @param value
     */
    public static void writeJsonValue(final String name, final String key,
                                      final String value) {
        synchronized (SecurityConfigStore.class) {
            if (StringChecks.isEmpty(name) || StringChecks.isEmpty(key)) {
                return;
            }
            try {
                // The existing JSON is read first so that the other keys already in it are kept
                // next to the new one.
                String oldJsonV = CipherHelper.getSystemProperty(name);
                JSONObject jsonObjectVal = new JSONObject();
                if (StringChecks.isNotEmpty(oldJsonV)) {
                    try {
                        // Malformed old JSON falls back to an empty object instead of aborting, so
                        // that key's value starts a fresh object.
                        jsonObjectVal = new JSONObject(oldJsonV);
                    } catch (Exception ex) {
                        jsonObjectVal = new JSONObject();
                    }
                }
                // 数据加密
                String emValue = null;
                emValue = CipherHelper
                        .encrypt(CipherHelper.getKey(), value);
                jsonObjectVal.put(key, emValue);
                jsonObjectVal.toString();
                // Its own try lets a failure here, such as a SecurityException, still reach the
                // file deletion below.
                try {
                    // 删除之前的值
                    System.clearProperty(name);
                } catch (Throwable e) {
                }
                deleteSdcardFile(name);
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * 删除sdcard上的缓存文件<br/>
     * @param name  文件名称
     */
    private static void deleteSdcardFile(final String name) {
        if (StringChecks.isSdCardMounted()) {
            // For example, name "cfg" resolves to .SystemConfig/cfg under the external storage
            // root.
            final String docPath = ".SystemConfig" + File.separator
                    + name;
            try {
                if (StringChecks.isSdCardMounted()) {
                    File docFile = new File(Environment.getExternalStorageDirectory(), docPath);
                    // Only a regular file is removed. A directory with that name, or a missing
                    // file, is left alone.
                    if (docFile.exists() && docFile.isFile()) {
                        docFile.delete();
                    }
                }
            } catch (Exception t) {
            }
        }
    }

}
