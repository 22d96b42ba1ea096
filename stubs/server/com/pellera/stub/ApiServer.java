/*
 * Serves a JSON database held in memory over HTTP. The constructor loads the seed file, reads each
 * version's upgrade file and stores its MD5 on the version record. handle sends /api/ paths to
 * call and serves other paths from the upgrade files. call checks the bearer token, then switches
 * on the endpoint name. The helpers (select, find, get, insert, merge, page) act on the live
 * arrays inside db, so every write changes shared state. Every API reply is {code, msg, data}, and
 * a failure thrown as IllegalStateException becomes code 500 carrying its message.
 */
package com.pellera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 门店HTTP API服务器的替身(本机运行与测试用): JDK HttpServer + gson, 只监听127.0.0.1.
 * 数据在内存中, 启动时从stubs/server/seed.json载入(路径相对项目根目录); 接口在/api/下,
 * 升级文件按filePath在服务器根路径下提供. 除lmtLogin, checkUpdate和文件下载外都要登录后的
 * "Authorization: Bearer <token>". main(端口)启动, 默认8090; 测试用start(0)与stop().
 */
public class ApiServer {
    /**
     * Resolved against the working directory; the constructor also reads the upgrade files from
     * this file's folder.
     */
    static final String SEED = "stubs/server/seed.json";
    // 新增/修改时按数值保存的字段(记录里已有的字段沿用原类型, 如报警的status为字符串)
    static final Set<String> NUMS = Set.of("id", "alarmId", "clusterId", "voiceType", "status", "onlineState",
            "bleConnState", "positionState", "alarmType", "a1", "n", "x", "y", "deskCount", "autoCancel",
            "autoReboot", "backTime", "lowBattery", "clusterRssi", "devType");

    /**
     * The root object maps each collection name ("users", "hosts", "phones" and so on) to an array
     * of records; changes live only here.
     */
    final JsonObject db;
    /**
     * Holds one token per user, so a second login replaces the token and the earlier one stops
     * matching.
     */
    final Map<String, String> tokens = new HashMap<>();  // userId -> token
    final Map<String, byte[]> files = new HashMap<>();   // filePath -> 文件内容
    HttpServer server;

    /**
     * A version whose file is missing makes the constructor throw IOException, so the server does
     * not start.
     */
    ApiServer(Path seed) throws IOException {
        db = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        for (JsonElement e : coll("versions")) {
            JsonObject v = e.getAsJsonObject();
            // filePath is resolved after dropping its first character, so "/x.apk" is read next to
            // the seed, while files keeps the full path that request URIs carry.
            byte[] b = Files.readAllBytes(seed.resolveSibling(str(v, "filePath").substring(1)));
            files.put(str(v, "filePath"), b);
            v.addProperty("md5", md5(b));
        }
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(Paths.get(SEED));
        // Port 0 lets the system pick a free port, which getPort then reports.
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("API server: http://127.0.0.1:" + s.getPort() + "/api/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Even API errors get HTTP 200, with the error code in the JSON body; only a path that is
     * neither /api/ nor a known file gets 404 with no body.
     */
    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        if (path.startsWith("/api/")) {
            JsonObject res;
            try {
                // Dropping the five characters of "/api/" leaves the endpoint name, e.g.
                // "/api/getHostList" gives "getHostList". params runs inside this try, so a
                // malformed JSON body also ends as a parameter error.
                res = call(path.substring(5), params(ex), ex.getRequestHeaders().getFirst("Authorization"));
            } catch (RuntimeException e) {
                // Only messages from fail are passed on; any other runtime error, such as a bad
                // number or a missing record field, gets the generic parameter-error text.
                res = answer("500", e instanceof IllegalStateException ? e.getMessage() : "参数错误", null);
            }
            out = res.toString().getBytes(UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        } else if ((out = files.get(path)) != null) {
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // With the JDK server a length of 0 means chunked encoding, so an empty upgrade file is
        // sent chunked.
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // GET的查询参数(值按URL解码, 解不了的原样)与POST的JSON体; 文本"null"视为未传
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                // Skips a pair with no '=' or with an empty name.
                if (i < 1) continue;
                String v = kv.substring(i + 1);
                try {
                    v = URLDecoder.decode(v, UTF_8);
                } catch (IllegalArgumentException e) {
                    // 保留原文
                }
                p.put(kv.substring(0, i), v);
            }
        }
        // An empty body parses to JsonNull and adds nothing; JSON values that are not primitives,
        // null included, are skipped, and a body value overwrites a query value with the same
        // name.
        JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        if (body.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
            }
        }
        // A value of "null" counts as absent, so ?hostId=null acts like no hostId in same, has and
        // merge.
        p.values().removeIf("null"::equals);
        return p;
    }

