package compression;

import java.io.File;

/**
 * Callbacks of one ImageCompressBuilder launch, delivered on the main thread: onStart before each
 * image, then onSuccess with its result file or onError.
 */
public interface CompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
