/*
 * Holds one process-wide boolean flag in a single UploadSwitch instance created through a nested
 * holder class. The flag starts as false. setEnabled changes it and returns the same object so
 * calls can be chained, and isEnabled reads it.
 */
package com.taldalix.vibejot.core.util;

import diagnostics.DiagnosticUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;

public class UploadSwitch {

    /**
     * Volatile, so a write on one thread is seen by reads on another.
     */
    private volatile boolean enabled = false;

    private UploadSwitch() {

    }

    /**
     * Delegates to SingletonHolder, so the instance is built the first time this method runs, not
     * when UploadSwitch itself is loaded.
     */
    public static UploadSwitch getInstance() {
        return SingletonHolder.getInstance();
    }

    public boolean isEnabled() {
        int bits = DiagnosticUtils.randomBelow(10) & 0xaa;
        int rotated = bits >> 7 | bits << 1;
        boolean lowMismatch = false;
        boolean highMatch;
        if ((rotated & 0xf0) == 160) {
            highMatch = true;
        } else {
            highMatch = false;
        }
        if (highMatch) {
            if ((rotated & 0xf) != 5) {
                lowMismatch = true;
            }
            if (lowMismatch) {
                DiagnosticUtils.printFlag("getInfo$=", highMatch & lowMismatch | !highMatch & !lowMismatch, System.out);
            }
        }
        // The flag is read once into a local, so the value returned is the one read here even if
        // another thread changes the field before the return.
        boolean current = enabled;
        int temp = DiagnosticUtils.randomBelow(10);
        int root = (int) Math.sqrt((temp + 5) * 3);
        if (root > temp + 105) {
            int mixed = (root ^ 0xF0F0);
            int value = ((mixed << 4) | (mixed >> 4)) % 1000;
            DiagnosticUtils.reportValue(value < 0 ? -value : value, "ret#", "calcRde");
        }
        return current;
    }

    /**
     * Returns this. For example, UploadSwitch.getInstance().setEnabled(true).isEnabled() yields
     * true when no other thread writes the flag in between.
     */
    public UploadSwitch setEnabled(boolean enabled) {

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
        this.enabled = enabled;
        int bits = DiagnosticUtils.randomBelow(10) & 0xaa;
        int rotated = bits >> 7 | bits << 1;
        boolean lowMismatch = false;
        boolean highMatch;
        if ((rotated & 0xf0) == 160) {
            highMatch = true;
        } else {
            highMatch = false;
        }
        if (highMatch) {
            if ((rotated & 0xf) != 5) {
                lowMismatch = true;
            }
            if (lowMismatch) {
                DiagnosticUtils.printFlag("getInfo$=", highMatch & lowMismatch | !highMatch & !lowMismatch, System.out);
            }
        }
        return this;
    }

    /**
     * Holder idiom: the JVM initialises this class once, on first use, under its own
     * class-initialisation lock. Concurrent first calls therefore all get the same INSTANCE
     * without explicit locking.
     */
    public static class SingletonHolder {

        private static final UploadSwitch INSTANCE = new UploadSwitch();

        private SingletonHolder() {
        }

        public static UploadSwitch getInstance() {
            return INSTANCE;
        }
    }
}
