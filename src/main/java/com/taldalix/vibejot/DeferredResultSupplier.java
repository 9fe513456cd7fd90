package com.taldalix.vibejot;

import com.evvatia.flutter_filesdk.FlutterFilesdkPlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One class for three deferred calls. Each constructor fixes the selector, and invoke() casts first,
 * second and third back to the types that constructor stored.
 */
public final class DeferredResultSupplier implements Function0<Object> {
    /** Set by the constructor used; picks the call made in {@link #invoke()}. */
    public final int selector;
    public final Object first;
    public final Object second;
    public final MethodChannel.Result result;
    public final Object third;

    public DeferredResultSupplier(NativePhoneLoginHandler nativePhoneLoginHandler, DartAwsPayload dartAwsPayload, MethodChannel.Result result, Function0<Object> action) {
        this.selector = 0;
        this.first = nativePhoneLoginHandler;
        this.second = dartAwsPayload;
        this.result = result;
        this.third = action;
    }

    @Override
    public final Object invoke() {
        // The casts below rely on the pairing of constructor and selector. Because the selector is
        // final and set only by the constructors, the pairing cannot drift.
        switch (this.selector) {
            case 0:
                {
                    NativePhoneLoginHandler nativePhoneLoginHandler = (NativePhoneLoginHandler) this.first;
                    DartAwsPayload dartAwsPayload = (DartAwsPayload) this.second;
                    Function0<Object> action = (Function0<Object>) this.third;
                    // prepare's block once the SDK is ready; prepare reaches it at once when it is.
                    nativePhoneLoginHandler.prepare(dartAwsPayload, result, () -> {
                        action.invoke();
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // For selector 1, second and third hold the two strings in the order they were
                    // passed to the constructor.
                    String phone = (String) this.second;
                    String code = (String) this.third;
                    // The phone and code login block; loginByPhone runs it after its own prepare.
                    ((NativePhoneLoginHandler) this.first).loginByPhone(phone, code, null, result);
                    return Unit.INSTANCE;
                }
            default:
                // For selector 2 the string is in first and the plugin in second, the reverse of
                // the login cases: first is the objKey and third the resize type.
                Map<String, Object> args = new HashMap<>();
                args.put("objKey", this.first);
                args.put("resizeType", this.third);
                ((FlutterFilesdkPlugin) this.second).onMethodCall(new MethodCall("getResizeUrl", args), result);
                return Unit.INSTANCE;
        }
    }

    /**
     * The fields are assigned in a different order from the parameters. What matters for invoke() is
     * which field each value lands in.
     */
    public DeferredResultSupplier(NativePhoneLoginHandler nativePhoneLoginHandler, MethodChannel.Result result, String phone, String code) {
        this.selector = 1;
        this.second = phone;
        this.third = code;
        this.first = nativePhoneLoginHandler;
        this.result = result;
    }

    public DeferredResultSupplier(String objKey, FlutterFilesdkPlugin flutterFilesdkPlugin, String resizeType, MethodChannel.Result result) {
        this.selector = 2;
        this.first = objKey;
        this.second = flutterFilesdkPlugin;
        this.third = resizeType;
        this.result = result;
    }
}
