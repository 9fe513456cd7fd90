// Plain stand-in of Flutter's embedding: see io.flutter.embedding.android.FlutterFragmentActivity.
package io.flutter.plugin.common;

/** Channel handlers by name, and the way to the Dart side. */
public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);

    Object getMessageHandler(String channel);

    void setDartReceiver(DartReceiver receiver);

    void sendToDart(String channel, String method, Object arguments, MethodChannel.Result reply);

    /** The Dart side: gets what the app sends to Dart. */
    interface DartReceiver {
        void onMessage(String channel, String method, Object arguments, MethodChannel.Result reply);
    }
}
