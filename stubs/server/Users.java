/*
 * Part of the backend stand-in (see StubServer): the user side of the app's own backend, i.e. tokens,
 * accounts, SMS codes and the login paths of LoginService (js-user-api/dream/login-v1, user-v1) and
 * OsServerAPI (startApp.do, resetAppInfo.do, getUserId.do). State is in memory only.
 */
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import server.StubServer.Fail;
import server.StubServer.Req;

/**
 * Keeps all state in four in-memory maps under this object's lock. `devices` maps a default token
 * to its anonymous account, and `sessions` maps a login token to the signed-in account plus the
 * default token to fall back to. `identities` maps "kind:external" to the account first created
 * for it, and `sms` holds the latest code per phone. Every login route ends in `login`, which
 * drops the caller's previous login token and reuses or mints a default token. `logout` and
 * `cancel` return that default token, and `cancel` also forgets the account's identities.
 */
final class Users {
    private static final String LOGIN = "js-user-api/dream/login-v1/";
    private static final String USER = "js-user-api/dream/user-v1/";
    private static final long DAY = 24L * 3600 * 1000;

    /** A user of the app: a device's anonymous user (default token) or a signed-in account. */
    static final class Account {
        final String id = "u" + StubServer.randomHex(8);
        final long createdAt = System.currentTimeMillis();
        final boolean anonymous;
        final String registerVersion;
        final Map<String, String> bindings = new LinkedHashMap<>();
        String phone;
        String nickName;
        String avatar;
        Integer gender;
        Integer age;
        Integer constellation;
        String province;
        String city;
        String country;
        String birthday;

        Account(boolean anonymous, String registerVersion) {
            this.anonymous = anonymous;
            this.registerVersion = registerVersion;
        }
    }

    /** A login token, with the default token the device goes back to on logout. */
    private static final class Session {
        final Account account;
        final String defaultToken;

        Session(Account account, String defaultToken) {
            this.account = account;
            this.defaultToken = defaultToken;
        }
    }

    private static final class Sms {
        final String code;
        final long sentAt = System.currentTimeMillis();

        Sms(String code) {
            this.code = code;
        }
    }

    private final StubServer server;
    private final Map<String, Account> devices = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Account> identities = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();

    Users(StubServer server) {
        this.server = server;
        server.route("dream/app-v1/startApp.do", this::startApp);
        server.route("dream/app-v1/resetAppInfo.do", this::startApp);
        server.route("dream/app-v1/getUserId.do", req -> StubServer.map("id", newDevice(req)));
        server.route(LOGIN + "sendSmsCode.do", this::sendSmsCode);
        server.route(LOGIN + "phone.do", this::loginByPhone);
        server.route(LOGIN + "wx.do", req -> socialLogin(req, "wx", "openId", "unionId", "iconurl", "name"));
        server.route(LOGIN + "wxLimit.do", req -> socialLogin(req, "wx", "openId", "unionId", "iconurl", "name"));
        server.route(LOGIN + "qq.do", req -> {
            req.required("accessToken");
            return socialLogin(req, "qq", "openId", "unionId", "iconurl", "name");
        });
        server.route(LOGIN + "douyin.do", req -> socialLogin(req, "douyin", "openid", "unionid", "avatarUrl", "nickName"));
        server.route(LOGIN + "getAlipayAuth.do", this::alipayAuthInfo);
        // The user auth code itself becomes the identity, whereas a real Alipay login exchanges
        // the code with Alipay for a stable user id. Alipay issues a fresh code for each
        // authorization, so here each Alipay login creates a new account.
        server.route(LOGIN + "alipay.do", req -> login(req, "alipay", req.required("userAuthCode"), null));
        server.route(LOGIN + "umeng.do", this::loginByUmeng);
        server.route(LOGIN + "shanyan.do", req -> carrierLogin(req, "shanyan", req.required("accessToken")));
        server.route(LOGIN + "checkLoginStatus.do", req -> session(req) != null);
        server.route(LOGIN + "logout.do", this::logout);
        server.route(LOGIN + "cancel.do", this::cancel);
        server.route(USER + "info.do", req -> userInfo(signedIn(req).account));
        server.route(USER + "updateInfo.do", this::updateInfo);
        server.route(USER + "getPh.do", this::phone);
    }

    synchronized String smsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    /** The account behind a token (anonymous or signed in), or null for an unknown token. */
    synchronized Account account(String token) {
        if (token == null) {
            return null;
        }
        Session s = sessions.get(token);
        return s != null ? s.account : devices.get(token);
    }

