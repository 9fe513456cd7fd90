package com.calsano.comx.analytics.db.entity;

/**
 * 本地批量打点表中的一行：自增id、事件 JSON 与写入时间。
 */
public class TableBatchLog {
    //自增id
    private long id;
    //事件 JSON
    private String log;
    //写入时间（毫秒）
    private long time;

    public long getId() {
        return id;
    }

    public String getLog() {
        return log;
    }

    public long getTime() {
        return time;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