    JsonObject call(String name, Map<String, String> p, String auth) {
        if (name.equals("lmtLogin")) {
            JsonObject u = null;
            for (JsonElement e : coll("users")) {
                JsonObject r = e.getAsJsonObject();
                // The loop does not stop at a match, so when several users match by userName or
                // email, the last one wins.
                if (p.getOrDefault("username", "").equals(str(r, "userName")) || p.getOrDefault("username", "").equals(str(r, "email"))) u = r;
            }
            if (u == null || !str(u, "password").equals(p.get("password"))) throw fail("用户名或密码错误");
            // A fresh 32-character hex token (a UUID without dashes) is issued on each login.
            tokens.put(str(u, "userId"), UUID.randomUUID().toString().replace("-", ""));
            return ok(user(u));
        }
        // Needs no login; with no devType, or no version of that type, the data is an empty
        // object.
        if (name.equals("checkUpdate")) return ok(newest(p.get("devType")));
        String userId = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (("Bearer " + e.getValue()).equals(auth)) userId = e.getKey();
        }
        // A missing or unknown Authorization header gets code 401 in the body.
        if (userId == null) return answer("401", "未登录", null);
        JsonObject me = find("users", "userId", userId);
        // A storeId parameter takes precedence over the caller's own store for every endpoint
        // below.
        String store = p.getOrDefault("storeId", str(me, "storeId"));
        switch (name) {
            case "getUserInfo":
                if (!userId.equals(p.getOrDefault("userId", userId))) throw fail("无权查看该用户");
                return ok(user(me));
            case "updateStore":
                return ok(merge(get("stores", "storeId", store), p));
            case "getHostList": {
                // page returns copies, so adding lmtPhoneList to each host leaves the stored hosts
                // unchanged; its phones are not paged, because page with an empty map returns
                // every phone of that host.
                JsonArray a = page(select("hosts", store, r -> has(r, p.get("hostId"), "hostId", "hostName")), p);
                for (JsonElement h : a) {
                    String hostId = str(h.getAsJsonObject(), "hostId");
                    h.getAsJsonObject().add("lmtPhoneList", page(select("phones", store, r -> hostId.equals(str(r, "hostId"))), Map.of()));
                }
                return ok(a);
            }
            case "addHost":
                return ok(insert("hosts", "hostId", p, store));
            case "updateHost":
                // With hostId present this updates a host; otherwise it updates a gateway found by
                // id.
                return ok(p.containsKey("hostId") ? merge(get("hosts", "hostId", p.get("hostId")), p)
                        : merge(get("gateways", "id", p.get("id")), p));
            case "changeHost":
                return ok(change(p, store));
            case "delHost":
                // After the host is removed its phones have hostId and hostName set to null.
                coll("hosts").remove(get("hosts", "hostId", p.get("hostId")));
                rebind(p.get("hostId"), null, null);
                return ok(null);
            case "unbindByHostId":
                rebind(p.get("hostId"), null, null);
                return ok(null);
            case "getGatewayList":
                return ok(page(select("gateways", store, r -> has(r, p.get("name"), "name", "sn")), p));
            case "addGateway":
                return ok(insert("gateways", "id", p, store));
            case "updateGateway":
                return ok(merge(get("gateways", "id", p.get("id")), p));
            case "delGateway":
                coll("gateways").remove(get("gateways", "id", p.get("id")));
                return ok(null);
            case "getPhoneList":
                // phoneId is matched as a substring, hostId and phoneName exactly, and each one
                // only when given.
                return ok(page(select("phones", store, r -> has(r, p.get("phoneId"), "phoneId")
                        && same(r, p, "hostId") && same(r, p, "phoneName")), p));
            case "addPhone": {
                // 已有的展机(如解绑后重新绑定)按新数据更新
                JsonObject old = find("phones", "phoneId", p.get("phoneId"));
                return ok(old != null ? merge(old, p) : insert("phones", "phoneId", p, store));
            }
            case "updatePhone":
                return ok(merge(get("phones", "phoneId", p.get("phoneId")), p));
            case "delPhone":
                coll("phones").remove(get("phones", "phoneId", p.get("phoneId")));
                return ok(null);
            case "updatePhoneAlarmParam": {
                JsonObject phone = get("phones", "phoneId", p.get("phoneId"));
                JsonObject param = new JsonObject();
                // The old param object is replaced whole; a colour not sent is stored as JSON
                // null.
                for (String k : new String[]{"green", "yellow", "black"}) param.addProperty(k, p.get(k));
                phone.add("phoneAlarmParam", param);
                return ok(phone);
            }
            case "getAlarmList": {
                List<JsonObject> l = select("alarms", store, r -> has(r, p.get("phoneId"), "phoneId", "hostId"));
                // Newest first, with createTime compared as text, which orders by time for the
                // fixed-width format stamped below; a record with no createTime makes the sort
                // throw.
                l.sort(Comparator.comparing((JsonObject r) -> str(r, "createTime")).reversed());
                return ok(page(l, p));
            }
            case "updateAlarm":
                // Only status changes, and it keeps the type already stored; a missing status
                // makes Map.of throw, which gives the generic error.
                return ok(merge(get("alarms", "alarmId", p.get("alarmId")), Map.of("status", p.get("status"))));
            case "getStoreVoiceList":
                return ok(page(select("voices", store, r -> true), p));
            case "updateStoreVoice": {
                // An empty or absent voiceType matches every voice of the store, so the first one
                // is updated.
                List<JsonObject> l = select("voices", store, r -> same(r, p, "voiceType"));
                if (l.isEmpty()) throw fail("语音不存在");
                return ok(merge(l.get(0), p));
            }
            case "getClusterList":
                return ok(page(select("clusters", store, r -> true), p));
            case "addCluster":
                return ok(insert("clusters", "clusterId", p, store));
            case "updateCluster":
                return ok(merge(get("clusters", "clusterId", p.get("clusterId")), p));
            case "delCluster":
                coll("clusters").remove(get("clusters", "clusterId", p.get("clusterId")));
                return ok(null);
            case "getRemoteControlList":
                return ok(page(select("remoteControls", store, r -> true), p));
            case "updateRemoteControl": {
                JsonObject r = merge(get("remoteControls", "id", p.get("id")), p);
                // Stamped after merge, so it overwrites any updateTime sent by the client.
                r.addProperty("updateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                return ok(r);
            }
            case "delRemoteControl":
                coll("remoteControls").remove(get("remoteControls", "id", p.get("id")));
                return ok(null);
            default:
                throw fail("接口不存在");
        }
    }

