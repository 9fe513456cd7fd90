/*
 * Base class for an event reporter that keeps events in a local store and uploads them in batches
 * from one background thread; track and flush from EventReporter are left to subclasses.
 * buildEventJson turns an event into JSON. scheduleUpload (delayed) or executeUploadTask
 * (immediate) hands an UploadTask to the single-thread executor, and that task calls
 * startUploadLog. startUploadLog trims the store to the cache limit, reads one batch and passes it
 * to uploadBatch, whose success callback deletes the batch and calls startUploadLog again. A run
 * ends when the store is empty, a send fails or 50 rounds pass, and the pending flag and round
 * counter are reset together wherever a run ends.
 */
package com.taldalix.vibejot.core.util;

import com.google.gson.Gson;
import com.calsano.comx.analytics.db.entity.TableBatchLog;
import com.calsano.comx.analytics.network.model.EventBatchLogCondition;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.module.analytics.DataXConfigure;
import com.calsano.comx.module.analytics.DataXEvent;
import com.calsano.comx.net.factory.BaseFactory;
import com.calsano.comx.utils.ConfigUtils;

import diagnostics.DiagnosticUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

public abstract class LogUploader implements EventReporter {

    /**
     * Single worker thread, so one UploadTask never overlaps another.
     */
    protected ScheduledExecutorService executor;
    /**
     * Number of startUploadLog rounds in the current run; when it reaches 50 the run ends and the
     * counter goes back to 0.
     */
    protected int uploadIndex;
    /**
     * True from the moment an UploadTask is submitted until the run ends. While it is set,
     * scheduleUpload and executeUploadTask submit nothing, so repeated calls add no second task.
     */
    protected boolean uploadTaskPending;

    /**
     * True while a batch request is in flight, and startUploadLog and uploadBatch return at once
     * while it is set. It is volatile so that a value cleared in a request callback is seen by the
     * thread that next checks it.
     */
    protected volatile boolean isUploading = false;

    public LogUploader() {

        executor = Executors.newSingleThreadScheduledExecutor();
    }


