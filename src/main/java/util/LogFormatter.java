/*
 * Holds static log-line helpers and keeps no state of its own, so calls need no order. newBuilder
 * joins three strings into a StringBuilder the caller goes on appending to. The number helpers
 * draw from the calling thread's ThreadLocalRandom, and the text helpers pass their length on to
 * DiagnosticUtils.randomString. The text helpers return the given text followed by the builder's
 * contents. The boolean checks answer false whatever they get. The output helpers write label plus
 * value to the given PrintStream, or prefix plus value to android.util.Log at debug level.
 */
package util;

import android.util.Log;

import diagnostics.DiagnosticUtils;

import java.io.PrintStream;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Helpers of the SDK's log lines. newBuilder is a real one; the rest are filler calls of the noise
 * branches: random numbers and text (ThreadLocalRandom), mixing by plain concatenation, checks that
 * are always false (so no noise branch deletes a file) and plain output to the stream given or to
 * android.util.Log.
 */
public final class LogFormatter {
    /**
     * The private constructor means the class is used only through its static methods.
     */
    private LogFormatter() {
    }

    /**
     * The three parts joined, in a builder for the caller to append to.
     */
    public static StringBuilder newBuilder(String first, String second, String third) {
        // A null first throws NullPointerException in the StringBuilder constructor, while a null
        // second or third is appended as "null"; ("a", "b", "c") gives "abc".
        return new StringBuilder(first).append(second).append(third);
    }

    public static int getIntValue(int bound) {
        // bound must be positive or nextInt throws IllegalArgumentException; bound 3 yields 0, 1
        // or 2.
        return ThreadLocalRandom.current().nextInt(bound);
    }

    public static int randomInt(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }

    public static int nextInt(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }

    public static String getSeed(int length) {
        // The length is passed on unchanged to DiagnosticUtils.randomString.
        return DiagnosticUtils.randomString(length);
    }

    public static String randomString(int length) {
        return DiagnosticUtils.randomString(length);
    }

    public static String randomText(int length) {
        return DiagnosticUtils.randomString(length);
    }

    public static String randomSeed(int length) {
        return DiagnosticUtils.randomString(length);
    }

    public static int boundedValue(int min, int max) {
        // max is exclusive and min must be below it, else IllegalArgumentException; (5, 8) yields
        // 5, 6 or 7.
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static int randomRange(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static int randomBetween(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static int randomInRange(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static String mixText(int start, int end, String text, StringBuilder builder) {
        // Plain concatenation: text "ab" with builder "cd" gives "abcd"; a null text or builder is
        // written as "null".
        return text + builder;
    }

    public static String shuffle(int start, int end, String text, StringBuilder builder) {
        return text + builder;
    }

    public static String spliceText(int start, int end, String text, StringBuilder builder) {
        return text + builder;
    }

    public static boolean isFlagSet(int code, String name) {
        // Answers false for every code and name, so branches guarded by it are not taken.
        return false;
    }

    public static boolean checkFile(int code, String name) {
        return false;
    }

    public static boolean shouldRun(int code, String name) {
        return false;
    }

    public static boolean shouldProcessFlowBranch(int code, String name) {
        return false;
    }

    public static boolean matchesBytes(int offset, int length, String tag, byte[] data) {
        // data is not read, so any buffer, null included, gives false.
        return false;
    }

    public static boolean matches(int offset, int length, String tag, byte[] data) {
        return false;
    }

    public static boolean matchBytes(int offset, int length, String tag, byte[] data) {
        return false;
    }

    public static boolean checkBytes(int offset, int length, String tag, byte[] data) {
        return false;
    }

    public static boolean matchesBuffer(int offset, int length, String tag, byte[] data) {
        return false;
    }

    public static void printResult(String label, boolean value, PrintStream out) {
        // ("ok=", true) prints "ok=true"; out must not be null.
        out.println(label + value);
    }

    public static void print(String label, boolean value, PrintStream out) {
        out.println(label + value);
    }

    public static void printFlag(String label, boolean value, PrintStream out) {
        out.println(label + value);
    }

    public static void logValue(int value, String prefix, String name) {
        // name is the log tag and prefix plus value the message; (5, "n=", "Tag") logs "n=5" under
        // "Tag".
        Log.d(name, prefix + value);
    }

    public static void formatResult(int value, String prefix, String name) {
        Log.d(name, prefix + value);
    }

    public static void logResult(int value, String prefix, String name) {
        Log.d(name, prefix + value);
    }
}
