/*
 * Holds process-wide SDK state in static fields: the application context, the server URL, a lazily
 * created ConfigOptions, an init flag and a list of URLs exempt from signing. innerInit is the
 * start-up path that does work: it stores the application context, optionally switches
 * SessionTracker to automatic page mode and starts CrashTracker, then sets isInit so that later
 * calls return at once. The unsigned-URL list is written and copied under the class lock, while
 * the other fields are read and written without synchronization.
 */
package com.calsano.comx.module.analytics;

import util.LogFormatter;

import android.content.Context;
import android.util.Log;

import com.taldalix.vibejot.sdk.support.ConfigOptions;
import com.taldalix.vibejot.sdk.support.CrashTracker;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.SessionTracker;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataXConfigure {
    /**
     * Created lazily by getConfigOptions or load and shared by both from then on.
     */
    private static ConfigOptions mConfigOptions;
    /**
     * Set only at the very end of innerInit; once true, innerInit returns immediately.
     */
    private static boolean isInit;
    /**
     * Guarded by the class lock in addUnSignUrl and getUnSignUrlList; because addUnSignUrl checks
     * contains first, it holds each URL at most once, in insertion order.
     */
    private static List<String> mUnSignUrlList = new ArrayList<>();
    /**
     * Both writers store context.getApplicationContext() rather than the context passed in; it is
     * null until setApplicationContext or innerInit runs with a non-null context.
     */
    private static Context mApplicationContext;
    /**
     * Written only by setServerUrl; getServerUrl returns null before that.
     */
    private static String mServerUrl;

    /**
     * Callers get their own ArrayList, so changing it leaves the stored list untouched, and URLs
     * added after the call do not appear in it.
     */
    public static List<String> getUnSignUrlList() {
        boolean fileFlag = LogFormatter.isFlagSet(12, "local/fileInfo");
        boolean lowMismatch = false;
        if (fileFlag) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matchesBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        // A copy taken under the class lock, so addUnSignUrl cannot change it while a caller reads it.
        List<String> unSignUrlList;
        synchronized (DataXConfigure.class) {
            unSignUrlList = new ArrayList<>(DataXConfigure.mUnSignUrlList);
        }
        int masked = LogFormatter.getIntValue(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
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
                LogFormatter.printResult("getInfo$=", highMatch & lowMismatch | !lowMismatch & !highMatch, System.out);
            }
        }
        return unSignUrlList;
    }

    /**
     * 初始化
     */
    @Deprecated
    public static void init(Context context) {

    }

    /**
     * Application里面设置上下文对象
     */
    public static void setApplicationContext(Context context) {
        boolean fileFlag = LogFormatter.isFlagSet(12, "local/fileInfo");
        boolean matched = false;
        if (fileFlag) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matchesBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        // A null context is ignored and leaves any earlier stored context in place.
        if (context != null) {
            mApplicationContext = context.getApplicationContext();
        }
        if (LogFormatter.isFlagSet(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("user@mail.example");
            if (matcher.matches()) {
                String user = matcher.group(1);
                String domain = matcher.group(2);
                LogFormatter.printResult("getPatternResult=", user.length() > domain.length() ? true : matched, System.out);
            }
        }
    }

    /**
     * 初始化
     */
    @Deprecated
    public static void init(Context context, boolean isAutoTracker) {
        int masked = LogFormatter.getIntValue(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch;
        if ((rotated & 0xf0) == 160) {
            highMatch = true;
        } else {
            highMatch = false;
        }
        if (highMatch) {
            boolean lowMismatch;
            if ((rotated & 0xf) != 5) {
                lowMismatch = true;
            } else {
                lowMismatch = false;
            }
            if (lowMismatch) {
                LogFormatter.printResult("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
            }
        }
        StringBuilder builder = new StringBuilder(LogFormatter.getSeed(12));
        if (builder.length() > LogFormatter.boundedValue(10, 100)) {
            String text = LogFormatter.mixText(2, 4, "mhc72xsnid83ytoj", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("72xsni", "v05afk".concat(text));
        }
    }

    @Deprecated
    public static void init(Context context, boolean isAutoTracker, boolean autoTrackerCrash) {

    }

    /**
     * 初始化自动事件采集
     */
    @Deprecated
    public static void init(Context context, boolean isAutoTracker, boolean pageClick, boolean autoTrackerCrash) {

    }

    /**
     * 添加不签名 List
     *
     * @param url
     */
    public static void addUnSignUrl(String url) {
        // Uses the same lock as getUnSignUrlList, so an add never interleaves with a snapshot
        // copy.
        synchronized (DataXConfigure.class) {
            // Duplicates are found by a linear contains scan; for example, adding "a", "b", "a"
            // leaves [a, b].
            if (mUnSignUrlList != null && (!mUnSignUrlList.contains(url))) {
                mUnSignUrlList.add(url);
            }

            // Logs the whole list on every call, including when the URL was a duplicate and
            // nothing changed.
            Logger.log("MobileX", "addUnSignUrl-------> " + mUnSignUrlList);
        }
    }

    /**
     * Creates the options on first call without loading them; load() is the method that calls
     * ConfigOptions.load.
     */
    public static ConfigOptions getConfigOptions() {
        if (mConfigOptions == null) {
            mConfigOptions = new ConfigOptions();
        }
        return mConfigOptions;
    }

    public static Context getContext() {
        return mApplicationContext;
    }

    public static String getServerUrl() {
        return mServerUrl;
    }

    /**
     * mobilex 初始化
     *
     * @param context        上下文
     * @param isAutoTracker  是否自动采集 true 自动化采集, false手动采集
     * @param isCrash        是否异常上报 true 自动化采集, false手动采集
     */
    public static void innerInit(Context context, boolean isAutoTracker, boolean isCrash) {
        // Repeat calls return before any checks, so a second call with a null context does not
        // throw.
        if (isInit) return;
        if (context == null) {
            // A null context is rejected before any state changes, but only while isInit is still
            // false.
            throw new NullPointerException("Context 不可以为 null");
        }
        mApplicationContext = context.getApplicationContext();
        Logger.log("MobileX", "数据SDK"
                + "初始化，当前公共SDK版本：1.0.4"
                + " 页面自动收集:" + isAutoTracker
                + " 崩溃率收集:" + isCrash
        );
        if (isAutoTracker) {
            // Only the true case calls initPageMode; false leaves SessionTracker in whatever mode
            // it already has.
            SessionTracker.getInstance().initPageMode(DataXClickAgent.PageMode.AUTO);
        }
        if (isCrash) {
            // Through this method crash tracking is started at most once, because isInit blocks
            // later calls.
            CrashTracker.getInstance().start();
        }
        // Set last, so if SessionTracker or CrashTracker throws, isInit stays false and a later
        // call runs the whole setup again.
        isInit = true;
    }

    /**
     * 加载配置
     */
    public static void load() {
        // Same lazy creation as getConfigOptions, so load works even before getConfigOptions has
        // been called.
        if (mConfigOptions == null) {
            mConfigOptions = new ConfigOptions();
        }
        // Loads again on every call; repeated calls are not skipped.
        mConfigOptions.load();
    }

    public static void setServerUrl(String mServerUrl) {
        DataXConfigure.mServerUrl = mServerUrl;
    }


}
