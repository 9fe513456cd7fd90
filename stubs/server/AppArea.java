/*
 * Part of the backend stand-in (see StubServer): app and server settings (dream/app-v1 getConfig.do and
 * appUpdate.do, dream/config-v1), the content check (zyjc-api/jp/check) and order creation
 * (dream/purchase-v1, nothing is ever paid). Values come from "vibejot.server.*" settings.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import server.StubServer.Fail;
import server.StubServer.Req;

final class AppArea {
    private static final String CONFIG = "dream/config-v1/";
    private static final String CHECK = "zyjc-api/jp/check/";

    private final StubServer server;
    private final String secret = StubServer.randomHex(16);
    private final Set<String> words = new HashSet<>();
    private final Set<String> blockedImages = new HashSet<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();

    AppArea(StubServer server) {
        this.server = server;
        for (String w : StubServer.setting("check.words", "赌博,毒品,色情,诈骗,代开发票").split(",")) {
            if (!w.trim().isEmpty()) words.add(w.trim().toLowerCase(Locale.ROOT));
        }
        for (String md5 : StubServer.setting("check.blockedImageMd5", "").split(",")) {
            if (!md5.trim().isEmpty()) blockedImages.add(md5.trim().toLowerCase(Locale.ROOT));
        }
        server.route("dream/app-v1/getConfig.do", this::preConfig);
        server.route("dream/app-v1/appUpdate.do", this::appUpdate);
        server.route(CONFIG + "getThirdConfig.do", req -> StubServer.map(
                "wxAppId", wxAppId(), "wxAppSecret", wxAppSecret(),
                "ymAppId", umengAppKey(), "ymAppKey", umengAuthKey()));
        server.route(CONFIG + "getWhiteUrl.do", this::whiteUrls);
        // The "dic.<dicKey>" setting as [{name, value}] (DicModel); the "filing" setting as {modelName, modelCode}.
        server.route(CONFIG + "getDataValues.do", req -> jsonSetting("dic." + req.required("dicKey"), "[]"));
        server.route(CONFIG + "getAIModelCode.do", req -> jsonSetting("filing", "{}"));
        server.route(CHECK + "txt.do", this::checkText);
        server.route(CHECK + "img.do", this::checkImage);
        server.route(CHECK + "config.do", req -> {
            req.required("sceneCode");
            return StubServer.map("checkFlag", StubServer.boolSetting("check.image", true),
                    "compressFlag", StubServer.boolSetting("check.compress", false));
        });
        server.route("dream/purchase-v1/initOrder.do", req -> order(req, false));
        server.route("dream/purchase-v1/initRenewOrder.do", req -> order(req, true));
    }

    String secret() {
        return secret;
    }

    String wxAppId() {
        return StubServer.setting("wx.appId", "wx" + StubServer.sha256("vibejot-wx-app").substring(0, 16));
    }

    String wxAppSecret() {
        return StubServer.setting("wx.appSecret", StubServer.sha256("vibejot-wx-secret").substring(0, 32));
    }

    String umengAppKey() {
        return StubServer.setting("umeng.appKey", StubServer.sha256("vibejot-umeng-app").substring(0, 24));
    }

    private String umengAuthKey() {
        // Umeng's one-tap auth key is long (the app keeps only keys of 80 characters or more).
        return StubServer.setting("umeng.authKey", Base64.getEncoder().encodeToString(
                (StubServer.sha256("vibejot-umeng-auth-1") + StubServer.sha256("vibejot-umeng-auth-2")).substring(0, 90)
                        .getBytes(StandardCharsets.UTF_8)));
    }

    /** The start-up recommend list (RecommendListModel: key, nameCn, isstart), from the "recommend" setting. */
    Object recommend() {
        return jsonSetting("recommend", "[{\"key\":\"dmPrivacyCenterUrl\",\"nameCn\":\"\",\"isstart\":1}]");
    }

    private static Object jsonSetting(String name, String def) {
        String text = StubServer.setting(name, def);
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new Fail(500, "setting vibejot.server." + name + " is not JSON");
        }
    }

    /** BasePreConfigModel: the current key set, encoded under the app's vestId (see ServerCrypto). */
    private Object preConfig(Req req) {
        return server.crypto.preConfig(req.required("vestId"));
    }

    private Object appUpdate(Req req) {
        req.required("appId");
        String latest = StubServer.setting("update.version", req.param("version"));
        return StubServer.map("currentVersion", latest,
                "message", StubServer.setting("update.message", ""),
                "forcedUpdate", StubServer.boolSetting("update.force", false));
    }

    private Object whiteUrls(Req req) {
        List<String> hosts = new ArrayList<>();
        hosts.add(java.net.URI.create(server.getBaseUrl()).getAuthority());
        for (String h : StubServer.setting("whiteHosts", "").split(",")) {
            if (!h.trim().isEmpty()) hosts.add(h.trim());
        }
        return StubServer.map("hostList", hosts);
    }

    /** Adds a word to the list txt.do rejects. */
    synchronized void addWord(String word) {
        words.add(word.toLowerCase(Locale.ROOT));
    }

    /** Adds an MD5 to the list img.do rejects. */
    synchronized void addBlockedImage(String md5) {
        blockedImages.add(md5.toLowerCase(Locale.ROOT));
    }

    /** Code 0 with data false passes; data true means the text hit the word list (FileCheckFactory). */
    private synchronized Object checkText(Req req) {
        String text = req.param("txt");
        req.required("sceneCode");
        if (text == null) {
            throw new Fail(StubServer.BAD_PARAM, "missing parameter txt");
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String w : words) {
            if (lower.contains(w)) {
                return true;
            }
        }
        return false;
    }

    /** The image comes Base64-encoded; it is rejected when its bytes or its original file are on the blocked list. */
    private synchronized Object checkImage(Req req) {
        req.required("sceneCode");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(req.required("imgFile"));
        } catch (IllegalArgumentException e) {
            throw new Fail(StubServer.BAD_PARAM, "imgFile is not Base64");
        }
        if (!isImage(bytes)) {
            throw new Fail(StubServer.BAD_PARAM, "imgFile is not an image");
        }
        String md5 = StubServer.digest("MD5", bytes);
        String original = String.valueOf(req.param("originalFileMd5")).toLowerCase(Locale.ROOT);
        return blockedImages.contains(md5) || blockedImages.contains(original);
    }

    private static boolean isImage(byte[] b) {
        if (b.length < 12) return false;
        String head = new String(b, 0, 12, StandardCharsets.ISO_8859_1);
        return (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8            // JPEG
                || head.startsWith("\u0089PNG") || head.startsWith("GIF8") || head.startsWith("BM")
                || head.startsWith("RIFF") && head.substring(8).equals("WEBP")
                || head.startsWith("ftyp", 4);                             // HEIF/HEIC
    }

    /** Creates an unpaid order; orderInfo is what the pay SDK of payType (2 = WeChat, else Alipay) is started with. */
    private synchronized Object order(Req req, boolean renew) {
        String token = req.token();
        if (server.users.account(token) == null) {
            throw new Fail(StubServer.NOT_LOGGED_IN, "未登录");
        }
        String goodsId = req.required("goodsId");
        int payType = req.intParam("payType", 0);
        String outTradeNo = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
                + StubServer.RANDOM.nextInt(1000000);
        String amount = goodsPrice(goodsId);
        String orderInfo;
        if (payType == 2) {
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = StubServer.randomHex(16);
            String prepayId = "wx" + outTradeNo + StubServer.randomHex(4);
            String partner = StubServer.setting("wx.mchId", "1" + StubServer.sha256("wx-mch").replaceAll("\\D", "").substring(0, 9));
            // WeChat Pay signs this string with MD5 or HMAC-SHA256 under the merchant key; here
            // the sign is a plain SHA-256 hex, upper-cased, keyed by the secret this server draws
            // when it starts.
            String sign = StubServer.sha256("appid=" + wxAppId() + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + partner + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + secret).toUpperCase(Locale.ROOT);
            orderInfo = server.gson.toJson(StubServer.map("paternerId", partner, "prepayId", prepayId,
                    "nonceStr", nonce, "timestamp", timestamp, "sign", sign));
        } else {
            String biz = server.gson.toJson(StubServer.map("out_trade_no", outTradeNo,
                    "product_code", renew ? "CYCLE_PAY_AUTH" : "QUICK_MSECURITY_PAY",
                    "subject", goodsId, "total_amount", amount));
            String content = "app_id=" + StubServer.setting("alipay.appId", "2021" + StubServer.sha256("alipay-app").replaceAll("\\D", "").substring(0, 12))
                    + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(StubServer.timeText(System.currentTimeMillis()), StandardCharsets.UTF_8) + "&version=1.0";
            // The sign_type RSA2 that Alipay checks is an RSA signature over SHA-256 made with the
            // merchant's private key; here the sign is the SHA-256 hex of the content followed by
            // the server's random secret.
            orderInfo = content + "&sign=" + URLEncoder.encode(StubServer.sha256(content + secret), StandardCharsets.UTF_8);
        }
        orders.put(outTradeNo, StubServer.map("outTradeNo", outTradeNo, "token", token, "goodsId", goodsId,
                "payType", payType, "renew", renew, "amount", amount, "bizCallBackParams", req.param("bizCallBackParams"),
                "status", "UNPAID", "createTime", StubServer.timeText(System.currentTimeMillis())));
        return StubServer.map("outTradeNo", outTradeNo, "orderInfo", orderInfo);
    }

    /** The price of a goods id from the "goods" setting ({"id":"9.90",...}); unknown goods have none. */
    private static String goodsPrice(String goodsId) {
        Object goods = jsonSetting("goods", "{}");
        if (goods instanceof com.google.gson.JsonObject) {
            JsonElement price = ((com.google.gson.JsonObject) goods).get(goodsId);
            return price == null ? null : price.getAsString();
        }
        return null;
    }

    synchronized List<Map<String, Object>> orders() {
        return Collections.unmodifiableList(new ArrayList<>(orders.values()));
    }
}
