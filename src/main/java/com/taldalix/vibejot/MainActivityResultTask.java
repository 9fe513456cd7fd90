/*
 * Each branch works out its answer on the thread running the task, then hands result.success to
 * the activity's UI thread through runOnUiThread. Branch 0 reads readiness again after waiting, so
 * its reply is the init state at that moment, not whether the latch was released. The activity and
 * the result are both fixed at construction.
 */
package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Runs one of three MainActivity worker-thread replies, bound to a given activity instance.
 */
public final class MainActivityResultTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final MainActivity mainActivity;
    public final MethodChannel.Result result;

    public MainActivityResultTask(MainActivity mainActivity, MethodChannel.Result result, int selector) {
        this.selector = selector;
        this.mainActivity = mainActivity;
        this.result = result;
    }

    @Override
    public final void run() {
        // Only selector 0 waits for init before replying (awaitMobileXReady). Selector 1 is
        // ensureNativeOaidReady's worker, and every other value refreshNativePreConfigAws's. Run
        // them off the main thread: they block.
        switch (selector) {
            case 0:
                {
                    // Fast path: when init has already finished, no callbacks are registered and
                    // no wait happens.
                    boolean ready = MobileXSdkBootstrap.INSTANCE.isInitReady();
                    if (!ready) {
                        // Released by the ready or the failure callback, and capped at 20 s.
                        CountDownLatch latch = new CountDownLatch(1);
                        MobileXSdkBootstrap.INSTANCE.whenReady(mainActivity.getApplication(), () -> {
                            latch.countDown();
                            return Unit.INSTANCE;
                        }, (code, msg) -> {
                            latch.countDown();
                            return Unit.INSTANCE;
                        });
                        try {
                            // The boolean that await returns is ignored. Whether the latch is
                            // released by a callback or the 20 s run out, the answer is whatever
                            // isInitReady reports right after.
                            latch.await(20, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag that await cleared, so the thread's
                            // owner can still see it. The task then goes on to reply anyway.
                            Thread.currentThread().interrupt();
                        }
                        ready = MobileXSdkBootstrap.INSTANCE.isInitReady();
                    }
                    // Copied into an effectively final local because ready is reassigned above and
                    // the lambda cannot capture it.
                    boolean answer = ready;
                    mainActivity.runOnUiThread(() -> result.success(answer));
                    return;
                }
            case 1:
                {
                    String oaid = OaidPlatformBridge.INSTANCE.collectOaidIfNeeded(mainActivity, 5000L);
                    // The map is built on the worker thread and passed whole to success. The Dart
                    // side receives the keys oaid, md5Udid and hasPem.
                    Map<String, Object> reply = new HashMap<>();
                    reply.put("oaid", oaid);
                    reply.put("md5Udid", OaidPlatformBridge.INSTANCE.getMd5Udid(mainActivity));
                    reply.put("hasPem", OaidPlatformBridge.INSTANCE.hasOaidPem(mainActivity));
                    mainActivity.runOnUiThread(() -> result.success(reply));
                    return;
                }
            default:
                {
                    boolean ok = CommonsdkPreConfigRefresh.INSTANCE.refreshAndProbe(mainActivity, 15_000L);
                    mainActivity.runOnUiThread(() -> result.success(ok));
                    return;
                }
        }
    }
}
