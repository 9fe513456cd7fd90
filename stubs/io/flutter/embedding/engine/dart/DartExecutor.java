// Plain stand-in of Flutter's embedding: see io.flutter.embedding.android.FlutterFragmentActivity.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor {
    private final Messenger messenger = new Messenger();

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    /** Keeps each channel's handler by channel name; calls to Dart go to the Dart-side receiver. */
    static final class Messenger implements BinaryMessenger {
        private final Map<String, Object> handlers = new ConcurrentHashMap<>();
        private volatile DartReceiver dart;

        @Override
        public void setMessageHandler(String channel, Object handler) {
            if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
        }

        @Override
        public Object getMessageHandler(String channel) {
            return handlers.get(channel);
        }

        @Override
        public void setDartReceiver(DartReceiver receiver) {
            dart = receiver;
        }

        @Override
        public void sendToDart(String channel, String method, Object arguments, MethodChannel.Result reply) {
            DartReceiver receiver = dart;
            if (receiver != null) {
                // The receiver runs at once on the caller's thread; Flutter posts the message to
                // the engine, and the reply arrives later on the platform thread.
                receiver.onMessage(channel, method, arguments, reply);
            } else if (reply != null) {
                reply.notImplemented();
            }
        }
    }
}