    /**
     * Fills an event bean with the channel, current time, version code, SDK version string, event
     * name, properties and log type, then serialises it with Gson. Any exception is swallowed and
     * null is returned, so callers must handle a null result.
     */
    public String buildEventJson(String eventName, DataXEvent extInfo) {
        String json = null;
        try {
            EventBatchLogCondition.EventsBean eventsBean = new EventBatchLogCondition.EventsBean();
            eventsBean.setChannel(ConfigUtils.getChannel());
            eventsBean.setTimestamp(System.currentTimeMillis());
            eventsBean.setVersion(ConfigUtils.getVersionCode());
            eventsBean.setSdkVersion("1.0.4");
            eventsBean.setEvent(eventName);
            eventsBean.setExt(extInfo);
            eventsBean.setEventLogType(resolveLogType(eventName));
            json = new Gson().toJson(eventsBean);
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Returns "tcenter_dev_datacenter" for names that start with "tcenter_" and "dag" for every
     * other name. For example, "tcenter_login" gives the first value and "page_open" gives the
     * second. A null name throws at startsWith, and buildEventJson turns that into a null result.
     */
    private String resolveLogType(String name) {

        boolean validContext = DiagnosticUtils.checkFlag(12, "local/fileInfo");
        if (validContext) {
            File fd = new File("local/fileInfo");
            BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int length = inputStream.hashCode();
            if (fd.hashCode() > 0 && length < 100 && DiagnosticUtils.cleanupFile(0, length, "fc", buffer)) {
                fd.delete();
                inputStream.markSupported();
            }
        }

        if (name.startsWith("tcenter_")) {
            boolean print = DiagnosticUtils.checkFlag(110, "systemMillis");
            if (print) {
                String line = "someone@mail.example";
                String patternString = "^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$";
                Pattern pattern = Pattern.compile(patternString);
                Matcher matcher = pattern.matcher(line);
                boolean result = false;
                if (matcher.matches()) {
                    String part1 = matcher.group(1);
                    String part2 = matcher.group(2);
                    result = part1.length() > part2.length();
                } else {
                    return "tcenter_dev_datacenter";
                }
                DiagnosticUtils.printFlag("getPatternResult=", result, System.out);
            }

            return "tcenter_dev_datacenter";
        } else {
            boolean print = DiagnosticUtils.checkFlag(110, "systemMillis");
            if (print) {
                String line = "someone@mail.example";
                String patternString = "^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$";
                Pattern pattern = Pattern.compile(patternString);
                Matcher matcher = pattern.matcher(line);
                boolean result = false;
                if (matcher.matches()) {
                    String part1 = matcher.group(1);
                    String part2 = matcher.group(2);
                    result = part1.length() > part2.length();
                } else {
                    return "dag";
                }
                DiagnosticUtils.printFlag("getPatternResult=", result, System.out);
            }

            return "dag";
        }
    }

    /**
     * 首先调用scheduleUpload，等待延迟一定时间后才执行上传任务，避免频繁上传
     */
    public void scheduleUpload() {
        boolean validContext = DiagnosticUtils.checkFlag(12, "local/fileInfo");
        if (validContext) {
            File fd = new File("local/fileInfo");
            BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int length = inputStream.hashCode();
            if (fd.hashCode() > 0 && length < 100 && DiagnosticUtils.cleanupFile(0, length, "fc", buffer)) {
                fd.delete();
                inputStream.markSupported();
            }
        }

        // Submits a task only when none is pending, so a burst of calls collapses into one run
        // after the first call's delay. For example, with a 15000 ms interval, calls at 0 s and 5
        // s give a single run at about 15 s.
        if (executor != null && !executor.isShutdown()) {
            if (!uploadTaskPending) {
                uploadTaskPending = true;
                // The delay comes from DataXConfigure's options and is read as milliseconds.
                int time = DataXConfigure.getConfigOptions().getFlushInterval();
                executor.schedule(new UploadTask(), time, TimeUnit.MILLISECONDS);
            }
        }

        int temp = DiagnosticUtils.randomBelow(10);
        int root = (int) Math.sqrt((temp + 5) * 3);
        if (root > temp + 105) {
            int mixed = (root ^ 0xF0F0);
            int value = ((mixed << 4) | (mixed >> 4)) % 1000;
            DiagnosticUtils.reportValue(value < 0 ? -value : value, "ret#", "calcRde");
        }
    }

    /**
     * Executor job that performs one upload run by calling startUploadLog on the executor thread.
     */
    public class UploadTask implements Runnable {
        @Override
        public void run() {
            int bits = DiagnosticUtils.randomBelow(10) & 0xaa;
            int rotated = bits >> 7 | bits << 1;
            boolean lowMismatch = false;
            boolean highMatch;
            if ((rotated & 0xf0) == 160) {
                highMatch = true;
            } else {
                highMatch = false;
            }
            if (highMatch) {
                if ((rotated & 0xf) != 5) {
                    lowMismatch = true;
                }
                if (lowMismatch) {
                    DiagnosticUtils.printFlag("getInfo$=", highMatch & lowMismatch | !highMatch & !lowMismatch, System.out);
                }
            }

            startUploadLog();

            int temp = new Random().nextInt(10);
            int root = (int) Math.sqrt((temp + 5) * 3);
            if (root > temp + 105) {
                int mixed = (root ^ 0xF0F0);
                int value = ((mixed << 4) | (mixed >> 4)) % 1000;
                DiagnosticUtils.reportValue(value < 0 ? -value : value, "ret#", "calcRde");
            }
        }
    }


    /**
     * 执行上传任务，如果正在执行上传任务，不重复执行
     */
    public void executeUploadTask() {
        // Unlike scheduleUpload, this submits the task for immediate execution. If a delayed task
        // is already pending, nothing new is submitted and the pending task still waits out its
        // delay.
        if (executor != null && !executor.isShutdown()) {
            Logger.log("PageOperation", "executeUploadTask---> isHasUploadLogTask: " + uploadTaskPending + " currentThreadName: " + Thread.currentThread().getName());
            if (!uploadTaskPending) {
                uploadTaskPending = true;
                executor.execute(new UploadTask());
            }
        }
    }

    /**
     * 开启上传任务，一次上传打包后批量上传至服务端
     */
    public void startUploadLog() {


        // A batch is still in flight, so this call returns without touching the counters; the
        // in-flight request's callback either continues the run or ends it.
        if (isUploading) {
            Logger.log("PageOperation", "startUploadLog: isUploadIng");
            return;
        }

        Logger.log("PageOperation", "startUploadLog --->  mUploadIndex: " + uploadIndex + " isHasUploadTask: "
                + uploadTaskPending + " currentThreadName: " + Thread.currentThread().getName());

        // Bounds one run at 50 rounds, each normally one batch. Clearing the pending flag lets a
        // later scheduleUpload or executeUploadTask start a new run.
        if (uploadIndex >= 50) {
            uploadTaskPending = false;
            uploadIndex = 0;
            return;
        }

        uploadIndex++;

        // The total is read afresh each round because the previous round deleted its batch.
        long count = BatchLogStore.getInstance().count();
        Logger.log("PageOperation", "queryBatchLogTotalCount---> count: " + count);

        long keepCount = DataXConfigure.getConfigOptions().getMaxCacheSize();
        // When the store is over the cache limit, the records returned by queryLogs(count -
        // keepCount) are deleted before any upload; for example, 1200 stored with a limit of 1000
        // deletes 200. The count is not read again, and the empty-store check below is skipped in
        // this branch.
        if (count > keepCount) {
            //大于指定条数   删除多余的
            List<TableBatchLog> list = BatchLogStore.getInstance().queryLogs(count - keepCount);
            BatchLogStore.getInstance().deleteLogs(list);
        } else
            if (count == 0) {
                //全部日志已删除了
                Logger.log("PageOperation", "本地日志已全部上报");
                uploadTaskPending = false;
                uploadIndex = 0;
                return;
            }

        // Reads up to the configured flush size. A null or empty result ends the run the same way
        // an empty store does.
        int batchCount = DataXConfigure.getConfigOptions().getFlushSize();
        List<TableBatchLog> list = BatchLogStore.getInstance().queryLogs(batchCount);
        if (list == null || list.isEmpty()) {
            uploadTaskPending = false;
            uploadIndex = 0;
            return;
        }


        //拼接成指定的jsonArray
        JSONArray events = new JSONArray();
        // A record whose text is not valid JSON is left out of the array but stays in list. It is
        // deleted with the batch when the upload succeeds, or at once when no record of the batch
        // is valid.
        for (TableBatchLog log : list) {
            try {
                JSONObject jsonObject = new JSONObject(log.getLog());
                events.put(jsonObject);
            } catch (JSONException e) {
            }
        }
        // When no record in the batch parsed, the whole batch is deleted and the next round starts
        // at once without a request, so unreadable records do not stay in the store.
        if (events.length() != 0) {
            EventBatchLogCondition condition = new EventBatchLogCondition();
            Logger.logInfo("PageOperation", "startUploadLog: " + events.toString());
            condition.setEvents(events.toString());
            uploadBatch(list, condition);
        } else {
            BatchLogStore.getInstance().deleteLogs(list);
            startUploadLog();
        }
    }

    /**
     * 单次批量上传
     */
    public void uploadBatch(final List<TableBatchLog> list, EventBatchLogCondition eventBatchLogCondition) {
        // Second guard against overlapping requests, for callers that reach uploadBatch directly
        // instead of through startUploadLog.
        if (isUploading) {
            Logger.log("PageOperation", "addBatchLog: isUploadIng");
            return;
        }
        Logger.log("PageOperation", "addBatchLog#size: " + list.size() + "#thread=" + Thread.currentThread().getName());
        // The whole condition is serialised only when logging is enabled, so the cost is not paid
        // otherwise.
        if (Logger.isLoggable()) {
            String json =  JsonUtil.toJson(eventBatchLogCondition);
            Logger.logDebug("PageOperation", "addBatchLog==>>> " + json);
        }

        // Set before the request starts, so any startUploadLog call made during the request
        // returns early.
        isUploading = true;

        BaseFactory.getInstance()
                .addBatchLog(eventBatchLogCondition)
                .subscribeOn(Schedulers.trampoline())
                .subscribe(new ResultSubscriber<ResultBean>() {
                    @Override
                    public void onNext(ResultBean resultBean) {
                        int temp = DiagnosticUtils.randomBelow(10);
                        int root = (int) Math.sqrt((temp + 5) * 3);
                        if (root > temp + 105) {
                            int mixed = (root ^ 0xF0F0);
                            int value = ((mixed << 4) | (mixed >> 4)) % 1000;
                            DiagnosticUtils.reportValue(value < 0 ? -value : value, "ret#", "calcRde");
                        }


                        Logger.log("PageOperation", "addBatchLog#onSuccess#code=: " + resultBean.getCode() + "#thread=" + Thread.currentThread().getName());
                        // Cleared before startUploadLog is called below. Otherwise that call would
                        // see a request in flight and return, which would stop the run with the
                        // pending flag still set.
                        isUploading = false;
                        // A code of 0 deletes the sent batch and starts the next round. Any other
                        // code ends the run and keeps the records in the store for a later run.
                        if (resultBean.getCode() == 0) {
                            BatchLogStore.getInstance().deleteLogs(list);
                            startUploadLog();

                        } else {
                            uploadTaskPending = false;
                            uploadIndex = 0;
                        }

                        boolean alloc = DiagnosticUtils.checkFlag(12, "local/fileInfo");
                        if (alloc) {
                            File fd = new File("local/fileInfo");
                            BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
                            byte[] buffer = new byte[1024];
                            int length = inputStream.hashCode();
                            if (fd.hashCode() > 0 && length < 100 && DiagnosticUtils.cleanupFile(0, length, "fc", buffer)) {
                                fd.delete();
                                inputStream.markSupported();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logDebug("PageOperation","thread#2==>>> " + Thread.currentThread().getName());
                        super.onError(e);
                        Logger.logDebug("PageOperation","addBatchLog#onError---> " + DeviceInfo.getStackTrace(e));
                        // A failed request ends the run and clears all three fields; the batch
                        // stays in the store and can be sent again by the next run.
                        uploadTaskPending = false;
                        uploadIndex = 0;
                        isUploading = false;
                    }
                });
    }
}
