/*
 * Checks URLs against the shared UrlWhitelist singleton. The WebView overload also sends the view
 * to a bundled error page when a URL is refused, while the other overloads only answer yes or no.
 */
package com.calsano.comx.module;

import android.webkit.WebView;

import com.calsano.comx.utils.web.UrlWhitelist;

import java.util.List;

public class MobileXWeb {
    /**
     * On refusal the local error page is loaded into webView before returning false; with a null
     * webView it only returns false.
     */
    public static boolean isUrlAllowed(WebView webView, String url) {
        if (isUrlAllowed(url)) {
            return true;
        } else {
            if (webView != null) {
                webView.loadUrl(getWebErrorUrl());
            }
            return false;
        }
    }

    public static boolean isUrlAllowed(String url) {
        return UrlWhitelist.getInstance().isAllowed(url);
    }

    /**
     * Passes the fixed string "app" together with path_app to the whitelist; how the string and
     * paths are matched is decided inside UrlWhitelist.
     */
    public static boolean isUrlAllowed(String url, List<String> path_app) {
        return UrlWhitelist.getInstance().isAllowed(url, "app", path_app);
    }

    public static void addWhiteUrl(String host) {
        UrlWhitelist.getInstance().addWhiteUrl(host);
    }

    /**
     * Points to an HTML file packaged under the app's assets folder, so the error page shows
     * without network access.
     */
    public static String getWebErrorUrl() {
        return "file:///android_asset/error_dist/index_pro.html";
    }
}
