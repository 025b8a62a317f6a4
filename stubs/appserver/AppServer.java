// Stands in for the app's company server: every unnamed.ApiEndpoint call the app makes (POST JSON to
// "/" + the constant's name, replies in the envelope success/messages/data/result), written from the app's callers.
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    interface Endpoint {
        JSONObject call(Call c) throws Fail;
    }

    /** A refusal: its message goes into "messages", its data (if any) into "data". */
    static class Fail extends Exception {
        final JSONObject data;

        Fail(String message) {
            this(message, null);
        }

        Fail(String message, JSONObject data) {
            super(message);
            this.data = data;
        }
    }

    final File stateDir;
    final File filesDir;
    final File stateFile;
    final JSONObject db;
    final JSONObject config;
    final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>();     // purpose:phone -> {code, expiry millis}
    final Map<String, String[]> sessions = new HashMap<>();     // token -> {userId, expiry millis}
    final SecureRandom random = new SecureRandom();
    boolean changed;
    HttpServer server;

    public AppServer() throws IOException {
        this(Files.createTempDirectory("appserver").toFile());
    }

    public AppServer(File stateDir) throws IOException {
        this.stateDir = stateDir;
        this.filesDir = new File(stateDir, "files");
        this.stateFile = new File(stateDir, "state.json");
        filesDir.mkdirs();
        String text = stateFile.exists() ? new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8)
                : sampleData();
        db = JSON.parseObject(text, Feature.OrderedField);
        config = db.getJSONObject("config");

        endpoints.put("INTF_CHECKVERSION", this::checkVersion);
        endpoints.put("INTF_LOGIN", c -> login(c, false));
        endpoints.put("INTF_UAA_LOGIN", c -> login(c, true));
        endpoints.put("INTF_MOCKLOGIN", this::mockLogin);
        endpoints.put("INTF_LOGIN_MESSAGE", c -> sendCode(c, "login"));
        endpoints.put("INTF_GETRIGISTVERIFICATION", c -> sendCode(c, "regist"));
        endpoints.put("INTF_GETUNBINDVERIFICATION", c -> sendCode(c, "unbind"));
        endpoints.put("INTF_GETALLUSERINFO", this::userInfo);
        endpoints.put("INTF_UAA_REGISTER", this::verifyAgent);
        endpoints.put("INTF_REGIST", this::register);
        endpoints.put("INTF_GETCHANNEL", c -> ok(null, db.getJSONArray("channels")));
        endpoints.put("INTF_GETORG", this::orgs);
        endpoints.put("INTF_GETBANKLIST", c -> ok(null, db.getJSONArray("banks")));
        endpoints.put("INTF_GETMANAGERLIST", this::managers);
        endpoints.put("INTF_CHENGEPHONENO", this::changePhone);
        endpoints.put("INTF_FORGET_PASSWORD", this::forgetPassword);
        endpoints.put("INTF_CHANGE_PASSWORD", this::changePassword);
        endpoints.put("INTF_UPDATEUSERINFO", this::updateUserInfo);
        endpoints.put("INTF_UPDATEHEADIMG", this::updateHeadImage);
        endpoints.put("INTF_GETRISKTYPE", this::riskTypes);
        endpoints.put("INTF_GETPAPERSLIST", this::papers);
        endpoints.put("INTF_GETWORDLIST_GS", this::wordList);
        endpoints.put("INTF_UPDATE_BUSINUM", this::updateBusiNum);
        endpoints.put("INTF_GETSIGN_NEW", this::sign);
        endpoints.put("INTF_COMMITALLDATA4COS", this::commit);
        endpoints.put("INTF_GETALLDATA", this::allData);
        endpoints.put("INTF_GETONEMESSAGE", this::oneMessage);
        endpoints.put("INTF_GETMESSAGE", this::messages);
        endpoints.put("INTF_GETCONTSSTATE", this::contractStates);
        endpoints.put("INTF_GETALLFINISHORDERINFO", this::finishedOrders);
        endpoints.put("INTF_GETSERVERTIME", c -> ok(obj("time", now()), null));
        endpoints.put("INTF_FEEDBACK", this::feedback);
        endpoints.put("INTF_BUG_UPLOAD", this::bugUpload);
        endpoints.put("INTF_GETWORDSTOOL", c -> ok(obj("url", c.base + "wordstool"), null));
        endpoints.put("INTF_GETDOWNURL", this::downloadList);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        log("app server on http://127.0.0.1:" + server.getAddress().getPort() + "/ (state in " + stateDir + ")");
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        AppServer s = args.length > 1 ? new AppServer(new File(args[1])) : new AppServer();
        s.start(port);
    }

    // ---- transport

    class Call {
        final HttpExchange ex;
        final byte[] raw;
        final JSONObject body;
        final String base;

        Call(HttpExchange ex, byte[] raw, JSONObject body) {
            this.ex = ex;
            this.raw = raw;
            this.body = body;
            this.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        }

        String s(String key) {
            String v = body.getString(key);
            return v == null ? "" : v.trim();
        }

        String token() {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) return auth.substring(7).trim();
            for (String h : new String[]{"access_token", "token"}) {
                String v = ex.getRequestHeaders().getFirst(h);
                if (v != null && !v.isEmpty()) return v;
            }
            String q = query(ex).get("access_token");
            if (q != null) return q;
            return !s("access_token").isEmpty() ? s("access_token") : s("token");
        }

        JSONObject user() throws Fail {
            String[] session = sessions.get(token());
            if (session == null || Long.parseLong(session[1]) < System.currentTimeMillis()) {
                throw new Fail("登录已失效，请重新登录", obj("errorCode", "TOKEN_EXPIRED"));
            }
            return find("users", "userId", session[0]);
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] raw = ex.getRequestBody().readAllBytes();
            Endpoint e = endpoints.get(path);
            if (e != null) {
                JSONObject reply;
                int status = 200;
                synchronized (this) {
                    Call c = new Call(ex, raw, parseBody(ex, raw));
                    try {
                        reply = e.call(c);
                    } catch (Fail f) {
                        reply = new JSONObject(true);
                        reply.put("success", "false");
                        reply.put("messages", arr(f.getMessage()));
                        if (f.data != null) reply.put("data", f.data);
                        if (f.data != null && "TOKEN_EXPIRED".equals(f.data.getString("errorCode"))) status = 401;
                    }
                    if (changed) save();
                    log(path + " " + new String(raw.length > 2000 ? new byte[0] : raw, StandardCharsets.UTF_8)
                            + " -> " + reply.getString("success") + " " + reply.getJSONArray("messages"));
                }
                send(ex, status, "application/json; charset=utf-8", JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("download/") || path.startsWith("head/")) {
                serveFile(ex, path);
            } else if (path.equals("wordstool")) {
                send(ex, 200, "text/html; charset=utf-8", wordsToolPage().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            JSONObject reply = new JSONObject(true);
            reply.put("success", "false");
            reply.put("messages", arr("请求数据有误：" + e.getMessage()));
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    JSONObject parseBody(HttpExchange ex, byte[] raw) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        JSONObject body = new JSONObject(true);
        body.putAll(query(ex));
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            return body;
        } else if (text.startsWith("{")) {
            body.putAll(JSON.parseObject(text, Feature.OrderedField));
        } else if (!text.isEmpty()) {
            body.putAll(form(text));
        }
        return body;
    }

    static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? new HashMap<>() : form(q);
    }

    static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    void serveFile(HttpExchange ex, String path) throws IOException {
        String name = URLDecoder.decode(path.substring(path.indexOf('/') + 1), StandardCharsets.UTF_8);
        if (path.startsWith("download/")) {
            for (JSONObject d : objects(db.getJSONArray("documents"))) {
                if (d.getString("fileName").equals(name)) {
                    send(ex, 200, "text/plain; charset=utf-8", d.getString("content").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        File f = new File(path.startsWith("head/") ? new File(stateDir, "head") : filesDir, name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.matches("(?i).*\\.(jpg|jpeg)") ? "image/jpeg" : name.endsWith(".png") ? "image/png"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- state

    String sampleData() throws IOException {
        String prop = System.getProperty("appserver.data");
        if (prop != null) return new String(Files.readAllBytes(new File(prop).toPath()), StandardCharsets.UTF_8);
        try (InputStream in = AppServer.class.getResourceAsStream("sample-data.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<File> tries = new ArrayList<>();
        tries.add(new File("stubs/appserver/sample-data.json"));
        try {
            // target/classes (or target/test-classes) -> the project's stubs/ folder
            File classes = new File(AppServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            tries.add(new File(classes.getParentFile().getParentFile(), "stubs/appserver/sample-data.json"));
        } catch (Exception ignored) {
        }
        for (File f : tries) {
            if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        throw new IOException("sample-data.json not found (tried " + tries + "); set -Dappserver.data=<file>");
    }

    void save() {
        changed = false;
        try {
            Files.write(stateFile.toPath(), JSON.toJSONString(db, SerializerFeature.PrettyFormat, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            log("cannot save state: " + e);
        }
    }

    void log(String line) {
        String text = new SimpleDateFormat(TIME).format(new Date()) + " " + line;
        System.out.println("[appserver] " + text);
        try (FileOutputStream out = new FileOutputStream(new File(stateDir, "server.log"), true)) {
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    JSONObject find(String list, String key, String value) {
        for (JSONObject o : objects(db.getJSONArray(list))) {
            if (value != null && value.equals(o.getString(key))) return o;
        }
        return null;
    }

    JSONArray list(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static JSONObject ok(JSONObject data, JSONArray result) {
        JSONObject r = new JSONObject(true);
        r.put("success", "true");
        r.put("messages", new JSONArray());
        if (data != null) r.put("data", data);
        if (result != null) r.put("result", result);
        return r;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object i : items) a.add(i);
        return a;
    }

    static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static String require(Call c, String key, String what) throws Fail {
        String v = c.s(key);
        if (v.isEmpty()) throw new Fail(what + "不能为空");
        return v;
    }

    /** The app's Md5Encoder: MD5 over the low 8 bits of each char, lower-case hex. */
    static String md5(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) s.charAt(i);
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password as login sends it: MD5(H + randomCode) upper-case, where H is the stored MD5(pwd) upper-case. */
    static boolean saltedMatches(JSONObject user, String password, String randomCode) {
        String h = user.getString("password").toUpperCase();
        return !randomCode.isEmpty() && md5(h + randomCode).equalsIgnoreCase(password);
    }

    static boolean isHash(String s) {
        return s.matches("[0-9A-Fa-f]{32}");
    }

    String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long seconds = config.getLongValue("tokenSeconds");
        sessions.put(token, new String[]{user.getString("userId"), String.valueOf(System.currentTimeMillis() + seconds * 1000)});
        return token;
    }

    JSONObject tokenData(JSONObject user) {
        return obj("access_token", newToken(user), "expires_in", config.getString("tokenSeconds"),
                "refresh_token", UUID.randomUUID().toString().replace("-", ""));
    }

    JSONObject userByPhone(String phone) {
        return find("users", "phoneNo", phone);
    }

    // ---- SMS codes

    void issueCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + ":" + phone, new String[]{code, String.valueOf(System.currentTimeMillis() + config.getLongValue("smsSeconds") * 1000)});
        log("SMS to " + phone + " (" + purpose + "): " + code);
    }

    void checkCode(String purpose, String phone, String code) throws Fail {
        String[] sent = smsCodes.get(purpose + ":" + phone);
        if (sent == null || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
            smsCodes.remove(purpose + ":" + phone);
            throw new Fail("验证码已失效，请重新获取");
        }
        if (!sent[0].equals(code)) throw new Fail("验证码错误");
        smsCodes.remove(purpose + ":" + phone);
    }

    JSONObject sendCode(Call c, String purpose) throws Fail {
        String phone = require(c, "phoneNum", "手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        if (!c.s("comCode").isEmpty() && find("companies", "comCode", c.s("comCode")) == null) throw new Fail("公司代码不存在");
        JSONObject owner = userByPhone(phone);
        if (purpose.equals("login") && owner == null) throw new Fail("该手机号未注册");
        if (purpose.equals("regist") && owner != null) throw new Fail("该手机号已经注册，无法再次注册");
        if (purpose.equals("unbind") && owner != null) throw new Fail("该手机号已经注册过，无法再次注册");
        issueCode(purpose, phone);
        return ok(null, null);
    }

    // ---- version, login, user

    JSONObject checkVersion(Call c) throws Fail {
        String comCode = require(c, "comCode", "公司代码");
        String current = require(c, "versionId", "版本号");
        if (find("companies", "comCode", comCode) == null) throw new Fail("公司代码不存在");
        JSONObject best = null;
        List<JSONObject> releases = new ArrayList<>();
        for (JSONObject r : objects(db.getJSONArray("releases"))) if (comCode.equals(r.getString("comCode"))) releases.add(r);
        // a release is published by putting <name>-<version>.apk (and optional <same name>.txt notes) into files/
        Pattern apk = Pattern.compile(".*-(\\d+(\\.\\d+)*)\\.apk");
        String[] names = filesDir.list();
        for (String name : names == null ? new String[0] : names) {
            Matcher m = apk.matcher(name);
            if (!m.matches()) continue;
            File notes = new File(filesDir, name.substring(0, name.length() - 4) + ".txt");
            String text;
            try {
                text = notes.isFile() ? new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8).trim() : "新版本 " + m.group(1);
            } catch (IOException e) {
                text = "新版本 " + m.group(1);
            }
            releases.add(obj("versionId", m.group(1), "versionInfor", text.replace("\n", "\\n"), "file", name));
        }
        for (JSONObject r : releases) {
            if (r.getString("file") != null && (best == null || compareVersions(r.getString("versionId"), best.getString("versionId")) > 0)) best = r;
        }
        if (best == null || compareVersions(best.getString("versionId"), current) <= 0) {
            return ok(obj("message", "2", "versionId", current), null);
        }
        String patch = current + "_to_" + best.getString("versionId") + ".patch";
        String file = new File(filesDir, patch).isFile() ? patch : best.getString("file");
        String md5 = "";
        try {
            for (byte x : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(filesDir, best.getString("file")).toPath()))) md5 += String.format("%02x", x & 0xff);
        } catch (Exception e) {
            md5 = "";
        }
        return ok(obj("message", "1", "versionId", best.getString("versionId"), "versionInfor", best.getString("versionInfor"),
                "versionPath", c.base + "download/" + encode(file), "md5", md5), null);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    JSONObject login(Call c, boolean byAgentCode) throws Fail {
        String usercode = require(c, "usercode", "用户名");
        String password = require(c, "password", "密码");
        JSONObject user = byAgentCode ? find("users", "agentCode", usercode) : userByPhone(usercode);
        // agent-code login sends MD5(pwd) unsalted; the test page's agent login sends the salted form
        boolean match = user != null && (saltedMatches(user, password, c.s("randomCode"))
                || byAgentCode && user.getString("password").equalsIgnoreCase(password));
        if (!match) throw new Fail("用户名或密码错误");
        String device = c.s("deviceInforMark");
        JSONArray devices = user.getJSONArray("devices");
        if (!devices.isEmpty() && !devices.contains(device)) {
            if (c.s("valicode").isEmpty()) {
                issueCode("login", user.getString("phoneNo"));
                throw new Fail("当前设备首次登录，验证码已发送至您的手机", obj("sendMessage", "send"));
            }
            checkCode("login", user.getString("phoneNo"), c.s("valicode"));
        }
        if (!device.isEmpty() && !devices.contains(device)) {
            devices.add(device);
            changed = true;
        }
        if (user.getBooleanValue("mustChangePwd")) {
            throw new Fail("首次登录，请修改密码", obj("phoneNum", user.getString("phoneNo")));
        }
        return ok(tokenData(user), null);
    }

    JSONObject userInfo(Call c) throws Fail {
        JSONObject u = c.user();
        JSONObject d = new JSONObject(true);
        for (String k : new String[]{"userId", "comCode", "orgCode", "agentCode", "name", "sex", "idNo", "phoneNo", "cciaNo",
                "isecDate", "isecNo", "headImg", "channel", "brithday", "role"}) {
            d.put(k, u.getString(k) == null ? "" : u.getString(k));
        }
        JSONObject com = find("companies", "comCode", u.getString("comCode"));
        d.put("comInfo", obj("comCode", com.getString("comCode"), "comName", com.getString("comName"), "comType", com.getString("comType")));
        JSONObject org = find("orgs", "orgCode", u.getString("orgCode"));
        d.put("orgInfo", obj("orgCode", org.getString("orgCode"), "comCode", org.getString("comCode"), "orgName", org.getString("orgName")));
        return ok(d, null);
    }

    JSONObject mockLogin(Call c) throws Fail {
        String text = require(c, "data", "登录信息");
        String ot = require(c, "OT", "登录类型");
        JSONObject ticket = text.startsWith("{") ? JSON.parseObject(text) : obj("busiNum", text, "jumpTermn", "kinescope");
        JSONObject user;
        if (ot.equals("QR")) {
            user = c.user();
        } else if (ot.equals("CL")) {
            String code = ticket.getString("userCode");
            user = code == null ? null : code.length() == 11 ? userByPhone(code) : find("users", "agentCode", code);
            if (user == null) throw new Fail("一账通用户未在本系统注册");
        } else {
            throw new Fail("不支持的登录类型：" + ot);
        }
        String jump = ticket.getString("jumpTermn") == null ? "warrantyStatu" : ticket.getString("jumpTermn");
        JSONObject data = obj("token", tokenData(user), "jumpTermn", jump);
        JSONArray result = null;
        if (jump.equals("kinescope")) {
            JSONObject order = find("ehomeOrders", "busiNum", ticket.getString("busiNum"));
            if (order == null || !user.getString("agentCode").equals(order.getString("agentCode"))) {
                throw new Fail("未找到待录制的保单：" + ticket.getString("busiNum"));
            }
            JSONObject cont = (JSONObject) order.getJSONObject("cont").clone();
            JSONObject risk = risk(cont.getString("riskType"));
            cont.put("riskName", risk == null ? "" : risk.getString("riskName"));
            data.put("cont", cont);
        } else if (jump.equals("warrantyDetail")) {
            JSONObject cont = contract(user, ticket.getString("contNo"));
            result = arr(obj("contNo", cont.getString("contNo"), "type", cont.getString("type")));
        } else if (!jump.equals("warrantyStatu")) {
            throw new Fail("不支持的跳转：" + jump);
        }
        return ok(data, result);
    }

    JSONObject verifyAgent(Call c) throws Fail {
        String agentCode = require(c, "agentCode", "工号");
        String name = require(c, "name", "姓名");
        if (find("users", "agentCode", agentCode) != null) throw new Fail("该工号已经注册");
        JSONObject agent = find("agents", "agentCode", agentCode);
        if (agent == null) throw new Fail("9999");     // not in the roster: the form is filled in by hand
        if (!agent.getString("name").equals(name)) throw new Fail("姓名与工号不符");
        if (!c.s("phoneNo").isEmpty() && !c.s("phoneNo").equals(agent.getString("phoneNo"))) throw new Fail("手机号与工号登记的不符");
        if (!c.s("channel").isEmpty() && !c.s("channel").equals(agent.getString("channel"))) throw new Fail("工号不属于所选渠道");
        return ok(obj("agentCode", agentCode, "name", name, "phoneNo", agent.getString("phoneNo"), "sex", agent.getString("sex"),
                "orgCode", agent.getString("orgCode"), "role", agent.getString("role")), null);
    }

    JSONObject register(Call c) throws Fail {
        String comCode = require(c, "comCode", "公司代码");
        String orgCode = require(c, "orgCode", "机构");
        String agentCode = require(c, "agentCode", "工号");
        String name = require(c, "name", "姓名");
        String phone = require(c, "phoneNo", "手机号");
        String password = require(c, "password", "密码");
        String channel = require(c, "channel", "渠道");
        JSONObject org = find("orgs", "orgCode", orgCode);
        if (find("companies", "comCode", comCode) == null) throw new Fail("公司代码不存在");
        if (org == null || !comCode.equals(org.getString("comCode"))) throw new Fail("机构不存在");
        if (find("channels", "value", channel) == null) throw new Fail("渠道不存在");
        if (!isHash(password)) throw new Fail("密码格式不正确");
        if (find("users", "agentCode", agentCode) != null) throw new Fail("该工号已经注册");
        if (userByPhone(phone) != null) throw new Fail("该手机号已经注册，无法再次注册");
        if (!c.s("bankCode").isEmpty() && find("banks", "bankCode", c.s("bankCode")) == null) throw new Fail("银行不存在");
        checkCode("regist", phone, require(c, "vcode", "验证码"));
        JSONObject u = new JSONObject(true);
        int max = 0;
        for (JSONObject x : objects(list("users"))) {
            if (x.getString("userId").matches("U\\d+")) max = Math.max(max, Integer.parseInt(x.getString("userId").substring(1)));
        }
        u.put("userId", String.format("U%04d", max + 1));
        for (String k : new String[]{"comCode", "orgCode", "agentCode", "name", "sex", "idNo", "phoneNo"}) u.put(k, c.s(k));
        u.put("password", password.toUpperCase());
        for (String k : new String[]{"cciaNo", "isecDate", "isecNo", "headImg"}) u.put(k, "");
        u.put("channel", channel);
        u.put("brithday", c.s("brithday"));
        u.put("role", c.s("role"));
        u.put("bankCode", c.s("bankCode"));
        u.put("dotCode", c.s("dotCode"));
        u.put("devices", new JSONArray());
        u.put("mustChangePwd", false);
        list("users").add(u);
        changed = true;
        return ok(obj("userId", u.getString("userId")), null);
    }

    JSONObject orgs(Call c) throws Fail {
        String comCode = require(c, "comCode", "公司代码");
        if (find("companies", "comCode", comCode) == null) throw new Fail("公司代码不存在");
        JSONArray result = new JSONArray();
        for (JSONObject o : objects(db.getJSONArray("orgs"))) {
            if (comCode.equals(o.getString("comCode"))) result.add(obj("display", o.getString("orgName"), "value", o.getString("orgCode")));
        }
        return ok(null, result);
    }

    JSONObject managers(Call c) throws Fail {
        String net = require(c, "bankNetWorkCode", "网点代码");
        JSONArray result = new JSONArray();
        for (JSONObject m : objects(db.getJSONArray("managers"))) {
            if (net.equalsIgnoreCase(m.getString("bankNetWorkCode"))) {
                result.add(obj("propersonName", m.getString("propersonName"), "propersonCode", m.getString("propersonCode")));
            }
        }
        return ok(null, result);
    }

    JSONObject changePhone(Call c) throws Fail {
        JSONObject u = c.user();
        String phone = require(c, "newPhoneNum", "手机号");
        if (!saltedMatches(u, require(c, "password", "密码"), c.s("randomCode"))) throw new Fail("密码错误");
        if (userByPhone(phone) != null) throw new Fail("该手机号已经注册过，无法再次注册");
        checkCode("unbind", phone, require(c, "valicode", "验证码"));
        u.put("phoneNo", phone);
        changed = true;
        return ok(obj("phoneNo", phone), null);
    }

    JSONObject forgetPassword(Call c) throws Fail {
        String phone = require(c, "phoneNum", "手机号");
        String password = require(c, "password", "新密码");
        JSONObject u = userByPhone(phone);
        if (u == null) throw new Fail("该手机号未注册");
        if (!isHash(password)) throw new Fail("密码格式不正确");
        checkCode("login", phone, require(c, "valicode", "验证码"));
        setPassword(u, password);
        return ok(null, null);
    }

    JSONObject changePassword(Call c) throws Fail {
        JSONObject u = c.user();
        String password = require(c, "newPassword", "新密码");
        if (!saltedMatches(u, require(c, "password", "原密码"), c.s("randomCode"))) throw new Fail("原密码错误");
        if (!isHash(password)) throw new Fail("密码格式不正确");
        if (password.equalsIgnoreCase(u.getString("password"))) throw new Fail("新密码不能与原密码相同");
        setPassword(u, password);
        return ok(null, null);
    }

    void setPassword(JSONObject u, String hash) {
        u.put("password", hash.toUpperCase());
        u.put("mustChangePwd", false);
        sessions.values().removeIf(s -> s[0].equals(u.getString("userId")));
        changed = true;
    }

    JSONObject updateUserInfo(Call c) throws Fail {
        JSONObject u = c.user();
        if (c.body.containsKey("name") && c.s("name").isEmpty()) throw new Fail("姓名不能为空");
        if (c.body.containsKey("sex") && !c.s("sex").matches("[01]")) throw new Fail("性别不正确");
        if (!c.s("channel").isEmpty() && find("channels", "value", c.s("channel")) == null) throw new Fail("渠道不存在");
        for (String k : new String[]{"cciaNo", "isecNo", "isecDate", "name", "sex", "channel", "role"}) {
            if (c.body.containsKey(k)) u.put(k, c.s(k));
        }
        changed = true;
        return ok(null, null);
    }

    JSONObject updateHeadImage(Call c) throws Fail {
        JSONObject u = c.user();
        byte[] image = c.raw;
        String ext = "jpg";
        String type = String.valueOf(c.ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && b.find()) {
            image = null;
            String body = new String(c.raw, StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
                if (fn.find()) {
                    String data = part.substring(head + 4);
                    if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                    image = data.getBytes(StandardCharsets.ISO_8859_1);
                    if (fn.group(1).contains(".")) ext = fn.group(1).substring(fn.group(1).lastIndexOf('.') + 1).toLowerCase();
                    break;
                }
            }
        }
        if (image == null || image.length == 0) throw new Fail("未收到头像图片");
        String name = u.getString("userId") + "-" + System.currentTimeMillis() + "." + ext;
        File dir = new File(stateDir, "head");
        dir.mkdirs();
        try {
            Files.write(new File(dir, name).toPath(), image);
        } catch (IOException e) {
            throw new Fail("头像保存失败");
        }
        u.put("headImg", c.base + "head/" + name);
        changed = true;
        return ok(obj("headImg", u.getString("headImg")), null);
    }

    // ---- products, papers, scripts

    JSONObject risk(String riskType) {
        for (JSONObject p : objects(db.getJSONArray("products"))) {
            for (JSONObject r : objects(p.getJSONArray("riskList"))) {
                if (r.getString("riskType").equals(riskType)) return r;
            }
        }
        return null;
    }

    JSONObject riskTypes(Call c) throws Fail {
        String comCode = c.s("insurComCode").isEmpty() ? c.s("comCode") : c.s("insurComCode");
        if (find("companies", "comCode", comCode) == null) throw new Fail("保险公司代码不存在");
        String key = c.s("findMessage");
        String channel = c.s("channel");
        JSONArray result = new JSONArray();
        for (JSONObject p : objects(db.getJSONArray("products"))) {
            if (!comCode.equals(p.getString("comCode"))) continue;
            if (!channel.isEmpty() && !p.getJSONArray("channels").contains(channel)) continue;
            JSONArray risks = new JSONArray();
            for (JSONObject r : objects(p.getJSONArray("riskList"))) {
                if (key.isEmpty() || p.getString("productName").contains(key) || p.getString("productCode").contains(key)
                        || r.getString("riskName").contains(key) || r.getString("riskType").contains(key)) {
                    risks.add(obj("riskType", r.getString("riskType"), "riskCode", r.getString("riskCode"), "riskName", r.getString("riskName")));
                }
            }
            if (!risks.isEmpty()) result.add(obj("productCode", p.getString("productCode"), "productName", p.getString("productName"), "riskList", risks));
        }
        return ok(null, result);
    }

    JSONObject papers(Call c) throws Fail {
        String products = require(c, "products", "险种");
        Set<String> papers = new LinkedHashSet<>();
        for (String code : products.split(",")) {
            JSONObject r = risk(code.trim());
            if (r == null) {
                JSONObject p = find("products", "productCode", code.trim());
                if (p == null) throw new Fail("险种不存在：" + code);
                for (JSONObject pr : objects(p.getJSONArray("riskList"))) papers.addAll(pr.getJSONArray("papers").toJavaList(String.class));
            } else {
                papers.addAll(r.getJSONArray("papers").toJavaList(String.class));
            }
        }
        JSONObject reply = ok(null, null);
        reply.put("hintInfo", new JSONArray(new ArrayList<>(papers)));
        return reply;
    }

    JSONObject wordList(Call c) throws Fail {
        JSONObject u = c.user();
        List<String> names = new ArrayList<>();
        Set<String> scripts = new LinkedHashSet<>();
        for (String code : require(c, "riskType", "险种").split(",")) {
            JSONObject r = risk(code.trim());
            if (r == null) throw new Fail("险种不存在：" + code);
            names.add(r.getString("riskName"));
            scripts.add(r.getString("script"));
        }
        String riskName = String.join("、", names);
        JSONObject data = obj("isFlag", "L", "updateTime", now());
        String busiNum = c.s("busiNum");
        if (!busiNum.isEmpty()) {
            JSONObject cont = find("contracts", "busiNum", busiNum);
            if (cont != null && !u.getString("userId").equals(cont.getString("userId"))) throw new Fail("该业务号已由其他业务员录制");
            if (cont == null && !c.s("clientContNo").isEmpty()) {
                JSONObject same = find("contracts", "contNo", c.s("clientContNo"));
                if (same != null && u.getString("userId").equals(same.getString("userId"))) cont = same;
            }
            if (!recordable(cont)) {
                // a checked policy: its own detail (the phone's number is the server's) reads the script, no other entry records it
                if (cont.getString("contNo").equals(c.s("clientContNo"))) {
                    data.put("isFlag", "");
                    return script(c, u, data, riskName, scripts);
                }
                data.put("isFlag", cont.getString("stateFlag"));
                return ok(data, null);
            }
            if (cont == null) {
                cont = obj("contNo", c.s("clientContNo").isEmpty() ? UUID.randomUUID().toString() : c.s("clientContNo"),
                        "userId", u.getString("userId"), "type", "0", "makeDate", now(), "stateFlag", "L");
                list("contracts").add(cont);
            }
            data.put("isFlag", cont.getString("stateFlag"));
            for (String k : new String[]{"busiNum", "comCode", "riskType", "scanDate", "scanTime", "policyLvCode", "channel", "isSelf",
                    "orgCode", "resource", "sendScene", "properson", "bankCode", "banknetWork", "operation"}) {
                if (c.body.containsKey(k)) cont.put(k, c.s(k));
            }
            for (String k : new String[]{"appnt", "insured"}) if (c.body.containsKey(k)) cont.put(k, c.body.getJSONObject(k));
            cont.put("riskName", riskName);
            cont.put("updateTime", data.getString("updateTime"));
            changed = true;
        }
        return script(c, u, data, riskName, scripts);
    }

    /** The reply with the script of the risks, filled in with the policy's people. */
    JSONObject script(Call c, JSONObject u, JSONObject data, String riskName, Set<String> scripts) {
        JSONObject appnt = c.body.getJSONObject("appnt") == null ? new JSONObject() : c.body.getJSONObject("appnt");
        JSONObject insured = c.body.getJSONObject("insured") == null ? appnt : c.body.getJSONObject("insured");
        JSONObject com = find("companies", "comCode", u.getString("comCode"));
        Map<String, String> values = new HashMap<>();
        values.put("appntName", str(appnt.getString("name")));
        values.put("insuredName", str(insured.getString("name")));
        values.put("agentName", u.getString("name"));
        values.put("agentCode", u.getString("agentCode"));
        values.put("riskName", riskName);
        values.put("companyName", com == null ? "" : com.getString("comName"));
        JSONArray result = new JSONArray();
        for (String script : scripts) {
            for (JSONObject step : objects(db.getJSONObject("scripts").getJSONArray(script))) {
                String content = step.getString("talkContent");
                for (Map.Entry<String, String> e : values.entrySet()) content = content.replace("{" + e.getKey() + "}", e.getValue());
                result.add(obj("id", step.getString("id"), "step", step.getString("step"), "talkContent", content,
                        "ordernum", String.valueOf(result.size()), "isRead", step.getString("isRead")));
            }
        }
        JSONObject reply = ok(data, result);
        JSONArray vip = config.getJSONArray("vipLvCodes");
        if (vip.contains(appnt.getString("lvCode")) || vip.contains(insured.getString("lvCode"))) {
            reply.put("vipContext", config.getString("vipContext"));
        }
        return reply;
    }

    /** L (recorded, or uploaded and not yet checked) and R (sent back) may be recorded and uploaded again, S may not. */
    static boolean recordable(JSONObject cont) {
        return cont == null || "L".equals(cont.getString("stateFlag")) || "R".equals(cont.getString("stateFlag"));
    }

    static String encode(String name) {
        return java.net.URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    String wordsToolPage() {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>话术工具</title></head><body>");
        for (JSONObject p : objects(db.getJSONArray("products"))) {
            for (JSONObject r : objects(p.getJSONArray("riskList"))) {
                sb.append("<h2>").append(esc(p.getString("productName"))).append(" / ").append(esc(r.getString("riskName"))).append("</h2><ol>");
                for (JSONObject s : objects(db.getJSONObject("scripts").getJSONArray(r.getString("script")))) {
                    sb.append("<li><b>").append(esc(s.getString("step"))).append("</b>: ").append(esc(s.getString("talkContent"))).append("</li>");
                }
                sb.append("</ol>");
            }
        }
        return sb.append("</body></html>").toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    JSONObject downloadList(Call c) {
        JSONArray result = new JSONArray();
        for (JSONObject d : objects(db.getJSONArray("documents"))) {
            result.add(obj("fileName", d.getString("fileName"), "filePath", c.base + "download/" + encode(d.getString("fileName"))));
        }
        String[] names = filesDir.list();
        for (String name : names == null ? new String[0] : names) {
            if (!name.endsWith(".txt")) result.add(obj("fileName", name, "filePath", c.base + "download/" + encode(name)));
        }
        return ok(null, result);
    }

    // ---- contracts

    // by its id, else by the numbers sent with it (a re-bound policy has a new local id, its number is the server's)
    JSONObject contract(JSONObject user, String contNo, String... busiNums) throws Fail {
        if (contNo == null || contNo.isEmpty()) throw new Fail("保单号不能为空");
        List<String> names = new ArrayList<>(List.of(busiNums));
        names.add(0, contNo);
        for (String name : names) {
            for (JSONObject cont : objects(db.getJSONArray("contracts"))) {
                if (!name.isEmpty() && (name.equals(cont.getString("contNo")) || name.equals(cont.getString("busiNum")))
                        && user.getString("userId").equals(cont.getString("userId"))) return cont;
            }
        }
        throw new Fail("保单不存在：" + contNo);
    }

    String stateName(String flag) {
        String name = db.getJSONObject("states").getString(flag);
        return name == null ? flag : name;
    }

    JSONObject updateBusiNum(Call c) throws Fail {
        JSONObject u = c.user();
        String newBusi = require(c, "newBusi", "新业务号");
        JSONObject cont = contract(u, require(c, "oldBusi", "原业务号"));
        if (!c.s("riskType").isEmpty() && !c.s("riskType").equals(cont.getString("riskType"))) throw new Fail("险种与原保单不一致");
        JSONObject other = find("contracts", "busiNum", newBusi);
        if (other != null && other != cont) throw new Fail("新业务号已存在：" + newBusi);
        cont.put("busiNum", newBusi);
        changed = true;
        return ok(null, null);
    }

    JSONObject sign(Call c) throws Fail {
        JSONObject u = c.user();
        JSONObject cont = contract(u, require(c, "contno", "保单号"), c.s("busiNum"));
        if (!recordable(cont)) {
            throw new Fail("该保单已上传，无需重复上传", obj("isMove", "true"));
        }
        cont.put("uploadTimes", c.s("uploadTimes").isEmpty() ? "0" : c.s("uploadTimes"));
        JSONObject storage = config.getJSONObject("storage");
        String endpoint = System.getProperty("storage.server.url", storage.getString("endpoint"));
        String token = System.getProperty("storage.server.token", storage.getString("token"));
        String env = c.s("cmsEnv").isEmpty() ? storage.getString("cmsEnv") : c.s("cmsEnv");
        cont.put("cmsEnv", env);
        changed = true;
        return ok(obj("sign", token, "endpoint", endpoint, "cmsEnv", env, "backetName", c.s("backetName"),
                "filename", c.s("filename"), "isMove", "false"), null);
    }

    JSONObject commit(Call c) throws Fail {
        JSONObject u = c.user();
        String key = "";
        for (String k : new String[]{"contNo", "contno", "contId", "clientContNo", "busiNum"}) {
            if (key.isEmpty()) key = c.s(k);
        }
        JSONObject cont = contract(u, key, c.s("BusiNum"));
        if (!recordable(cont)) throw new Fail("该保单已提交，无需重复提交");
        for (Map.Entry<String, Object> e : c.body.entrySet()) {
            if (!e.getKey().matches("contNo|userId|stateFlag|type|makeDate|access_token|token")) cont.put(e.getKey(), e.getValue());
        }
        cont.put("stateFlag", "L");
        cont.put("commitTime", now());
        // the uploaded video, as the storage server holds it (object id = the app's cloudFileId), and the check's first word
        JSONObject storage = config.getJSONObject("storage");
        cont.put("video", obj("videoNo", c.s("cloudFileId"), "videoName", cont.getString("contNo") + ".mp4", "videoType", "mp4",
                "url", System.getProperty("storage.server.url", storage.getString("endpoint")) + "cms/api-object/object/" + storage.getString("bucket")
                        + "/" + c.s("cloudFileId") + "?token=" + System.getProperty("storage.server.token", storage.getString("token"))));
        cont.put("checkMessages", arr(obj("type", "L", "message", "已上传，等待质检。")));
        list("messages").add(obj("userId", u.getString("userId"), "contNo", cont.getString("contNo"), "type", "U",
                "title", "上传成功", "content", "业务号" + cont.getString("busiNum") + "已上传，等待质检。", "time", now()));
        changed = true;
        return ok(obj("contNo", cont.getString("contNo")), null);
    }

    /** The quality check's verdict on an uploaded policy (the company's checkers do it): S passed, R sent back for the reason. */
    public synchronized void check(String contNo, boolean passed, String reason) {
        JSONObject cont = find("contracts", "contNo", contNo);
        String flag = passed ? "S" : "R";
        cont.put("stateFlag", flag);
        cont.put("checkMessages", arr(obj("type", flag, "message", reason)));
        list("messages").add(obj("userId", cont.getString("userId"), "contNo", contNo, "type", flag, "title", "质检结果通知",
                "content", "业务号" + cont.getString("busiNum") + (passed ? "质检通过。" : "质检不通过：" + reason), "time", now()));
        save();
    }

    JSONObject allData(Call c) throws Fail {
        JSONObject cont = contract(c.user(), require(c, "contNo", "保单号"));
        JSONObject d = new JSONObject(true);
        for (String k : new String[]{"contNo", "busiNum", "comCode", "makeDate", "riskType", "scanDate", "scanTime", "properson",
                "bankName", "bankCode", "banknetWork", "operation"}) d.put(k, str(cont.getString(k)));
        for (String k : new String[]{"policyLvCode", "cmsEnv"}) if (cont.containsKey(k)) d.put(k, cont.getString(k));
        if (cont.containsKey("isSelf")) {
            for (String k : new String[]{"isSelf", "channel", "orgCode", "resource", "sendScene"}) d.put(k, str(cont.getString(k)));
        }
        JSONObject risk = risk(cont.getString("riskType"));
        d.put("riskName", risk == null ? "" : risk.getString("riskName"));
        d.put("pictures", cont.getJSONArray("pictures") == null ? new JSONArray() : cont.getJSONArray("pictures"));
        d.put("appnt", person(cont.get("appnt"), "appntNo"));
        Object insured = cont.get("insured");
        d.put("insured", insured instanceof JSONObject ? person(insured, "insuredNo") : "null");
        JSONObject video = new JSONObject(true);
        JSONObject v = cont.getJSONObject("video") == null ? new JSONObject() : cont.getJSONObject("video");
        for (String k : new String[]{"videoNo", "beginTime", "timeLength", "videoName", "videoType", "url"}) video.put(k, str(v.getString(k)));
        d.put("video", video);
        // the same contract nested as "cont" (with appnt/insured inside), the form PolicySaver reads
        JSONObject nested = (JSONObject) d.clone();
        if (!(insured instanceof JSONObject)) nested.remove("insured");
        d.put("cont", nested);
        return ok(d, null);
    }

    static JSONObject person(Object o, String noKey) {
        JSONObject p = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
        JSONObject r = new JSONObject(true);
        for (String k : new String[]{noKey, "name", "sex", "birthday", "idType", "idNo", "age", "address"}) r.put(k, str(p.getString(k)));
        if (p.containsKey("lvCode")) r.put("lvCode", p.getString("lvCode"));
        if (noKey.equals("insuredNo")) r.put("insuredRelationship", str(p.getString("insuredRelationship")));
        return r;
    }

    JSONObject oneMessage(Call c) throws Fail {
        JSONObject cont = contract(c.user(), require(c, "contNo", "保单号"));
        JSONArray result = cont.getJSONArray("checkMessages") == null ? new JSONArray() : cont.getJSONArray("checkMessages");
        JSONObject v = cont.getJSONObject("video");
        return ok(obj("url", v == null ? "" : str(v.getString("url"))), result);
    }

    JSONObject contractStates(Call c) throws Fail {
        JSONObject u = c.user();
        JSONArray nos = c.body.getJSONArray("contNos");
        if (nos == null || nos.isEmpty()) throw new Fail("保单号不能为空");
        JSONArray result = new JSONArray();
        for (Object no : nos) {
            JSONObject cont = contract(u, String.valueOf(no));
            result.add(obj("contNo", cont.getString("contNo"), "stateFlag", cont.getString("stateFlag"),
                    "stateName", stateName(cont.getString("stateFlag")), "operation", str(cont.getString("operation"))));
        }
        return ok(null, result);
    }

    /** One page (pageNo from 1) of the user's items in "list" with timeKey not after sortTime, newest first. */
    JSONObject page(Call c, String list, String timeKey, java.util.function.Predicate<JSONObject> keep,
                    java.util.function.Function<JSONObject, JSONObject> row) throws Fail {
        JSONObject u = c.user();
        int pageNo = Math.max(1, c.body.getIntValue("pageNo"));
        String sortTime = c.s("sortTime");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject o : objects(db.getJSONArray(list))) {
            if (u.getString("userId").equals(o.getString("userId")) && keep.test(o)
                    && (sortTime.isEmpty() || str(o.getString(timeKey)).compareTo(sortTime) <= 0)) items.add(o);
        }
        items.sort((a, b) -> str(b.getString(timeKey)).compareTo(str(a.getString(timeKey))));
        int size = config.getIntValue("pageSize");
        JSONArray result = new JSONArray();
        for (int i = (pageNo - 1) * size; i < Math.min(items.size(), pageNo * size); i++) result.add(row.apply(items.get(i)));
        return ok(obj("count", String.valueOf(items.size()), "pageNo", String.valueOf(pageNo)), result.isEmpty() ? null : result);
    }

    JSONObject messages(Call c) throws Fail {
        return page(c, "messages", "time", m -> true, m -> obj("contNo", m.getString("contNo"), "type", m.getString("type"),
                "title", m.getString("title"), "content", m.getString("content"), "time", m.getString("time")));
    }

    JSONObject finishedOrders(Call c) throws Fail {
        c.body.put("pageNo", c.body.getIntValue("pageNo") + 1); // the app counts these pages from 0
        return page(c, "contracts", "makeDate", o -> o.containsKey("commitTime") || !"L".equals(o.getString("stateFlag")), o -> {
            JSONObject v = o.getJSONObject("video");
            boolean done = "S".equals(o.getString("stateFlag"));
            return obj("busiNum", str(o.getString("busiNum")), "contNo", o.getString("contNo"), "makeDate", str(o.getString("makeDate")),
                    "stateName", stateName(o.getString("stateFlag")), "stateFlag", o.getString("stateFlag"),
                    "url", v == null ? "" : str(v.getString("url")), "delFile", done ? "Y" : "N", "isDel", done ? "1" : "0",
                    "operation", str(o.getString("operation")));
        });
    }

    // ---- feedback, bug reports

    JSONObject feedback(Call c) throws Fail {
        JSONObject u = c.user();
        String title = require(c, "title", "标题");
        String content = require(c, "content", "内容");
        list("feedback").add(obj("userId", u.getString("userId"), "title", title, "content", content,
                "priority", c.s("priority"), "time", now()));
        changed = true;
        return ok(null, null);
    }

    JSONObject bugUpload(Call c) throws Fail {
        String crash = require(c, "crashInformation", "错误信息");
        File dir = new File(stateDir, "bugs");
        dir.mkdirs();
        try {
            Files.write(new File(dir, System.currentTimeMillis() + "-" + random.nextInt(1000) + ".txt").toPath(),
                    (c.s("equipmentInformation") + "\n" + crash).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Fail("错误日志保存失败");
        }
        return ok(null, null);
    }
}
