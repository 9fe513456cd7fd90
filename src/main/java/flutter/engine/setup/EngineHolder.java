/*
 * Holds the process-wide Flutter loader, deferred component manager, JNI factory and executor.
 * They are built once with the builder's defaults on the first getInstance call and reused after
 * that.
 */
package flutter.engine.setup;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.deferredcomponents.PlayStoreDeferredComponentManager;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.util.concurrent.ExecutorService;

public final class EngineHolder {
    public static EngineHolder instance;
    public static boolean initialized;
    public FlutterLoader flutterLoader;
    public PlayStoreDeferredComponentManager deferredComponentManager;
    public FlutterJNI.Factory jniFactory;
    public ExecutorService executor;

    public static EngineHolder getInstance() {
        // Set on every call, before the instance check.
        initialized = true;
        if (instance == null) {
            instance = new EngineHolderBuilder().build();
        }
        return instance;
    }
}
