/*
 * Reports payment-page analytics events. Each report method logs a short summary, builds a
 * JSONObject of event properties and passes the serialized JSON to postAnalytics. postAnalytics
 * sends it through BaseFactory.putTcLog on the io scheduler and ignores both the response and any
 * error. A pay session id ties events together: reportJumpPayPage creates a new UUID and saves it
 * in ConfigStore. The create, change, show and click reports read that stored id through
 * putCommonParams, so they carry the id from the most recent jump.
 */
package com.calsano.comx.utils;

import util.LogFormatter;

import android.util.Log;

import com.taldalix.vibejot.core.util.ConfigStore;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.ResultSubscriber;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.net.factory.BaseFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayAnalyticsUtils {
    /**
     * Each call replaces the stored id, so every event reported after a jump is grouped under the
     * newest id.
     */
    private static String generatePaySessionId() {
        String paySessionId = UUID.randomUUID().toString();
        ConfigStore.getInstance().put("p_y_p_t_r_s_s_i_d", paySessionId);
        return paySessionId;
    }

    public static String getPaySessionId() {
        return ConfigStore.getInstance().getString("p_y_p_t_r_s_s_i_d");
    }

    /**
     * 充值页创建，上报 pcenter-pay-create 事件
     */
    public static void reportCreatePayPage(String path) {
        String logTag = "PayAnalyticsUtils";
        Logger.info(logTag, "onCreatePayPage#path=" + path);
        JSONObject eventPropertyObject = new JSONObject();
        putCommonParams(eventPropertyObject);
        putParam(eventPropertyObject, "path", path);
        postAnalytics("pcenter-pay-create", eventPropertyObject.toString());
    }

    /**
     * 充值页跳转，生成新的 paySessionId 并上报 pcenter-pay-jump 事件
     */
    public static void reportJumpPayPage(String path) {
        String logTag = "PayAnalyticsUtils";
        Logger.info(logTag, "onJumpPayPage#path=" + path);
        // The id is generated before the event is built and added directly rather than through
        // putCommonParams. That way this event carries the same newly generated value that later
        // reports will read from the store.
        String paySessionId = generatePaySessionId();
        JSONObject eventPropertyObject = new JSONObject();
        putParam(eventPropertyObject, "paySessionId", paySessionId);
        putParam(eventPropertyObject, "path", path);
        postAnalytics("pcenter-pay-jump", eventPropertyObject.toString());
    }

    /**
     * Sends the event and returns without waiting. The request runs on Schedulers.io() and its
     * callbacks run on the main thread. onError is empty, so a failed post is dropped with no
     * retry or log, and callers cannot tell whether the post succeeded.
     */
    public static void postAnalytics(String key, String value) {
        BaseFactory.getInstance()
            .putTcLog(key, value)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                new ResultSubscriber() {
                    // Receives the cast result and deliberately does nothing with it.
                    public void onNext(ResultBean resultBean) {}

                    @Override
                    public void onNext(Object value) {
                        int seed = LogFormatter.nextInt(10);
                        int root = (int) Math.sqrt((seed + 5) * 3);
                        if (root > seed + 105) {
                            int mixed = 0xf0f0 ^ root;
                            int folded = (mixed << 4 | mixed >> 4) % 1000;
                            LogFormatter.logResult(folded < 0 ? -folded : folded, "ret#", "calcRde");
                        }
                        // This cast throws ClassCastException if putTcLog emits anything other
                        // than a ResultBean.
                        onNext((ResultBean) value);
                        int masked = LogFormatter.nextInt(10) & 0xaa;
                        int rotated = masked >> 7 | masked << 1;
                        boolean highMatch = (rotated & 0xf0) == 160;
                        if (highMatch) {
                            boolean lowMatch = (rotated & 0xf) != 5;
                            if (lowMatch) {
                                LogFormatter.printResult(
                                    "getInfo$=", highMatch & lowMatch | !highMatch & !lowMatch, System.out);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {}
                });
    }

    /**
     * 切换支付方式，上报 pcenter-pay-change 事件
     */
    public static void reportChangePayType(
            String path,
            String goodsId,
            int sourcePayType,
            int targetPayType,
            int category,
            String categoryValue) {
        if (LogFormatter.shouldRun(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.checkBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        String logTag = "PayAnalyticsUtils";
        Logger.info(
            logTag,
            "onChangePayType#goodId=" + goodsId + "#sourcePayType=" + sourcePayType + "#targetPayType=" + targetPayType);
        // The property key is goodId even though the parameter is named goodsId. Consumers of
        // pcenter-pay-change and pcenter-pay-click read that key.
        JSONObject eventPropertyObject = new JSONObject();
        putCommonParams(eventPropertyObject);
        putParam(eventPropertyObject, "goodId", goodsId);
        // Integer arguments are stored as JSON numbers, not strings.
        putParam(eventPropertyObject, "sourcePayType", sourcePayType);
        putParam(eventPropertyObject, "targetPayType", targetPayType);
        putParam(eventPropertyObject, "path", path);
        putParam(eventPropertyObject, "category", category);
        putParam(eventPropertyObject, "categoryValue", categoryValue);
        postAnalytics("pcenter-pay-change", eventPropertyObject.toString());
        StringBuilder builder = new StringBuilder(LogFormatter.randomText(12));
        if (builder.length() > LogFormatter.randomBetween(10, 100)) {
            String part = LogFormatter.mixText(2, 4, "snid83ytoje94zup", builder).substring(0, 5);
            part.replace('x', 'a');
            Log.d("fa50vq", "afkpuz".concat(part));
        }
    }

    /**
     * 充值页展示，上报 pcenter-pay-show 事件
     */
    public static void reportShowPayPage(
            String path,
            String defaultSelectGoodsId,
            int showTime,
            int category,
            String categoryValue) {
        String logTag = "PayAnalyticsUtils";
        Logger.info(
            logTag,
            "onShowPayPage#defaultSelectGoodId="
                + defaultSelectGoodsId
                + "#showTime="
                + showTime
                + "#category="
                + category
                + "#categoryValue="
                + categoryValue);
        JSONObject eventPropertyObject = new JSONObject();
        putCommonParams(eventPropertyObject);
        // The key is defaultSelectGoodId, matching the goodId spelling used by the other events.
        putParam(eventPropertyObject, "defaultSelectGoodId", defaultSelectGoodsId);
        putParam(eventPropertyObject, "showTime", showTime);
        putParam(eventPropertyObject, "path", path);
        putParam(eventPropertyObject, "category", category);
        putParam(eventPropertyObject, "categoryValue", categoryValue);
        postAnalytics("pcenter-pay-show", eventPropertyObject.toString());
    }

    /**
     * 点击充值商品，上报 pcenter-pay-click 事件
     */
    public static void reportClickPayGoods(String path, String goodsId, int category, String categoryValue) {
        Logger.info("PayAnalyticsUtils", "onClickPayGoods#goodId=" + goodsId);

        JSONObject eventPropertyObject = new JSONObject();
        putCommonParams(eventPropertyObject);
        putParam(eventPropertyObject, "goodId", goodsId);
        putParam(eventPropertyObject, "path", path);
        putParam(eventPropertyObject, "category", category);
        putParam(eventPropertyObject, "categoryValue", categoryValue);
        postAnalytics("pcenter-pay-click", eventPropertyObject.toString());
    }

    /**
     * Adds only the stored paySessionId. If getString returns null, org.json's put with a null
     * value removes the key instead of adding it, so the event then has no paySessionId field at
     * all.
     */
    private static void putCommonParams(JSONObject eventPropertyObject) {
        int seed = LogFormatter.nextInt(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int folded = (mixed << 4 | mixed >> 4) % 1000;
            LogFormatter.logResult(folded < 0 ? -folded : folded, "ret#", "calcRde");
        }
        putParam(eventPropertyObject, "paySessionId", getPaySessionId());
        if (LogFormatter.shouldRun(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("demo@mail.example");
            if (matcher.matches()) {
                String user = matcher.group(1);
                String domain = matcher.group(2);
                LogFormatter.printResult("getPatternResult=", user.length() > domain.length(), System.out);
            }
        }
    }

    /**
     * Wraps JSONObject.put so the report methods need not handle the checked JSONException. If put
     * fails, the error message is logged and only that property is left out; the rest of the event
     * is still posted.
     */
    private static void putParam(
            JSONObject eventPropertyObject, String property, Object value) {
        try {
            eventPropertyObject.put(property, value);
        } catch (JSONException e) {
            String logTag = "PayAnalyticsUtils";
            Logger.info(logTag, "putParams#error=" + e.getMessage());
        }
    }
}
