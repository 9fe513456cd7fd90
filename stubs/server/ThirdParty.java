/*
 * Part of the backend stand-in (see StubServer): the two third-party OAuth hosts the login code calls,
 * WeChat's api.weixin.qq.com (sns/oauth2/access_token, sns/userinfo; served under "wx/") and Douyin's
 * open.douyin.com (oauth/access_token/, oauth/userinfo/; served under "douyin/"), answering in their own
 * JSON shapes. Each plays one user of that platform (its name from a setting); an authorization code
 * is good for one token, and a token only for the openid it was issued with.
 */
package server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.StubServer.Raw;
import server.StubServer.Req;

/**
 * Each token exchange checks its parameters in a fixed order and answers with the error code of
 * the first check that fails. On success it stores the new access token in memory with its openid,
 * unionid, app and expiry, and the profile calls accept that token only until the expiry. Unlike
 * the real hosts, the refresh tokens handed out here are random strings that are never stored, so
 * nothing can redeem them. The profile fields other than the ids are fixed or read from settings,
 * not taken from whoever authorized.
 */
final class ThirdParty {
    private static final long WX_TTL = 7200;
    private static final long DY_TTL = 15 * 24 * 3600;

    private final StubServer server;
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String[]> tokens = new HashMap<>(); // access token -> {openid, unionid, app, expiry}

    ThirdParty(StubServer server) {
        this.server = server;
        server.route("wx/sns/oauth2/access_token", this::wxToken);
        server.route("wx/sns/userinfo", this::wxUser);
        server.route("douyin/oauth/access_token", this::dyToken);
        server.route("douyin/oauth/userinfo", this::dyUser);
    }

    private static Raw wxError(int code, String msg) {
        return new Raw(StubServer.map("errcode", code, "errmsg", msg));
    }

    private synchronized Object wxToken(Req req) {
        String appId = req.param("appid");
        String secret = req.param("secret");
        String code = req.param("code");
        if (!"authorization_code".equals(req.param("grant_type"))) return wxError(40002, "invalid grant_type");
        if (!server.app.wxAppId().equals(appId)) return wxError(40013, "invalid appid");
        if (!server.app.wxAppSecret().equals(secret)) return wxError(40125, "invalid appsecret");
        if (code == null || code.isEmpty()) return wxError(41008, "missing code");
        if (!usedCodes.add("wx:" + code)) return wxError(40163, "code been used");
        String unionId = "o" + StubServer.sha256("wx-union:" + wxName()).substring(0, 27);
        String openId = "o" + StubServer.sha256("wx-open:" + appId + ":" + wxName()).substring(0, 27);
        String token = issue("", openId, unionId, appId, WX_TTL);
        return new Raw(StubServer.map("access_token", token, "expires_in", WX_TTL,
                "refresh_token", StubServer.randomHex(24), "openid", openId,
                "scope", "snsapi_userinfo", "unionid", unionId));
    }

    private synchronized Object wxUser(Req req) {
        String[] t = valid(req.param("access_token"), req.param("openid"));
        if (t == null) return wxError(40001, "invalid credential, access_token is invalid or not latest");
        return new Raw(StubServer.map("openid", t[0], "nickname", wxName(), "sex", StubServer.intSetting("wx.sex", 0),
                "language", "zh_CN", "city", "", "province", "", "country", "CN",
                "headimgurl", StubServer.setting("wx.avatar", ""), "privilege", new String[0], "unionid", t[1]));
    }

    private static String wxName() {
        return StubServer.setting("wx.nickname", "微信用户");
    }

    private static String dyName() {
        return StubServer.setting("douyin.nickname", "抖音用户");
    }

    private static Raw dyAnswer(int errorCode, String description, Map<String, Object> data) {
        data.put("error_code", errorCode);
        data.put("description", description);
        return new Raw(StubServer.map("data", data, "message", errorCode == 0 ? "success" : "error"));
    }

    /** A Douyin app is checked only when the "douyin.clientKey"/"douyin.clientSecret" settings name one. */
    private synchronized Object dyToken(Req req) {
        String key = req.param("client_key");
        String secret = req.param("client_secret");
        String code = req.param("code");
        String knownKey = StubServer.setting("douyin.clientKey", null);
        String knownSecret = StubServer.setting("douyin.clientSecret", null);
        if (key == null || key.isEmpty() || knownKey != null && !knownKey.equals(key)) {
            return dyAnswer(10013, "client_key 无效", StubServer.map());
        }
        if (knownSecret != null && !knownSecret.equals(secret)) {
            return dyAnswer(10013, "client_secret 无效", StubServer.map());
        }
        if (!"authorization_code".equals(req.param("grant_type"))) return dyAnswer(10020, "grant_type 无效", StubServer.map());
        if (code == null || code.isEmpty()) return dyAnswer(10007, "code 为空", StubServer.map());
        if (!usedCodes.add("dy:" + code)) return dyAnswer(10007, "code 已被使用", StubServer.map());
        String openId = "_000" + StubServer.sha256("dy-open:" + key + ":" + dyName()).substring(0, 32);
        String unionId = StubServer.sha256("dy-union:" + dyName()).substring(0, 36);
        String token = issue("act.", openId, unionId, key, DY_TTL);
        return dyAnswer(0, "", StubServer.map("access_token", token, "expires_in", DY_TTL,
                "refresh_token", "rft." + StubServer.randomHex(20), "refresh_expires_in", 2 * DY_TTL,
                "open_id", openId, "scope", "user_info"));
    }

    private synchronized Object dyUser(Req req) {
        String[] t = valid(req.param("access_token"), req.param("open_id"));
        if (t == null) return dyAnswer(2190008, "access_token 无效或已过期", StubServer.map());
        return dyAnswer(0, "", StubServer.map("open_id", t[0], "union_id", t[1], "nickname", dyName(),
                "avatar", StubServer.setting("douyin.avatar", ""), "avatar_larger", StubServer.setting("douyin.avatar", ""),
                "client_key", t[2], "e_account_role", ""));
    }

    private String issue(String prefix, String openId, String unionId, String app, long ttlSeconds) {
        String token = prefix + StubServer.randomHex(24);
        tokens.put(token, new String[] {openId, unionId, app, String.valueOf(System.currentTimeMillis() + ttlSeconds * 1000)});
        return token;
    }

    private String[] valid(String token, String openId) {
        String[] t = token == null ? null : tokens.get(token);
        if (t == null || !t[0].equals(openId) || System.currentTimeMillis() > Long.parseLong(t[3])) {
            return null;
        }
        return t;
    }
}
