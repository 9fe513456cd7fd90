/*
 * Static entry points that report pay page events (showing the page, picking goods, switching the
 * pay type) by passing every argument unchanged to PayAnalyticsUtils.
 */
package com.calsano.comx.module;

import com.calsano.comx.utils.PayAnalyticsUtils;

/**
 * Pay page analytics for the app and the web pages; each call reports through PayAnalyticsUtils.
 */
public class MobileXPay {

    /**
     * showTime and category are passed through unchecked; this class adds no validation or
     * defaults.
     */
    public static void onShowPayPage(String path, String defaultSelectGoodsId, int showTime, int category, String categoryValue) {
        PayAnalyticsUtils.reportShowPayPage(path, defaultSelectGoodsId, showTime, category, categoryValue);
    }

    public static void onClickPayGoods(String path, String goodsId, int category, String categoryValue) {
        PayAnalyticsUtils.reportClickPayGoods(path, goodsId, category, categoryValue);
    }

    public static void onChangePayType(String path, String goodsId, int sourcePayType, int targetPayType, int category, String categoryValue) {
        PayAnalyticsUtils.reportChangePayType(path, goodsId, sourcePayType, targetPayType, category, categoryValue);
    }
}
