package strings;

/**
 * Plain string joins.
 */
public final class StringHelper {
    private StringHelper() {
    }

    /**
     * first + second; a null part is written as "null".
     */
    public static String concat(String first, String second) {
        return first + second;
    }

    public static String join(String first, String second) {
        return first + second;
    }
}
