/*
 * Serves one activity in two roles. As an insets listener it passes the status bar height to
 * AuthWebViewActivityFixer, and as a method-channel handler it forwards each call, together with
 * that activity, to NativeContentCheckChannelHandler. The activity, fixed at construction, is the
 * only state.
 */
package com.taldalix.vibejot;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class WindowInsetsMethodHandler implements OnApplyWindowInsetsListener, MethodChannel.MethodCallHandler {
    public final Activity activity;

    public WindowInsetsMethodHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // AuthWebViewActivityFixer's status bar listener: the layout is fixed for a nonzero status
        // bar, and the insets are returned unchanged so children still receive them.
        int status = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        // A zero or negative top inset skips the fix entirely.
        if (status > 0) {
            AuthWebViewActivityFixer.INSTANCE.applyLayoutFix(this.activity, (ViewGroup) view, status);
        }
        return windowInsetsCompat;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Every method name goes to handleCall, and nothing is answered here, so replying to
        // result is left to handleCall.
        NativeContentCheckChannelHandler.INSTANCE.handleCall(this.activity, methodCall, result);
    }
}
