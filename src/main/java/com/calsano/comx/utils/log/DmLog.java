package com.calsano.comx.utils.log;

import com.calsano.comx.bean.LogBean;
import com.calsano.comx.module.MobileXSdk;
import com.taldalix.vibejot.core.util.LogProcessor;
import com.taldalix.vibejot.core.util.Logger;

/**
 * SDK log: each line goes to Logger (logcat, when enabled) and to LogProcessor's encoded log
 * file, which is uploaded to the server. Lines written before the SDK holds its Application reach
 * logcat only, because LogProcessor needs the files directory.
 */
public class DmLog {

    private DmLog() {
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
        write("D", tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
        write("I", tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
        write("E", tag, msg);
    }

    /**
     * Uploads the log files now and starts a new file; reason is logged with the upload, e.g.
     * "initconfig" or "feedback". Files are sent only once a user token exists.
     */
    public static void uploadLogNow(String reason) {
        if (MobileXSdk.getContext() == null) {
            return;
        }
        LogProcessor.getInstance().rotateAndUpload(reason);
    }

    private static void write(String level, String tag, String msg) {
        if (MobileXSdk.getContext() == null) {
            return;
        }
        LogBean bean = new LogBean();
        bean.setTag(tag);
        bean.setLogLevel(level);
        bean.setLogMsg(msg);
        bean.setLogTime(System.currentTimeMillis());
        LogProcessor.getInstance().log(bean);
    }
}
