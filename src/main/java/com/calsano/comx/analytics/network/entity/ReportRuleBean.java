package com.calsano.comx.analytics.network.entity;

/**
 * log-standard/settings/get.do 返回的端上打点配置。
 */
public class ReportRuleBean {
    //上报间隔
    private int flushInterval;
    //每次上报条数
    private int flushSize;
    //本地最多缓存条数
    private int maxCacheSize;

    public int getFlushInterval() {
        return flushInterval;
    }

    public int getFlushSize() {
        return flushSize;
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }
}
