/*
 * Fills each unset dependency with a default and copies all four into a new EngineHolder.
 */
package flutter.engine.setup;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.deferredcomponents.PlayStoreDeferredComponentManager;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EngineHolderBuilder {
    public FlutterLoader flutterLoader;
    public PlayStoreDeferredComponentManager deferredComponentManager;
    public FlutterJNI.Factory jniFactory;
    public ExecutorService executor;

    public final EngineHolder build() {
        // Order matters: the default loader needs the factory's FlutterJNI and the executor, so
        // both are filled first.
        if (this.jniFactory == null) {
            this.jniFactory = new FlutterJNI.Factory();
        }
        if (this.executor == null) {
            EngineThreadFactory threadFactory = new EngineThreadFactory();
            threadFactory.kind = 0;
            // The cached pool creates threads on demand through the given factory and reuses idle
            // ones.
            this.executor = Executors.newCachedThreadPool(threadFactory);
        }
        if (this.flutterLoader == null) {
            this.flutterLoader = new FlutterLoader(this.jniFactory.provideFlutterJNI(), this.executor);
        }
        EngineHolder holder = new EngineHolder();
        holder.flutterLoader = this.flutterLoader;
        // This one has no default, so it stays null unless the caller set it before build.
        holder.deferredComponentManager = deferredComponentManager;
        holder.jniFactory = this.jniFactory;
        holder.executor = this.executor;
        return holder;
    }
}
