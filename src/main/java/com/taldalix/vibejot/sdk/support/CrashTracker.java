package com.taldalix.vibejot.sdk.support;

import android.os.Build;
import android.util.Log;

import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.net.factory.BaseFactory;
import com.calsano.comx.utils.ConfigUtils;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.ResultSubscriber;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reports uncaught exceptions to the server (crashLog.do, form field crashJson), then hands them
 * to the handler that was installed before, so the app still crashes as it would have.
 */
public class CrashTracker implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "MobileX";
    /**
     * The dying thread waits at most this long for the report to be sent.
     */
    private static final long REPORT_TIMEOUT_MS = 3000;

    private static final CrashTracker instance = new CrashTracker();

    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean started;

    private CrashTracker() {
    }

    public static CrashTracker getInstance() {
        return instance;
    }

    /**
     * Installs this tracker as the default handler; later calls do nothing.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        Logger.log(TAG, "CrashTracker started");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            report(thread, throwable);
        } catch (Throwable ignored) {
            // A failing report must not hide the original crash.
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * Sent from a new thread, because the crash may be on the main thread where network calls are
     * refused.
     */
    private void report(Thread thread, Throwable throwable) throws Exception {
        if (MobileXSdk.getContext() == null || MobileXSdk.getInitConfig() == null) {
            return;
        }
        JSONObject crash = new JSONObject();
        crash.put("crashTime", System.currentTimeMillis());
        crash.put("threadName", thread == null ? "" : thread.getName());
        crash.put("exception", String.valueOf(throwable));
        crash.put("stackTrace", Log.getStackTraceString(throwable));
        crash.put("brand", Build.BRAND);
        crash.put("model", Build.MODEL);
        crash.put("osVersion", Build.VERSION.RELEASE);
        crash.put("versionName", ConfigUtils.getVersionName());
        crash.put("versionCode", ConfigUtils.getVersionCode());
        crash.put("sdkVersion", ConfigUtils.getComSDKVersion());
        final String crashJson = crash.toString();
        final CountDownLatch done = new CountDownLatch(1);
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseFactory.getInstance().crashAnalysis(crashJson)
                            .subscribe(new ResultSubscriber<ResultBean>() {
                                @Override
                                public void onNext(ResultBean resultBean) {
                                    done.countDown();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    done.countDown();
                                }
                            });
                } catch (Throwable e) {
                    done.countDown();
                }
            }
        }, "mobx-crash-report");
        sender.start();
        done.await(REPORT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }
}
