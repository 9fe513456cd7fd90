/*
 * Exposes native Android functions to JavaScript running in a ComWebview through its
 * @JavascriptInterface methods. Some calls answer straight from configuration: the base URL,
 * common query parameters, recommendation config, switches and preset values. Others forward UI,
 * navigation and key-value requests to the NativeBridge listener, or pass analytics events to the
 * analytics and pay modules. The query-string builders put channel, vestId, productId, version,
 * udid and osType from ConfigUtils first, then add caller data; the signed variants return
 * RequestSigner's output. Pay events are parsed from JSON and routed by event name, with a generic
 * analytics post as the fallback.
 */
package com.taldalix.vibejot.core.util;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.calsano.comx.bean.RecommendListModel;
import com.calsano.comx.module.MobileXPay;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.module.analytics.DataXClickAgent;
import com.calsano.comx.module.analytics.DataXEvent;
import com.calsano.comx.ui.view.ComWebview;
import com.calsano.comx.utils.ConfigUtils;
import com.calsano.comx.utils.PayAnalyticsUtils;
import com.calsano.comx.xfg.InitConfigRecommends;

import guard.Checks;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 就是Android端为js ，提供了一个接口。
 */
public class WebviewJsInterface {

    /**
     * Receives the forwarded UI, navigation and key-value calls; it may be null, and then every
     * forwarding method does nothing and getKey returns an empty string.
     */
    private NativeBridge listener;
    /**
     * Only onPayEvent reads this, to find out whether the page is still preloading.
     */
    private ComWebview webView;
    public WebviewJsInterface(NativeBridge listener, ComWebview webView) {
        this.listener = listener;
        this.webView = webView;
    }


	/**
     * 返回 base url
     * @return String
     */
	@JavascriptInterface
	public String getBaseUrl() {
		return ConfigUtils.getBaseUrl();
	}

    /**
     * 公共参数
     * @return String
     */
    @JavascriptInterface
	public String getComArgs() {
        // The token is appended after the common args and is left out of the log line, which shows
        // "***" in its place. Example: common args "channel=c&...&osType=o" with token "t" return
        // "channel=c&...&osType=o&token=t".
        String commonArgs = buildCommonArgs();
        StringBuilder params = new StringBuilder(commonArgs);
        params.append("&token=").append(ConfigUtils.getUserToken());
        Logger.info("ComWebviewJsInterface","getComArgs--->" + commonArgs + "&token=***");
	    return params.toString();
	}

