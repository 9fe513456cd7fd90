package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** Registers the app's Flutter plugins on the engine, as Flutter's tool generates it. */
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.evvatia.commonsdk_flutter.CommonsdkFlutterPlugin());
        flutterEngine.getPlugins().add(new com.evvatia.flutter_filesdk.FlutterFilesdkPlugin());
    }
}
