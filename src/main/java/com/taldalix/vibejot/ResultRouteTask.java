package com.taldalix.vibejot;

import android.net.Uri;

import io.flutter.plugin.common.MethodChannel;

/**
 * Completes a result with no payload of its own; the selector alone decides the reply.
 */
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
        int i = this.selector;
        MethodChannel.Result result = this.result;
        // Selectors 0 to 5 reply through MainActivity, and 6 to 8 through the content-check and
        // phone-code handlers.
        switch (i) {
            case 0:
                MainActivity.replyNotReady(result);
                return;
            case 1:
                MainActivity.replyMinusOne(result);
                return;
            case 2:
                MainActivity.fetchAwsNumAndReply(result);
                return;
            case 3:
                MainActivity.replyZero(result);
                return;
            case 4:
                MainActivity.replyZeroAws(result);
                return;
            case 5:
                MainActivity.replyZeroInt(result);
                return;
            case 6:
                NativeContentCheckHandler$checkImageFile$1$1.reportSuccess(result);
                return;
            case 7:
                NativeContentCheckHandler$checkText$1$1.reportSuccess(result);
                return;
            case 8:
                NativePhoneLoginHandler$sendPhoneCode$1$1.successAction(result);
                return;
            // Selectors 9, 10 and any higher value all behave the same: they complete the result
            // with success(null).
            case 9:
                {
                    Uri uri = links.UriHolder.uri;
                    result.success(null);
                    return;
                }
            case 10:
                {
                    Uri uri2 = links.UriHolder.uri;
                    result.success(null);
                    return;
                }
            default:
                {
                    Uri uri3 = links.UriHolder.uri;
                    result.success(null);
                    return;
                }
        }
    }
}
