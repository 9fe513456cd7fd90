package compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import compression.CompressListener;
import compression.FileItem;
import compression.StringFilter;

/**
 * Re-encodes images as smaller JPEGs in the cache directory. Set context, fileList, the optional
 * filter and compressListener, then launch(): the images are worked one after another on a
 * background thread and every callback comes on the main thread.
 */
public class ImageCompressBuilder {
    /** Files up to this size are handed back as they are. */
    private static final long IGNORE_BYTES = 100 * 1024;
    /** The longer side is halved until it is no longer than this. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "image-compress");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Context context;
    public List<FileItem> fileList = new ArrayList<>();
    public StringFilter filter;
    public CompressListener compressListener;

    /**
     * One onStart and then one onSuccess or onError per item; an empty list gives one onError.
     */
    public void launch() {
        if (fileList == null || fileList.isEmpty()) {
            deliver(null, new NullPointerException("image file cannot be null"));
            return;
        }
        for (final FileItem item : new ArrayList<>(fileList)) {
            WORKER.execute(new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (compressListener != null) {
                                compressListener.onStart();
                            }
                        }
                    });
                    try {
                        deliver(compress(item), null);
                    } catch (Exception e) {
                        deliver(null, e);
                    }
                }
            });
        }
    }

    private void deliver(final File file, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (compressListener == null) {
                    return;
                }
                if (error != null) {
                    compressListener.onError(error);
                } else {
                    compressListener.onSuccess(file);
                }
            }
        });
    }

    /**
     * A path that is no file fails. A file the filter rejects, or a small one, comes back
     * unchanged. Anything else (a content Uri always, having no file to hand back) is decoded with
     * a power-of-two inSampleSize and written as a JPEG.
     */
    private File compress(FileItem item) throws IOException {
        File source = item.getFile();
        if (source != null && !source.isFile()) {
            throw new FileNotFoundException("no such file: " + item.getPath());
        }
        if (source != null && ((filter != null && !filter.apply(item.getPath())) || source.length() <= IGNORE_BYTES)) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = item.open();
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + item.getPath());
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        in = item.open();
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + item.getPath());
        }
        File dir = new File(context.getCacheDir(), "image_compress");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(dir, System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
        OutputStream out = new FileOutputStream(target);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot encode " + item.getPath());
            }
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }
}
