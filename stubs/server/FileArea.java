/*
 * Part of the backend stand-in (see StubServer): the file service of the app's backend. It hands out
 * object-store configs with STS keys it issues (wjwg-api/jp/obj/config read.do / rw.do, and the log
 * upload config jssjzx-api/jp/realtime/config.do), checks and records uploads (put-check.do,
 * put-info.do, realtime/put.do), and counts accesses and broken links (obj/event/stat.do, event/error.do).
 * The object store itself is OssStore, mounted at "<baseUrl>oss"; the read domain serves the bucket's objects by
 * presigned or CDN links (serveDomain).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.StubServer.Fail;
import server.StubServer.Req;

final class FileArea {
    private static final String OBJ = "wjwg-api/jp/obj/";
    private static final int VALIDATE_FAILED = -8;

    /** STS keys issued for one bucket; the object store checks signatures made with them. */
    static final class Sts {
        final String accessKeyId = "STS." + StubServer.randomHex(12);
        final String accessKeySecret = StubServer.randomHex(20);
        final String securityToken = StubServer.randomHex(48);
        final String bucket;
        final long expiration;

        Sts(String bucket, long expiration) {
            this.bucket = bucket;
            this.expiration = expiration;
        }
    }

    private final StubServer server;
    private final Map<String, Map<String, Object>> objects = new LinkedHashMap<>();
    private final Map<String, Integer> accessCounts = new HashMap<>();
    private final String amKey = StubServer.randomHex(12);
    private final String pmKey = StubServer.randomHex(12);
    private int nextObjectId = 1;

    FileArea(StubServer server) {
        this.server = server;
        server.route(OBJ + "config/read.do", req -> fileConfig(false));
        server.route(OBJ + "config/rw.do", req -> fileConfig(true));
        server.route(OBJ + "put-check.do", this::putCheck);
        server.route(OBJ + "put-info.do", this::putInfo);
        server.route(OBJ + "event/stat.do", this::stat);
        server.route("wjwg-api/jp/event/error.do", req -> server.records.keep(req, "brokenLink",
                StubServer.map("objKey", req.required("objKey"), "url", req.required("url"))));
        server.route("jssjzx-api/jp/realtime/config.do", this::logConfig);
        server.route("jssjzx-api/jp/realtime/put.do", this::logPut);
    }

    /**
     * The read domain of the configs (the stand-in's own host, or the setting oss.domain) is bound to the bucket, as a
     * custom or CDN domain is: a GET of "/<objKey>" with an OSS presigned query (Signature) or a CDN auth_key is the
     * bucket's object objKey. auth_key is CDN type A, "<expire>-<rand>-<uid>-<md5(path-expire-rand-uid-key)>", made with
     * the amKey or the pmKey and good until expire (seconds). Answers false for any other request.
     */
    boolean serveDomain(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = StubServer.parsePairs(ex.getRequestURI().getRawQuery());
        if (path.length() < 2 || !query.containsKey("Signature") && !query.containsKey("auth_key")) {
            return false;
        }
        String authKey = query.get("auth_key");
        if (authKey != null && !cdnSigned(path, authKey)) {
            ex.sendResponseHeaders(403, -1);
            return true;
        }
        server.objects.serve(ex, bucket(), StubServer.decode(path.substring(1)));
        return true;
    }

    private boolean cdnSigned(String path, String authKey) {
        String[] p = authKey.split("-");
        try {
            if (p.length != 4 || Long.parseLong(p[0]) < System.currentTimeMillis() / 1000) return false;
        } catch (NumberFormatException e) {
            return false;
        }
        for (String key : new String[]{amKey, pmKey}) {
            String signed = path + "-" + p[0] + "-" + p[1] + "-" + p[2] + "-" + key;
            if (StubServer.digest("MD5", signed.getBytes(StandardCharsets.UTF_8)).equals(p[3])) return true;
        }
        return false;
    }

    static String bucket() {
        return StubServer.setting("oss.bucket", "vibejot");
    }

    static String logBucket() {
        return StubServer.setting("oss.logBucket", "vibejot-log");
    }

    String endpoint() {
        return server.getBaseUrl() + "oss";
    }

    /** The read domain: a host bound to the bucket (see serveDomain). */
    String domain() {
        return StubServer.setting("oss.domain", server.getBaseUrl().replaceFirst("^http://", "").replaceFirst("/$", ""));
    }

    private Sts issue(String bucket) {
        Sts s = new Sts(bucket, System.currentTimeMillis() + StubServer.intSetting("oss.stsSeconds", 3600) * 1000L);
        server.objects.addCredential(s.accessKeyId, s.accessKeySecret);
        return s;
    }

    /**
     * FileConfig: cloudStorageConfigList [OssConfig], allowFileRuleList [FileRuleBean], validateFlag. Settings:
     * oss.readConfig=false answers read.do without data; oss.domainType "oss" (presigned links) or "cdn" (auth_key links).
     */
    private Object fileConfig(boolean write) {
        if (!write && !StubServer.boolSetting("oss.readConfig", true)) {
            return null;
        }
        Sts s = issue(bucket());
        List<Integer> functions = new ArrayList<>();
        for (int i = 0; i <= 16; i++) functions.add(i);   // every OssTypeEnum image style
        Map<String, Object> oss = StubServer.map(
                "id", 1, "type", 1, "acl", write ? 2 : 1, "expirationLong", s.expiration,
                "securityToken", s.securityToken, "accessKeyId", s.accessKeyId, "accessKeySecret", s.accessKeySecret,
                "bucketName", s.bucket, "endpoint", endpoint(), "domain", domain(),
                "functions", functions, "watermark", StubServer.setting("oss.watermark", null),
                "amKey", amKey, "pmKey", pmKey, "domainType", StubServer.setting("oss.domainType", "oss"), "protocolType", "http",
                "urlEffectiveSecond", StubServer.intSetting("oss.urlSeconds", 3600));
        List<Object> list = new ArrayList<>();
        list.add(oss);
        Map<String, Object> config = StubServer.map("cloudStorageConfigList", list);
        if (write) {
            config.put("allowFileRuleList", rules());
            config.put("validateFlag", StubServer.boolSetting("oss.validate", true));
        }
        return config;
    }

    /**
     * FileRuleBean list: fileType, suffixList (lower case, no dot), fileSizeMax (bytes), widthMax, heightMax; 9 = any
     * other file, left out with the setting oss.anyFileRule=false.
     */
    private static List<Map<String, Object>> rules() {
        int mb = 1024 * 1024;
        List<Map<String, Object>> rules = new ArrayList<>(Arrays.asList(
                StubServer.map("fileType", 1, "suffixList", Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "heic", "bmp"),
                        "fileSizeMax", 30 * mb, "widthMax", 30000, "heightMax", 30000),
                StubServer.map("fileType", 2, "suffixList", Arrays.asList("mp4", "mov", "3gp", "m4v"), "fileSizeMax", 500 * mb),
                StubServer.map("fileType", 3, "suffixList", Arrays.asList("mp3", "aac", "m4a", "wav", "amr", "ogg"), "fileSizeMax", 100 * mb),
                StubServer.map("fileType", 4, "suffixList", Arrays.asList("txt", "pdf", "doc", "docx", "md", "json", "zip"), "fileSizeMax", 100 * mb),
                StubServer.map("fileType", 9, "suffixList", new ArrayList<String>(), "fileSizeMax", 50 * mb)));
        if (!StubServer.boolSetting("oss.anyFileRule", true)) {
            rules.remove(rules.size() - 1);
        }
        return rules;
    }

    /** Checks a file before it is put (suffix and size against the rules) and assigns its object id and key. */
    private synchronized Object putCheck(Req req) {
        String name = first(req, "objKey", "fileName", "originalFileName", "filePath", "path");
        String suffix = first(req, "suffix", "fileSuffix");
        if (suffix == null && name != null && name.lastIndexOf('.') > name.lastIndexOf('/')) {
            suffix = name.substring(name.lastIndexOf('.') + 1);
        }
        suffix = suffix == null ? "" : suffix.toLowerCase(Locale.ROOT).replaceFirst("^\\.", "");
        Map<String, Object> rule = null;
        for (Map<String, Object> r : rules()) {
            if (((List<?>) r.get("suffixList")).contains(suffix)) {
                rule = r;
                break;
            }
            if (Integer.valueOf(9).equals(r.get("fileType"))) rule = r;
        }
        long size = longParam(req, "fileSize", "size", "contentLength");
        if (rule == null || size > ((Number) rule.get("fileSizeMax")).longValue()) {
            throw new Fail(VALIDATE_FAILED, "文件不符合上传规则");
        }
        String objId = String.valueOf(nextObjectId++);
        String objKey = req.param("objKey");
        if (objKey == null || objKey.isEmpty()) {
            objKey = bucket() + "/" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + "/"
                    + StubServer.randomHex(16) + (suffix.isEmpty() ? "" : "." + suffix);
        }
        Map<String, Object> info = StubServer.map("objId", objId, "objKey", objKey, "token", req.token(),
                "fileType", rule.get("fileType"), "size", size, "stored", false);
        info.put("check", new LinkedHashMap<>(req.query));
        objects.put(objKey, info);
        return StubServer.map("objId", objId, "objKey", objKey);
    }

    /** Records a stored object's details; the object must be in the store. */
    private synchronized Object putInfo(Req req) {
        String objKey = req.param("objKey");
        if (objKey == null) {
            String objId = req.required("objId");
            for (Map<String, Object> o : objects.values()) {
                if (objId.equals(o.get("objId"))) objKey = (String) o.get("objKey");
            }
            if (objKey == null) throw new Fail(StubServer.NOT_FOUND, "对象不存在");
        }
        if (!stored(bucket(), objKey)) {
            throw new Fail(StubServer.NOT_FOUND, "对象未上传: " + objKey);
        }
        Map<String, Object> info = objects.computeIfAbsent(objKey, k -> StubServer.map("objId", String.valueOf(nextObjectId++), "objKey", k));
        info.put("stored", true);
        info.put("info", new LinkedHashMap<>(req.query));
        return StubServer.map("objId", info.get("objId"), "objKey", objKey);
    }

    /** Whether the object store holds this key: the whole key inside the bucket, or "bucket/key". */
    private boolean stored(String bucket, String objKey) {
        int slash = objKey.indexOf('/');
        return server.objects.get(bucket, objKey) != null
                || slash > 0 && server.objects.get(objKey.substring(0, slash), objKey.substring(slash + 1)) != null;
    }

    private static String first(Req req, String... names) {
        for (String n : names) {
            String v = req.param(n);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    private static long longParam(Req req, String... names) {
        String v = first(req, names);
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(StubServer.BAD_PARAM, "size is not a number");
        }
    }

    /** LoggerBean: objKeys, each "key" or "key:millis"; the answer is each key's access count. */
    private synchronized Object stat(Req req) {
        JsonObject body = req.jsonObject();
        JsonElement keys = body.get("objKeys");
        if (keys == null || !keys.isJsonArray()) {
            throw new Fail(StubServer.BAD_PARAM, "objKeys is required");
        }
        Map<String, Object> counts = new LinkedHashMap<>();
        server.records.keep(req, "objStat", keys.toString());
        for (JsonElement e : keys.getAsJsonArray()) {
            String key = e.getAsString().replaceFirst(":\\d+$", "");
            int n = accessCounts.merge(key, 1, Integer::sum);
            counts.put(key, n);
        }
        return counts;
    }

    /** ComonOssConfig for log uploads: endpoint, bucketName and STS keys. */
    private Object logConfig(Req req) {
        Sts s = issue(logBucket());
        return StubServer.map("endpoint", endpoint(), "bucketName", s.bucket, "accessKeyId", s.accessKeyId,
                "accessKeySecret", s.accessKeySecret, "securityToken", s.securityToken, "expiration", s.expiration);
    }

    private Object logPut(Req req) {
        String objKey = req.required("objKey");
        if (!stored(logBucket(), objKey)) {
            throw new Fail(StubServer.NOT_FOUND, "日志文件未上传: " + objKey);
        }
        return server.records.keep(req, "logFile", StubServer.map("objKey", objKey, "logBeginTime", req.param("logBeginTime")));
    }

    synchronized List<Map<String, Object>> objects() {
        return new ArrayList<>(objects.values());
    }
}
