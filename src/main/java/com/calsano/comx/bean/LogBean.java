/*
 * Mutable record of one log entry: tag, level, message and time in milliseconds. Each field has a
 * plain getter and setter with no checks, so an unset field reads as null or 0.
 */
package com.calsano.comx.bean;

/**
 * 写入本地日志文件的一条日志。
 */
public class LogBean {
    //标签
    private String tag;
    //日志级别
    private String logLevel;
    //日志内容
    private String logMsg;
    //日志时间（毫秒）
    private long logTime;

    public String getLogLevel() {
        return logLevel;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public long getLogTime() {
        return logTime;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Accepts any string; no fixed set of levels is enforced here.
     */
    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
