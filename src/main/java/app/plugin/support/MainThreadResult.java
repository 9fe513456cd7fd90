package app.plugin.support;

import io.flutter.plugin.common.MethodChannel;

/**
 * Holds the channel result of a call whose answer is sent on the main thread.
 */
public final class MainThreadResult {
    public MethodChannel.Result result;
}
