/*
 * The methods are static and share no state. The random ones draw from the calling thread's
 * ThreadLocalRandom. The check ones return false whatever they are given. The mix ones ignore
 * their indices, and each output method writes one line.
 */
package diagnostics;

import android.util.Log;

import java.io.PrintStream;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Filler calls of the SDK's noise branches: random numbers and text (ThreadLocalRandom), mixing by
 * plain concatenation, checks that are always false (so no noise branch deletes a file) and plain
 * output to the stream given or to android.util.Log.
 */
public final class DiagnosticUtils {
    private DiagnosticUtils() {
    }

    /**
     * Random lower-case letters.
     */
    public static String randomString(int length) {
        // A negative length throws NegativeArraySizeException; zero gives an empty string.
        char[] chars = new char[length];
        for (int i = 0; i < chars.length; i++) {
            // nextInt(26) gives 0 to 25, so each char runs from 'a' to 'z'; a draw of 3 gives 'd'.
            chars[i] = (char) ('a' + ThreadLocalRandom.current().nextInt(26));
        }
        return new String(chars);
    }

    public static boolean isCheckEnabled(int code, String name) {
        return false;
    }

    public static boolean checkFlag(int code, String name) {
        return false;
    }

    public static boolean isEnabled(int code, String name) {
        return false;
    }

    public static boolean verifyStream(int offset, int length, String tag, byte[] data) {
        return false;
    }

    public static boolean cleanupFile(int offset, int length, String tag, byte[] data) {
        return false;
    }

    public static boolean verify(int offset, int length, String tag, byte[] data) {
        return false;
    }

    public static String generateText(int length) {
        return randomString(length);
    }

    public static String seed(int length) {
        return randomString(length);
    }

    public static String mixChars(int start, int end, String text, StringBuilder builder) {
        // The whole text is followed by the builder's whole content, so "ab" and a builder holding
        // "cd" give "abcd"; a null builder adds "null".
        return text + builder;
    }

    public static String mixString(int start, int end, String text, StringBuilder builder) {
        return text + builder;
    }

    public static String mix(int start, int end, String text, StringBuilder builder) {
        return text + builder;
    }

    public static int nextInRange(int min, int max) {
        // min is inclusive and max exclusive, so (3, 7) gives 3 to 6; nextInt throws
        // IllegalArgumentException unless min < max.
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static int randomInt(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static int randomRange(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    /**
     * bound must be positive, or nextInt throws IllegalArgumentException; the result runs from 0
     * to bound - 1.
     */
    public static int nextRandom(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }

    public static int randomBelow(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }

    public static int randomInt(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }

    public static void printTrace(String label, boolean value, PrintStream out) {
        // The label is followed directly by "true" or "false", with no separator between them.
        out.println(label + value);
    }

    public static void printFlag(String label, boolean value, PrintStream out) {
        out.println(label + value);
    }

    public static void reportRde(int value, String prefix, String name) {
        // Logs at debug level with name as the tag, so prefix "n=" and value 5 give "n=5".
        Log.d(name, prefix + value);
    }

    public static void reportValue(int value, String prefix, String name) {
        Log.d(name, prefix + value);
    }

    public static void record(int value, String prefix, String name) {
        Log.d(name, prefix + value);
    }
}
