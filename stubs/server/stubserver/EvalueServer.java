package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the app's back end (evalue.example, campus.example, update-server.example and the
 * getImg host): a small HTTP server on 127.0.0.1 that answers the endpoints declared in EvalueApi
 * with state kept in memory, starting from stubs/server/seed.json. Paths don't collide, so the Host
 * header is not used for routing; it only builds the URLs handed out for uploads and the APK. Every
 * reply is HTTP 200 with {"status":1|0,"message":"…","data":…}. A captcha is printed to stdout in
 * place of the text message. update.example's APK is the file beside the seed that the version row
 * names ("apk"), served at that name. An activity card's cover (coverFile) is the placeholder picture
 * activity.png beside the seed, and its link (jumpLink) a short page of the card.
 */
public class EvalueServer {

    static class Account { String checkAccount, loginName, password, name; int schoolId, managerId; String boundPhone = "0", accountType = "2"; }
    static class TeacherPhone { int schoolId; String phone, boundTo = ""; }
    static class Task { int id, type, schoolid, managerId, termId; List<Scene> scenes = new ArrayList<>(); }
    static class Scene { int sceneID; String sceneName; List<Category> getCategory = new ArrayList<>(); }
    static class Category { int lableCategoryId; String lableCategoryName; double lableScore; List<TaskLabel> labels = new ArrayList<>(); }
    static class TaskLabel { int id; String lableName; double lableScore; int scoreType; String lableLogo = ""; }
    static class Group { int id, managerId, kind; String groupName; List<Obj> getObject = new ArrayList<>(); }
    static class Obj { int objectId; String objectName; }
    static class Goods { int id; String goodsName, price; int state; String intime; }
    static class Rule { int actiontype, scoreType, strvalue, endvalue, state; String rulesName, triggertype, rules, rulesvalue, intime; }
    static class Seed {
        int week; List<Account> accounts; List<TeacherPhone> teacherPhones; List<String> grades; List<Task> tasks;
        List<Group> groups; int[] signPoints; List<Rule> tasklist; List<Goods> shoplist;
        List<Map<String, Object>> activities; Map<String, Object> appVersion;
    }

    static class CheckClass { int id; String className, gredaName, invitationCode, creator; }
    static class Member { int id, classId, userType; String checkId, userName; }
    static class Apply { int id, classId, applyType = 1; String checkId, userName; boolean unreadCreator = true, unreadApplicant; }
    static class Pupil { int id, classId; String studentName, sex, studentFiles; }
    static class ClassScene { int id, classId; String sceneName, checkAccount; }
    static class ClassLabel { int id, sceneId, classId, type; String lableName, checkAccount, intime, logo = "", lableLogo = ""; double score; }
    static class Record {
        String id, sceneID, sceneName, lableId, lableName, catalogId = "", catalogName = "", objectId, objectName, describe,
                remarkPeople, _row, recordTime, checkScore, linkUrl, checker, checkId, schoolId, firstPhoto, type, mediaType, ewWeek;
        int recordType;
    }
    /** A line of an account's points: a sign-in, a daily task reward or (negative) an exchange. */
    static class Point { String account, kind, date, goodsId; double points; }
    static class Upload { String contentType; byte[] bytes; }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private HttpServer server;
    private Seed seed;
    private int seq = 1000;
    private final Random random = new Random();
    private final List<CheckClass> classes = new ArrayList<>();
    private final List<Member> members = new ArrayList<>();
    private final List<Apply> applies = new ArrayList<>();
    private final List<Pupil> pupils = new ArrayList<>();
    private final List<ClassScene> classScenes = new ArrayList<>();
    private final List<ClassLabel> classLabels = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final List<Point> points = new ArrayList<>();
    private final Map<String, String[]> captchas = new HashMap<>();
    private final Set<String> verifiedPhones = new HashSet<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<Map<String, String>> userLog = new ArrayList<>();

    public static EvalueServer start(int port) throws IOException {
        EvalueServer s = new EvalueServer();
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            s.seed = GSON.fromJson(r, Seed.class);
        }
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    /** The version number AppVersion answers from now on (the seed's verNo is the app's versionCode). */
    public synchronized void setVerNo(String verNo) { seed.appVersion.put("verNo", verNo); }

