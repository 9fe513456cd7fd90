package compression;

/**
 * Decides by path whether an image is re-encoded; a file it rejects is handed back unchanged.
 */
public interface StringFilter {
    boolean apply(String filePath);
}
