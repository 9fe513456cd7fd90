/*
 * Defers one reply to a Flutter MethodChannel result: the selector alone picks the payload, which
 * is an error, a constant, or, for selector 2, a count fetched after a blocking wait. Every branch
 * except 2 answers on whatever thread runs the task, while branch 2 posts its reply to the main
 * looper. Selectors 9 and 10, and any value outside 0 to 10, all answer success(null).
 */
package com.taldalix.vibejot;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

public final class ResultRouteTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final MethodChannel.Result result;

    public ResultRouteTask(MethodChannel.Result result, int selector) {
        this.selector = selector;
        this.result = result;
    }

    @Override
    public final void run() {
        // Selectors 0 to 5 are MainActivity's replies, and 6 to 8 the content-check and
        // phone-code handlers'.
        switch (selector) {
            case 0:
                // A fixed error code and message, with no details object.
                result.error("NOT_READY", "SDK preInit 未就绪", null);
                return;
            case 1:
                result.success(-1);
                return;
            case 2:
                {
                    // getAwsNum's worker: -1 marks a pre-init timeout or an exception. It blocks,
                    // so run it off the main thread.
                    Handler main = new Handler(Looper.getMainLooper());
                    try {
                        // getAwsNum is read only when awaitPreInit, given 10_000, returns true.
                        // For example, false gives -1 without reading the count.
                        int awsNum = MobileXSdkBootstrap.INSTANCE.awaitPreInit(10_000) ? MobileXSdkBootstrap.INSTANCE.getAwsNum() : -1;
                        main.post(() -> result.success(awsNum));
                    } catch (Throwable e) {
                        // Any Throwable from the wait or the read still answers -1 instead of
                        // escaping the worker thread.
                        main.post(() -> result.success(-1));
                    }
                    return;
                }
            case 3:
                result.success(0);
                return;
            case 4:
                result.success(0);
                return;
            case 5:
                result.success(0);
                return;
            case 6:
                // Selectors 6 and 7 both delegate to reportSuccess, which decides the payload.
                NativeContentCheckHandler.INSTANCE.reportSuccess(result);
                return;
            case 7:
                NativeContentCheckHandler.INSTANCE.reportSuccess(result);
                return;
            case 8:
                result.success(true);
                return;
            case 9:
                {
                    result.success(null);
                    return;
                }
            case 10:
                {
                    result.success(null);
                    return;
                }
            default:
                {
                    result.success(null);
                    return;
                }
        }
    }
}
