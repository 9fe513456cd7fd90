package com.taldalix.vibejot.core.util;

import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.module.analytics.DataXClickAgent;
import com.calsano.comx.module.analytics.DataXEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start-up report of the MobileX SDK, sent once per init() as the DataX event
 * "tcenter_common_sdk_init": init_time (millis since init), init_status (1 config loaded, 0
 * failed), error_code and error_msg when an error was set, and the millis of each named step
 * timed with begin/end (e.g. "cache_save").
 */
public class MobXHelper {

    private static final String TAG = "LauncherMonitor";
    private static final String EVENT_ID = "tcenter_common_sdk_init";
    /**
     * Status before setStatus: report() then sends nothing, so a start-up still retrying is not
     * reported early.
     */
    private static final int STATUS_UNSET = -1;

    private static final MobXHelper instance = new MobXHelper();

    private long initTime;
    private int status = STATUS_UNSET;
    private Integer errorCode;
    private String errorMsg;
    private boolean reported;
    private final Map<String, Long> stepStarts = new LinkedHashMap<>();
    private final Map<String, Long> stepTimes = new LinkedHashMap<>();

    private MobXHelper() {
    }

    public static MobXHelper getInstance() {
        return instance;
    }

    /**
     * Starts a new report: the clock restarts and status, error and steps are cleared.
     */
    public synchronized void init() {
        initTime = System.currentTimeMillis();
        status = STATUS_UNSET;
        errorCode = null;
        errorMsg = null;
        reported = false;
        stepStarts.clear();
        stepTimes.clear();
    }

    public synchronized MobXHelper setStatus(int status) {
        this.status = status;
        return this;
    }

    public synchronized MobXHelper setError(int code, String msg) {
        this.errorCode = code;
        this.errorMsg = msg;
        return this;
    }

    public synchronized void begin(String step) {
        stepStarts.put(step, System.currentTimeMillis());
    }

    /**
     * Records the step's millis since its begin; an end without a begin is ignored.
     */
    public synchronized void end(String step) {
        Long start = stepStarts.remove(step);
        if (start != null) {
            stepTimes.put(step, System.currentTimeMillis() - start);
        }
    }

    /**
     * Sends the report once; later calls, and calls before a status is set or before init(), send
     * nothing.
     */
    public void report() {
        DataXEvent event;
        synchronized (this) {
            if (reported || status == STATUS_UNSET || initTime == 0) {
                return;
            }
            reported = true;
            event = new DataXEvent();
            event.put("init_time", System.currentTimeMillis() - initTime);
            event.put("init_status", status);
            if (errorCode != null) {
                event.put("error_code", errorCode);
                event.put("error_msg", errorMsg);
            }
            event.putAll(stepTimes);
        }
        Logger.debug(TAG, "MobXHelper report---> " + event);
        DataXClickAgent.onEvent(MobileXSdk.getContext(), EVENT_ID, event);
    }
}
