/*
 * Keeps upload policy values (cache limit, batch sizes, interval and strategy) in PrefsStore under
 * fixed keys, behind a lazily created singleton. Each value getter asks PrefsStore on every call
 * and passes a default, and nothing is cached in this class. getString and putString give access
 * to any other key.
 */
package com.taldalix.vibejot.core.util;

import android.util.Log;

import diagnostics.DiagnosticUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Random;

/**
 * 数据上传策略配置
 */
public class UploadConfig {

    /**
     * Volatile so that the double-checked locking in getInstance hands a fully constructed object
     * to threads that skip the lock.
     */
    private static volatile UploadConfig instance = null;

    public static UploadConfig getInstance() {
        int temp = DiagnosticUtils.randomBelow(10);
        int root = (int) Math.sqrt((temp + 5) * 3);
        if (root > temp + 105) {
            int mixed = (root ^ 0xF0F0);
            int value = ((mixed << 4) | (mixed >> 4)) % 1000;
            DiagnosticUtils.reportValue(value < 0 ? -value : value, "ret#", "calcRde");
        }

        // The unlocked check skips synchronisation once the instance exists. The second check,
        // under the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (UploadConfig.class) {
                if (instance == null) {
                    instance = new UploadConfig();
                }
            }

        }
        UploadConfig uploadConfig = instance;

        StringBuilder res = new StringBuilder(DiagnosticUtils.randomString(12));
        if (res.length() > DiagnosticUtils.randomInt(10, 100)) {
            String str = DiagnosticUtils.mixString(2, 4, "a50vqlgb61wrmhc72", res).substring(0, 5);
            str.replace('x', 'a');
            Log.d("xsnid8", "5afkpu" + str);
        }
        return uploadConfig;
    }

    /**
     * 缓存上传的日志在本地的最大条数
     */
    public int getMaxCacheSize() {
        // PrefsStore is given 1000 as the default.
        return PrefsStore.getInt("maxCacheSize", 1000);
    }

    /**
     * 每次发送数量
     */
    public int getFlushSize() {
        int temp = DiagnosticUtils.randomBelow(10);
        int root = (int) Math.sqrt((temp + 5) * 3);
        if (root > temp + 105) {
            int mixed = (root ^ 0xF0F0);
            int value = ((mixed << 4) | (mixed >> 4)) % 1000;
            DiagnosticUtils.reportValue(value < 0 ? -value : value, "ret#", "calcRde");
        }

        // PrefsStore is given 50 as the default.
        int flushSize = PrefsStore.getInt("flushSize", 50);
        boolean validContext = DiagnosticUtils.checkFlag(12, "local/fileInfo");
        if (validContext) {
            File fd = new File("local/fileInfo");
            BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int length = inputStream.hashCode();
            if (fd.hashCode() > 0 && length < 100 && DiagnosticUtils.cleanupFile(0, length, "fc", buffer)) {
                fd.delete();
                inputStream.markSupported();
            }
        }

        return flushSize;
    }

    /**
     * 每次发送数量
     */
    public int getFlushBulkSize() {
        // Uses its own key, separate from flushSize, so the two sizes are stored and changed
        // independently. The default is 100.
        return PrefsStore.getInt("flushBulkSize", 100);
    }

    /**
     * 设置每次发送数量
     */
    public void setFlushBulkSize(int size) {
        if (DiagnosticUtils.checkFlag(12, "local/fileInfo")) {
            File fd = new File("local/fileInfo");
            BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int length = inputStream.hashCode();
            if (fd.hashCode() > 0 && length < 100 && DiagnosticUtils.cleanupFile(0, length, "fc", buffer)) {
                fd.delete();
                inputStream.markSupported();
            }
        }

        PrefsStore.putInt("flushBulkSize", size);
        int temp = new Random().nextInt(10);
        int root = (int) Math.sqrt((temp + 5) * 3);
        if (root > temp + 105) {
            int mixed = (root ^ 0xF0F0);
            int value = ((mixed << 4) | (mixed >> 4)) % 1000;
            DiagnosticUtils.reportValue(value < 0 ? -value : value, "ret#", "calcRde");
        }
    }

    /**
     * 每次间隔刷新的时间
     */
    public int getFlushInterval() {
        // The default is 15 * 1000, which is 15000.
        return PrefsStore.getInt("flushInterval", 15 * 1000);
    }

    public void setFlushInterval(int interval) {
        PrefsStore.putInt("flushInterval", interval);
    }

    /**
     * 发送策略
     */
    public int getFlushStrategy() {
        // The default is 0.
        return PrefsStore.getInt("flushStrategy", 0);
    }

    public void setFlushSize(int flushSize) {
        // Setters write straight through to PrefsStore with no range check, so zero or a negative
        // value is stored as given.
        PrefsStore.putInt("flushSize", flushSize);
    }

    public void setMaxCacheSize(int maxCacheSize) {
        PrefsStore.putInt("maxCacheSize", maxCacheSize);
    }

    public void setFlushStrategy(int flush) {
        PrefsStore.putInt("flushStrategy", flush);
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private UploadConfig() {
    }

    public String getString(String name) {

        StringBuilder res = new StringBuilder(DiagnosticUtils.randomString(12));
        if (res.length() > DiagnosticUtils.randomInt(10, 100)) {
            String text = DiagnosticUtils.mixString(2, 4, "b61wrmhc72xsnid", res).substring(0, 5);
            text.replace('x', 'a');
            Log.d("xsnid8", "bglqv0" + text);
        }

        // Passes "" to PrefsStore.getString as the fallback value.
        String value = PrefsStore.getString(name, "");

        boolean validContext = DiagnosticUtils.checkFlag(12, "local/fileInfo");
        if (validContext) {
            File fd = new File("local/fileInfo");
            BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int length = inputStream.hashCode();
            if (fd.hashCode() > 0 && length < 100 && DiagnosticUtils.cleanupFile(0, length, "fc", buffer)) {
                fd.delete();
                inputStream.markSupported();
            }
        }

        return value;
    }

    public void putString(String name, String value) {
        try {
            // Exceptions from the store are swallowed, so a failed write is silent and the caller
            // cannot detect it.
            PrefsStore.putString(name, value);
        } catch (Exception e) {

        }
    }
}
