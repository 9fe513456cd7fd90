// Plain stand-in of Flutter's embedding: see io.flutter.embedding.android.FlutterFragmentActivity.
package io.flutter.plugin.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformViewsController {
    private final Registry registry = new Registry();

    public Registry getRegistry() {
        return registry;
    }

    /** Ends a frame of platform views; the stand-in draws no frames, so there is nothing to finish. */
    public void onEndFrame() {
    }

    /** Keeps the registered platform-view factories by view type. */
    public static final class Registry {
        private final Map<String, PlatformViewFactory> factories = new ConcurrentHashMap<>();

        public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
            return factories.putIfAbsent(viewTypeId, factory) == null;
        }

        public PlatformViewFactory getFactory(String viewTypeId) {
            return factories.get(viewTypeId);
        }
    }
}
