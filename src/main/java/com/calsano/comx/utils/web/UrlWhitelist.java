package com.calsano.comx.utils.web;

import android.net.Uri;
import android.text.TextUtils;

import com.calsano.comx.bean.BaseWebHostWhiteModel;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.net.factory.BaseFactory;
import com.calsano.comx.utils.ConfigUtils;
import com.google.gson.reflect.TypeToken;
import com.taldalix.vibejot.core.util.CryptoContextInitializer;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.ResultSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import rx.schedulers.Schedulers;

/**
 * Hosts web pages may load. An http(s) URL passes when its host is the SDK server's host, a host
 * from the server's list (getWhiteUrl.do) or a host added with addWhiteUrl; an entry also admits
 * its subdomains, and an entry with a port admits only that port. file: URLs pass only inside the
 * app's assets; other schemes (tel:, mailto:, app links) are not web pages and pass, for the page's
 * own client to handle.
 * The server's list is fetched on first use and kept in the store, so a later start checks against
 * the last list at once; until a list has arrived, only the server's host and added hosts pass.
 */
public class UrlWhitelist {

    private static final String TAG = "UrlWhitelist";
    private static final String CACHE_KEY = "web_host_white_list";
    private static final String ASSET_PREFIX = "/android_asset/";

    private static final UrlWhitelist instance = new UrlWhitelist();

    private final Set<String> serverHosts = new CopyOnWriteArraySet<>();
    private final Set<String> addedHosts = new CopyOnWriteArraySet<>();
    private boolean loadStarted;

    private UrlWhitelist() {
    }

    public static UrlWhitelist getInstance() {
        return instance;
    }

    public boolean isAllowed(String url) {
        ensureLoaded();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        if ("file".equals(scheme)) {
            String path = uri.getPath();
            return path != null && path.startsWith(ASSET_PREFIX) && !path.contains("..");
        }
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return true;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        int port = uri.getPort();
        String baseHost = MobileXSdk.getInitConfig() == null ? null : hostOf(ConfigUtils.getBaseUrl());
        if (baseHost != null && matches(baseHost, host, port)) {
            return true;
        }
        for (String entry : serverHosts) {
            if (matches(entry, host, port)) {
                return true;
            }
        }
        for (String entry : addedHosts) {
            if (matches(entry, host, port)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The plain check, narrowed to the given paths when there are any: the URL's path must then
     * start with one of them ("/a/" admits "/a/b.html"). key names the caller's scene in the log.
     */
    public boolean isAllowed(String url, String key, List<String> paths) {
        if (!isAllowed(url)) {
            Logger.log(TAG, "isAllowed---> " + key + " host not allowed: " + url);
            return false;
        }
        if (paths == null || paths.isEmpty()) {
            return true;
        }
        String path = Uri.parse(url.trim()).getPath();
        if (path == null) {
            path = "";
        }
        for (String allowed : paths) {
            if (!TextUtils.isEmpty(allowed) && path.startsWith(allowed.startsWith("/") ? allowed : "/" + allowed)) {
                return true;
            }
        }
        Logger.log(TAG, "isAllowed---> " + key + " path not allowed: " + url);
        return false;
    }

    /**
     * Takes a host ("example.com", "example.com:8080") or a URL, whose host is added.
     */
    public void addWhiteUrl(String host) {
        String entry = normalize(host);
        if (entry != null) {
            addedHosts.add(entry);
        }
    }

    /**
     * Entries are lower-case host or host:port.
     */
    private static boolean matches(String entry, String host, int port) {
        int colon = entry.lastIndexOf(':');
        String entryHost = entry;
        if (colon > 0) {
            entryHost = entry.substring(0, colon);
            if (!entry.substring(colon + 1).equals(String.valueOf(port))) {
                return false;
            }
        }
        if (entryHost.startsWith("*.")) {
            entryHost = entryHost.substring(2);
        }
        return host.equals(entryHost) || host.endsWith("." + entryHost);
    }

    private static String hostOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        host = host.toLowerCase(Locale.ROOT);
        return uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
    }

    private static String normalize(String hostOrUrl) {
        if (TextUtils.isEmpty(hostOrUrl)) {
            return null;
        }
        String text = hostOrUrl.trim();
        if (text.contains("://")) {
            return hostOf(text);
        }
        int slash = text.indexOf('/');
        if (slash >= 0) {
            text = text.substring(0, slash);
        }
        return text.isEmpty() ? null : text.toLowerCase(Locale.ROOT);
    }

    /**
     * Once per process, after the SDK holds its Application: reads the stored list, then asks the
     * server for the current one.
     */
    private void ensureLoaded() {
        synchronized (this) {
            if (loadStarted || MobileXSdk.getContext() == null || MobileXSdk.getInitConfig() == null) {
                return;
            }
            loadStarted = true;
        }
        List<String> cached = CryptoContextInitializer.getInstance().get(CACHE_KEY, new TypeToken<List<String>>() {}.getType());
        setServerHosts(cached);
        BaseFactory.getInstance().getWebHostWhite()
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultSubscriber<ResultBean<BaseWebHostWhiteModel>>() {
                    @Override
                    public void onNext(ResultBean<BaseWebHostWhiteModel> resultBean) {
                        if (resultBean != null && resultBean.getCode() == 0 && resultBean.getData() != null
                                && resultBean.getData().getHostList() != null) {
                            List<String> hosts = resultBean.getData().getHostList();
                            setServerHosts(hosts);
                            CryptoContextInitializer.getInstance().put(CACHE_KEY, hosts);
                            Logger.log(TAG, "white hosts---> " + hosts);
                        } else {
                            Logger.warn(TAG, "white hosts---> not received, code: "
                                    + (resultBean == null ? "null" : resultBean.getCode()));
                        }
                    }
                });
    }

    private void setServerHosts(List<String> hosts) {
        if (hosts == null) {
            return;
        }
        List<String> entries = new ArrayList<>();
        for (String host : hosts) {
            String entry = normalize(host);
            if (entry != null) {
                entries.add(entry);
            }
        }
        serverHosts.retainAll(entries);
        serverHosts.addAll(entries);
    }
}
