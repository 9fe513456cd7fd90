/*
 * Buffers LogBean entries in an in-memory queue and writes them on a single background thread to
 * millisecond-named ".enc" files under the app's files directory. Each entry is stored as one
 * line: every UTF-8 byte is shifted by 3 and the result is Base64-encoded. log() enqueues an entry
 * and calls scheduleWrite(), which submits the one shared LogWriterTask only while no run is
 * pending; the task drains the queue through writeLogBean. Once the bytes written reach
 * maxLogSize, createNewLogFile closes the file, passes it to uploadLogFile and opens a new one. An
 * upload goes to OssUploadManager, the returned key is reported through putLog, and the file is
 * deleted when the result code is 0. writer, logFile and bytesWritten are shared state guarded by
 * lock.
 */
package com.taldalix.vibejot.core.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.calsano.comx.bean.LogBean;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.net.factory.BaseFactory;
import com.calsano.comx.utils.ConfigUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LogProcessor {

    /**
     * SimpleDateFormat is not thread-safe; its one user, getFileCreateTime, is synchronized.
     */
    private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    /**
     * Used only from writeLogBean, which runs only on the single executor thread.
     */
    private static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Stays empty, and no file is opened, when the constructor finds no Context.
     */
    private String logDir = "";
    private File logFile;
    private BufferedWriter writer;
    /**
     * Unbounded, so remainingCapacity() in log() reports Integer.MAX_VALUE minus the current size.
     */
    private final BlockingQueue<LogBean> logQueue = new LinkedBlockingQueue<>();
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Bytes written to the current file since it was opened; createNewLogFile resets it to 0.
     */
    private final AtomicLong bytesWritten = new AtomicLong(0);
    /**
     * Creation time in milliseconds of the current file, which is also its name.
     */
    private final AtomicLong fileTimestamp = new AtomicLong(0);
    /**
     * One shared instance; writeScheduled keeps it queued or running at most once at a time.
     */
    private final LogWriterTask writerTask = new LogWriterTask();

    private static volatile LogProcessor instance;
    private final OssUploadManager ossUploadManager = OssUploadManager.getInstance();
    /**
     * One thread, so entries are written in queue order and never from two threads at once.
     */
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
    /**
     * Set by scheduleWrite when it submits the task and cleared in the task's finally block.
     */
    private final AtomicBoolean writeScheduled = new AtomicBoolean(false);
    /**
     * Once set, log() drops entries, the writer loop stops and uploadLogFile does nothing; nothing
     * in this class clears it.
     */
    private final AtomicBoolean shutdown = new AtomicBoolean(false);


    /**
     * Holds lock so the writer is not closed in the middle of a writeLogBean call.
     */
    public void shutdown() {
        Logger.info("LogProcessor", "start shutdown");
        lock.lock();
        try {
            // 关闭writer
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    Logger.debug("LogProcessor", "Failed to close log writer during shutdown", e);
                }
                // With writer null, uploadAllLogFiles no longer skips the last file and sends it
                // too.
                writer = null;
            }

            // Must run before shutdown is set, because uploadLogFile returns at once after that.
            uploadAllLogFiles("shutdown");
            shutdown.set(true);
        } finally {
            lock.unlock();
        }
    }

    // 异步日志写入任务
    public class LogWriterTask implements Runnable {
        private LogWriterTask() {}

        @Override
        public void run() {
            try {
                // Entries still queued when shutdown is set stay in the queue and are not written.
                while (!logQueue.isEmpty() && !shutdown.get()) {
                    LogBean bean = logQueue.poll();
                    if (bean != null) {
                        if (Diagnostics.DiagnosticUtils.checkFlag(110, "systemMillis")) {
                            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                                    .matcher("user@mail.example");
                            if (matcher.matches()) {
                                String user = matcher.group(1);
                                String domain = matcher.group(2);
                                System.out.println("getPatternResult=" + (user.length() > domain.length()));
                            }
                        }
                        writeLogBean(bean);
                        if (Diagnostics.DiagnosticUtils.checkFlag(12, "local/fileInfo")) {
                            File file = new File("local/fileInfo");
                            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
                            byte[] buffer = new byte[1024];
                            int sum = stream.hashCode();
                            if (file.hashCode() > 0 && sum < 100 && Diagnostics.DiagnosticUtils.verify(0, sum, "fc", buffer)) {
                                file.delete();
                                stream.markSupported();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception ends this drain; the finally block reschedules if entries remain.
                Logger.debug("LogProcessor", "Error in AsyncLogWriter", e);
            } finally {
                // Cleared before the recheck below so that scheduleWrite's compareAndSet can
                // succeed again.
                writeScheduled.set(false); // 重置标志位
                // An entry offered after the loop found the queue empty gets a task of its own.
                if (!logQueue.isEmpty() && !shutdown.get()) {
                    scheduleWrite();
                }
            }
        }

    }

    public static LogProcessor getInstance() {

        if (Diagnostics.DiagnosticUtils.checkFlag(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int sum = stream.hashCode();
            if (file.hashCode() > 0 && sum < 100 && Diagnostics.DiagnosticUtils.verify(0, sum, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }

        // Double-checked locking; instance is volatile, so a thread never sees a half-built
        // object.
        if (instance == null) {
            synchronized (LogProcessor.class) {
                if (instance == null) {
                    instance = new LogProcessor();
                }
            }
        }
        LogProcessor processor = instance;
        int seed = Diagnostics.DiagnosticUtils.randomInt(10);
        int root  = (int)Math.sqrt((seed+ 5)*3);
        if (root > seed+105) {
            int shifted= (((0xF0F0 ^ root) << 4 | (0xF0F0 ^ root) >> 4)) % 1000;
            Diagnostics.DiagnosticUtils.report(shifted < 0 ? -shifted : shifted,"ret#","calcRde");
        }
        return processor;
    }

    /**
     * Parses the millisecond name back into a time: "<millis>.enc" loses its extension and is
     * formatted as yyyyMMddHHmmss. A name with no dot makes substring throw, and a non-numeric one
     * makes parseLong throw; either way the current time is returned.
     */
    private synchronized String getFileCreateTime(File file) {
        try {
            String fileName = file.getName();
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
            long timestamp = Long.parseLong(fileName);
            return fileNameFormat.format(new Date(timestamp));
        } catch (Exception e) {
            Logger.debug("LogProcessor", "Failed to get file time by name", e);
            return fileNameFormat.format(new Date()); // 如果获取失败，返回当前时间
        }
    }

    private boolean enabled = true;
    /**
     * 1024 * 1024 = 1048576 bytes; kept only when no Context is available.
     */
    private long maxLogSize = 1024 * 1024;
    private int maxLogCount = 1;
    /**
     * Paths with an upload in progress; used to stop a file from being sent twice.
     */
    private List<String> uploadingFiles = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Configuration is read only when a Context exists; otherwise the defaults above stay and no
     * file is opened.
     */
    private LogProcessor() {
        Context context = MobileXSdk.getContext();
        if (context != null) {
            enabled = LogConfig.isLogEnabled();
            // getLogSize() is counted in units of 1024 bytes: 512 gives 524288.
            maxLogSize = LogConfig.getLogSize() * 1024L;
            maxLogCount = LogConfig.getLogCount();
            logDir = context.getFilesDir() + "/env_enc_da_jps";
            Logger.debug("LogProcessor", "LogProcessor create" + "#logSize=" + maxLogSize + "#logCount=" + maxLogCount + "#logDir=" + logDir);
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // Runs before createNewLogFile so that files left from earlier runs are sent or pruned
            // before the new empty file exists.
            uploadAllLogFiles("LogProcessor");
            createNewLogFile();
        }
    }



    /**
     * Reversible by Base64-decoding and subtracting 3 from each byte. "A" (0x41) becomes 0x44,
     * which is "D", and is encoded as "RA==". NO_WRAP keeps Android's Base64 from adding line
     * breaks, so each entry stays on one line.
     */
    private String encodeLog(String log) {
        try {
            byte[] bytes = log.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // 将每个字节与3进行加法运算（模256防止溢出）
                bytes[i] = (byte) ((bytes[i] + 3) & 0xFF);
            }
            // 转换为Base64
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            // 如果加密失败，返回原始日志
            return log;
        }
    }

    private void scheduleWrite() {
        if (Diagnostics.DiagnosticUtils.checkFlag(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("user@mail.example");
            if (matcher.matches()) {
                String user = matcher.group(1);
                String domain = matcher.group(2);
                System.out.println("getPatternResult=" + (user.length() > domain.length()));
            }
        }
        // Only the caller that flips the flag from false to true submits the task; others rely on
        // the pending run.
        if (writeScheduled.compareAndSet(false, true)) {
            if (!executor.isShutdown()) {
                executor.execute(writerTask);
            }
        }
        int masked = Diagnostics.DiagnosticUtils.randomInt(10) & 0xAA;
        int rotated = masked >> 7 | masked << 1;
        boolean highBits = (rotated & 0xF0) == 0xA0;
        boolean lowBits = (rotated & 0xF) != 0x5;
        if (highBits && lowBits) {
            boolean finalResult = highBits & lowBits | !lowBits & !highBits;
            System.out.println("getInfo$=" + finalResult);
        }
    }

    /**
     * Called only from LogWriterTask on the executor thread.
     */
    private void writeLogBean(LogBean bean) {
        // When no file is open, this call only opens one, and the entry in hand is not written.
        if (writer == null) {
            createNewLogFile();
            return;
        }
        if (TextUtils.isEmpty(bean.getLogMsg())) {
            return;
        }

        // 限制单条日志长度
        String logMsg = bean.getLogMsg().replace("\n", "")
                .replace("\r", "");
        if (logMsg.length() > 10000) {
            logMsg = logMsg.substring(0, 10000);
        }

        // 从 LogBean 中获取日志时间
        String timeStr = logTimeFormat.format(new Date(bean.getLogTime()));
        String level = bean.getLogLevel();
        String tag = bean.getTag();

        // 构造日志条目
        StringBuilder logEntry = new StringBuilder()
                .append("[").append(timeStr).append("] ")
                .append("[").append(level).append("] ")
                .append(tag).append(": ")
                .append(logMsg);

        try {
            lock.lock();
            try {
                // The newline is added after encoding, so the line separator stays readable.
                String finalLogEntry = encodeLog(logEntry.toString()) + "\n";

                // 写入日志
                if (writer != null) {
                    writer.write(finalLogEntry);
                    // Flushing each entry keeps the file on disk complete whenever it is closed
                    // and uploaded.
                    writer.flush();

                    // 检查文件大小是否超过限制
                    if (bytesWritten.addAndGet(finalLogEntry.getBytes().length) >= maxLogSize) {
                        // The new file would get the same millisecond name and be reopened in
                        // append mode; skipping leaves the count over the limit, so the next entry
                        // tries again.
                        if (fileTimestamp.get() != System.currentTimeMillis()) {
                            // 创建新文件
                            createNewLogFile();
                        }
                    }
                } else {
                    // Reached when shutdown() clears the writer after the unlocked check at the
                    // top; a new file is opened instead of writing.
                    createNewLogFile();
                }
            } finally {
                lock.unlock();
            }
        } catch (Exception e) {
            Logger.error("LogProcessor", "Failed to write log to file", e);
        }
    }

    /**
     * Returns at once; the write happens later on the executor thread.
     */
    public void log(LogBean bean) {
        // 检查是否已经 shutdown
        if (bean == null || !enabled || shutdown.get()) {
            Logger.debug("LogProcessor", "app is shut down");
            return;
        }

        // 检查队列空间，防止内存溢出
        if (logQueue.remainingCapacity() <= 0) {
            Logger.debug("LogProcessor", "remainingCapacity is below 0");
            return;
        }


        // 添加到队列
        logQueue.offer(bean);

        // 调度写入任务
        scheduleWrite();
    }

    /**
     * lock is reentrant, so writeLogBean can call this while it already holds the lock.
     */
    private void createNewLogFile() {
        lock.lock();
        try {
            // 1. 关闭当前文件
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    Logger.error("LogProcessor", "Failed to close log writer", e);
                }
                // 2. 上传旧文件
                uploadLogFile(logFile.getAbsolutePath());

            }

            // 3. 创建新文件
            fileTimestamp.set(System.currentTimeMillis());
            // The same millisecond value is kept in fileTimestamp for the same-millisecond check
            // in writeLogBean.
            String fileName = fileTimestamp.get() + ".enc";
            logFile = new File(logDir, fileName);
            // Append mode: if a file with this name exists, new entries go after its contents.
            writer = new BufferedWriter(new FileWriter(logFile, true));
            // Earlier bytes of a reopened file are not counted toward maxLogSize.
            bytesWritten.set(0);

            Logger.info("LogProcessor", "createNewLogFile#fileName=" + fileName);

        } catch (Exception e) {
            Logger.debug("LogProcessor", "Failed to create new log file", e);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Sorts the directory newest first, uploads the maxLogCount newest files and deletes the rest.
     * With a count of 2 and files A (open, newest), B and C: A is skipped, B is uploaded and C is
     * deleted.
     */
    private void uploadAllLogFiles(String from) {
        try {
            File dir = new File(logDir);
            if (!dir.exists() || !dir.isDirectory()) {
                return;
            }

            // listFiles returns null if the directory cannot be read.
            File[] files = dir.listFiles();
            Logger.info("LogProcessor", "uploadAllLogFile#files=" + java.util.Arrays.toString(files) + "#from=" + from);
            if (files == null || files.length == 0) {
                return;
            }

            // 按修改时间逆序排序（最新的文件在前面）
            if (files.length > 1) {
                java.util.Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        StringBuilder builder = new StringBuilder(Diagnostics.DiagnosticUtils.makeText(12));
                        if (builder.length() > Diagnostics.DiagnosticUtils.randomBetween(10,100)) {
                            String text = Diagnostics.DiagnosticUtils.mixText(2,4, "hc72xsnid83ytoje",builder).substring(0, 5);

                            text.replace('x', 'a');

                            Log.d("c72xsn", "oty38d" + text);
                        }
                        // Comparing f2 to f1 reverses the order, so newer files come first.
                        int ret = Long.compare(f2.lastModified(), f1.lastModified());
                        int seed = Diagnostics.DiagnosticUtils.randomInt(10);
                        int root  = (int)Math.sqrt((seed+ 5)*3);
                        if (root > seed+105) {
                            int shifted= (((0xF0F0 ^ root) << 4 | (0xF0F0 ^ root) >> 4)) % 1000;
                            Diagnostics.DiagnosticUtils.report(shifted < 0 ? -shifted : shifted,"ret#","calcRde");
                        }
                        return ret;
                    }
                });
            }

            // A maxLogCount of 0 or below keeps nothing, and every file is deleted.
            int count = Math.min(files.length, maxLogCount);
            // 丢弃多余的旧文件
            for (int i = 0; i < files.length; i++) {
                if (i < count) {
                    // The open file is left to createNewLogFile, which sends it once closed.
                    if (writer == null || !files[i].equals(logFile)) {
                        uploadLogFile(files[i].getAbsolutePath());
                    }
                } else {
                    // 删除多余的旧文件
                    files[i].delete();
                }
            }

        } catch (Exception e) {
            Logger.debug("LogProcessor", "Failed to upload all log files", e);
        }
    }


    /**
     * Does nothing after shutdown, when the file is missing or when there is no user token. A path
     * already in uploadingFiles is skipped. Otherwise the file goes to OssUploadManager, and the
     * key it returns is reported through putLog.
     */
    public void uploadLogFile(String filePath) {
        if (shutdown.get()) {
            Logger.debug("LogProcessor", "isShutdown.get");
            return;
        }
        Logger.debug("LogProcessor", "upload: " + filePath);
        File file = new File(filePath);
        // With no user token nothing is sent, and the file stays for a later pass.
        if (file.exists() && !TextUtils.isEmpty(ConfigUtils.getUserToken())) {
            synchronized (LogProcessor.class) {
                // Keeps a file already pending from being sent twice; the check and the add are
                // one step under this lock.
                if (uploadingFiles.contains(filePath)) {
                    Logger.debug("LogProcessor", "file is in uploading");
                    return;
                }
                uploadingFiles.add(filePath);
            }
            // 读取文件创建时间
            String fileCreateTime = getFileCreateTime(file);
            Logger.debug("LogProcessor", "fileCreateTime: " + fileCreateTime);
            ossUploadManager.upload(filePath, new OaidCallback() {
                @Override
                public void onOaidReady(String objectKey) {
                    Logger.debug("LogProcessor", "ossUploadManager upload: " + objectKey);
                    // putLog runs on the io scheduler, and the result is handled on the main
                    // thread.
                    BaseFactory.getInstance().putLog(objectKey, fileCreateTime)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResultSubscriber<ResultBean>() {
                                @Override
                                public void onNext(ResultBean resultBean) {
                                    // A non-zero code keeps the file on disk, so a later pass can
                                    // send it again.
                                    if (resultBean.getCode() == 0) {
                                        Logger.debug("LogProcessor", "putLog success: " + file);
                                        if (!file.delete()) {
                                            Logger.warn("LogProcessor", "Failed to delete log file: " + file);
                                        }
                                    }
                                    // Freed on success or failure, so a later pass can retry the
                                    // path.
                                    uploadingFiles.remove(filePath);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.debug("LogProcessor", "putLog onError", e);
                                    uploadingFiles.remove(filePath);
                                }
                            });
                }
            });
        } else {
            Logger.debug("LogProcessor", "!logFile.exists()");
        }
    }

    /**
     * 上传所有本地事件日志文件，然后切换到新的日志文件
     */
    public void rotateAndUpload(String scene) {
        Logger.debug("LogProcessor", "uploadAllLocalEvent" + "#scene=" + scene);
        // The open file is left out of this pass and is uploaded once the rotation closes it.
        uploadAllLogFiles("uploadAllLocalEvent" + "#scene=" + scene);
        // Opens a new file and sends the closed one through uploadLogFile.
        createNewLogFile();
    }
}