    public static void main(String[] args) throws Exception {
        EvalueServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("EvalueServer listening on " + s.url());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------------------------ HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().trim();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (path.startsWith("/upload/")) {
                Upload u = uploads.get(path);
                if (u == null) send(ex, 404, "application/json", json(reply(0, "no such file", null)));
                else send(ex, 200, u.contentType, u.bytes);
                return;
            }
            if (seed.appVersion != null && path.equals("/" + seed.appVersion.get("apk"))) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get("stubs/server", path.substring(1))));
                return;
            }
            for (Map<String, Object> a : seed.activities) {
                if (path.equals(a.get("coverFile"))) {
                    send(ex, 200, "image/png", Files.readAllBytes(Paths.get("stubs/server/activity.png")));
                    return;
                }
                if (path.equals(a.get("jumpLink"))) {
                    send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.get("title")
                            + "</title></head><body><h1>" + a.get("coverTitle") + "</h1><p>" + a.get("strTime") + " - " + a.get("endTime")
                            + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), p);
            Object r;
            if (path.equals("/api/Common/UploadFile")) r = upload(body, type, host);
            else if (path.equals("/api/EasyWork/NewAddBehavioralRecord")) r = addRecord(GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
            else if (path.equals("/api/EasyW/GetYzzActivityList")) r = activities(host);
            else r = route(path, p, host);
            if (r == null) send(ex, 404, "application/json", json(reply(0, "no such path: " + path, null)));
            else send(ex, 200, "application/json; charset=utf-8", json(r));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", json(reply(0, e.toString(), null)));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] json(Object o) { return GSON.toJson(o).getBytes(StandardCharsets.UTF_8); }

    private static Map<String, Object> reply(int status, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> ok(Object data) { return reply(1, "", data); }

    private static Map<String, Object> fail(String message, Object data) { return reply(0, message, data); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    private static double dbl(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
    }

    /** A score as text without a needless ".0": 2.0 → "2", 2.5 → "2.5". */
    private static String text(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() { return LocalDateTime.now().format(TIME); }

    // ---------------------------------------------------------------------------------- routes

    private Object route(String path, Map<String, String> p, String host) {
        String acc = p.get("CheckAccount");
        switch (path) {
            // accounts
            case "/api/EasyW/Cherklogin": {
                Account a = account(acc);
                return a != null && a.password.equals(p.get("CheckPass")) ? ok(true) : fail("密码错误", false);
            }
            case "/api/EasyW/getMyDetails": {
                Account a = account(acc);
                if (a == null) return fail("账号不存在", null);
                JsonObject d = GSON.toJsonTree(a).getAsJsonObject();
                d.remove("password");
                return ok(d);
            }
            case "/api/EasyW/GetWeek": return week(account(acc));
            case "/api/EasyWork/SetCheckPass": {
                Account a = account(acc);
                String np = p.get("NewPass");
                if (a == null || !a.password.equals(p.get("OldPass"))) return fail("原密码错误", false);
                if (np == null || np.isEmpty()) return fail("新密码不能为空", false);
                a.password = np;
                return ok(true);
            }
            case "/api/EasyWork/UserLog": {
                Map<String, String> log = new LinkedHashMap<>(p);
                log.put("time", now());
                userLog.add(log);
                return ok(true);
            }
            case "/api/Common/AppVersion": {
                Map<String, Object> v = seed.appVersion;
                if (v == null || !String.valueOf(v.get("appType")).equals(p.get("appType"))) return fail("没有版本信息", null);
                Map<String, Object> d = new LinkedHashMap<>(v);
                d.put("apk", "http://" + host + "/" + v.get("apk"));
                return ok(d);
            }
            // school tasks and records
            case "/api/EasyW/GetTaskDetail": return taskDetail(num(p.get("taskid")));
            case "/api/EasyW/GetLablebyCatalog": return labelsOfCatalog(num(p.get("Catalogid")), num(p.get("SceneID")));
            case "/api/EasyW/GetObjectbytask": {
                List<Group> list = new ArrayList<>();
                for (Group g : seed.groups) if (String.valueOf(g.managerId).equals(p.get("managerId")) && g.kind == num(p.get("type"))) list.add(g);
                return ok(list);
            }
            case "/api/EasyWork/NGetEWBehavioralRecord": return recordPage(p);
            case "/api/EasyWork/UpdateRecord": {
                Account a = account(acc);
                List<String> ids = Arrays.asList(String.valueOf(p.get("Ids")).split(","));
                int before = records.size();
                for (Record r : new ArrayList<>(records))
                    if (a != null && ids.contains(r.id) && (r.checkId.equals(a.checkAccount) || r.checkId.equals(String.valueOf(a.managerId)))) records.remove(r);
                return ok(records.size() < before);
            }
            // teacher classes, members and join requests
            case "/api/EasyW/getCheckclassList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Member m : members) {
                    CheckClass c = checkClass(m.classId);
                    if (m.checkId.equals(acc) && c != null)
                        list.add(map("id", m.id, "classId", c.id, "className", c.className, "invitationCode", c.invitationCode,
                                "userName", m.userName, "checkId", m.checkId, "userType", m.userType, "studentCount", pupilsOf(c.id).size()));
                }
                return ok(list);
            }
            case "/api/EasyWork/GetGradeList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String g : seed.grades) list.add(map("gradeName", g));
                return ok(list);
            }
            case "/api/EasyW/addCheckclass": {
                // Any teacher's checkAccount may create a class, not only the seed accounts'.
                Account a = account(p.get("checkAccount"));
                String who = a != null ? a.checkAccount : p.get("checkAccount"), name = p.get("className");
                if (who == null || who.trim().isEmpty() || name == null || name.trim().isEmpty()) return fail("创建班级失败", 0);
                CheckClass c = new CheckClass();
                c.id = ++seq;
                c.className = name;
                c.gredaName = p.get("gredaName");
                c.creator = who;
                do { c.invitationCode = String.valueOf(1000 + random.nextInt(9000)); } while (classByCode(c.invitationCode) != null);
                classes.add(c);
                addMember(c.id, who, a != null ? a.name : who, 0);
                return ok(c.id);
            }
            case "/api/EasyW/getCheckClass": {
                CheckClass c = checkClass(num(p.get("classId")));
                if (c == null) return fail("班级不存在", null);
                List<Map<String, Object>> group = new ArrayList<>();
                for (Member m : members) if (m.classId == c.id) group.add(map("checkId", m.checkId, "userName", m.userName));
                return ok(map("id", c.id, "className", c.className, "invitationCode", c.invitationCode, "gredaName", c.gredaName, "getClassGroup", group));
            }
            case "/api/EasyW/updateCheckclass": {
                CheckClass c = checkClass(num(p.get("id")));
                String name = p.get("className");
                if (c == null || name == null || name.trim().isEmpty()) return fail("修改失败", false);
                c.className = name;
                if (p.containsKey("gredaName")) c.gredaName = p.get("gredaName");
                return ok(true);
            }
            case "/api/EasyW/deleteCheckclass": return deleteClass(p.get("checkAccount"), num(p.get("classId")));
            case "/api/EasyW/applyclass": {
                CheckClass c = classByCode(p.get("invitationCode"));
                String who = p.get("checkId");
                if (c == null || who == null || member(c.id, who) != null) return fail("加入失败", false);
                for (Apply a : applies) if (a.classId == c.id && a.checkId.equals(who) && a.applyType == 1) return fail("已申请", false);
                Apply a = new Apply();
                a.id = ++seq;
                a.classId = c.id;
                a.checkId = who;
                a.userName = p.get("userName");
                applies.add(a);
                return ok(true);
            }
            case "/api/EasyWork/GetGroupApply": {
                List<Map<String, Object>> list = new ArrayList<>();
                boolean approver = num(p.get("Type")) == 1;
                for (int i = applies.size() - 1; i >= 0; i--) {
                    Apply a = applies.get(i);
                    CheckClass c = checkClass(a.classId);
                    if (c != null && (approver ? c.creator.equals(acc) : a.checkId.equals(acc)))
                        list.add(map("id", a.id, "userName", a.userName, "className", c.className, "applyType", a.applyType));
                }
                return ok(list);
            }
            case "/api/EasyWork/ApplyGroupList": {
                int t = num(p.get("Type"));
                for (Apply a : applies)
                    if (a.id == num(p.get("Id")) && a.applyType == 1 && (t == 2 || t == 3) && checkClass(a.classId) != null) {
                        a.applyType = t;
                        a.unreadApplicant = true;
                        if (t == 2 && member(a.classId, a.checkId) == null) addMember(a.classId, a.checkId, a.userName, 1);
                        return ok(true);
                    }
                return fail("申请不存在", false);
            }
            case "/api/EasyWork/IsNewMessage": {
                for (Apply a : applies) {
                    CheckClass c = checkClass(a.classId);
                    if (a.unreadApplicant && a.checkId.equals(acc) || a.unreadCreator && c != null && c.creator.equals(acc)) return ok(true);
                }
                return ok(false);
            }
            case "/api/EasyWork/UpdateReadState": {
                for (Apply a : applies) {
                    CheckClass c = checkClass(a.classId);
                    if (a.checkId.equals(acc)) a.unreadApplicant = false;
                    if (c != null && c.creator.equals(acc)) a.unreadCreator = false;
                }
                return ok(true);
            }
            // pupils
            case "/api/EasyW/checkstudentModel": {
                CheckClass c = checkClass(num(p.get("classid")));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Pupil s : pupilsOf(c == null ? -1 : c.id)) {
                    double[] sc = scores(s.id);
                    list.add(map("id", s.id, "classId", s.classId, "className", c.className, "studentName", s.studentName,
                            "sex", s.sex, "studentFiles", s.studentFiles, "justScore", sc[0], "negativeScore", sc[1]));
                }
                return ok(list);
            }
            case "/api/EasyW/addClassStudent": {
                String name = p.get("studentName");
                if (checkClass(num(p.get("classId"))) == null || name == null || name.trim().isEmpty()) return fail("创建失败", 0);
                Pupil s = new Pupil();
                s.id = ++seq;
                s.classId = num(p.get("classId"));
                s.studentName = name;
                s.sex = p.containsKey("sex") ? p.get("sex") : "";
                s.studentFiles = p.containsKey("studentFiles") ? p.get("studentFiles") : "";
                pupils.add(s);
                return ok(s.id);
            }
            case "/api/EasyW/updateClassStudent": {
                Pupil s = pupil(num(p.get("id")));
                String name = p.get("studentName");
                if (s == null || name == null || name.trim().isEmpty()) return fail("修改失败", false);
                s.studentName = name;
                if (p.containsKey("sex")) s.sex = p.get("sex");
                return ok(true);
            }
            case "/api/EasyW/deleteClassStudent": {
                Pupil s = pupil(num(p.get("studentid")));
                return s != null && pupils.remove(s) ? ok(true) : fail("学生不存在", false);
            }
            case "/api/EasyW/GetStudentArchives": return archives(num(p.get("studentId")));
            // scenes and labels of a teacher class
            case "/api/EasyWork/GetCheckSceneList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (ClassScene s : classScenes) if (s.classId == num(p.get("classId"))) list.add(map("id", s.id, "sceneName", s.sceneName));
                return ok(list);
            }
            case "/api/EasyWork/AddCheckScene": {
                int classId = num(p.get("classId"));
                String name = p.get("sceneName");
                if (checkClass(classId) == null || name == null || name.trim().isEmpty()) return fail("添加失败", false);
                for (ClassScene s : classScenes) if (s.classId == classId && s.sceneName.equals(name)) return fail("场景已存在", false);
                ClassScene s = new ClassScene();
                s.id = ++seq;
                s.classId = classId;
                s.sceneName = name;
                s.checkAccount = p.get("checkAccount");
                classScenes.add(s);
                return ok(true);
            }
            case "/api/EasyWork/UpdateCheckScene": {
                ClassScene s = null;
                for (ClassScene x : classScenes) if (x.id == num(p.get("Id"))) s = x;
                String name = p.get("SceneName");
                if (s == null) return fail("场景不存在", false);
                if (num(p.get("Type")) == 2) {
                    classScenes.remove(s);
                    for (ClassLabel l : new ArrayList<>(classLabels)) if (l.sceneId == s.id) classLabels.remove(l);
                    return ok(true);
                }
                if (name == null || name.trim().isEmpty()) return fail("修改失败", false);
                s.sceneName = name;
                return ok(true);
            }
            case "/api/EasyWork/GetCheckLableList": {
                List<ClassLabel> list = new ArrayList<>();
                for (ClassLabel l : classLabels) if (l.sceneId == num(p.get("SceneId")) && l.type == num(p.get("type"))) list.add(l);
                return ok(list);
            }
            case "/api/EasyWork/AddCheckLable": {
                int sceneId = num(p.get("sceneId"));
                String name = p.get("lableName");
                ClassScene s = null;
                for (ClassScene x : classScenes) if (x.id == sceneId) s = x;
                if (s == null || name == null || name.trim().isEmpty()) return fail("添加失败", false);
                ClassLabel l = new ClassLabel();
                l.id = ++seq;
                l.sceneId = sceneId;
                l.classId = s.classId;
                l.type = num(p.get("type"));
                l.lableName = name;
                l.checkAccount = p.get("checkAccount");
                l.score = dbl(p.get("score"));
                l.intime = now();
                classLabels.add(l);
                return ok(true);
            }
            case "/api/EasyWork/UpdateCheckLable": {
                ClassLabel l = classLabel(num(p.get("Id")));
                if (l == null) return fail("标签不存在", false);
                if (num(p.get("Type")) == 2) return ok(classLabels.remove(l));
                if (p.get("LableName") != null && !p.get("LableName").trim().isEmpty()) l.lableName = p.get("LableName");
                if (p.containsKey("score")) l.score = dbl(p.get("score"));
                return ok(true);
            }
            // sign-in, points, shop
            case "/api/EasyWork/GetSignDetail": return signDetail(p.get("Account"));
            case "/api/EasyW/getdateList": {
                List<Map<String, Object>> list = new ArrayList<>();
                LocalDate from = date(p.get("strtime")), to = date(p.get("endtime"));
                for (Point x : points)
                    if (x.kind.equals("sign") && x.account.equals(p.get("ckeckid")) && from != null && to != null
                            && !LocalDate.parse(x.date).isBefore(from) && !LocalDate.parse(x.date).isAfter(to)) list.add(map("date", x.date));
                return ok(list);
            }
            case "/api/EasyWork/SignIn": return signIn(p.get("Account"));
            case "/api/EasyW/updateintegral": {
                String who = p.get("ckeckid");
                for (Goods g : seed.shoplist)
                    if (String.valueOf(g.id).equals(p.get("goodsId")) && g.state == 1 && account(who) != null && balance(who) >= dbl(g.price)) {
                        addPoint(who, "shop", -dbl(g.price)).goodsId = p.get("goodsId");
                        return ok(true);
                    }
                return fail("兑换失败", false);
            }
            // binding a phone number
            case "/api/Account/ChangePhoneCaptcha": {
                String mobile = p.get("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) return fail("手机号不正确", false);
                String code = String.valueOf(1000 + random.nextInt(9000));
                captchas.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
                System.out.println("captcha for " + mobile + ": " + code);
                return ok(true);
            }
            case "/api/EasyN/CheckCaptchaIsRight": {
                String[] c = captchas.get(p.get("mobile"));
                if (c == null || !c[0].equals(p.get("captcha")) || System.currentTimeMillis() - Long.parseLong(c[1]) > 10 * 60 * 1000)
                    return fail("验证码错误", false);
                captchas.remove(p.get("mobile"));
                verifiedPhones.add(p.get("mobile"));
                return ok(true);
            }
            case "/api/EasyWork/CheckerBoundTeacher": return bindPhone(p.get("Teacherphone"), p.get("Checkacount"), num(p.get("Schoolid")));
            default: return null;
        }
    }

    /** The current activity cards; their files and link, given as paths, are served from the asking host. */
    private Object activities(String host) {
        List<Map<String, Object>> list = new ArrayList<>();
        String t = now();
        for (Map<String, Object> a : seed.activities)
            if ("1".equals(String.valueOf(a.get("state"))) && String.valueOf(a.getOrDefault("strTime", "")).compareTo(t) <= 0
                    && String.valueOf(a.getOrDefault("endTime", "9")).compareTo(t) >= 0) {
                Map<String, Object> card = new LinkedHashMap<>(a);
                for (String k : new String[]{"coverFile", "videoFile", "jumpLink"})
                    if (String.valueOf(card.get(k)).startsWith("/")) card.put(k, "http://" + host + card.get(k));
                list.add(card);
            }
        return ok(list);
    }

    // ------------------------------------------------------------------------------- accounts

    /** CheckAccount may be either the login name or the check account. */
    private Account account(String id) {
        for (Account a : seed.accounts) if (a.checkAccount.equals(id) || a.loginName.equals(id)) return a;
        return null;
    }

    private Object week(Account a) {
        if (a == null) return fail("账号不存在", null);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Task t : seed.tasks)
            if (t.schoolid == a.schoolId && t.managerId == a.managerId)
                list.add(map("type", String.valueOf(t.type), "schoolid", t.schoolid, "managerId", t.managerId, "id", t.id, "termId", t.termId));
        return ok(map("accountType", a.accountType, "task", list, "weekday", map("week", String.valueOf(seed.week))));
    }

    private Object bindPhone(String phone, String who, int schoolId) {
        Account a = account(who);
        if (a == null || !verifiedPhones.remove(phone)) return ok(2);
        for (TeacherPhone t : seed.teacherPhones)
            if (t.schoolId == schoolId && t.phone.equals(phone)) {
                if (!t.boundTo.isEmpty() && !t.boundTo.equals(a.checkAccount)) return ok(4);
                t.boundTo = a.checkAccount;
                a.boundPhone = phone;
                return ok(1);
            }
        return ok(3);
    }

    // ------------------------------------------------------------------- tasks and records

    private Object taskDetail(int taskId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Task t : seed.tasks) if (t.id == taskId)
            for (Scene s : t.scenes) {
                List<Map<String, Object>> cats = new ArrayList<>();
                for (Category c : s.getCategory)
                    cats.add(map("lableCategoryId", c.lableCategoryId, "lableCategoryName", c.lableCategoryName, "lableScore", text(c.lableScore)));
                list.add(map("sceneID", s.sceneID, "sceneName", s.sceneName, "getCategory", cats));
            }
        return ok(list);
    }

    private Object labelsOfCatalog(int catalogId, int sceneId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Task t : seed.tasks) for (Scene s : t.scenes) for (Category c : s.getCategory)
            if (s.sceneID == sceneId && c.lableCategoryId == catalogId)
                for (TaskLabel l : c.labels)
                    list.add(map("id", l.id, "lableCategoryId", c.lableCategoryId, "lableName", l.lableName,
                            "lableScore", l.lableScore, "scoreType", l.scoreType, "lableLogo", l.lableLogo));
        return ok(list);
    }

    /** One record per (object × label); also grants the daily task's points for the first record of the day. */
    private Object addRecord(JsonObject b) {
        int recordType = b.has("recordType") ? b.get("recordType").getAsInt() : 0;
        List<Record> made = new ArrayList<>();
        for (String objectId : str(b, "objectIds").split(",")) {
            if (objectId.trim().isEmpty()) continue;
            for (String labelId : str(b, "lableIds").split(",")) {
                if (labelId.trim().isEmpty()) continue;
                Record r = new Record();
                r.recordType = recordType;
                r.objectId = objectId.trim();
                r.lableId = labelId.trim();
                r.sceneID = str(b, "sceneID");
                double score;
                boolean good;
                if (recordType == 2) {
                    Pupil s = pupil(num(r.objectId));
                    ClassLabel l = classLabel(num(r.lableId));
                    ClassScene sc = null;
                    for (ClassScene x : classScenes) if (String.valueOf(x.id).equals(r.sceneID)) sc = x;
                    if (s == null || l == null || sc == null) return fail("学生、场景或标签不存在", null);
                    r.objectName = s.studentName;
                    r.sceneName = sc.sceneName;
                    r.lableName = l.lableName;
                    score = l.score;
                    good = l.type == 1;
                } else {
                    Obj o = null;
                    for (Group g : seed.groups) for (Obj x : g.getObject) if (String.valueOf(x.objectId).equals(r.objectId)) o = x;
                    Scene sc = null;
                    TaskLabel l = null;
                    for (Task t : seed.tasks) for (Scene s : t.scenes) {
                        if (String.valueOf(s.sceneID).equals(r.sceneID)) sc = s;
                        for (Category c : s.getCategory) for (TaskLabel x : c.labels)
                            if (String.valueOf(x.id).equals(r.lableId)) {
                                l = x;
                                r.catalogId = String.valueOf(c.lableCategoryId);
                                r.catalogName = c.lableCategoryName;
                            }
                    }
                    if (o == null || l == null || sc == null) return fail("对象、场景或标签不存在", null);
                    r.objectName = o.objectName;
                    r.sceneName = sc.sceneName;
                    r.lableName = l.lableName;
                    score = l.lableScore;
                    good = l.scoreType == 1;
                }
                r.checkScore = text(score);
                r.type = good ? "1" : "2";
                r.mediaType = str(b, "type");
                r.describe = str(b, "describe");
                r.remarkPeople = r.checker = str(b, "remarkPeople");
                r.checkId = str(b, "checkId");
                r.schoolId = str(b, "schoolId");
                r.linkUrl = str(b, "linkUrl");
                r.firstPhoto = str(b, "firstPhoto");
                r.recordTime = str(b, "recordTime").isEmpty() ? now() : str(b, "recordTime");
                r.ewWeek = str(b, "ewWeek");
                made.add(r);
            }
        }
        if (made.isEmpty()) return fail("没有选择对象或标签", null);
        StringBuilder ids = new StringBuilder();
        for (Record r : made) {
            r.id = String.valueOf(++seq);
            records.add(r);
            ids.append(r.id).append(',');
        }
        String who = made.get(0).checkId, score = "0";
        if (account(who) != null && !seed.tasklist.isEmpty() && !taskDoneToday(who)) {
            score = String.valueOf(seed.tasklist.get(0).strvalue);
            addPoint(who, "task", seed.tasklist.get(0).strvalue);
        }
        return ok(map("ids", ids.toString(), "score", score, "isOk", taskDoneToday(who) ? "1" : "0"));
    }

    private Object recordPage(Map<String, String> p) {
        int type = num(p.get("type")), index = Math.max(1, num(p.get("pageIndex"))), size = num(p.get("pageSize"));
        List<Record> all = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Record r = records.get(i);
            if ((type == -1 || r.recordType == type) && (r.schoolId.equals(p.get("schoolId")) || r.checkId.equals(p.get("checkAccount")))) all.add(r);
        }
        List<Record> page = new ArrayList<>();
        for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) {
            all.get(i)._row = String.valueOf(i + 1);
            page.add(all.get(i));
        }
        return ok(map("list", page));
    }

    // -------------------------------------------------------------------- classes and pupils

    private CheckClass checkClass(int id) {
        for (CheckClass c : classes) if (c.id == id) return c;
        return null;
    }

    private CheckClass classByCode(String code) {
        for (CheckClass c : classes) if (c.invitationCode.equals(code)) return c;
        return null;
    }

    private Member member(int classId, String checkId) {
        for (Member m : members) if (m.classId == classId && m.checkId.equals(checkId)) return m;
        return null;
    }

    private void addMember(int classId, String checkId, String userName, int userType) {
        Member m = new Member();
        m.id = ++seq;
        m.classId = classId;
        m.checkId = checkId;
        m.userName = userName;
        m.userType = userType;
        members.add(m);
    }

    /** The creator dissolves the class with all that hangs on it; anyone else leaves it. */
    private Object deleteClass(String who, int classId) {
        CheckClass c = checkClass(classId);
        if (c == null) return fail("班级不存在", false);
        if (!c.creator.equals(who)) {
            Member m = member(classId, who);
            return m != null && members.remove(m) ? ok(true) : fail("不是班级成员", false);
        }
        classes.remove(c);
        for (Member m : new ArrayList<>(members)) if (m.classId == classId) members.remove(m);
        for (Apply a : new ArrayList<>(applies)) if (a.classId == classId) applies.remove(a);
        for (ClassScene s : new ArrayList<>(classScenes)) if (s.classId == classId) classScenes.remove(s);
        for (ClassLabel l : new ArrayList<>(classLabels)) if (l.classId == classId) classLabels.remove(l);
        for (Pupil s : pupilsOf(classId)) pupils.remove(s);
        return ok(true);
    }

    private List<Pupil> pupilsOf(int classId) {
        List<Pupil> list = new ArrayList<>();
        for (Pupil s : pupils) if (s.classId == classId) list.add(s);
        return list;
    }

    private Pupil pupil(int id) {
        for (Pupil s : pupils) if (s.id == id) return s;
        return null;
    }

    private ClassLabel classLabel(int id) {
        for (ClassLabel l : classLabels) if (l.id == id) return l;
        return null;
    }

    private List<Record> recordsOf(int pupilId) {
        List<Record> list = new ArrayList<>();
        for (Record r : records) if (r.recordType == 2 && r.objectId.equals(String.valueOf(pupilId))) list.add(r);
        return list;
    }

    /** {sum of positive scores, sum of negative scores} of a pupil's records. */
    private double[] scores(int pupilId) {
        double[] sc = new double[2];
        for (Record r : recordsOf(pupilId)) {
            double d = dbl(r.checkScore);
            if (d > 0) sc[0] += d; else sc[1] += d;
        }
        return sc;
    }

    private Object archives(int pupilId) {
        int praise = 0, improve = 0;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Record r : recordsOf(pupilId)) {
            if (r.type.equals("1")) praise++; else improve++;
            list.add(map("id", num(r.id), "score", Math.round(dbl(r.checkScore)), "intiem", r.recordTime, "checkName", r.checker, "lableName", r.lableName));
        }
        double[] sc = scores(pupilId);
        return ok(map("praisecount", praise, "improvedCount", improve, "justScore", sc[0], "negativeScore", sc[1], "studentCheckList", list));
    }

    // --------------------------------------------------------------------- sign-in and points

    private Point addPoint(String who, String kind, double pts) {
        Point x = new Point();
        x.account = who;
        x.kind = kind;
        x.date = LocalDate.now().toString();
        x.points = pts;
        points.add(x);
        return x;
    }

    private double balance(String who) {
        double sum = 0;
        for (Point x : points) if (x.account.equals(who)) sum += x.points;
        return sum;
    }

    private boolean has(String who, String kind, LocalDate day) {
        for (Point x : points) if (x.account.equals(who) && x.kind.equals(kind) && x.date.equals(day.toString())) return true;
        return false;
    }

    private boolean taskDoneToday(String who) { return has(who, "task", LocalDate.now()); }

    /** Days signed in the current 7-day cycle of the streak that ends today or yesterday. */
    private int cycleDays(String who) {
        LocalDate today = LocalDate.now(), d = has(who, "sign", today) ? today : today.minusDays(1);
        int streak = 0;
        while (has(who, "sign", d)) { streak++; d = d.minusDays(1); }
        if (streak == 0) return 0;
        int c = (streak - 1) % 7 + 1;
        return c == 7 && !has(who, "sign", today) ? 0 : c;
    }

    private Object signIn(String who) {
        if (account(who) == null) return fail("账号不存在", null);
        if (has(who, "sign", LocalDate.now())) return fail("今天已签到", null);
        int pts = seed.signPoints[cycleDays(who) % 7];
        addPoint(who, "sign", pts);
        return ok(String.valueOf(pts));
    }

    private Object signDetail(String who) {
        if (account(who) == null) return fail("账号不存在", null);
        int c = cycleDays(who);
        List<Map<String, Object>> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) days.add(map("time", "第" + (i + 1) + "天", "integralCount", i < c ? String.valueOf(seed.signPoints[i]) : ""));
        Map<String, Object> info = map("integralCount", text(balance(who)), "isSign", has(who, "sign", LocalDate.now()) ? "1" : "0",
                "integralDay", String.valueOf(c), "isOk", taskDoneToday(who) ? "1" : "0");
        return ok(map("info", info, "list", days, "shoplist", seed.shoplist, "tasklist", seed.tasklist));
    }

    /** A date as the app sends it, e.g. 2024-05-01 or 2024-5-1. */
    private static LocalDate date(String s) {
        try {
            String[] f = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        } catch (Exception e) {
            return null;
        }
    }

    // -------------------------------------------------------------------------------- uploads

    /** Stores every part of a multipart body and answers one absolute URL per part, in order. */
    private Object upload(byte[] body, String contentType, String host) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return fail("no boundary", null);
        String boundary = contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        byte[] b = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), body);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<String> urls = new ArrayList<>();
        for (int pos = indexOf(b, delim, 0); pos >= 0; ) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || b[start] == '-' && b[start + 1] == '-') break;
            int next = indexOf(b, delim, start), headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            Upload u = new Upload();
            u.bytes = Arrays.copyOfRange(b, headEnd + 4, next);
            u.contentType = header(head, "Content-Type:", "application/octet-stream");
            String name = header(head, "filename=\"", "").split("\"")[0];
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : extension(u.contentType);
            String path = "/upload/" + (++seq) + ext;
            uploads.put(path, u);
            urls.add("http://" + host + path);
            pos = next;
        }
        return urls.isEmpty() ? fail("没有文件", null) : ok(urls);
    }

    private static String header(String head, String key, String dflt) {
        int i = head.toLowerCase().indexOf(key.toLowerCase());
        if (i < 0) return dflt;
        String rest = head.substring(i + key.length());
        return rest.split("\r\n")[0].trim();
    }

    private static String extension(String contentType) {
        if (contentType.contains("png")) return ".png";
        if (contentType.contains("jpeg") || contentType.contains("jpg")) return ".jpg";
        if (contentType.contains("mp4")) return ".mp4";
        return ".bin";
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
