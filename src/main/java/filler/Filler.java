package filler;

import android.util.Log;

import diagnostics.DiagnosticUtils;

import java.io.PrintStream;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Filler calls of the SDK's noise branches: random numbers and text (ThreadLocalRandom), mixing by
 * plain concatenation, checks that are always false (so no noise branch deletes a file) and plain
 * output to the stream given or to android.util.Log.
 */
public final class Filler {
    private Filler() {
    }

    public static int nextInt(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }

    public static void printFlag(String label, boolean value, PrintStream out) {
        out.println(label + value);
    }

    public static void record(int value, String prefix, String name) {
        Log.d(name, prefix + value);
    }

    public static String nextString(int length) {
        return DiagnosticUtils.randomString(length);
    }

    public static int nextIntBetween(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static String mix(int start, int end, String text, StringBuilder builder) {
        return text + builder;
    }
}
