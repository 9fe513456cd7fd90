package com.taldalix.vibejot.core.util;

import android.util.Log;

import java.io.PrintStream;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Holder of Ops, the noise helpers SdkTimer and SdkInitHelper call as MiscUtil.Ops.
 */
public final class MiscUtil {
    private MiscUtil() {
    }

    /**
     * Filler calls of the SDK's noise branches: random numbers and text (ThreadLocalRandom),
     * mixing by plain concatenation, checks that are always false (so no noise branch deletes a
     * file) and plain output to the stream given or to android.util.Log.
     */
    public static final class Ops {
        private Ops() {
        }

        public static String randomText(int length) {
            return diagnostics.DiagnosticUtils.randomString(length);
        }

        public static int randomBetween(int min, int max) {
            return ThreadLocalRandom.current().nextInt(min, max);
        }

        public static String mixText(int start, int end, String text, StringBuilder builder) {
            return text + builder;
        }

        public static boolean hasPath(int code, String name) {
            return false;
        }

        public static boolean matchBytes(int offset, int length, String tag, byte[] data) {
            return false;
        }

        public static void reportValue(int value, String prefix, String name) {
            Log.d(name, prefix + value);
        }

        public static int randomInt(int bound) {
            return ThreadLocalRandom.current().nextInt(bound);
        }

        public static void printResult(String label, boolean value, PrintStream out) {
            out.println(label + value);
        }
    }
}
