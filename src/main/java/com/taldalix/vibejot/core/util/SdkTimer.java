/*
 * Stores wall-clock timings by key in one static Hashtable that every caller shares. startRecord
 * stamps a start time, getElapsed stamps an end and returns the difference in milliseconds, and
 * reset drops every record. getElapsed does not remove the key, so a second call still measures
 * from the same start.
 */
package com.taldalix.vibejot.core.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

/**
 * 时间统计
 */
public class SdkTimer {
    private static final Map<String, TimeRecord> records = new Hashtable<>();

    /**
     * The private constructor means records are only created inside startRecord.
     */
    public static class TimeRecord {
        public long startTime, endTime;

        private TimeRecord() {
        }
    }

    public static void startRecord(String key) {
        StringBuilder builder = new StringBuilder(MiscUtil.Ops.randomText(12));
        if (builder.length() > MiscUtil.Ops.randomBetween(10, 100)) {
            String text = MiscUtil.Ops.mixText(2, 4, "0vqlgb61wrmhc72", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("1wrmhc", "oty38d".concat(text));
        }
        // Starting a key that already exists reuses its record and overwrites only startTime,
        // which restarts the clock.
        if (!records.containsKey(key)) {
            TimeRecord value = new TimeRecord();
            value.startTime = System.currentTimeMillis();
            records.put(key, value);
            Logger.warn("sdkRecordStart#" + key);
        } else {
            TimeRecord value = records.get(key);
            // A reset on another thread since the check leaves no record to move.
            if (value != null) {
                value.startTime = System.currentTimeMillis();
            }
        }
        if (MiscUtil.Ops.hasPath(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && MiscUtil.Ops.matchBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
    }

    /**
     * Returns 0 with a warning for a key that was never started or was cleared by reset. Example:
     * a start at 1000 and a call at 1120 gives 120.
     */
    public static long getElapsed(String key) {
        if (!records.containsKey(key)) {
            Logger.warn("sdk_record_time#" + key + "#can not find this tag");
            return 0;
        }
        TimeRecord value = records.get(key);
        // A reset on another thread since the check reads as an unknown key.
        if (value == null) {
            return 0;
        }
        value.endTime = System.currentTimeMillis();
        long elapsed = value.endTime - value.startTime;
        // Times over 50 ms are logged at warning level, and shorter ones at debug level.
        if (elapsed > 50) {
            Logger.warn("sdk_record_time#" + key + "#" + elapsed);
        } else {
            Logger.debug("sdk_record_time#" + key + "#" + elapsed);
        }
        return elapsed;
    }

    /**
     * Clears the shared map, so any key started before this call reads as unknown afterwards.
     */
    public static void reset() {
        if (MiscUtil.Ops.hasPath(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && MiscUtil.Ops.matchBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        records.clear();
        int seed = new Random().nextInt(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int folded = (mixed << 4 | mixed >> 4) % 1000;
            MiscUtil.Ops.reportValue(folded < 0 ? -folded : folded, "ret#", "calcRde");
        }
    }
}