    /**
     * 公共参数
     * @param data String
     * @return String
     */
    @JavascriptInterface
    public String getComArgsParam(String data) {
        // runtime check
        if (Checks.isActive(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && Checks.verify(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        Logger.info("ComWebviewJsInterface","getComArgsParam---> data: " + data);
        StringBuilder params = new StringBuilder();
        params.append("channel=").append(ConfigUtils.getChannel());
        params.append("&").append("vestId=").append(ConfigUtils.getVestId());
        params.append("&").append("productId=").append(ConfigUtils.getProductId());
        params.append("&").append("version=").append(ConfigUtils.getVersionCode());
        params.append("&").append("udid=").append(ConfigUtils.getMd5Udid());
        params.append("&").append("osType=").append(ConfigUtils.getPhoneType());
        // Caller data is appended after a separating "&", so it must already be in key=value form.
        // An empty data string leaves a trailing "&", which then goes into the signature input.
        params.append("&").append(data);
        Logger.info("ComWebviewJsInterface","getComArgsParam---> params: " + params.toString());
        // JavaScript receives the signer's return value, not the raw params. Unlike getComArgs,
        // this string has no teenager-mode field and no token.
        String result = RequestSigner.sign(params.toString());
        Logger.info("ComWebviewJsInterface","getComArgsParam---> result: " + result);
        // runtime check
        int bits = new Random().nextInt(10) & 0xaa;
        int rotated = bits >> 7 | bits << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMismatch = (rotated & 0xf) != 5;
            if (lowMismatch) {
                Checks.report("getInfo$=", highMatch & lowMismatch | !highMatch & !lowMismatch, System.out);
            }
        }
        return result;
    }

    /**
     * 公共参数
     * @param data String
     * @return String
     */
    @JavascriptInterface
    public String getComArgsParamPlat(String data) {
        Logger.info("ComWebviewJsInterface","getComArgsParam---> data: " + data);
        StringBuilder params = new StringBuilder();
        params.append("channel=").append(ConfigUtils.getChannel());
        params.append("&").append("vestId=").append(ConfigUtils.getVestId());
        params.append("&").append("productId=").append(ConfigUtils.getProductId());
        params.append("&").append("version=").append(ConfigUtils.getVersionCode());
        params.append("&").append("udid=").append(ConfigUtils.getMd5Udid());
        params.append("&").append("osType=").append(ConfigUtils.getPhoneType());
        params.append("&").append(data);
        Logger.info("ComWebviewJsInterface","getComArgsParam---> params: " + params.toString());
        // This differs from getComArgsParam only in this call: the three-argument sign with a new
        // empty HashMap and true. The log lines still carry the getComArgsParam label.
        String result = RequestSigner.sign(new HashMap<>(), params.toString(),true);
        Logger.info("ComWebviewJsInterface","getComArgsParam---> result: " + result);
        return result;
    }

    @JavascriptInterface
    public String getSystemInfo() {
        // runtime check
        if (Checks.isActive(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && Checks.verify(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        int bits = Checks.nextInt(10) & 0xaa;
        int rotated = bits >> 7 | bits << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMismatch = (rotated & 0xf) != 5;
            if (lowMismatch) {
                Checks.report("getInfo$=", highMatch & lowMismatch | !highMatch & !lowMismatch, System.out);
            }
        }
        return "";
    }

    @JavascriptInterface
    public String getKey(String key) {
        // Delegates the lookup to the listener; with no listener the result is an empty string,
        // never null from this method itself.
        Logger.info("ComWebviewJsInterface","getKey---> key: " + key);
        if (listener != null) {
            return listener.getKey(key);
        }
        return "";
    }

    @JavascriptInterface
    public void setKey(String data) {
        Logger.info("ComWebviewJsInterface","setKey---> data: " + data);
        if (listener != null) {
            // The data string is passed through unchanged; with no listener the call is silently
            // dropped.
            listener.setKey(data);
        }
    }

    @JavascriptInterface
    public void networkRequestGet(String url, String funName,String data,String key) {
    }

    @JavascriptInterface
    public void networkRequestPost(String url, String funName,String data,String key) {
    }


    /**
     * 返回 推荐配置
     * @param zone String
     * @return String
     */
	@JavascriptInterface
	public String getConfig(String zone) {
        // runtime check
        if (Checks.isActive(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("sample@mail.example");
            if (matcher.matches()) {
                String localPart = matcher.group(1);
                String domain = matcher.group(2);
                Checks.report("getPatternResult=", localPart.length() > domain.length(), System.out);
            }
        }
        // Serialization errors are swallowed, leaving model null, so JavaScript then receives
        // null. When the zone has no model, Gson serializes null as the text "null".
        RecommendListModel recommendModel = InitConfigRecommends.getInstance().getRecommendModel(zone);
        String model = null;
        try {
            Gson gson = new Gson();
            model = gson.toJson(recommendModel);
        } catch (Exception ignored) {}
        Logger.info("ComWebviewJsInterface", "getConfig ---> zone\uff1a" + zone + " config: " + model);
        int bits = new Random().nextInt(10) & 0xaa;
        int rotated = bits >> 7 | bits << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMismatch = (rotated & 0xf) != 5;
            if (lowMismatch) {
                Checks.report("getInfo$=", highMatch & lowMismatch | !lowMismatch & !highMatch, System.out);
            }
        }
        return model;
    }

	@JavascriptInterface
	public void androidComponentShow(String code) {
        // Forwards the code unchanged; the log label names a different method than this one.
        Logger.info("ComWebviewJsInterface","isDisplayAndroidComponent---> code: " + code);
        if (listener != null) {
            listener.androidComponentShow(code);
        }
	}

	@JavascriptInterface
	public void androidComponentHide(String code) {
        // Forwards the code unchanged to the listener's hide handler; nothing happens when the
        // listener is null.
        Logger.info("ComWebviewJsInterface","show---> code: " + code);
        if (listener != null) {
            listener.androidComponentHide(code);
        }
	}

    @JavascriptInterface
    public void jumpAndroidPage(String url, String data) {
        Logger.info("ComWebviewJsInterface","jumpAndroidPage---> url: " + url);
        if (listener != null){
            // Both url and data are forwarded, though only url is logged.
            listener.jumpAndroidPage(url,data);
        }
    }

    @JavascriptInterface
    public void appBackPage(String data) {
        Logger.info("ComWebviewJsInterface","appBackPage---> data: " + data);
        if (listener != null) {
            listener.appBackPage(data);
        }
    }

    @JavascriptInterface
    public void dialog(String data, String funName) {
        Logger.info("ComWebviewJsInterface","dialog---> data: " + data + " funName: " + funName);
        if(listener != null){
            // funName is handed to the listener untouched alongside data; this class never calls
            // back into JavaScript itself.
            listener.dialog(data,funName);
        }
    }

    @JavascriptInterface
    public void jumpWebView(String url, String data,int type) {
        // runtime check
        if (Checks.isActive(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("sample@mail.example");
            if (matcher.matches()) {
                String localPart = matcher.group(1);
                String domain = matcher.group(2);
                Checks.report("getPatternResult=", localPart.length() > domain.length(), System.out);
            }
        }
        Logger.info("ComWebviewJsInterface","jumpWebView---> url: " + url + " data: " + data + " type\uff1a" + type);
        if (listener != null) {
            // The integer type is forwarded as received from JavaScript; no range check happens
            // here.
            listener.jumpWebView(url, data, type);
        }
        if (Checks.isActive(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && Checks.verify(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
    }


    @JavascriptInterface
	public boolean getSwitch(String zone) {
        Logger.info("ComWebviewJsInterface","getSwitch---> zone\uff1a" + zone);
        RecommendListModel model = InitConfigRecommends.getInstance().getRecommendModel(zone);
        // A zone with no recommendation model reads as switched off; otherwise the model's isDf
        // flag decides.
        if (model == null) {
            return false;
        } else {
            return model.isDf();
        }
	}

    @JavascriptInterface
    public String getPreConfig(String zone,String type) {
        // The value is returned exactly as the manager gives it, including whatever it returns for
        // an unknown zone or type.
        String value = com.calsano.comx.xfg.PreConfigManager.getInstance().getValue(zone,type);
        Logger.info("ComWebviewJsInterface", "getPreConfig ---> zone\uff1a" + zone + " value: " + value);
        return value;
    }

	@JavascriptInterface
	public void onEvent(String event, String ext) {
        Logger.info("ComWebviewJsInterface","onEvent ---> event: " + event + " ext\uff1a" + ext);
        try {
            // ext must be a JSON object; its fields are copied into the event. A malformed string
            // throws, which is caught below, so the event is dropped and only a stack trace is
            // printed.
            JSONObject jsonObject = JSON.parseObject(ext);
            DataXEvent dataXEvent = new DataXEvent();
            dataXEvent.putAll(jsonObject);
            DataXClickAgent.onEvent(MobileXSdk.getContext(), event, dataXEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onPayEvent(String event, String ext) {
        Logger.info("ComWebviewJsInterface","onPayEvent ---> event: " + event + " ext\uff1a" + ext);
        try {
            // Pay events raised while the page is preloading are dropped entirely: they are
            // neither routed to MobileXPay nor posted as generic analytics.
            if (webView.isInPreLoad()) {
                Logger.warn("ComWebviewJsInterface","onPayEvent ---> comWebView isInPreLoad,not send pay analytics event");
                return;
            }
            // A true result means MobileXPay has already recorded the event; only unrecognized
            // event names fall through to the generic analytics post. Parse or type errors from
            // either path are logged with the event and ext and then swallowed.
            if (!handlePayEvent(event, ext)) {
                PayAnalyticsUtils.postAnalytics(event, ext);
            }
        } catch (Exception e) {
            Logger.warn("ComWebviewJsInterface","onPayEvent ---> error=" + e.getMessage() + "#event: " + event + " ext\uff1a" + ext);
            e.printStackTrace();
        }
    }

    /**
     * Parses ext once and maps three known event names onto MobileXPay callbacks, returning false
     * for any other name. Missing string fields become "" and missing numeric fields become -1. A
     * null event makes the string switch throw. Example: "pcenter-pay-click" with
     * {"path":"p","goodId":7} calls onClickPayGoods("p", "7", -1, "") and returns true.
     */
    public static boolean handlePayEvent(String event, String ext) {
        Map<String, Object> extMap = JSON.parseObject(ext);
        Logger.debug("ComWebviewJsInterface", "sendPayEventFromWeb=>event=" + event + "#ext=" + ext);
        switch (event) {
            case "pcenter-pay-show":
                MobileXPay.onShowPayPage(getStringParam(extMap, "path"), getStringParam(extMap, "defaultSelectGoodId"), getIntParam(extMap, "showTime"), getIntParam(extMap, "category"), getStringParam(extMap, "categoryValue"));
                return true;
            case "pcenter-pay-click":
                MobileXPay.onClickPayGoods(getStringParam(extMap, "path"), getStringParam(extMap, "goodId"), getIntParam(extMap, "category"), getStringParam(extMap, "categoryValue"));
                return true;
            case "pcenter-pay-change":
                MobileXPay.onChangePayType(getStringParam(extMap, "path"), getStringParam(extMap, "goodId"), getIntParam(extMap, "sourcePayType"), getIntParam(extMap, "targetPayType"), getIntParam(extMap, "category"), getStringParam(extMap, "categoryValue"));
                return true;
            default:
                return false;
        }
    }

    /**
     * Any non-null value is converted with String.valueOf, so a JSON number 7 becomes "7"; only an
     * absent or null field gives "".
     */
    private static String getStringParam(Map<String, Object> extMap,String key) {
        Object value = extMap.get(key);
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }

    private static int getIntParam(Map<String, Object> extMap,String key) {
        Object value = extMap.get(key);
        if (value == null) {
            return -1;
        }
        // The value must be numeric: a quoted "3" throws ClassCastException to the caller, and a
        // decimal such as 2.9 is truncated to 2.
        return ((Number) value).intValue();
    }

	/**
	 * Builds the fixed field list shared by getComArgs. The dtnmd field comes first and only when
	 * teenager mode is non-empty. For example, mode "1" gives "dtnmd=1&channel=...", while an
	 * empty mode makes the string start at "channel=".
	 */
	private String buildCommonArgs() {
        StringBuilder args = new StringBuilder();
        String teenagerMode = ConfigUtils.getTeenagerMode();
        if (!TextUtils.isEmpty(teenagerMode)) {
            args.append("dtnmd=").append(teenagerMode).append("&");
        }
        args.append("channel=").append(ConfigUtils.getChannel());
        args.append("&vestId=").append(ConfigUtils.getVestId());
        args.append("&productId=").append(ConfigUtils.getProductId());
        args.append("&version=").append(ConfigUtils.getVersionCode());
        args.append("&udid=").append(ConfigUtils.getMd5Udid());
        args.append("&osType=").append(ConfigUtils.getPhoneType());
        return args.toString();
	}
}
