// Plain stand-in of the webview_flutter_android plugin (io.flutter.plugins.webviewflutter, served by no registry here).
package io.flutter.plugins.webviewflutter;

import android.webkit.WebViewClient;

/** Only the nested WebViewClient the code casts to; its callbacks are WebViewClient's own. */
public class WebViewClientProxyApi {

    public static class WebViewClientImpl extends WebViewClient {
    }
}
