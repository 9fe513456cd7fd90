/*
 * Lets a content Uri join ImageCompressBuilder's list. It reports no file, so compress skips the
 * file checks and the filter and always decodes it, reading the stream through the builder's
 * context.
 */
package compression;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import compressor.ImageCompressBuilder;

/**
 * An image behind a content Uri, read through the builder's context when it is compressed.
 */
public class UriFileItem extends FileItem {
    private final ImageCompressBuilder builder;
    private final Uri uri;

    public UriFileItem(ImageCompressBuilder builder, Uri uri) {
        super(1, uri.toString());
        this.builder = builder;
        this.uri = uri;
    }

    @Override
    public String getPath() {
        return uri.getPath();
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public InputStream open() throws IOException {
        InputStream stream = builder.context.getContentResolver().openInputStream(uri);
        // openInputStream can return null; throwing here turns that into the item's onError
        // instead of a NullPointerException.
        if (stream == null) {
            throw new FileNotFoundException("cannot open " + uri);
        }
        return stream;
    }
}