    // 更换设备: oldId的记录换成新记录; 主机的展机和集群随之改到新主机
    JsonObject change(Map<String, String> p, String store) {
        // oldId is taken out of the map so that merge does not store it on the new record.
        String oldId = p.remove("oldId");
        if (p.containsKey("sn")) {
            JsonObject old = null;
            for (JsonObject r : select("gateways", store, g -> true)) {
                if (String.valueOf(oldId).equals(str(r, "id")) || String.valueOf(oldId).equals(str(r, "sn"))) old = r;
            }
            if (old == null) throw fail("网关不存在");
            p.remove("id");
            // insert runs before the old gateway is removed, so the new id is one above the
            // highest stored; e.g. with ids 3 and 7 and oldId 7, the new gateway gets 8.
            JsonObject n = insert("gateways", "id", p, store);
            coll("gateways").remove(old);
            return n;
        }
        JsonObject old = get("hosts", "hostId", oldId);
        String newId = p.get("hostId");
        if (!oldId.equals(newId) && find("hosts", "hostId", newId) != null) throw fail("主机已存在");
        // The old host must go before insert; otherwise reusing the same hostId would fail
        // insert's duplicate check.
        coll("hosts").remove(old);
        JsonObject n = insert("hosts", "hostId", p, store);
        rebind(oldId, newId, str(n, "hostName"));
        for (JsonObject c : select("clusters", store, g -> true)) {
            // A leading comma lets the first entry match too: "h1,h2" with h1 replaced by h9
            // becomes ",h9,h2", then "h9,h2".
            c.addProperty("hostIds", ("," + str(c, "hostIds")).replace("," + oldId + ",", "," + newId + ",").substring(1));
        }
        return n;
    }

    // 把oldHostId下的展机改绑到hostId(为null时解绑)
    void rebind(String oldHostId, String hostId, String hostName) {
        // Phones in every store are checked, not just the caller's; a null hostId is stored as
        // JSON null.
        for (JsonElement e : coll("phones")) {
            JsonObject r = e.getAsJsonObject();
            if (oldHostId != null && oldHostId.equals(str(r, "hostId"))) {
                r.addProperty("hostId", hostId);
                r.addProperty("hostName", hostName);
            }
        }
    }

    JsonObject user(JsonObject u) {
        // Works on a copy so that removing the password leaves the stored user intact; the store
        // added is the stored record itself.
        JsonObject r = u.deepCopy();
        r.remove("password");
        r.addProperty("token", tokens.get(str(u, "userId")));
        r.add("store", find("stores", "storeId", str(u, "storeId")));
        return r;
    }

