package com.taldalix.vibejot.core.util;

import android.util.Log;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Holder of DiagnosticUtils, the noise helpers LogProcessor calls as Diagnostics.DiagnosticUtils.
 */
public final class Diagnostics {
    private Diagnostics() {
    }

    /**
     * Filler calls of the SDK's noise branches: random numbers and text (ThreadLocalRandom),
     * mixing by plain concatenation, checks that are always false (so no noise branch deletes a
     * file) and plain output to the stream given or to android.util.Log.
     */
    public static final class DiagnosticUtils {
        private DiagnosticUtils() {
        }

        public static boolean checkFlag(int code, String name) {
            return false;
        }

        public static boolean verify(int offset, int length, String tag, byte[] data) {
            return false;
        }

        public static int randomInt(int bound) {
            return ThreadLocalRandom.current().nextInt(bound);
        }

        public static void report(int value, String prefix, String name) {
            Log.d(name, prefix + value);
        }

        public static String makeText(int length) {
            return diagnostics.DiagnosticUtils.randomString(length);
        }

        public static int randomBetween(int min, int max) {
            return ThreadLocalRandom.current().nextInt(min, max);
        }

        public static String mixText(int start, int end, String text, StringBuilder builder) {
            return text + builder;
        }
    }
}
