// Plain stand-in of Flutter's embedding: see io.flutter.embedding.android.FlutterFragmentActivity.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformViewsController;
import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private static FlutterEngine last;
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final Plugins plugins = new Plugins();

    public FlutterEngine(Context context) {
        this.context = context;
        last = this;
    }

    /** The engine created last (the host reaches the messenger through it). */
    public static FlutterEngine getLast() {
        return last;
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
        private final List<FlutterPlugin> added = new ArrayList<>();

        public void add(FlutterPlugin plugin) {
            added.add(plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(
                    context.getApplicationContext(), dartExecutor.getBinaryMessenger()));
        }

        public boolean has(Class<? extends FlutterPlugin> type) {
            for (FlutterPlugin p : added) {
                if (type.isInstance(p)) return true;
            }
            return false;
        }
    }
}
