package paths;

/**
 * Builds object paths.
 */
public final class PathBuilder {
    private PathBuilder() {
    }

    /**
     * prefix followed by path, in a builder for the caller to append to.
     */
    public static StringBuilder buildPrefix(String prefix, String path) {
        return new StringBuilder(prefix).append(path);
    }
}
