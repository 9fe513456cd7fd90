/*
 * Decodes local images into ImageViews off the main thread. One engine, made on first request,
 * runs each load on a pool of two daemon threads: it reads the image bounds, picks a power-of-two
 * sample size from the requested size, decodes, and posts the bitmap to the main thread. A weak
 * map from each view to the url it last asked for, locked on itself, lets a bitmap land only if
 * the view still waits for that url. Web addresses, unreadable sources and failed decodes leave
 * the view cleared.
 */
package com.taldalix.vibejot.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The image loader handed to PictureSelector: local files and content Uris decoded with
 * BitmapFactory, scaled down by a power of two, off the main thread.
 */
public class ImageEngineProvider {

    private static ImageEngine engine;

    /**
     * Synchronized so concurrent first calls share one engine and one thread pool.
     */
    public static synchronized ImageEngine getEngine() {
        if (engine == null) {
            engine = new BitmapImageEngine();
        }
        return engine;
    }

    private static final class BitmapImageEngine implements ImageEngine {
        private static final int THUMB_SIDE = 240;

        /**
         * Two threads cap concurrent decodes; being daemons, they do not keep the process alive.
         */
        private final ExecutorService workers = Executors.newFixedThreadPool(2, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "image-engine");
                thread.setDaemon(true);
                return thread;
            }
        });
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /** The url each view waits for, so a recycled view drops a late earlier image. */
        private final Map<ImageView, String> pending = new WeakHashMap<>();

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            // Full-size loads ask for the longer screen side on both axes, e.g. 1080x2400 asks for
            // 2400x2400, so halving stops before either side drops below 2400.
            int side = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
            load(context, url, imageView, side, side);
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            load(context, url, imageView, maxWidth, maxHeight);
        }

        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            load(context, url, imageView, THUMB_SIDE, THUMB_SIDE);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            load(context, url, imageView, THUMB_SIDE, THUMB_SIDE);
        }

        /**
         * Every load starts at once, so there is no queue to hold back.
         */
        @Override
        public void pauseRequests(Context context) {
        }

        @Override
        public void resumeRequests(Context context) {
        }

        private void load(Context context, final String url, final ImageView imageView, final int maxWidth, final int maxHeight) {
            // The background task keeps only the application context, not the caller's context.
            final Context appContext = context.getApplicationContext();
            synchronized (pending) {
                // A newer url replaces the older entry, so the earlier load's result is dropped
                // when it arrives.
                pending.put(imageView, url);
            }
            // Cleared at once so a recycled view does not show its previous image while the new
            // one decodes.
            imageView.setImageDrawable(null);
            workers.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decode(appContext, url, maxWidth, maxHeight);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (pending) {
                                // A failed decode or a superseded url leaves the view alone; the
                                // entry is removed only when this url's bitmap is shown.
                                if (bitmap == null || !url.equals(pending.get(imageView))) {
                                    return;
                                }
                                pending.remove(imageView);
                            }
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }

        /**
         * Null for a missing or unreadable image, and for web addresses (only local media is shown).
         */
        private Bitmap decode(Context context, String url, int maxWidth, int maxHeight) {
            if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                return null;
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions and allocates no pixels.
                options.inJustDecodeBounds = true;
                InputStream in = open(context, url);
                try {
                    BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
                // Missing dimensions mean the stream held no decodable image.
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    return null;
                }
                // the largest halving that keeps both sides at least the size asked for
                int sampleSize = 1;
                // E.g. a 4000x3000 image with 1000x700 asked: 2 gives 2000x1500, 4 gives 1000x750,
                // 8 would give 500, so 4 is kept; a size of 0 or less keeps 1.
                while (maxWidth > 0 && maxHeight > 0
                        && options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
                    sampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                // The stream is opened again below because the bounds pass consumed the first one.
                options.inSampleSize = sampleSize;
                in = open(context, url);
                try {
                    return BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
            } catch (IOException | RuntimeException e) {
                // Errors while opening or decoding become null, so the view stays empty.
                return null;
            }
        }

        private InputStream open(Context context, String url) throws IOException {
            // Strings with a scheme go through the content resolver; anything else is read as a
            // file path.
            if (url.contains("://")) {
                InputStream stream = context.getContentResolver().openInputStream(Uri.parse(url));
                if (stream == null) {
                    // The resolver can return null, which becomes an IOException so decode's catch
                    // handles it.
                    throw new IOException("cannot open " + url);
                }
                return stream;
            }
            return new FileInputStream(url);
        }
    }
}
