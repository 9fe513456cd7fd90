package com.taldalix.vibejot;

import android.app.Activity;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * One object acts as both the insets listener and the method-call handler, and both roles use the
 * same activity.
 */
public final class WindowInsetsMethodHandler implements OnApplyWindowInsetsListener, MethodChannel.MethodCallHandler {
    public final Activity activity;

    public WindowInsetsMethodHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The returned insets come from the fixer, so whether they are consumed is decided there.
        return AuthWebViewActivityFixer.onApplyStatusBarInsets(this.activity, view, windowInsetsCompat);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Every method call on this channel is handed on unfiltered; the method name is checked
        // downstream.
        NativeContentCheckChannelHandler.handleCall(this.activity, methodCall, result);
    }
}