    private synchronized Object startApp(Req req) {
        String vestIds = StubServer.setting("vestIds", "");
        if (!vestIds.isEmpty() && !(("," + vestIds + ",").contains("," + req.param("vestId") + ","))) {
            throw new Fail(StubServer.APP_REJECTED, "unknown vestId " + req.param("vestId"));
        }
        String token = req.token();
        Account acc = account(token);
        if (acc == null) {
            token = newDevice(req);
            acc = devices.get(token);
        }
        long age = System.currentTimeMillis() - acc.createdAt;
        return StubServer.map(
                "time", System.currentTimeMillis(),
                "userToken", token,
                "token", token,
                "traceCode", StubServer.randomHex(8),
                "rip", req.remote,
                "registerVersion", acc.registerVersion,
                "vip", false,
                "marketingUserFlag", StubServer.boolSetting("marketingUser", false),
                "newUserFlag", age < DAY,
                "defaultTokenFlag", acc.anonymous,
                "bindThirdFlag", hasThirdBinding(acc),
                "createDays", (int) (age / DAY),
                "createTime", StubServer.timeText(acc.createdAt),
                "recommend", server.app.recommend());
    }

    private synchronized String newDevice(Req req) {
        String token = StubServer.randomHex(16);
        devices.put(token, new Account(true, req.param("version")));
        return token;
    }

