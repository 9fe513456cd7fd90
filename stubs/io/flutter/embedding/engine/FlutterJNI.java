// Plain stand-in of Flutter's embedding: see io.flutter.embedding.android.FlutterFragmentActivity.
package io.flutter.embedding.engine;

/** The engine's native interface; here there is no native engine, so it holds nothing. */
public class FlutterJNI {

    /** Makes the FlutterJNI that a FlutterLoader is given. */
    public static class Factory {
        public FlutterJNI provideFlutterJNI() {
            return new FlutterJNI();
        }
    }
}
