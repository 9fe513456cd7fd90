package noise;

import android.util.Log;

import diagnostics.DiagnosticUtils;

import java.io.PrintStream;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Filler calls of the SDK's noise branches: random numbers and text (ThreadLocalRandom), mixing by
 * plain concatenation, checks that are always false (so no noise branch deletes a file) and plain
 * output to the stream given or to android.util.Log.
 */
public final class Noise {
    private Noise() {
    }

    public static int nextInt(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }

    public static void printFlag(String label, boolean value, PrintStream out) {
        out.println(label + value);
    }

    public static String randomText(int length) {
        return DiagnosticUtils.randomString(length);
    }

    public static int randomRange(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static String scramble(int start, int end, String text, StringBuilder builder) {
        return text + builder;
    }

    public static boolean randomCheck(int code, String name) {
        return false;
    }

    public static void report(int value, String prefix, String name) {
        Log.d(name, prefix + value);
    }

    public static boolean checkBuffer(int offset, int length, String tag, byte[] data) {
        return false;
    }
}
