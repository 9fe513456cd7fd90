// Plain stand-in of Flutter's embedding: see io.flutter.embedding.android.FlutterFragmentActivity.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformViewsController;

/**
 * Flutter's engine loads and attaches its native engine when it is built; this one keeps only the
 * context and has no Dart to run.
 */
public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final Plugins plugins = new Plugins();

    public FlutterEngine(Context context) {
        this.context = context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    /** The engine's plugin registry: add attaches the plugin at once. */
    public final class Plugins {
        /**
         * Flutter's registry skips a plugin whose class is already added; this add attaches the
         * plugin again on every call.
         */
        public void add(FlutterPlugin plugin) {
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(
                    context.getApplicationContext(), dartExecutor.getBinaryMessenger()));
        }
    }
}
