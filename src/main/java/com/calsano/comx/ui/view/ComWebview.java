/*
 * Wraps a WebView so that pages run with JavaScript, DOM storage and file access turned on.
 * Navigation is screened by WebUrlChecker, page-load timings are reported to MonitorSdk, and a
 * bridge object lets page scripts call back into the app. The constructor applies the settings,
 * then builds the internal client `sdkWebClient` and installs it once. After that,
 * `setWebViewClient` only swaps the delegate `mComWebViewClient`, so every callback passes through
 * the internal client first and is then forwarded. Most bridge calls that reach app UI are posted
 * to `mHandler` and handed to `mOnUserWebviewListener`. The navigation callbacks share `startUrl`,
 * `startTime` and `historyUrl`.
 */
package com.calsano.comx.ui.view;

import util.LogFormatter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.taldalix.vibejot.core.util.ConfigStore;
import com.taldalix.vibejot.core.web.EncodedStrings;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.NativeBridge;
import com.taldalix.vibejot.core.util.WebviewJsInterface;
import com.calsano.comx.listener.OnUserWebviewListener;
import com.calsano.comx.ui.act.SDKHtmlActivity;
import com.calsano.comx.utils.ConfigUtils;
import com.calsano.comx.utils.log.DmLog;
import com.calsano.comx.utils.web.WebUrlChecker;
import com.sdk.monitor.MonitorSdk;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComWebview extends WebView {
    public static final String TAG = "ComWebview";
    /**
     * Local asset shown in place of any URL the checker rejects. onPageStarted skips both this
     * page and the generic error page, so loading either one is never timed or re-checked and
     * cannot trigger itself again.
     */
    public static final String ERROR_BLACK_URL_PAGE = "file:///android_asset/error_dist/index_pro.html";
    /**
     * The client actually registered with the WebView. It is built once in initClient and never
     * replaced afterwards.
     */
    private WebViewClient sdkWebClient;
    /**
     * Optional delegate supplied by callers. It is null until a client is set, and every
     * forwarding callback checks for null before using it.
     */
    private WebViewClient mComWebViewClient;
    /**
     * Set in onPageStarted and subtracted from the current time in onPageCommitVisible and
     * onPageFinished to get the durations that are reported.
     */
    private long startTime = 0;
    /**
     * URL of the last started page other than an error page. It starts as "", and onPageFinished
     * tests it with contains, which an empty string matches for any URL.
     */
    private String startUrl = "";
    /**
     * Every URL seen by the request overload of shouldOverrideUrlLoading and by onPageStarted is
     * appended here and the whole list is passed to the checker. Nothing here removes entries, so
     * duplicates stay and the list grows for the life of the view.
     */
    private List<String> historyUrl = new ArrayList<>();
    /**
     * Only read and written through isInPreLoad and setInPreLoad; no code here acts on it.
     */
    private boolean isInPreLoad = false;//webview是否在预加载中
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view. Bridge
     * callbacks post through it so the listener runs on that thread rather than on the thread that
     * calls JavaScript interface methods.
     */
    protected Handler mHandler = new Handler();
    /**
     * Receives the dialog, back-page, component and web-jump requests from the bridge. It may be
     * null, and every posted runnable checks it when the runnable runs, not when it is posted.
     */
    private OnUserWebviewListener mOnUserWebviewListener;
    /**
     * Name of a JavaScript function, stored by the bridge's dialog call and later run by
     * closeDialog.
     */
    private String mCloseDialog;
    /**
     * When true, onPageFinished calls the page's webViewReady function before notifying the
     * delegate. It defaults to true.
     */
    private boolean isNeedReady = true;

    /**
     * Settings are applied before the client and bridge are installed, so the first page already
     * loads with JavaScript enabled and can see the bridge.
     */
    public ComWebview(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        initWebViewSetting();
        initWebViewClient();
    }

    /**
     * Returns the given context unchanged; both constructors pass their context through it before
     * reaching the WebView constructor.
     */
    private static Context getFixedContext(Context context) {
        if (LogFormatter.shouldProcessFlowBranch(12, "local/fileInfo")) {
            File tmpFile = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (tmpFile.hashCode() > 0 && hashCode < 100 && LogFormatter.matchesBuffer(0, hashCode, "fc", buffer)) {
                tmpFile.delete();
                stream.markSupported();
            }
        }
        if (LogFormatter.shouldProcessFlowBranch(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("user@163.com");
            if (matcher.matches()) {
                String userPart = matcher.group(1);
                String domainPart = matcher.group(2);
                LogFormatter.printFlag("getPatternResult=", userPart.length() > domainPart.length(), System.out);
            }
        }
        return context;
    }

    /**
     * Passes defStyle as both the style attribute and the style resource of the four-argument
     * WebView constructor.
     */
    public ComWebview(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle,defStyle);
        initWebViewSetting();
        initWebViewClient();
    }

    /**
     * Runs a page function with no arguments by loading a javascript: URL. For example,
     * "webViewReady" becomes javascript:webViewReady(). The name is inserted verbatim, and any
     * exception thrown by loadUrl is logged and swallowed.
     */
    public void loadJSFunction(String functionName) {
        int masked = LogFormatter.randomInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMismatch = (rotated & 0xf) != 5;
            if (lowMismatch) {
                LogFormatter.printFlag("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
            }
        }
            try {
                DmLog.info(TAG, " loadJSFunction---> functionName: " + functionName);
                this.loadUrl("javascript:" + functionName + "()");
            } catch (Exception e) {
                DmLog.info(TAG, "loadJSFunction---> " + e);
            }
        if (LogFormatter.shouldProcessFlowBranch(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("user@163.com");
            if (matcher.matches()) {
                String userPart = matcher.group(1);
                String domainPart = matcher.group(2);
                LogFormatter.printFlag("getPatternResult=", userPart.length() > domainPart.length(), System.out);
            }
        }
    }

    /**
     * Turns off caching with LOAD_NO_CACHE so each load goes to the network, and turns on
     * JavaScript, window opening by script, DOM storage and databases.
     * MIXED_CONTENT_COMPATIBILITY_MODE lets HTTPS pages load some HTTP subresources.
     */
    private void initWebViewSetting() {
        WebSettings mWebSettings = this.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setAllowFileAccess(true); // 允许访问文件
        mWebSettings.setSupportZoom(true); // 支持缩放
        mWebSettings.setLoadWithOverviewMode(true); // 内容缩放至适合屏幕宽度
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setGeolocationEnabled(true);//设置WebView地理定位
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebSettings.setUseWideViewPort(true);
    }

    /**
     * The listener can be changed at any time. A runnable that is already posted uses whichever
     * listener is stored when it runs.
     */
    public void setOnUserWebviewListener(OnUserWebviewListener onUserWebviewListener) {
        if (LogFormatter.shouldProcessFlowBranch(12, "local/fileInfo")) {
            File tmpFile = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (tmpFile.hashCode() > 0 && hashCode < 100 && LogFormatter.matchesBuffer(0, hashCode, "fc", buffer)) {
                tmpFile.delete();
                stream.markSupported();
            }
        }
        this.mOnUserWebviewListener = onUserWebviewListener;
        if (LogFormatter.shouldProcessFlowBranch(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("user@163.com");
            if (matcher.matches()) {
                String userPart = matcher.group(1);
                String domainPart = matcher.group(2);
                LogFormatter.printFlag("getPatternResult=", userPart.length() > domainPart.length(), System.out);
            }
        }
    }

    /**
     * Does not replace the registered client. It only stores the given client as the delegate, so
     * URL checks and timing keep working. Passing null clears the delegate, and the internal
     * client then falls back to the base WebViewClient behaviour.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        int masked = LogFormatter.randomInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMismatch = (rotated & 0xf) != 5;
            if (lowMismatch) {
                LogFormatter.printFlag("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
            }
        }
            setOnComWebViewClient(client);
        if (String.valueOf(new Random().nextInt(110)).contains("systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("user@163.com");
            if (matcher.matches()) {
                String userPart = matcher.group(1);
                String domainPart = matcher.group(2);
                LogFormatter.printFlag("getPatternResult=", userPart.length() > domainPart.length(), System.out);
            }
        }
    }

    /**
     * Runs the close script given by the last dialog request. It does nothing while none is set,
     * and the field is not cleared, so calling it again runs the same script again.
     */
    public void closeDialog(){
        if(!TextUtils.isEmpty(mCloseDialog)){
            loadJSFunction(mCloseDialog);
        }
    }

    /**
     * Same effect as setWebViewClient; it is the only place the delegate field is written.
     */
    public void setOnComWebViewClient(WebViewClient client) {
        mComWebViewClient = client;
    }

    /**
     * Builds the internal client. Most callbacks forward to the delegate when one is set, and
     * differ in whether the base implementation also runs. onPageStarted, onPageCommitVisible,
     * onPageFinished, the request overload of shouldOverrideUrlLoading and the request overload of
     * onReceivedError add URL checks, timing or error-page handling.
     */
    private void initClient() {
        sdkWebClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(TAG, "shouldOverrideUrlLoading#url=" + url);
                if (mComWebViewClient != null) {
                    return mComWebViewClient.shouldOverrideUrlLoading(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.log(TAG, "shouldOverrideUrlLoading#url=" + request.getUrl());
                String url = request.getUrl().toString();
                String host = request.getUrl().getHost();
                historyUrl.add(url);
                Logger.log(TAG, "shouldOverrideUrlLoading#url=" + url + "#host=" + host);
                if (WebUrlChecker.getInstance().checkUrl(url, "shouldOverrideUrlLoading",historyUrl)) {
                    if (mComWebViewClient != null) {
                        return mComWebViewClient.shouldOverrideUrlLoading(view, request);
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                } else {
                    // 加载特定的错误页面
                    view.loadUrl(ERROR_BLACK_URL_PAGE);
                    return true;
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (mComWebViewClient != null) {
                    mComWebViewClient.onLoadResource(view, url);
                }
            }

            // The delegate's response is returned as is; a null response lets the WebView load the
            // request normally.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (mComWebViewClient != null) {
                    return mComWebViewClient.shouldInterceptRequest(view, request);
                }
                return super.shouldInterceptRequest(view, request);
            }


            // Deprecated string overload. It uses the delegate's response when a delegate is set,
            // otherwise the base response.
            @Deprecated
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                int masked = LogFormatter.randomInt(10) & 0xaa;
                int rotated = masked >> 7 | masked << 1;
                boolean highMatch = (rotated & 0xf0) == 160;
                if (highMatch) {
                    boolean lowMismatch = (rotated & 0xf) != 5;
                    if (lowMismatch) {
                        LogFormatter.printFlag("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
                    }
                }
                WebResourceResponse response;
                if (mComWebViewClient != null) {
                    response = mComWebViewClient.shouldInterceptRequest(view, url);
                } else {
                    response = super.shouldInterceptRequest(view, url);
                }
                if (LogFormatter.shouldProcessFlowBranch(110, "systemMillis")) {
                    Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                            .matcher("user@163.com");
                    if (matcher.matches()) {
                        String userPart = matcher.group(1);
                        String domainPart = matcher.group(2);
                        LogFormatter.printFlag("getPatternResult=", userPart.length() > domainPart.length(), System.out);
                    }
                }
                return response;
            }

            // Error pages are skipped completely: they are neither timed, checked nor forwarded,
            // which prevents a loop once the error page is loaded. A URL already recorded by
            // shouldOverrideUrlLoading is appended again here. A rejected URL triggers the error
            // page and the delegate never hears that the page started.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.log(TAG, "onPageStarted#url=" + url);
                if (!TextUtils.equals(ERROR_BLACK_URL_PAGE, url) && !TextUtils.equals(url, "file:///android_asset/error_dist/index.html")) {
                    //记录开始加载的时间和url
                    startTime = System.currentTimeMillis();
                    startUrl = url;
                    historyUrl.add(startUrl);
                    if (WebUrlChecker.getInstance().checkUrl(url, "onPageStarted",historyUrl)) {
                        if (mComWebViewClient != null) {
                            mComWebViewClient.onPageStarted(view, url, favicon);
                        }
                    } else {
                        view.loadUrl(ERROR_BLACK_URL_PAGE);
                    }
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                if (LogFormatter.shouldProcessFlowBranch(12, "local/fileInfo")) {
                    File tmpFile = new File("local/fileInfo");
                    BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
                    byte[] buffer = new byte[1024];
                    int hashCode = stream.hashCode();
                    if (tmpFile.hashCode() > 0 && hashCode < 100 && LogFormatter.matchesBuffer(0, hashCode, "fc", buffer)) {
                        tmpFile.delete();
                        stream.markSupported();
                    }
                }
                // Reports a draw time (event type 2) only when the committed URL equals startUrl
                // exactly and a user token is present. For example, a start at 1000 ms and a
                // commit at 1350 ms logs 350 as h5_draw_time.
                super.onPageCommitVisible(view, url);
                Logger.log(TAG, "onPageCommitVisible#url=" + url);
                if (TextUtils.equals(startUrl, url) && !TextUtils.isEmpty(ConfigUtils.getUserToken())) {
                    long endTime = System.currentTimeMillis();
                    long time = endTime - startTime;
                    //检测到event事件，将添加至上报队列
                    addEvent(2, time, url);
                }
                if (mComWebViewClient != null) {
                    mComWebViewClient.onPageCommitVisible(view, url);
                }
                int masked = LogFormatter.randomInt(10) & 0xaa;
                int rotated = masked >> 7 | masked << 1;
                boolean highMatch = (rotated & 0xf0) == 160;
                if (highMatch) {
                    boolean lowMismatch = (rotated & 0xf) != 5;
                    if (lowMismatch) {
                        LogFormatter.printFlag("getInfo$=", highMatch & lowMismatch | !highMatch & !lowMismatch, System.out);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base handler runs first and the delegate is notified afterwards with the
                // same SslErrorHandler.
                super.onReceivedSslError(view, handler, error);
                if (mComWebViewClient != null) {
                    mComWebViewClient.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Logged under the tag "MobileX" rather than TAG. The base handler and the
                // delegate both see every HTTP error.
                Logger.log("MobileX", " onReceivedHttpError app ---> " + request.getUrl());
                if (mComWebViewClient != null) {
                    mComWebViewClient.onReceivedHttpError(view, request, errorResponse);
                }
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
                if (mComWebViewClient != null) {
                    mComWebViewClient.onFormResubmission(view, dontResend, resend);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (mComWebViewClient != null) {
                    mComWebViewClient.doUpdateVisitedHistory(view, url, isReload);
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The delegate is consulted only on API 26 or later; on older versions, or with no
                // delegate, the base result is returned.
                if (mComWebViewClient != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return mComWebViewClient.onRenderProcessGone(view, detail);
                }
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // The delegate's answer decides whether the WebView keeps the key event; without a
                // delegate the base decision applies.
                if (mComWebViewClient != null) {
                    return mComWebViewClient.shouldOverrideKeyEvent(view, event);
                }
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                StringBuilder builder = new StringBuilder(LogFormatter.randomSeed(12));
                if (builder.length() > LogFormatter.randomInRange(10, 100)) {
                    String part = LogFormatter.spliceText(2, 4, "d83ytoje94zupkfa", builder).substring(0, 5);
                    part.replace('x', 'a');
                    Log.d("snid83", "27chmr".concat(part));
                }
                // The base handler runs first, then the delegate receives the same key event.
                super.onUnhandledKeyEvent(view, event);
                if (mComWebViewClient != null) {
                    mComWebViewClient.onUnhandledKeyEvent(view, event);
                }
                if (LogFormatter.shouldProcessFlowBranch(12, "local/fileInfo")) {
                    File tmpFile = new File("local/fileInfo");
                    BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
                    byte[] buffer = new byte[1024];
                    int hashCode = stream.hashCode();
                    if (tmpFile.hashCode() > 0 && hashCode < 100 && LogFormatter.matchesBuffer(0, hashCode, "fc", buffer)) {
                        tmpFile.delete();
                        stream.markSupported();
                    }
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                if (mComWebViewClient != null) {
                    mComWebViewClient.onScaleChanged(view, oldScale, newScale);
                }
            }

            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
                if (mComWebViewClient != null) {
                    mComWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
                }
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
                if (mComWebViewClient != null) {
                    mComWebViewClient.onReceivedLoginRequest(view, realm, account, args);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Legacy error overload: no error page is loaded here, unlike the request overload
                // below.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mComWebViewClient != null) {
                    mComWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.log("MobileX", " onReceivedError app ---> " + request.getUrl());
                // Only main-frame failures replace the page with the generic error asset, which
                // onPageStarted also skips. Subresource failures are only forwarded. The delegate
                // is notified after the error page load has been requested.
                if (request.isForMainFrame()) {
                    view.loadUrl("file:///android_asset/error_dist/index.html");
                }
                if (mComWebViewClient != null) {
                    mComWebViewClient.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onSafeBrowsingHit(WebView view, WebResourceRequest request,
                                          int threatType,
                                          SafeBrowsingResponse callback) {
                super.onSafeBrowsingHit(view, request, threatType, callback);
                // The base handler runs on every version, and the delegate is also told on API 27
                // or later.
                if (mComWebViewClient != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    mComWebViewClient.onSafeBrowsingHit(view, request, threatType, callback);
                }
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                // Only one side handles the request. When a delegate is set the base is not
                // called, so the delegate alone must answer the certificate request.
                if (mComWebViewClient != null) {
                    mComWebViewClient.onReceivedClientCertRequest(view, request);
                } else {
                    super.onReceivedClientCertRequest(view, request);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // As with certificate requests, a delegate replaces the base handling of HTTP auth
                // entirely.
                if (mComWebViewClient != null) {
                    mComWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                int masked = LogFormatter.randomInt(10) & 0xaa;
                int rotated = masked >> 7 | masked << 1;
                boolean highMatch = (rotated & 0xf0) == 160;
                if (highMatch) {
                    boolean lowMismatch = (rotated & 0xf) != 5;
                    if (lowMismatch) {
                        LogFormatter.printFlag("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
                    }
                }
                // Reports an open time (event type 1) whenever the finished URL contains startUrl
                // and a user token is present. The reported URL is startUrl, not the finished one.
                // Because contains is used, a finished URL that extends startUrl, such as one with
                // a query added, also counts.
                Logger.log(TAG, "onPageFinished#url=" + url);
                //用户登录状态下开始上报事件，当前正在加载的url为事件产生的url
                if (url.contains(startUrl) && !TextUtils.isEmpty(ConfigUtils.getUserToken())) {
                    long endTime = System.currentTimeMillis();
                    long time = endTime - startTime;
                    //检测到event事件，将添加至上报队列
                    addEvent(1, time, startUrl);
                }
                // webViewReady runs before the delegate's onPageFinished, so the page is signalled
                // before the app-side handler runs.
                if (isNeedReady){
                    loadJSFunction("webViewReady");
                }

                if (mComWebViewClient != null) {
                    mComWebViewClient.onPageFinished(view, url);
                }
                StringBuilder builder = new StringBuilder(LogFormatter.randomSeed(12));
                if (builder.length() > LogFormatter.randomInRange(10, 100)) {
                    String part = LogFormatter.spliceText(2, 4, "ytoje94zupkfa50vq", builder).substring(0, 5);
                    part.replace('x', 'a');
                    Log.d("50vqlg", "lqv05a".concat(part));
                }
            }
        };
    }

    /**
     * Class.forName throws a caught ClassNotFoundException when MonitorSdk is absent, which turns
     * the call into a no-op. Type 1 logs h5_open_time and any other value logs h5_draw_time, both
     * with time and url parameters. Failures from addLog are swallowed too.
     */
    private void addEvent(int type, long time, String url) {
        try {
            Class.forName("com.sdk.monitor.MonitorSdk");
            if (type == 1) {
                HashMap<String, Object> eventParam = new HashMap<>();
                eventParam.put("time", time);
                eventParam.put("url", url);
                MonitorSdk.addLog("h5_open_time", eventParam);
            } else {
                HashMap<String, Object> eventParam = new HashMap<>();
                eventParam.put("time", time);
                eventParam.put("url", url);
                MonitorSdk.addLog("h5_draw_time", eventParam);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化client
     */
    private void initWebViewClient() {
        // initClient must run first, because sdkWebClient is null until then.
        // super.setWebViewClient is used because this class's own override would only store a
        // delegate and leave no client installed.
        initClient();
        super.setWebViewClient(sdkWebClient);
        addJsInterface();
    }

    /**
     * Preload flag, stored for callers; nothing in this class changes behaviour based on it.
     */
    public boolean isInPreLoad() {
        return isInPreLoad;
    }

    public void setInPreLoad(boolean inPreLoad) {
        this.isInPreLoad = inPreLoad;
    }

    /**
     * Lets callers stop the automatic webViewReady call in onPageFinished.
     */
    public void setNeedReady(boolean needReady) {
        isNeedReady = needReady;
    }

    /**
     * Instance field initializers run right after the WebView constructor returns and before
     * initWebViewClient. That order makes mOnInnerWebviewListener non-null when it is wrapped
     * here. If registration throws, the error is logged and the view still loads pages, just
     * without the bridge.
     */
    private void addJsInterface() {
        try {
            addJavascriptInterface(new WebviewJsInterface(mOnInnerWebviewListener, this), EncodedStrings.decode("X1G1pRzwpIT8KYRCzZcI1w=="));
        } catch (Exception e) {
            Logger.log("addJsInterface=" + Log.getStackTraceString(e));
        }
    }

    /**
     * Receives calls made by page scripts through WebviewJsInterface. Calls that reach the app
     * listener are posted to mHandler, while activity launches and key-store access happen
     * directly on the calling thread.
     */
    NativeBridge mOnInnerWebviewListener = new NativeBridge() {

        @Override
        public void jumpAndroidPage(String class_name, String data) {
            // An empty or null class name is ignored. The target is looked up only inside this
            // app's own package, and the page's data is passed through unchanged.
            if (!TextUtils.isEmpty(class_name))
                try {

                    Intent intent = new Intent();
                    intent.putExtra("data", data);                  //将页面传递来的data透传
                    intent.setClassName(getContext().getPackageName(), class_name);
                    ActivityInfo info = intent.resolveActivityInfo(getContext().getPackageManager(), 0);
                    if (info != null && info.exported) {    // a page opens only what any app may open
                        getContext().startActivity(intent);
                    } else {
                        Logger.log(TAG, "jumpAndroidPage#not exported: " + class_name);
                    }
                } catch (Exception e) {
                    // A failure to start the activity, such as one that cannot be launched from
                    // this context, is logged rather than thrown to the page.
                    Logger.log(TAG, "jumpAndroidPage=" + Log.getStackTraceString(e));
                }
        }

        @Override
        public void jumpWebView(final String url, final String extra, final int type) {
            if (LogFormatter.shouldProcessFlowBranch(110, "systemMillis")) {
                Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                        .matcher("user@163.com");
                if (matcher.matches()) {
                    String userPart = matcher.group(1);
                    String domainPart = matcher.group(2);
                    LogFormatter.printFlag("getPatternResult=", userPart.length() > domainPart.length(), System.out);
                }
            }
            try {
                // Type 0 opens the URL in SDKHtmlActivity, and type 1 hands it to any app that can
                // view it. NEW_TASK is set for type 1 because the context may not be an Activity.
                // Any other type is posted to the listener along with extra. Exceptions, for
                // example when no app can handle the URI, are swallowed.
                if (type == 0) {
                    Intent intent = new Intent(getContext(), SDKHtmlActivity.class);
                    intent.putExtra("url", url);
                    getContext().startActivity(intent);
                } else if (type == 1) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnUserWebviewListener != null) {
                                mOnUserWebviewListener.jumpWebView(url, extra, type);
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
            StringBuilder builder = new StringBuilder(LogFormatter.randomSeed(12));
            if (builder.length() > LogFormatter.randomInRange(10, 100)) {
                String part = LogFormatter.spliceText(2, 4, "72xsnid83ytoje9", builder).substring(0, 5);
                part.replace('x', 'a');
                Log.d("c72xsn", "5afkpu".concat(part));
            }
        }

        @Override
        public void setKey(String data) {
            Log.i(TAG, "setKey---> data: " + data);
            Map<String, Object> map;
            try {
                map = (Map<String, Object>) JSON.parse(data);
                for (Map.Entry<String, Object> m : map.entrySet()) {
                    String key = m.getKey();
                    Object value = m.getValue();
                    Log.i(TAG, "setComWebviewData---> key: " + key + ", value: " + value);
                    ConfigStore.getInstance().setValue(key, String.valueOf(value));
                }
            } catch (Exception e) {
            }
        }

        @Override
        public String getKey(String key) {
            Log.i(TAG, "getKey---> key: " + key);
            try {
                String value = ConfigStore.getInstance().getValue(key);
                Log.i(TAG, "getKey---> key: " + key + " value: " + value);
                return value;
            } catch (Exception e) {
            }
            return "";
        }

        @Override
        public void dialog(final String url, String close_script) {
            StringBuilder builder = new StringBuilder(LogFormatter.randomSeed(12));
            if (builder.length() > LogFormatter.randomInRange(10, 100)) {
                String part = LogFormatter.spliceText(2, 4, "ytoje94zupkfa50", builder).substring(0, 5);
                part.replace('x', 'a');
                Log.d("4zupkf", "6bglqv".concat(part));
            }
            // The close script is stored before the show request is posted, so it is already set
            // by the time the listener opens the dialog. Only the URL reaches the listener.
            mCloseDialog = close_script;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnUserWebviewListener != null) {
                        mOnUserWebviewListener.dialog(url);
                    }
                }
            });
            int masked = new Random().nextInt(10) & 0xaa;
            int rotated = masked >> 7 | masked << 1;
            boolean highMatch = (rotated & 0xf0) == 160;
            if (highMatch) {
                boolean lowMismatch = (rotated & 0xf) != 5;
                if (lowMismatch) {
                    LogFormatter.printFlag("getInfo$=", highMatch & lowMismatch | !highMatch & !lowMismatch, System.out);
                }
            }
        }

        @Override
        public void appBackPage(final String data) {
            // The back request runs on the handler's thread so the listener can touch views.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int masked = LogFormatter.randomInt(10) & 0xaa;
                    int rotated = masked >> 7 | masked << 1;
                    boolean highMatch = (rotated & 0xf0) == 160;
                    if (highMatch) {
                        boolean lowMismatch = (rotated & 0xf) != 5;
                        if (lowMismatch) {
                            LogFormatter.printFlag("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
                        }
                    }
                    if (mOnUserWebviewListener != null) {
                        mOnUserWebviewListener.appBackPage(data);
                    }
                    if (LogFormatter.shouldProcessFlowBranch(110, "systemMillis")) {
                        Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                                .matcher("user@163.com");
                        if (matcher.matches()) {
                            String userPart = matcher.group(1);
                            String domainPart = matcher.group(2);
                            LogFormatter.printFlag("getPatternResult=", userPart.length() > domainPart.length(), System.out);
                        }
                    }
                }
            });
        }

        @Override
        public void androidComponentShow(final String code) {
            // Component codes are passed through untouched; their meaning belongs to the listener.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnUserWebviewListener != null) {
                        mOnUserWebviewListener.androidComponentShow(code);
                    }
                }
            });
        }

        @Override
        public void androidComponentHide(final String code) {
            // Same posting path as androidComponentShow, so show and hide requests run in the
            // order they were posted.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnUserWebviewListener != null) {
                        mOnUserWebviewListener.androidComponentHide(code);
                    }
                }
            });
        }

        /**
         * 异步回调到js
         */
        public void OnRequestSuccess(String funcName, String data) {
            // data is inserted verbatim as the JavaScript argument, so callers must pass a valid
            // expression. For example, "cb" with {"ok":1} becomes javascript:cb({"ok":1}); plain
            // text must already be quoted. Errors from loadUrl are swallowed.
            try {
                //调用js的回调方法，并传递相关参数
                final String callback = "javascript:" + funcName + "(" + data + ")";
                loadUrl(callback);
            } catch (Exception e) {
            }
        }
    };
}
