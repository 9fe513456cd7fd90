package guard;

import java.io.PrintStream;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Filler calls of the SDK's noise branches: random numbers and text (ThreadLocalRandom), mixing by
 * plain concatenation, checks that are always false (so no noise branch deletes a file) and plain
 * output to the stream given or to android.util.Log.
 */
public final class Checks {
    private Checks() {
    }

    public static boolean isActive(int code, String name) {
        return false;
    }

    public static boolean verify(int offset, int length, String tag, byte[] data) {
        return false;
    }

    public static void report(String label, boolean value, PrintStream out) {
        out.println(label + value);
    }

    public static int nextInt(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }
}
