package flutter.engine.setup;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the engine's background threads, numbered in the order they are made. kind tells which
 * pool the threads belong to and goes into their name.
 */
public final class EngineThreadFactory implements ThreadFactory {
    public int kind;
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("flutter-worker-" + kind + "-" + count.getAndIncrement());
        return thread;
    }
}
