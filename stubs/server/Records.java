/*
 * Part of the backend stand-in (see StubServer): what the app reports and the server keeps. Feedback
 * with replies and read marks (dream/feedback-v1), complaints (dream/complaint-v1), crash and operator
 * logs (dream/log-v1), tracking events (jssjzx-api/jp/put-event.do) and the statistics paths
 * (statistics-api/statistics). State is in memory only.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer.Fail;
import server.StubServer.Req;

final class Records {
    private static final String FEEDBACK = "dream/feedback-v1/";
    private static final long DAY = 24L * 3600 * 1000;

    private final StubServer server;
    private final Map<String, List<Map<String, Object>>> kinds = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> feedback = new LinkedHashMap<>();
    private int nextFeedbackId = 1;

    Records(StubServer server) {
        this.server = server;
        server.route(FEEDBACK + "userFeedback.do", this::addFeedback);
        server.route(FEEDBACK + "getFeedbackLabelList.do", req -> StubServer.map("labelList", labels("feedback.labels", "功能建议,使用问题,内容问题,其他")));
        server.route(FEEDBACK + "checkFeedbackNum.do", this::checkFeedbackNum);
        server.route(FEEDBACK + "getReplyList.do", this::replies);
        server.route(FEEDBACK + "getUserFeedbackAllList.do", req -> feedbackOf(req, false, false));
        server.route(FEEDBACK + "getUserFeedbackUnreadList.do", req -> feedbackOf(req, true, true));
        server.route(FEEDBACK + "getUserFeedbackAndReplyAllList.do", req -> feedbackOf(req, false, true));
        server.route(FEEDBACK + "updateUserFeedBack2Read.do", this::markRead);
        server.route("dream/complaint-v1/getType.do", req -> labels("complaint.types", "色情低俗,违法违规,政治敏感,侵权,诈骗,其他"));
        server.route("dream/complaint-v1/complaint.do", this::complaint);
        server.route("dream/log-v1/crashLog.do", req -> keep(req, "crashLog", StubServer.map("crashJson", req.required("crashJson"))));
        server.route("dream/log-v1/operatorLog.do", req -> keep(req, "operatorLog", StubServer.map(
                "functionName", req.param("functionName"), "operateMsg", req.param("operateMsg"),
                "businessName", req.param("businessName"))));
        server.route("jssjzx-api/jp/put-event.do", req -> keep(req, "event", req.jsonObject()));
        server.route("statistics-api/statistics/testing/get.do", req -> {
            JsonObject body = req.jsonObject();
            keep(req, "abRequest", body);
            return StubServer.map("expList", experiments(body.get("expVars")));
        });
        server.route("statistics-api/statistics/log-standard/settings/get.do", req -> {
            keep(req, "ruleRequest", req.jsonObject());
            return StubServer.map("flushInterval", StubServer.intSetting("log.flushInterval", 15),
                    "flushSize", StubServer.intSetting("log.flushSize", 20),
                    "maxCacheSize", StubServer.intSetting("log.maxCacheSize", 500));
        });
        server.route("statistics-api/statistics/log/v1/records.do", this::batchLog);
    }

    synchronized List<Map<String, Object>> list(String kind) {
        if ("feedback".equals(kind)) {
            return new ArrayList<>(feedback.values());
        }
        return new ArrayList<>(kinds.getOrDefault(kind, new ArrayList<>()));
    }

    synchronized Object keep(Req req, String kind, Object content) {
        kinds.computeIfAbsent(kind, k -> new ArrayList<>()).add(StubServer.map(
                "token", req.token(), "time", System.currentTimeMillis(), "content", content));
        return null;
    }

    private static Object jsonSetting(String name, String def) {
        try {
            return JsonParser.parseString(StubServer.setting(name, def));
        } catch (RuntimeException e) {
            throw new Fail(500, "setting vibejot.server." + name + " is not JSON");
        }
    }

    /**
     * ABRequestParams.expVars (variable name to default value) as [{key, value}]: the value the "abtest"
     * setting ([{key, value}]) assigns to that variable, else the default that was sent.
     */
    private static List<Map<String, Object>> experiments(JsonElement expVars) {
        Map<String, JsonElement> assigned = new LinkedHashMap<>();
        Object setting = jsonSetting("abtest", "[]");
        if (setting instanceof JsonArray) {
            for (JsonElement e : (JsonArray) setting) {
                assigned.put(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject().get("value"));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        if (expVars != null && expVars.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : expVars.getAsJsonObject().entrySet()) {
                out.add(StubServer.map("key", e.getKey(), "value", assigned.getOrDefault(e.getKey(), e.getValue())));
            }
        }
        return out;
    }

    /** A comma-separated setting as [{id, name}], ids counting from 1. */
    private static List<Map<String, Object>> labels(String setting, String def) {
        List<Map<String, Object>> out = new ArrayList<>();
        String[] names = StubServer.setting(setting, def).split(",");
        for (int i = 0; i < names.length; i++) {
            out.add(StubServer.map("id", String.valueOf(i + 1), "name", names[i].trim()));
        }
        return out;
    }

    private String user(Req req) {
        String token = req.token();
        Users.Account acc = server.users.account(token);
        if (acc == null) {
            throw new Fail(StubServer.NOT_LOGGED_IN, "未登录");
        }
        return acc.id;
    }

    private int todayCount(String user) {
        int n = 0;
        for (Map<String, Object> f : feedback.values()) {
            if (user.equals(f.get("userId")) && System.currentTimeMillis() - (Long) f.get("time") < DAY) n++;
        }
        return n;
    }

    private synchronized Object checkFeedbackNum(Req req) {
        String user = user(req);
        int max = StubServer.intSetting("feedback.dailyMax", 5);
        int count = todayCount(user);
        if (count >= max) {
            throw new Fail(StubServer.LIMIT, "今日反馈次数已达上限");
        }
        return StubServer.map("count", count, "max", max);
    }

    /** FeedbackParam: feedbackType, content, contact, device fields and imageList [{base64, name}]. */
    private synchronized Object addFeedback(Req req) {
        String user = user(req);
        JsonObject body = req.jsonObject();
        String content = body.has("content") && !body.get("content").isJsonNull() ? body.get("content").getAsString().trim() : "";
        if (content.isEmpty()) {
            throw new Fail(StubServer.BAD_PARAM, "反馈内容不能为空");
        }
        if (todayCount(user) >= StubServer.intSetting("feedback.dailyMax", 5)) {
            throw new Fail(StubServer.LIMIT, "今日反馈次数已达上限");
        }
        String id = String.valueOf(nextFeedbackId++);
        Map<String, Object> f = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!"imageList".equals(e.getKey())) f.put(e.getKey(), e.getValue());
        }
        f.put("id", id);
        f.put("userId", user);
        f.put("time", System.currentTimeMillis());
        f.put("createTime", StubServer.timeText(System.currentTimeMillis()));
        f.put("imageList", images(body.get("imageList")));
        f.put("replyList", new ArrayList<Map<String, Object>>());
        f.put("readFlag", true);
        feedback.put(id, f);
        return StubServer.map("id", id);
    }

    /** The sent images as their names and decoded sizes (the bytes themselves are not echoed back). */
    private static List<Map<String, Object>> images(JsonElement list) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : (JsonArray) list) {
                JsonObject img = e.getAsJsonObject();
                String b64 = img.has("base64") && !img.get("base64").isJsonNull() ? img.get("base64").getAsString() : "";
                int size;
                try {
                    size = Base64.getMimeDecoder().decode(b64).length;
                } catch (IllegalArgumentException ex) {
                    throw new Fail(StubServer.BAD_PARAM, "image is not Base64");
                }
                out.add(StubServer.map("name", img.has("name") ? img.get("name").getAsString() : null, "size", size));
            }
        }
        return out;
    }

    synchronized boolean reply(String id, String text) {
        Map<String, Object> f = feedback.get(id);
        if (f == null) {
            return false;
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> replies = (List<Map<String, Object>>) f.get("replyList");
        replies.add(StubServer.map("id", id + "-" + (replies.size() + 1), "content", text,
                "createTime", StubServer.timeText(System.currentTimeMillis())));
        f.put("readFlag", false);
        return true;
    }

    private Map<String, Object> owned(Req req, String id) {
        String user = user(req);
        Map<String, Object> f = feedback.get(id);
        if (f == null || !user.equals(f.get("userId"))) {
            throw new Fail(StubServer.NOT_FOUND, "反馈不存在");
        }
        return f;
    }

    private synchronized Object replies(Req req) {
        Map<String, Object> f = owned(req, req.required("id"));
        return StubServer.map("feedbackId", f.get("id"), "content", f.get("content"),
                "readFlag", f.get("readFlag"), "replyList", f.get("replyList"));
    }

    private synchronized Object markRead(Req req) {
        owned(req, req.required("id")).put("readFlag", true);
        return true;
    }

    private synchronized Object feedbackOf(Req req, boolean unreadOnly, boolean withReplies) {
        String user = user(req);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : feedback.values()) {
            if (!user.equals(f.get("userId")) || unreadOnly && Boolean.TRUE.equals(f.get("readFlag"))) continue;
            Map<String, Object> copy = new LinkedHashMap<>(f);
            copy.remove("userId");
            copy.remove("time");
            if (!withReplies) {
                copy.put("replyCount", ((List<?>) copy.remove("replyList")).size());
            }
            out.add(copy);
        }
        return out;
    }

    /** ContentReportParam: typeId must be one of getType.do's ids; the report is stored with its files' sizes. */
    private synchronized Object complaint(Req req) {
        JsonObject body = req.jsonObject();
        String typeId = body.has("typeId") && !body.get("typeId").isJsonNull() ? body.get("typeId").getAsString() : "";
        boolean known = false;
        for (Map<String, Object> t : labels("complaint.types", "色情低俗,违法违规,政治敏感,侵权,诈骗,其他")) {
            known |= t.get("id").equals(typeId);
        }
        if (!known) {
            throw new Fail(StubServer.BAD_PARAM, "举报类型不存在");
        }
        Map<String, Object> report = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!"images".equals(e.getKey()) && !"resFile".equals(e.getKey())) report.put(e.getKey(), e.getValue());
        }
        report.put("images", images(body.get("images")));
        if (body.has("phone") && !body.get("phone").isJsonNull() && !body.get("phone").getAsString().isEmpty()) {
            // ReportActivity RSA-encrypts the contact number with the app's public key.
            String phone = server.crypto.decrypt(body.get("phone").getAsString());
            if (phone != null) report.put("phone", phone);
        }
        if (body.has("resFile") && !body.get("resFile").isJsonNull()) {
            report.put("resFileSize", Base64.getMimeDecoder().decode(body.get("resFile").getAsString()).length);
        }
        keep(req, "complaint", report);
        return null;
    }

    /** EventBatchLogCondition: "events" is a JSON array in a string; the answer counts what was kept. */
    private synchronized Object batchLog(Req req) {
        JsonObject body = req.jsonObject();
        JsonElement events = body.get("events");
        JsonArray list;
        try {
            list = events == null || events.isJsonNull() ? new JsonArray()
                    : events.isJsonArray() ? events.getAsJsonArray() : JsonParser.parseString(events.getAsString()).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(StubServer.BAD_PARAM, "events is not a JSON array");
        }
        for (JsonElement e : list) {
            keep(req, "statistics", e);
        }
        return StubServer.map("count", list.size(), "total", kinds.get("statistics") == null ? 0 : kinds.get("statistics").size());
    }
}