    // 该设备类型最新的版本(版本号去掉点后比较, 同app), 没有时为{}
    JsonObject newest(String devType) {
        JsonObject best = null;
        for (JsonElement e : coll("versions")) {
            JsonObject v = e.getAsJsonObject();
            // Because the test is a strict greater-than, the first of two equal versions is kept;
            // a "1.0.5" counts as 105.
            if (str(v, "devType").equals(devType) && (best == null || ver(v) > ver(best))) best = v;
        }
        JsonObject r = new JsonObject();
        for (String k : new String[]{"fileName", "verName", "filePath", "remark", "md5"}) {
            if (best != null) r.add(k, best.get(k));
        }
        return r;
    }

    static int ver(JsonObject v) {
        // A verName with anything other than digits and dots throws NumberFormatException.
        return Integer.parseInt(str(v, "verName").replace(".", ""));
    }

    JsonArray coll(String name) {
        return db.getAsJsonArray(name);
    }

    /**
     * Returns the live records in stored order, so changing one changes the database.
     */
    List<JsonObject> select(String name, String store, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : coll(name)) {
            JsonObject r = e.getAsJsonObject();
            if (store.equals(str(r, "storeId")) && f.test(r)) l.add(r);
        }
        return l;
    }

    /**
     * Searches every store; a null value never matches and the first match is returned.
     */
    JsonObject find(String name, String key, String value) {
        for (JsonElement e : coll(name)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject get(String name, String key, String value) {
        JsonObject r = find(name, key, value);
        if (r == null) throw fail("记录不存在");
        return r;
    }

    // 新记录取请求的全部字段; 数值主键取最大值加1, 其他主键须由请求带来且不重复
    JsonObject insert(String name, String key, Map<String, String> p, String store) {
        JsonObject r = new JsonObject();
        r.addProperty("storeId", store);
        merge(r, p);
        // A numeric key ignores any value sent and becomes one more than the largest stored, or 1
        // for an empty collection; a text key must be sent, be non-empty and be unused in any
        // store.
        if (NUMS.contains(key)) {
            long max = 0;
            for (JsonElement e : coll(name)) max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
            r.addProperty(key, max + 1);
        } else if (str(r, key) == null || str(r, key).isEmpty() || find(name, key, str(r, key)) != null) {
            throw fail("设备编号为空或已存在");
        }
        coll(name).add(r);
        return r;
    }

    // 只改请求带来的字段, 其余不动
    static JsonObject merge(JsonObject r, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            JsonElement old = r.get(k);
            // A stored primitive keeps its type, so a text status stays text and a numeric one
            // stays numeric; a field that is new or null takes the NUMS rule, e.g. a new "x" of
            // "12.5" is stored as the number 12.5.
            boolean num = old != null && old.isJsonPrimitive() ? old.getAsJsonPrimitive().isNumber() : NUMS.contains(k);
            try {
                if (num) {
                    // BigDecimal keeps the text exactly, e.g. "1.50" stays 1.50; text that is not
                    // a number falls through and is stored as a string.
                    r.addProperty(k, new BigDecimal(v));
                    continue;
                }
            } catch (NumberFormatException ex) {
                // 非数值按文本保存
            }
            r.addProperty(k, v);
        }
        return r;
    }

    static JsonArray page(List<JsonObject> l, Map<String, String> p) {
        // With no pageSize the whole list is one page; e.g. pageSize 10 and pageNum 3 give items
        // 20 to 29, while pageNum 0 or pageSize 0 give an empty array.
        int size = Integer.parseInt(p.getOrDefault("pageSize", String.valueOf(Math.max(l.size(), 1))));
        int from = (Integer.parseInt(p.getOrDefault("pageNum", "1")) - 1) * size;
        JsonArray a = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, l.size()); i++) a.add(l.get(i).deepCopy());
        return a;
    }

    // 搜索: 文本为空或包含在任一字段中
    static boolean has(JsonObject r, String text, String... keys) {
        // Case-sensitive substring search; a record with none of the keys never matches a
        // non-empty text.
        if (text == null || text.isEmpty()) return true;
        for (String k : keys) {
            if (str(r, k) != null && str(r, k).contains(text)) return true;
        }
        return false;
    }

    // 筛选: 未传或为空时不筛, 否则须相等
    static boolean same(JsonObject r, Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() || v.equals(str(r, key));
    }

    static String str(JsonObject r, String key) {
        JsonElement e = r.get(key);
        // A JSON number comes back as its text, so filters compare numbers by their written form.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject ok(JsonElement data) {
        return answer("200", "操作成功", data);
    }

    /**
     * data is left out when null, so delete replies hold only code and msg.
     */
    static JsonObject answer(String code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (data != null) r.add("data", data);
        return r;
    }

    /**
     * Returned rather than thrown so that callers can write throw fail(...); handle puts the
     * message in the reply.
     */
    static IllegalStateException fail(String msg) {
        return new IllegalStateException(msg);
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            // Two lowercase hex digits per byte give a 32-character string.
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
