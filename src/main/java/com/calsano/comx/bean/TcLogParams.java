/*
 * Request body for one tracking event, with every field fixed by the constructor.
 */
package com.calsano.comx.bean;

/**
 * put-event.do 的请求体：一条埋点记录。
 */
public class TcLogParams {
    //记录类型
    private String type;
    //SDK 版本
    private String sdkVersion;
    //事件id
    private String eventId;
    //客户端时间（毫秒）
    private String timestamp;
    //事件数据
    private String data;

    /**
     * All five values are strings, so pass the time as text, for example
     * String.valueOf(System.currentTimeMillis()).
     */
    public TcLogParams(String type, String sdkVersion, String eventId, String timestamp, String data) {
        this.type = type;
        this.sdkVersion = sdkVersion;
        this.eventId = eventId;
        this.timestamp = timestamp;
        this.data = data;
    }
}
