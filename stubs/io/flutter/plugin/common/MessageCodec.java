// Plain stand-in of Flutter's embedding: see io.flutter.embedding.android.FlutterFragmentActivity.
package io.flutter.plugin.common;

/** Type only: the stand-in passes values as they are, with no encoding. */
public interface MessageCodec<T> {
}
