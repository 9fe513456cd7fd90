package com.calsano.comx.module.analytics;

import android.text.TextUtils;

import com.calsano.comx.module.MobileXSdk;
import com.taldalix.vibejot.core.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Response;

/**
 * Elapsed-time monitors: named timers for init steps (monitorStart/monitorEnd), and an OkHttp
 * EventListener that sends the timings of calls to registered URL paths as DataX events.
 */
public class NormalAnalytics {

    private static final String TAG = "MobileX";

    /**
     * Timer name to start millis.
     */
    private static final Map<String, Long> monitors = new ConcurrentHashMap<>();
    /**
     * URL path, e.g. "dream/app-v1/startApp.do", to the event id its calls are reported under.
     */
    private static final Map<String, String> httpMonitorUrls = new ConcurrentHashMap<>();

    private static final EventListener httpEventListener = new HttpMonitorListener();

    private NormalAnalytics() {
    }

    /**
     * Starting a running timer again restarts it.
     */
    public static void monitorStart(String name) {
        if (name != null) {
            monitors.put(name, System.currentTimeMillis());
        }
    }

    /**
     * Stops the timer and returns its millis, or -1 when it was never started.
     */
    public static long monitorEnd(String name) {
        Long start = name == null ? null : monitors.remove(name);
        if (start == null) {
            return -1L;
        }
        return System.currentTimeMillis() - start;
    }

    /**
     * Calls whose URL path ends with path are reported as eventId. A later registration of the same
     * path replaces the event id.
     */
    public static void addHttpMonitorEventUrl(String path, String eventId) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(eventId)) {
            return;
        }
        httpMonitorUrls.put(trimSlashes(path), eventId);
    }

    /**
     * One listener for every client; it keeps per-call state, so calls may overlap.
     */
    public static EventListener getHttpEventListener() {
        return httpEventListener;
    }

    private static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }

    private static String eventIdFor(Call call) {
        if (httpMonitorUrls.isEmpty()) {
            return null;
        }
        String path = trimSlashes(call.request().url().encodedPath());
        for (Map.Entry<String, String> entry : httpMonitorUrls.entrySet()) {
            if (path.endsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Timings of one monitored call, in millis since callStart; -1 for a phase that did not
     * happen (a pooled connection needs no DNS or connect).
     */
    private static final class CallTiming {
        final String eventId;
        final long start = System.currentTimeMillis();
        long dnsStart = -1;
        long dnsTime = -1;
        long connectStart = -1;
        long connectTime = -1;
        int responseCode = -1;

        CallTiming(String eventId) {
            this.eventId = eventId;
        }
    }

    private static final class HttpMonitorListener extends EventListener {
        private final Map<Call, CallTiming> calls = new ConcurrentHashMap<>();

        @Override
        public void callStart(Call call) {
            String eventId = eventIdFor(call);
            if (eventId != null) {
                calls.put(call, new CallTiming(eventId));
            }
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            CallTiming timing = calls.get(call);
            if (timing != null) {
                timing.dnsStart = System.currentTimeMillis();
            }
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            CallTiming timing = calls.get(call);
            if (timing != null && timing.dnsStart >= 0) {
                timing.dnsTime = System.currentTimeMillis() - timing.dnsStart;
            }
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            CallTiming timing = calls.get(call);
            if (timing != null) {
                timing.connectStart = System.currentTimeMillis();
            }
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            CallTiming timing = calls.get(call);
            if (timing != null && timing.connectStart >= 0) {
                timing.connectTime = System.currentTimeMillis() - timing.connectStart;
            }
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            CallTiming timing = calls.get(call);
            if (timing != null) {
                timing.responseCode = response.code();
            }
        }

        @Override
        public void callEnd(Call call) {
            report(call, null);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            report(call, ioe);
        }

        private void report(Call call, IOException error) {
            CallTiming timing = calls.remove(call);
            if (timing == null) {
                return;
            }
            DataXEvent event = new DataXEvent();
            event.put("url", call.request().url().encodedPath());
            event.put("api_time", System.currentTimeMillis() - timing.start);
            event.put("dns_time", timing.dnsTime);
            event.put("connect_time", timing.connectTime);
            event.put("http_code", timing.responseCode);
            boolean ok = error == null && timing.responseCode >= 200 && timing.responseCode < 300;
            event.put("api_status", ok ? 1 : 0);
            if (error != null) {
                event.put("error_msg", String.valueOf(error.getMessage()));
            }
            Logger.log(TAG, "httpMonitor---> " + timing.eventId + " " + event);
            DataXClickAgent.onEvent(MobileXSdk.getContext(), timing.eventId, event);
        }
    }
}
