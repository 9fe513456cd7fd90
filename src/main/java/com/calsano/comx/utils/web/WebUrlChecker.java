package com.calsano.comx.utils.web;

import android.text.TextUtils;

import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.module.analytics.DataXClickAgent;
import com.calsano.comx.module.analytics.DataXEvent;
import com.taldalix.vibejot.core.util.Logger;

import java.util.List;

/**
 * Checks each page a web view navigates to against UrlWhitelist. A blocked URL is logged and sent
 * as the DataX event "sdk_web_url_block" with the callback it came from and the last pages
 * visited, so the whitelist can be mended.
 */
public class WebUrlChecker {

    private static final String TAG = "WebUrlChecker";
    private static final String BLOCK_EVENT = "sdk_web_url_block";
    /**
     * How many of the latest history entries go with a block event.
     */
    private static final int HISTORY_SENT = 5;

    private static final WebUrlChecker instance = new WebUrlChecker();

    private WebUrlChecker() {
    }

    public static WebUrlChecker getInstance() {
        return instance;
    }

    /**
     * True when the page may load. from names the caller, e.g. "onPageStarted"; history is the
     * web view's visited URLs, oldest first, and is only read.
     */
    public boolean checkUrl(String url, String from, List<String> history) {
        if (UrlWhitelist.getInstance().isAllowed(url)) {
            return true;
        }
        String recent = "";
        if (history != null && !history.isEmpty()) {
            List<String> tail = history.subList(Math.max(0, history.size() - HISTORY_SENT), history.size());
            recent = TextUtils.join(" > ", tail);
        }
        Logger.warn(TAG, "checkUrl---> blocked#from=" + from + "#url=" + url + "#history=" + recent);
        DataXEvent event = new DataXEvent();
        event.put("url", String.valueOf(url));
        event.put("from", String.valueOf(from));
        event.put("history", recent);
        DataXClickAgent.onEvent(MobileXSdk.getContext(), BLOCK_EVENT, event);
        return false;
    }
}
