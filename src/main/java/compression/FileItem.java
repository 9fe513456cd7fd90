package compression;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One image to compress. kind 0 means source is a File, kind 1 a path String.
 */
public class FileItem {
    private final int kind;
    private final Object source;

    public FileItem(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    public String getPath() {
        return kind == 0 ? ((File) source).getAbsolutePath() : (String) source;
    }

    /**
     * The file behind this item, or null when it is not a file (see UriFileItem).
     */
    public File getFile() {
        return kind == 0 ? (File) source : new File((String) source);
    }

    public InputStream open() throws IOException {
        return new FileInputStream(getFile());
    }
}
