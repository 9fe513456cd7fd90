/*
 * Stores up to four untyped arguments and a kind code, so one Runnable class can carry several
 * different deferred calls. run() casts the arguments back to the types that kind expects. Kinds 4
 * to 7 forward WebView client callbacks, and kind 3 answers a phone login over a MethodChannel
 * result. Kind 2 runs a blocking sync and posts its count to the main looper, and kind 1 replies
 * with a policy URL. Kind 0 and every other kind report an error.
 */
package app.plugin.support;

import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.taldalix.vibejot.CommonsdkPrivacyPlugin;
import com.taldalix.vibejot.MobileXSdkBootstrap;
import com.taldalix.vibejot.NativePhoneLoginHandler;
import com.calsano.comx.login.model.LoginBean;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import kotlin.jvm.functions.Function0;

public final class ArgsDispatchRunnable implements Runnable {
    /**
     * The slots have no fixed meaning. Each kind in run() reads them as different types, so a slot
     * holding the wrong type fails with ClassCastException only when run() executes.
     */
    public final Object arg1, arg4, arg2, arg3;
    public final int kind;

    /**
     * Always builds kind 3, where arg2 holds the result to answer and arg3 the handler that
     * converts the bean.
     */
    public ArgsDispatchRunnable(LoginBean bean, MethodChannel.Result result, NativePhoneLoginHandler handler, String extra) {
        kind = 3;
        arg1 = bean;
        arg2 = result;
        arg3 = handler;
        arg4 = extra;
    }

    public ArgsDispatchRunnable(Object arg1, Object arg4, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg4 = arg4;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }


    /**
     * Puts the result in arg3, the slot that kinds 1 and 2 read it from. The kind 3 constructor
     * puts it in arg2 instead.
     */
    public ArgsDispatchRunnable(String arg4, String arg2, Object arg1, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.arg4 = arg4;
        this.arg2 = arg2;
        this.arg1 = arg1;
        this.arg3 = result;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                ((WebViewClientProxyApi.WebViewClientImpl) arg1).onReceivedHttpError((WebView) arg4,
                        (WebResourceRequest) arg2, (WebResourceResponse) arg3);
                return;
            case 6:
                ((WebViewClientProxyApi.WebViewClientImpl) arg1).onReceivedError((WebView) arg4,
                        (WebResourceRequest) arg2, (WebResourceError) arg3);
                return;
            case 5:
                ((WebViewClientProxyApi.WebViewClientImpl) arg1).onReceivedSslError((WebView) arg4,
                        (SslErrorHandler) arg2, (SslError) arg3);
                return;
            case 4:
                ((WebViewClientProxyApi.WebViewClientImpl) arg1).onFormResubmission((WebView) arg4,
                        (Message) arg2, (Message) arg3);
                return;
            case 3:
                {
                    // The phone login's success reply: arg4 is the phone, the fallback openId.
                    MethodChannel.Result loginResult = (MethodChannel.Result) arg2;
                    // A null bean is answered with an error rather than passed to loginBeanToMap,
                    // so it still gets a reply.
                    if (arg1 == null) {
                        loginResult.error("EMPTY", "登录结果为空", null);
                    } else {
                        loginResult.success(((NativePhoneLoginHandler) arg3).loginBeanToMap((LoginBean) arg1, (String) arg4));
                    }
                    return;
                }
            case 2:
                {
                    // MainActivity's syncPlainAws worker: arg4 plainAwsK, arg2 plainAwsNum, arg1
                    // vestId. Every failure answers 0. It blocks, so run it off the main thread.
                    MethodChannel.Result awsResult = (MethodChannel.Result) arg3;
                    // Flutter expects MethodChannel replies on the platform thread, so both
                    // outcomes are posted to the main looper rather than answered on the worker
                    // thread running this.
                    Handler main = new Handler(Looper.getMainLooper());
                    try {
                        int num = MobileXSdkBootstrap.INSTANCE.syncPlainAwsFromDart((String) arg4, (String) arg2, (String) arg1);
                        main.post(() -> awsResult.success(num));
                    } catch (Throwable e) {
                        main.post(() -> awsResult.success(0));
                    }
                    return;
                }
            case 1:
                // arg4 is the method name and arg2 the API path. replyPolicyUrl uses no plugin
                // state, so a plugin without an activity runs it.
                new CommonsdkPrivacyPlugin(() -> null).replyPolicyUrl((MethodChannel.Result) arg3, (String) arg4,
                        (String) arg2, (Function0<String>) arg1);
                return;
            case 0:
                // Kind 0 takes the reply from a MainThreadResult wrapper, and arg3 is passed
                // unchanged as the error details.
                MainThreadResult reply = (MainThreadResult) arg1;
                reply.result.error((String) arg4, (String) arg2, arg3);
                return;
            default:
                // Any kind outside 0 to 7 lands here. arg3 must be a non-null StringBuilder, and
                // its text at run time becomes the error details.
                MethodChannel.Result result = (MethodChannel.Result) arg1;
                StringBuilder details = (StringBuilder) arg3;
                result.error((String) arg4, (String) arg2, details.toString());
                return;
        }
    }
}
