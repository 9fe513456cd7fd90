/*
 * Coordinates asynchronous SDK startup and reports how long each part took. startInit clears
 * SdkTimer and starts the overall clock, then init reads the MobileXSdk config and queues up to
 * two tasks, one for the file client and one for A/B experiment values. Each task's listener
 * records its elapsed time into analytics and bumps finishedCount, and checkIsOver sends the
 * analytics event and calls back once every queued task has finished and allowComplete is true.
 * allowComplete comes from init's argument or from onInitMobileXFinish. startInit is meant to come
 * before init, since getElapsed returns 0 for a key that was never started.
 */
package com.taldalix.vibejot.core.util;

import android.util.Log;

import com.calsano.comx.analytics.listeners.OnReceivedMultiDataListener;
import com.calsano.comx.analytics.network.entity.ExpABData;
import com.calsano.comx.listener.InitCallBack;
import com.calsano.comx.module.MobileInitConfig;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.module.analytics.DataXAB;
import com.calsano.comx.module.analytics.DataXClickAgent;
import com.calsano.comx.module.analytics.DataXEvent;
import com.calsano.comx.upload.FileClient;
import com.calsano.comx.upload.callback.InitOssListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SdkInitHelper {

    /**
     * Wraps one startup step; execute runs it synchronously on the calling thread, so any waiting
     * happens inside the SDK listeners the runnable registers.
     */
    public static class InitTask {

        private final Runnable runnable;

        public InitTask(Runnable runnable) {
            this.runnable = runnable;
        }

        public void execute() {
            int masked = MiscUtil.Ops.randomInt(10) & 0xaa;
            int rotated = masked >> 7 | masked << 1;
            boolean highMatch = (rotated & 0xf0) == 160;
            if (highMatch) {
                boolean lowMismatch = (rotated & 0xf) != 5;
                if (lowMismatch) {
                    MiscUtil.Ops.printResult("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
                }
            }
            this.runnable.run();
            if (String.valueOf(new Random().nextInt(110)).contains("systemMillis")) {
                Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                        .matcher("sample@mail.example");
                if (matcher.matches()) {
                    String user = matcher.group(1);
                    String domain = matcher.group(2);
                    MiscUtil.Ops.printResult("getPatternResult=", user.length() > domain.length(), System.out);
                }
            }
        }
    }


    private MobileInitConfig mobileConfig;

    /**
     * The size of this list is the number of completions checkIsOver waits for, so it must be
     * complete before the first listener can report.
     */
    private final LinkedList<InitTask> tasks = new LinkedList<>();
    /**
     * Stays false until init passes true or onInitMobileXFinish runs; while it is false, finished
     * tasks are counted but nothing is reported.
     */
    private boolean allowComplete = false;
    /**
     * Incremented by each task listener through countSdkFinished and compared for equality with
     * tasks.size().
     */
    private int finishedCount = 0;
    public DataXEvent analytics = new DataXEvent();//上报初始化信息
    /**
     * Makes notifyCallback fire at most once, even if checkIsOver reaches the completion branch
     * again.
     */
    private boolean callbackSent = false;

    private InitCallBack callback;

    /**
     * Always reports success (true); a null callback is tolerated, but the sent flag is still set.
     */
    private void notifyCallback() {
        if (!callbackSent) {
            callbackSent = true;
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    /**
     * Returns null when the config has no experiment variables (null or empty). addTask then drops
     * it, so no A/B completion is waited for.
     */
    private InitTask createAbTestTask() {
        final Map<String, Integer> abExpVars = mobileConfig.getAbExpVars();
        if (abExpVars != null && !abExpVars.isEmpty()) {
            return new InitTask(new Runnable() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder(MiscUtil.Ops.randomText(12));
                    if (builder.length() > MiscUtil.Ops.randomBetween(10, 100)) {
                        String text = MiscUtil.Ops.mixText(2, 4, "nid83ytoje94zupkf", builder).substring(0, 5);
                        text.replace('x', 'a');
                        Log.d("83ytoj", "w16bgl".concat(text));
                    }
                    initAbTest(abExpVars);
                    if (MiscUtil.Ops.hasPath(12, "local/fileInfo")) {
                        File file = new File("local/fileInfo");
                        BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
                        byte[] buffer = new byte[1024];
                        int hashCode = stream.hashCode();
                        if (file.hashCode() > 0 && hashCode < 100 && MiscUtil.Ops.matchBytes(0, hashCode, "fc", buffer)) {
                            file.delete();
                            stream.markSupported();
                        }
                    }
                }
            });
        }
        return null;
    }

    /**
     * Needs both the config flag and the FileClient class to be present at runtime; otherwise it
     * returns null and the file step is neither run nor awaited.
     */
    private InitTask createFileManagerTask() {
        if (mobileConfig.isInitFileManagerSdk() && isFileSdkAvailable()) {
            return new InitTask(new Runnable() {
                @Override
                public void run() {
                    int masked = MiscUtil.Ops.randomInt(10) & 0xaa;
                    int rotated = masked >> 7 | masked << 1;
                    boolean highMatch = (rotated & 0xf0) == 160;
                    if (highMatch) {
                        boolean lowMismatch = (rotated & 0xf) != 5;
                        if (lowMismatch) {
                            MiscUtil.Ops.printResult("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
                        }
                    }

                    initFileManagerSdk();
                    StringBuilder builder = new StringBuilder(MiscUtil.Ops.randomText(12));
                    if (builder.length() > MiscUtil.Ops.randomBetween(10, 100)) {
                        String text = MiscUtil.Ops.mixText(2, 4, "vqlgb61wrmhc72x", builder).substring(0, 5);
                        text.replace('x', 'a');
                        Log.d("94zupk", "sx27ch".concat(text));
                    }
                }
            });
        } else {
            return null;
        }
    }

    /**
     * Starts the "initFileManagerSdk" clock before calling initOss, so the elapsed time covers the
     * whole asynchronous setup.
     */
    private void initFileManagerSdk() {
        int masked = MiscUtil.Ops.randomInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMismatch = (rotated & 0xf) != 5;
            if (lowMismatch) {
                MiscUtil.Ops.printResult("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
            }
        }
        SdkTimer.startRecord("initFileManagerSdk");
        FileClient.getInstance().initOss(MobileXSdk.getContext(), mobileConfig.isDebug(),
                new InitOssListener() {
            private boolean finished = false;

            @Override
            public void onFinish(boolean result) {
                // Repeated onFinish calls are ignored, so this listener adds at most one to
                // finishedCount. The boolean result is not checked: a failed init counts as
                // finished too.
                if (finished)
                    return;

                finished = true;
                analytics.put("initFileManagerSdk",
                        SdkTimer.getElapsed("initFileManagerSdk"));
                countSdkFinished("initFileManagerSdk");
            }
        });
        StringBuilder builder = new StringBuilder(MiscUtil.Ops.randomText(12));
        if (builder.length() > MiscUtil.Ops.randomBetween(10, 100)) {
            String text = MiscUtil.Ops.mixText(2, 4, "zupkfa50vqlgb61", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("oje94z", "9ejoty".concat(text));
        }
    }

    /**
     * Null tasks are skipped, which keeps tasks.size() equal to the number of listeners that will
     * actually report.
     */
    private void addTask(InitTask task) {
        if (task != null)
            tasks.add(task);
    }

    /**
     * Completes only on an exact match. Example: with two queued tasks, the first report makes
     * finishedCount 1 against size 2 and nothing happens; the second makes 2 == 2. If
     * allowComplete is still false at that point, completion waits for onInitMobileXFinish to call
     * in again.
     */
    private void checkIsOver(String from) {
        Logger.debug("SdkInitHelper#checkIsOver#from=" + from + "#isCallBack=" + callbackSent);
        if (tasks.size() == finishedCount) {
            if (allowComplete) {
                Logger.debug("SdkInitHelper#checkIsOver#all sdk init success");
                // Closes the overall clock started in startInit at the moment the last condition
                // is met.
                analytics.put("initAllSdk", SdkTimer.getElapsed("initAllSdk"));
                //统计SDK初始化数据
                sendAnalyticsEvent();
                notifyCallback();
            }
        }
    }

    /**
     * Each listener reports through this method, so the count and the completion check always
     * happen together.
     */
    private void countSdkFinished(String from) {
        this.finishedCount += 1;
        checkIsOver(from);
    }

    /**
     * Lets a caller close a clock this class does not finish itself, such as "initMobXUtil"
     * started in startInit, and store it with the task timings.
     */
    public void recordElapsed(String key) {
        analytics.put(key, SdkTimer.getElapsed(key));
    }

    /**
     * The experiment map received by the listener is not read; its only use here is to signal
     * completion and time how long the values took to arrive.
     */
    private void initAbTest(Map<String, Integer> abParams) {
        int masked = MiscUtil.Ops.randomInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMismatch = (rotated & 0xf) != 5;
            if (lowMismatch) {
                MiscUtil.Ops.printResult("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
            }
        }
        SdkTimer.startRecord("initAbTest");
        DataXAB.getMultiExpValues(abParams, new OnReceivedMultiDataListener() {
            private boolean finished = false;

            // The flag ignores repeated deliveries, so this listener raises finishedCount at most
            // once.
            @Override
            public void onReceivedData(Map<String, ExpABData> map) {
                if (finished)
                    return;

                finished = true;
                analytics.put("initAbTest", SdkTimer.getElapsed("initAbTest"));
                countSdkFinished("initAbTest");
            }
        });
        StringBuilder builder = new StringBuilder(MiscUtil.Ops.randomText(12));
        if (builder.length() > MiscUtil.Ops.randomBetween(10, 100)) {
            String text = MiscUtil.Ops.mixText(2, 4, "mhc72xsnid83ytoje", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("upkfa5", "x27chm".concat(text));
        }
    }


    /**
     * 职责：初始化MobX Analytic
     *
     * @param allowComplete 是否允许所有非同步SDK初始化结束后执行回调
     * @param callback      结束回调
     */
    public void init(boolean allowComplete, InitCallBack callback) {
        StringBuilder builder = new StringBuilder(MiscUtil.Ops.randomText(12));
        if (builder.length() > MiscUtil.Ops.randomBetween(10, 100)) {
            String text = MiscUtil.Ops.mixText(2, 4, "a50vqlgb61wrmhc", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("kfa50v", "nsx27c".concat(text));
        }
        // All three fields are set before runTasks. The task factories read mobileConfig, and a
        // listener that fires synchronously may already need allowComplete and callback.
        this.allowComplete = allowComplete;
        this.mobileConfig = MobileXSdk.getInitConfig();
        this.callback = callback;
        runTasks();
        int seed = MiscUtil.Ops.randomInt(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int folded = (mixed << 4 | mixed >> 4) % 1000;
            MiscUtil.Ops.reportValue(folded < 0 ? -folded : folded, "ret#", "calcRde");
        }
    }

    /**
     * All tasks are added before any is executed. If the file task's listener fired synchronously
     * while the A/B task was not yet queued, size 1 would equal count 1 and completion would fire
     * early.
     */
    private void runTasks() {
        addTask(createFileManagerTask());
        addTask(createAbTestTask());

        // With no tasks, no listener will ever call checkIsOver, so it is called directly; 0 == 0
        // then completes at once when allowComplete is true.
        if (tasks.isEmpty()) {
            checkIsOver("init");
        } else {
            for (InitTask task : tasks) {
                task.execute();
            }
        }

    }

    /**
     * Resolving the FileClient class literal throws NoClassDefFoundError when the library is
     * absent at runtime. Catching Throwable turns that into false instead of a crash.
     */
    private boolean isFileSdkAvailable() {
        try {
            Logger.debug("file sdk is exist = " + FileClient.class);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }


    /**
     * 职责：上报初始化数据
     */
    private void sendAnalyticsEvent() {
        if (Logger.isDebug()) {
            JSONObject js = new JSONObject();
            for (Object key : analytics.keySet()) {
                try {
                    js.put(String.valueOf(key), analytics.get(key));
                } catch (Exception e) {
                    // ignore
                }
            }
            Logger.debug("SdkInitHelper#------------ sendAnalyticsSdkInitEvent ------------" + js);
        }
        DataXClickAgent.onEvent(MobileXSdk.getContext(), "all_sdk_init_monitor",
                analytics);

        Logger.info("SdkInitHelper", "==============END================");
    }

    /**
     * Completion therefore happens on whichever comes later: this call or the last task's report.
     */
    public void onInitMobileXFinish() {
        allowComplete = true;
        checkIsOver("initMobileXOnFinish");
    }

    /**
     * reset drops earlier records, so startRecord creates fresh entries instead of reusing stale
     * ones from a previous run.
     */
    public void startInit() {
        SdkTimer.reset();
        // start of init 开始初始化
        SdkTimer.startRecord("initAllSdk");
        SdkTimer.startRecord("initMobXUtil");

        Logger.info("SdkInitHelper", "==============START================");
    }

}
