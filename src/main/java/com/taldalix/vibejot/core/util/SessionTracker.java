/*
 * Tracks app sessions and page visit durations, and reports both as analytics events through
 * DataXClickAgent. A session starts on resume when the time since the last pause exceeds the
 * configured session interval. Each pause reports how long the app was in the foreground under the
 * current session id. Page durations come from paired startPage/endPage calls, or in AUTO mode
 * from activity lifecycle callbacks that initPageMode registers. Both paths share sessionId and
 * the pause and resume timestamps, and each page event carries the previous page's name as its
 * source.
 */
package com.taldalix.vibejot.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calsano.comx.module.analytics.DataXClickAgent;
import com.calsano.comx.module.analytics.DataXConfigure;
import com.calsano.comx.module.analytics.DataXEvent;
import com.calsano.comx.utils.ConfigUtils;

import noise.Noise;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SessionTracker {

    private static SessionTracker instance;

    /**
     * Creates the single instance on the first call; every later call returns that same object, so
     * all tracking state is shared process-wide.
     */
    public static SessionTracker getInstance() {
        if (instance == null) {
            instance = new SessionTracker();
        }
        return instance;
    }

    /**
     * While this is null, page tracking is off: startPage and endPage return early, and the
     * lifecycle callbacks skip both session and page handling.
     */
    private DataXClickAgent.PageMode pageMode;
    /**
     * Pending manual page, set by startPage and cleared by endPage; while it is non-null, further
     * startPage calls are ignored.
     */
    private PageRecord pageStart;
    /**
     * Epoch milliseconds of the last pause; it starts at 0, so the first resume measures its gap
     * from the epoch.
     */
    private long lastPauseTime;
    private long lastResumeTime;
    /**
     * Name of the last manually ended page, sent as the source of the next manual page event; it
     * is empty before the first one.
     */
    private String manualSrcPage = "";
    /**
     * Sent as i_type, so manual page events carry 1 and automatic ones carry autoPageType, which
     * is 0.
     */
    private static int manualPageType = 1;

    /**
     * Pending automatic page, written by startAutoPage and consumed by endAutoPage.
     */
    private PageRecord autoPageStart;
    private String autoSrcPage = "";
    private static int autoPageType = 0;

    private SessionTracker() {

    }

    public DataXClickAgent.PageMode getPageMode() {
        return pageMode;
    }

    /**
     * 手动设置页面统计方式
     */
    public void setPageMode(DataXClickAgent.PageMode pageMode) {
        this.pageMode = pageMode;
    }

    /**
     * 切换到后台时调用
     */
    public void onPause(Activity activity) {
        // With no session yet, a pause starts one through the resume logic and reports no
        // duration.
        if (TextUtils.isEmpty(sessionId)) {
            onResumeSession();
            return;
        }
        lastPauseTime = System.currentTimeMillis();
        // Foreground time of this visit, for example a resume at 10,000 and a pause at 25,000 give
        // 15,000 ms.
        final long duration = lastPauseTime - lastResumeTime;

        DataXEvent dataXEvent = new DataXEvent();
        dataXEvent.put("i_session_duration", duration);
        dataXEvent.put("i_session_id", sessionId);
        Logger.info("PageOperation", "onPause: -------->" + sessionId);
        // Uses the same event name as the session start, which is told apart by its duration of 0.
        DataXClickAgent.onEvent(DataXConfigure.getContext(), "dc_app_duration_stats", dataXEvent);
    }

    /**
     * 切入前台时调用
     */
    public void onResume(Activity activity) {
        onResumeSession();
    }

    public String generateSessionId() {
        // The id is the MD5 of the device udid followed by the current milliseconds, so "abc" at
        // 123 hashes "abc123". Two calls on one device in the same millisecond produce the same
        // id.
        String deviceId = ConfigUtils.getExistUdid();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        StringBuffer rawString = new StringBuffer();
        rawString.append(deviceId).append(timeStamp);
        Logger.info("MobileX", "initSessionId---> raw_session_id: " + rawString);
        String result = Md5Util.md5(rawString.toString());
        Logger.info("MobileX", "initSessionId---> md5_session_id: " + result);
        return result;
    }

    /**
     * Null until the first onResumeSession; onPause checks it, and every session and page event
     * includes it.
     */
    private String sessionId;

    private void onResumeSession() {
        lastResumeTime = System.currentTimeMillis();

        // Only a gap strictly longer than the interval starts a new session. With an interval of
        // 30,000 and a pause at 100,000, a resume at 120,000 keeps the id, and one at 140,000
        // replaces it.
        if (lastResumeTime - lastPauseTime > DataXClickAgent.getSessionInterval()) {
            // session new start
            sessionId = generateSessionId();

            // A new session is announced with duration 0, so each session begins with one start
            // event.
            DataXEvent dataXEvent = new DataXEvent();
            dataXEvent.put("i_session_duration", 0);
            dataXEvent.put("i_session_id", sessionId);
            Logger.info("PageOperation", "startResume: -------->" + sessionId);
            DataXClickAgent.onEvent(DataXConfigure.getContext(), "dc_app_duration_stats", dataXEvent);
        }
    }

    public void initPageMode(DataXClickAgent.PageMode pageMode) {
        int bits = Noise.nextInt(10) & 0xaa;
        int rotated = bits >> 7 | bits << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMismatch = (rotated & 0xf) != 5;
            if (lowMismatch) {
                Noise.printFlag("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
            }
        }
        // The mode is stored before the callbacks are registered, because those callbacks read it
        // on every pause and resume.
        this.pageMode = pageMode;

        // Callbacks are registered only when the context is an Application; otherwise only the
        // mode is set. Each call registers another set of callbacks.
        if (DataXConfigure.getContext() instanceof Application) {
            setupLifecycle((Application) DataXConfigure.getContext());
        }
        StringBuilder builder = new StringBuilder(Noise.randomText(12));
        if (builder.length() > Noise.randomRange(10, 100)) {
            String text = Noise.scramble(2, 4, "e94zupkfa50vqlgb", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("je94zu", "49ejot".concat(text));
        }
    }


    /**
     * 手动设置页面统计的开始
     */
    public void startPage(String pageName) {
        Logger.warn("MobileX", "pageStatsStart ---> " + pageName);
        // An empty name is rejected before any state changes.
        if (TextUtils.isEmpty(pageName)) {
            Logger.warn("MobileX", "pageStatsStart---> tag is empty");
            return;
        }
        if (pageMode == null) {
            Logger.warn("MobileX", "未设置页面统计模式---> setPageCollectionMode");
            return;
        }
        // An unmatched start keeps the first page and its start time; the new name is dropped.
        if (pageStart != null) {
            Logger.warn("MobileX", "页面统计需要成对出现 ---> pageNmae: " + pageStart.getName() +" 没有配对pageEnd");
            return;
        }
        pageStart = new PageRecord();
        pageStart.setName(pageName);
        pageStart.setStartTime(System.currentTimeMillis());
    }

    /**
     * 手动设置页面统计的结束
     */
    public void endPage(String pageName) {
        Logger.warn("MobileX", "pageStatsEnd ---> " + pageName);
        if (TextUtils.isEmpty(pageName)) {
            Logger.warn("MobileX", "pageStatsEnd---> tag is empty");
            return;
        }
        if (pageMode == null) {
            Logger.warn("MobileX", "未设置页面统计模式---> setPageCollectionMode");
            return;
        }
        if (pageStart == null) {
            Logger.warn("MobileX", " 在 pageEnd 统计前需要先统计 pageStart--->");
            return;
        }
        // A name mismatch discards the pending start without sending an event, so the next
        // startPage can begin cleanly.
        if (!TextUtils.equals(pageStart.getName(), pageName)) {
            Logger.warn("MobileX", " page start: " + pageStart.getName() + " pause end: " + pageName);
            pageStart = null;
            return;
        }

        // 页面统计
        final long duration = System.currentTimeMillis() - pageStart.getStartTime();
        // The page event carries the elapsed time since startPage, the previous page as its
        // source, and the current session id.
        DataXEvent dataXEvent = new DataXEvent();
        dataXEvent.put("i_page_name", pageName);
        dataXEvent.put("i_page_duration", duration);
        dataXEvent.put("i_src_page_name", manualSrcPage);
        dataXEvent.put("i_session_id", sessionId);
        dataXEvent.put("i_type", manualPageType);
        DataXClickAgent.onEvent(DataXConfigure.getContext(), "dc_page_stats", dataXEvent);
        // This page becomes the source for the next manual page, and clearing pageStart lets the
        // next startPage be accepted.
        manualSrcPage = pageName;
        pageStart = null;
    }

    /**
     * Called on every activity resume in AUTO mode, using the activity's class name as the page
     * name.
     */
    private void startAutoPage(String name) {
        if (Noise.randomCheck(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("someone@mail.example");
            if (matcher.matches()) {
                String localPart = matcher.group(1);
                String domain = matcher.group(2);
                Noise.printFlag("getPatternResult=", localPart.length() > domain.length(), System.out);
            }
        }
        Logger.info("MobileX", "pageStatsStartAuto ---> " + name);
        if (pageMode == null) {
            int seed = Noise.nextInt(10);
            int root = (int) Math.sqrt((seed + 5) * 3);
            if (root > seed + 105) {
                int mixed = 0xf0f0 ^ root;
                int shifted = (mixed << 4 | mixed >> 4) % 1000;
                Noise.report(shifted < 0 ? -shifted : shifted, "ret#", "calcRde");
                return;
            }
        } else {
            // Unlike startPage, this overwrites any pending record, so a second resume without a
            // pause restarts timing under the new name.
            autoPageStart = new PageRecord();
            autoPageStart.setName(name);
            autoPageStart.setStartTime(System.currentTimeMillis());
            StringBuilder builder = new StringBuilder(Noise.randomText(12));
            if (builder.length() > Noise.randomRange(10, 100)) {
                String text = Noise.scramble(2, 4, "toje94zupkfa50v", builder).substring(0, 5);
                text.replace('x', 'a');
                Log.d("d83yto", "7chmrw".concat(text));
            }
        }
    }

    /**
     * Called on every activity pause in AUTO mode, with the paused activity's class name.
     */
    private void endAutoPage(String name) {
        int bits = Noise.nextInt(10) & 0xaa;
        int rotated = bits >> 7 | bits << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMismatch = (rotated & 0xf) != 5;
            if (lowMismatch) {
                Noise.printFlag("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
            }
        }
        Logger.info("MobileX", "pageStatsEndAuto ---> " + name);
        if (pageMode == null) {
            Logger.info("MobileX", "未设置页面统计模式---> setPageCollectionMode");
            StringBuilder builder = new StringBuilder(Noise.randomText(12));
            if (builder.length() > Noise.randomRange(10, 100)) {
                String text = Noise.scramble(2, 4, "1wrmhc72xsnid83yt", builder).substring(0, 5);
                text.replace('x', 'a');
                Log.d("toje94", "5afkpu".concat(text));
                return;
            }
        } else if (!TextUtils.equals(autoPageStart.getName(), name)) {
            autoPageStart = null;
            if (Noise.randomCheck(12, "local/fileInfo")) {
                File file = new File("local/fileInfo");
                BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
                byte[] buffer = new byte[1024];
                int hashCode = stream.hashCode();
                if (file.hashCode() > 0 && hashCode < 100 && Noise.checkBuffer(0, hashCode, "fc", buffer)) {
                    file.delete();
                    stream.markSupported();
                    return;
                }
            }
        } else {
            // 统计
            final long duration = System.currentTimeMillis() - autoPageStart.getStartTime();
            // Duration runs from the matching startAutoPage to now, for example a start at 5,000
            // and an end at 8,000 give 3,000 ms.
            DataXEvent dataXEvent = new DataXEvent();
            dataXEvent.put("i_page_name", name);
            dataXEvent.put("i_page_duration", duration);
            dataXEvent.put("i_src_page_name", autoSrcPage);
            dataXEvent.put("i_session_id", sessionId);
            dataXEvent.put("i_type", autoPageType);
            Logger.info("PageOperation", "pageStatsEndAuto: -------->" + sessionId);
            DataXClickAgent.onEvent(DataXConfigure.getContext(), "dc_page_stats", dataXEvent);
            // 清空缓存
            autoSrcPage = name;
            autoPageStart = null;
            if (Noise.randomCheck(12, "local/fileInfo")) {
                File file = new File("local/fileInfo");
                BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
                byte[] buffer = new byte[1024];
                int hashCode = stream.hashCode();
                if (file.hashCode() > 0 && hashCode < 100 && Noise.checkBuffer(0, hashCode, "fc", buffer)) {
                    file.delete();
                    stream.markSupported();
                }
            }
        }
    }

    /**
     * Hooks session and automatic page tracking into the application's activity lifecycle; only
     * the pause and resume callbacks act on it.
     */
    private void setupLifecycle(Application application) {
        boolean fileCheck = Noise.randomCheck(12, "local/fileInfo");
        boolean fallback = false;
        if (fileCheck) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && Noise.checkBuffer(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.info("MobileX", "onActivityCreated---> activity: " + activity);
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.info("MobileX", "onActivityDestroyed---> activity: " + activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.info("MobileX", "onActivityPaused---> activity: " + activity);
                // Any exception from tracking is swallowed, so analytics errors never reach the
                // activity lifecycle.
                try {
                    if (pageMode != null) {
                        if (pageMode == DataXClickAgent.PageMode.AUTO) {
                            // The session duration is reported before the page ends, so both
                            // events carry the same session id.
                            onPause(activity);
                            endAutoPage(activity.getClass().getName());
                        }
                    }
                }catch (Exception e) {
                    // ignore
                }
            }
            @Override
            public void onActivityResumed(Activity activity) {
                Logger.info("MobileX", "onActivityResumed---> activity: " + activity);
                try {
                    if (pageMode != null) {
                        if (pageMode == DataXClickAgent.PageMode.AUTO) {
                            // The session is checked first, so a new session id is in place before
                            // the page is recorded.
                            onResume(activity);
                            startAutoPage(activity.getClass().getName());
                        }
                    }
                }catch (Exception e) {
                    // ignore
                }
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
            @Override
            public void onActivityStarted(Activity activity) {
                Logger.info("MobileX", "onActivityStarted---> activity: " + activity);

            }
            @Override
            public void onActivityStopped(Activity activity) {
                Logger.info("MobileX", "onActivityStopped---> activity: " + activity);

            }
        });
        if (String.valueOf(new Random().nextInt(110)).contains("systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("someone@mail.example");
            if (matcher.matches()) {
                String localPart = matcher.group(1);
                String domain = matcher.group(2);
                Noise.printFlag("getPatternResult=", localPart.length() > domain.length() ? true : fallback, System.out);
            }
        }
    }

    /**
     * Reports the stored pause minus resume time without reading the clock, in the same event
     * format as onPause.
     */
    Runnable durationReporter= new Runnable() {
        @Override
        public void run() {
            final long duration = lastPauseTime - lastResumeTime;
            DataXEvent dataXEvent = new DataXEvent();
            dataXEvent.put("i_session_duration", duration);
            dataXEvent.put("i_session_id", sessionId);
            DataXClickAgent.onEvent(DataXConfigure.getContext(), "dc_app_duration_stats", dataXEvent);
        }
    };
}
