package bootstrap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives the awsNum once the native pre-config data is refreshed (0 on failure); it is the
 * callback that MobileXSdkBootstrap.registerPreDataCallback takes.
 */
public interface RetryCallback extends Function1<Integer, Unit> {
}