    private Object sendSmsCode(Req req) {
        String phone = readPhone(req.required("phone"));
        req.required("smsCode");
        int length = Math.max(4, Math.min(8, req.intParam("codeLength", 6)));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(StubServer.RANDOM.nextInt(10));
        }
        synchronized (this) {
            sms.put(phone, new Sms(code.toString()));
        }
        // The code is only printed to standard output, where a real backend would deliver it by
        // SMS. Tests read it from this output or through `smsCode`.
        System.out.println("SMS to " + phone + ": " + code);
        System.out.flush();
        return true;
    }

    private Object loginByPhone(Req req) {
        String phone = readPhone(req.required("phone"));
        String code = req.required("code");
        long ttl = StubServer.intSetting("smsTtlSeconds", 300) * 1000L;
        synchronized (this) {
            Sms s = sms.get(phone);
            if (s == null || !s.code.equals(code) || System.currentTimeMillis() - s.sentAt > ttl) {
                throw new Fail(StubServer.BAD_CODE, "验证码错误或已失效");
            }
            sms.remove(phone);
            return login(req, "phone", phone, acc -> {
                acc.phone = phone;
                acc.nickName = "用户" + phone.substring(phone.length() - 4);
            });
        }
    }

    /** The phone arrives RSA-encrypted with the app's public key; plain digits are taken as they are. */
    private String readPhone(String sent) {
        String phone = sent.matches("\\+?\\d{5,15}") ? sent : server.crypto.decrypt(sent);
        if (phone == null || !phone.trim().matches("\\+?\\d{5,15}")) {
            throw new Fail(StubServer.BAD_PARAM, "手机号无法识别");
        }
        return phone.trim();
    }


    private Object socialLogin(Req req, String kind, String openKey, String unionKey, String avatarKey, String nameKey) {
        String openId = req.required(openKey);
        String unionId = req.param(unionKey);
        String name = req.param(nameKey);
        if (name != null && Boolean.parseBoolean(req.param("nameEncode"))) {
            name = StubServer.decode(name);
        }
        String nick = name;
        String external = unionId != null && !unionId.isEmpty() ? unionId : openId;
        return login(req, kind, external, acc -> {
            acc.nickName = nick;
            acc.avatar = req.param(avatarKey);
            acc.gender = req.query.containsKey("gender") ? req.intParam("gender", 0) : null;
        });
    }

    private Object loginByUmeng(Req req) {
        String appKey = req.required("appKey");
        if (!appKey.equals(server.app.umengAppKey())) {
            throw new Fail(StubServer.BAD_PARAM, "appKey 与应用不符");
        }
        return carrierLogin(req, "umeng", req.required("umengToken"));
    }

    /**
     * One-tap login: the carrier tells the real server the SIM's number behind the token. Here the
     * "carrierPhone" setting plays the carrier; without it the account is the token's own.
     */
    private Object carrierLogin(Req req, String kind, String token) {
        String phone = StubServer.setting("carrierPhone", "").trim();
        if (phone.isEmpty()) {
            return login(req, kind, token, null);
        }
        return login(req, "phone", phone, acc -> {
            acc.phone = phone;
            acc.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        });
    }

    private Object alipayAuthInfo(Req req) {
        String target = StubServer.randomHex(12);
        String appId = StubServer.setting("alipay.appId", "2021" + StubServer.sha256("alipay-app").replaceAll("\\D", "").substring(0, 12));
        String pid = StubServer.setting("alipay.pid", "2088" + StubServer.sha256("alipay-pid").replaceAll("\\D", "").substring(0, 12));
        String content = "apiname=com.alipay.account.auth&app_id=" + appId + "&app_name=mc&auth_type=AUTHACCOUNT"
                + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=" + pid
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&shop_type=" + req.intParam("shopType", 1)
                + "&sign_type=RSA2&target_id=" + target;
        // The sign here is a SHA-256 hex digest of the content followed by the app secret, while
        // Alipay's RSA2 sign type means an RSA signature over SHA-256. A string from this stub
        // therefore would not pass a check against Alipay's real signature scheme.
        return content + "&sign=" + StubServer.sha256(content + server.app.secret());
    }

    /**
     * Signs the account of this identity in (creating it the first time) on a new login token. The
     * device's default token is kept for the logout.
     */
    private synchronized Object login(Req req, String kind, String external, Consumer<Account> profile) {
        String previous = req.token();
        Session old = previous == null ? null : sessions.remove(previous);
        String defaultToken = old != null ? old.defaultToken
                : previous != null && devices.containsKey(previous) ? previous : newDevice(req);
        String identity = kind + ":" + external;
        Account acc = identities.get(identity);
        boolean created = acc == null;
        if (created) {
            acc = new Account(false, req.param("version"));
            identities.put(identity, acc);
            acc.bindings.put(kind, external);
            if (profile != null) {
                profile.accept(acc);
            }
            if (acc.nickName == null || acc.nickName.isEmpty()) {
                acc.nickName = "用户" + acc.id.substring(1, 5);
            }
        }
        String loginToken = StubServer.randomHex(16);
        sessions.put(loginToken, new Session(acc, defaultToken));
        Map<String, Object> user = userInfo(acc);
        user.put("token", loginToken);
        return StubServer.map("defaultToken", defaultToken, "loginToken", loginToken,
                "newLoginFlag", created ? "1" : "0", "userInfo", user);
    }

    private synchronized Session session(Req req) {
        String token = req.token();
        return token == null ? null : sessions.get(token);
    }

    private Session signedIn(Req req) {
        Session s = session(req);
        if (s == null) {
            throw new Fail(StubServer.NOT_LOGGED_IN, "未登录");
        }
        return s;
    }

    private synchronized Object logout(Req req) {
        Session s = signedIn(req);
        sessions.remove(req.token());
        return StubServer.map("defaultToken", s.defaultToken);
    }

    private synchronized Object cancel(Req req) {
        Session s = signedIn(req);
        sessions.values().removeIf(x -> x.account == s.account);
        identities.values().removeIf(a -> a == s.account);
        return StubServer.map("defaultToken", s.defaultToken);
    }

    private synchronized Object updateInfo(Req req) {
        Account acc = signedIn(req).account;
        if (req.param("avatar") != null) acc.avatar = req.param("avatar");
        if (req.param("nickName") != null) acc.nickName = req.param("nickName");
        if (req.param("gender") != null) acc.gender = req.intParam("gender", 0);
        if (req.param("constellation") != null) acc.constellation = req.intParam("constellation", 0);
        if (req.param("age") != null) acc.age = req.intParam("age", 0);
        if (req.param("province") != null) acc.province = req.param("province");
        if (req.param("city") != null) acc.city = req.param("city");
        if (req.param("country") != null) acc.country = req.param("country");
        String birthday = req.param("birthday");
        if (birthday != null) {
            // LoginApi sends the date as "EEE MMM dd HH:mm:ss 'GMT'Z yyyy" (English).
            SimpleDateFormat in = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy", Locale.ENGLISH);
            try {
                SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd");
                out.setTimeZone(java.util.TimeZone.getTimeZone("GMT" + birthday.replaceAll(".*GMT([+-]\\d{4}).*", "$1")));
                acc.birthday = out.format(in.parse(birthday));
            } catch (ParseException e) {
                throw new Fail(StubServer.BAD_PARAM, "birthday 格式错误");
            }
        }
        return userInfo(acc);
    }

    private synchronized Object phone(Req req) {
        Account acc = signedIn(req).account;
        if (acc.phone == null) {
            throw new Fail(StubServer.NOT_FOUND, "未绑定手机号");
        }
        String p = acc.phone;
        String masked = p.length() >= 7 ? p.substring(0, 3) + "****" + p.substring(p.length() - 4) : p;
        return StubServer.map("phone", masked, "operatorType", operator(p));
    }

    /** The carrier from the number's prefix (mainland China numbering). */
    private static String operator(String phone) {
        String p = phone.startsWith("+86") ? phone.substring(3) : phone;
        if (p.length() != 11) return null;
        String three = p.substring(0, 3);
        if ("134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198".contains(three)) return "CMCC";
        if ("130 131 132 145 155 156 166 171 175 176 185 186 196".contains(three)) return "CUCC";
        if ("133 149 153 173 174 177 180 181 189 190 191 193 199".contains(three)) return "CTCC";
        return null;
    }

    private static boolean hasThirdBinding(Account acc) {
        for (String kind : acc.bindings.keySet()) {
            if (!"phone".equals(kind)) return true;
        }
        return false;
    }

    /** The UserBean shape (login.model.UserBean field names). */
    private static Map<String, Object> userInfo(Account acc) {
        List<String> kinds = new ArrayList<>(acc.bindings.keySet());
        return StubServer.map(
                "openId", acc.id,
                "age", acc.age,
                "avatar", acc.avatar,
                "birthday", acc.birthday,
                "birthdayStr", acc.birthday,
                "constellation", acc.constellation,
                "country", acc.country,
                "gender", acc.gender == null ? 0 : acc.gender,
                "nickName", acc.nickName,
                "province", acc.province,
                "city", acc.city,
                "memberFlag", false,
                "periodicDeductionMemberFlag", false,
                "unionid", kinds.contains("wx") ? acc.bindings.get("wx") : null);
    }
}
