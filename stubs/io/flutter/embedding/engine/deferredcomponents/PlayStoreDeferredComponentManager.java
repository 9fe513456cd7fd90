// Plain stand-in of Flutter's embedding: see io.flutter.embedding.android.FlutterFragmentActivity.
package io.flutter.embedding.engine.deferredcomponents;

/** Type only: the code keeps a reference and calls nothing on it. */
public class PlayStoreDeferredComponentManager {
}
