package com.calsano.comx.analytics.network.model;

import com.calsano.comx.module.analytics.DataXEvent;

/**
 * records.do 的请求体：events 为事件 JSON 数组的字符串。
 */
public class EventBatchLogCondition {
    //事件 JSON 数组
    private String events;

    public void setEvents(String events) {
        this.events = events;
    }

    /**
     * 一条事件，序列化后存入本地批量打点表。
     */
    public static class EventsBean {
        //渠道
        private String channel;
        //事件时间（毫秒）
        private long timestamp;
        //App 版本号
        private String version;
        //SDK 版本
        private String sdkVersion;
        //事件名
        private String event;
        //扩展参数
        private DataXEvent ext;
        //日志类型
        private String eventLogType;

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public void setEventLogType(String eventLogType) {
            this.eventLogType = eventLogType;
        }

        public void setExt(DataXEvent ext) {
            this.ext = ext;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
