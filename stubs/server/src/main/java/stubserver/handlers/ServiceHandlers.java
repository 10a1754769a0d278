package stubserver.handlers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Request;
import stubserver.State;
import stubserver.User;

/**
 * The service centre and password help (ui/main/service/**, ui/main/OnLineServiceActivity),
 * the QR confirm (ui/main/ScanQrResActivity), and the web pages of ForgetPwWebActivity,
 * OnLineHelpActivity and FriendCircleActivity. Written from the app's callers and the parsers they
 * use (y2.BulletinParser, parser.BulletinInfoParser, parser.ContactParser, y2.UserInfoParser,
 * parser.MarkMsgParser, util.JsonResultParser).
 *
 * <p>Tables: "service" (service-centre articles: id, title, content, userId, addDate, imgUrl,
 * provinceCode; "service" is also the articleType/statusType the app sends, so NoticeHandlers'
 * upVoteArticle, addCancelResport and ResourceHandlers' addMyCollection work on these rows),
 * "servicers" (service staff: userId of an account, the area they serve, qq, chart, email,
 * forgetPw = handles forgotten passwords), "serviceCenters" (serverName, tel, qq, mngArea[],
 * mngAreaCode[]), "serviceFaq" (serverName, tel, qtName, qtAnswer), "qrLogins" (key, status
 * waiting/confirmed, userId). Setting "resetPassword": the password resetUserPw gives.
 *
 * <p>Service-centre article pages are sent oldest first: the list screen puts an older page in
 * front of its rows and a newer one after them.
 */
public final class ServiceHandlers {

    private ServiceHandlers() {
    }

    private static final String SERVICE = "/ESEduMobileURL/Service/Service.ashx";
    private static final String GET_IP = "/ESEduMobileURL/SysSetting/GetIP.ashx";
    /** Where a scanned QR code (…?key=) is confirmed: the app posts {userName, passWord, key} with no action. */
    public static final String QR_CONFIRM = "/ESEduMobileURL/QrCode/ScanLogin.ashx";
    public static final String FORGET_PW_PAGE = "/ESEduMobileURL/MobileWeb/ForgetPw.aspx";

    public static void register(Registry r) {
        r.register(SERVICE, "getServiceArticleList", ServiceHandlers::articleList);
        r.register(SERVICE, "getServiceArticleDetail", ServiceHandlers::articleDetail);
        r.register(SERVICE, "ServiceQQList", ServiceHandlers::centreList);
        r.register(SERVICE, "ServiceQQQuestion", ServiceHandlers::centrePage);
        r.register(SERVICE, "getAreaServiceList", ServiceHandlers::areaServicers);
        r.register(SERVICE, "getForgtPwServicerList", ServiceHandlers::forgetPwServicers);
        r.register(SERVICE, "getRestPwUserList", ServiceHandlers::resetPwUsers);
        r.register("/ESEduMobileURL/Login.ashx", "resetUserPw", ServiceHandlers::resetUserPw);
        r.register("/MobileURL/UnifyLogin.ashx", "6", ServiceHandlers::forgetPwQuiz);
        r.register(QR_CONFIRM, "", ServiceHandlers::qrConfirm);
        r.register(GET_IP, "forget_pw", req -> req.baseUrl() + FORGET_PW_PAGE);

        r.registerRaw(FORGET_PW_PAGE, (req, ex) -> html(ex, "找回密码", forgetPwPage(req.state)));
        r.registerRaw("/ESEduMobileURL/HelpPage/Index.html", (req, ex) -> html(ex, "在线帮助", helpPage(req.state)));
        r.registerRaw("/NMobile/FriendShip/FirendsMng.aspx", (req, ex) -> html(ex, "好友圈", friendPage(req)));
        r.registerRaw("/mindex.htm", (req, ex) -> html(ex, "功能介绍", functionPage(req.state)));
        r.registerRaw("/show/yszc.htm", (req, ex) -> html(ex, "隐私协议", privacyPage(req.state)));
    }

    // ---- service-centre articles ----

    private static JSONObject schoolOf(State s, User u) {
        JSONObject school = s.school(u);
        return school == null ? new JSONObject() : school;
    }

    /** Articles of every province ("" provinceCode) and of the caller's school's province, newest first. */
    private static List<JSONObject> articlesFor(State s, User u) {
        String province = schoolOf(s, u).optString("provinceCode");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : Paging.newestFirst(s.table("service"))) {
            if (a.optString("provinceCode").isEmpty() || a.optString("provinceCode").equals(province)) {
                l.add(a);
            }
        }
        return l;
    }

    private static String authorName(State s, JSONObject a) {
        User w = s.user(a.optString("userId"));
        return w == null ? "" : w.name;
    }

    /** {tokenKey, userId, isLoadNewData, pageSize, loadCount, firstRecordId, schoolId, area codes} -> {"children": [{id, title, userName, imgUrl, addDate}]}. */
    static String articleList(Request req) throws Exception {
        User u = req.requireUser();
        List<JSONObject> page = Paging.page(articlesFor(req.state, u), req, a -> a.optString("id"));
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        Collections.reverse(page);
        JSONArray a = new JSONArray();
        for (JSONObject r : page) {
            a.put(new JSONObject().put("id", r.optString("id")).put("title", r.optString("title"))
                    .put("userName", authorName(req.state, r)).put("imgUrl", r.optString("imgUrl"))
                    .put("addDate", r.optString("addDate")));
        }
        return new JSONObject().put("children", a).toString();
    }

    /** {tokenKey, userId, articleId, articleUrl} -> {"bulletins": [the article], "status": [{isCollected, isReported, isUpVote, upVoteNum}]}. */
    static String articleDetail(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject r = req.state.row("service", req.str("articleId"));
        if (r == null) {
            return "NONE_DATA";
        }
        JSONObject b = new JSONObject().put("id", r.optString("id")).put("title", r.optString("title"))
                .put("content", r.optString("content")).put("userId", r.optString("userId"))
                .put("userName", authorName(req.state, r)).put("addDate", r.optString("addDate"));
        JSONObject status = NoticeHandlers.status(req.state, u, "service", r.optString("id"), req.str("articleUrl"));
        return new JSONObject().put("bulletins", new JSONArray().put(b))
                .put("status", new JSONArray().put(status)).toString();
    }

    // ---- service centres, FAQ and staff ----

    /** ServiceQQList {tokenKey}: every centre (the app keeps those whose mngAreaCode holds the user's province). */
    static String centreList(Request req) throws Exception {
        List<JSONObject> rows = req.state.table("serviceCenters");
        if (rows.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray a = new JSONArray();
        for (JSONObject c : rows) {
            a.put(new JSONObject(c.toString()));
        }
        return new JSONObject().put("children", a).toString();
    }

    /** ServiceQQQuestion {tokenKey}: {qqList [{serverName, qq}], otherList [FAQ rows], telOne, telTwo (the first two centres' phones)}. */
    static String centrePage(Request req) throws Exception {
        List<JSONObject> centres = req.state.table("serviceCenters");
        JSONArray qq = new JSONArray();
        for (JSONObject c : centres) {
            qq.put(new JSONObject().put("serverName", c.optString("serverName")).put("qq", c.optString("qq")));
        }
        JSONArray other = new JSONArray();
        for (JSONObject f : req.state.table("serviceFaq")) {
            other.put(new JSONObject(f.toString()));
        }
        return new JSONObject().put("qqList", qq).put("otherList", other)
                .put("telOne", centres.size() > 0 ? centres.get(0).optString("tel") : "")
                .put("telTwo", centres.size() > 1 ? centres.get(1).optString("tel") : "").toString();
    }

    /** A staff row as the contact parsers read it (every key the screens trim is present). */
    private static JSONObject servicer(State s, JSONObject row) throws Exception {
        User w = s.user(row.optString("userId"));
        return new JSONObject().put("id", row.optString("userId")).put("name", w == null ? "" : w.name)
                .put("tel", w == null ? "" : w.tel).put("qq", row.optString("qq")).put("chart", row.optString("chart"))
                .put("email", row.optString("email")).put("memoImg", w == null ? "" : w.memo)
                .put("provinceName", row.optString("provinceName")).put("cityName", row.optString("cityName"))
                .put("areaName", row.optString("areaName"));
    }

    private static String servicers(State s, List<JSONObject> rows) throws Exception {
        if (rows.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray a = new JSONArray();
        for (JSONObject row : rows) {
            a.put(servicer(s, row));
        }
        return new JSONObject().put("children", a).toString();
    }

    private static boolean covers(JSONObject row, String key, String code) {
        return row.optString(key).isEmpty() || row.optString(key).equals(code);
    }

    /** getAreaServiceList {tokenKey, userId, schoolId, provinceCode, cityCode, areaCode}: the staff serving that area. */
    static String areaServicers(Request req) throws Exception {
        req.requireUser();
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject row : req.state.table("servicers")) {
            if (row.optString("provinceCode").equals(req.str("provinceCode"))
                    && covers(row, "cityCode", req.str("cityCode")) && covers(row, "areaCode", req.str("areaCode"))) {
                l.add(row);
            }
        }
        return servicers(req.state, l);
    }

    /** getForgtPwServicerList {tokenKey (any), userId "0"}: the staff who handle forgotten passwords (asked before login). */
    static String forgetPwServicers(Request req) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject row : req.state.table("servicers")) {
            if (row.optBoolean("forgetPw")) {
                l.add(row);
            }
        }
        return servicers(req.state, l);
    }

    // ---- password reset by a manager ----

    private static boolean manager(User u) {
        return u.is("1") || u.is("5");
    }

    /** Whether manager m may reset u: u is a teacher, student or parent of m's school (staff without a school: of the province they manage). */
    private static boolean manages(State s, User m, User u, String mngProvince) {
        if (!(u.userType.equals("2") || u.userType.equals("3") || u.userType.equals("4"))) {
            return false;
        }
        if (!m.schoolId.isEmpty()) {
            return m.schoolId.equals(u.schoolId);
        }
        return mngProvince.isEmpty() || schoolOf(s, u).optString("provinceCode").equals(mngProvince);
    }

    private static JSONObject resetRow(State s, User u) throws Exception {
        User st = u.userType.equals("3") ? u : s.studentOf(u, "");
        JSONObject cls = st == null ? null : s.clazz(st.classId);
        JSONObject grade = cls == null ? null : s.grade(cls.optString("gradeId"));
        return new JSONObject().put("id", u.id).put("loginName", u.loginName).put("name", u.name)
                .put("userType", u.userType).put("memoImg", u.memo)
                .put("schoolName", schoolOf(s, u).optString("name"))
                .put("gradeName", grade == null ? "" : grade.optString("name"))
                .put("className", cls == null ? "" : cls.optString("name"))
                .put("passWord", u.password).put("examId", st == null ? "" : st.studentNo);
    }

    /**
     * getRestPwUserList {tokenKey, userId, isLoadNewData, pageSize, loadCount, upPsUserType ("" / "0" all,
     * "2", "3", "4"), gradeId, classId, keywords (name or account), firstRecordName, mngProvince}: the
     * users the caller may reset, by id. A header pull asks for the rows above firstRecordName.
     */
    static String resetPwUsers(Request req) throws Exception {
        User m = req.requireUser();
        if (!manager(m)) {
            return "NONE_DATA";
        }
        State s = req.state;
        String type = req.str("upPsUserType");
        String key = req.str("keywords").trim();
        List<User> l = new ArrayList<>();
        for (User u : s.users) {
            if (manages(s, m, u, req.str("mngProvince")) && (type.isEmpty() || type.equals("0") || u.userType.equals(type))
                    && (key.isEmpty() || u.name.contains(key) || u.loginName.contains(key))) {
                l.add(u);
            }
        }
        l.sort(Comparator.comparing((User u) -> u.id));
        List<User> page;
        if (req.flag("isLoadNewData")) {
            int at = 0;
            while (at < l.size() && !l.get(at).name.equals(req.str("firstRecordName"))) {
                at++;
            }
            page = at == l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(0, at));
        } else {
            int size = Math.max(1, req.num("pageSize", 10));
            page = Paging.slice(l, Math.max(0, req.num("loadCount", 0)) * size, size);
        }
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray a = new JSONArray();
        for (User u : page) {
            a.put(resetRow(s, u));
        }
        return new JSONObject().put("children", a).toString();
    }

    private static String failed(String message) throws Exception {
        return new JSONObject().put("status", "false").put("message", message).toString();
    }

    /** resetUserPw {tokenKey, userId, modifyUserId} -> "success" (the password becomes the "resetPassword" setting) | {status "false", message}. */
    static String resetUserPw(Request req) throws Exception {
        User m = req.requireUser();
        User u = req.state.user(req.str("modifyUserId"));
        if (u == null) {
            return failed("用户不存在！");
        }
        if (!manager(m) || !manages(req.state, m, u, "")) {
            return failed("您没有权限重置该用户密码！");
        }
        u.password = req.state.setting("resetPassword");
        return "success";
    }

    // ---- forgotten password: the teacher quiz (UnifyLogin action 6) ----

    private static String msg(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("code", "false".equals(status) ? "0" : "200")
                .put("msg", message).toString();
    }

    /**
     * {tokenKey (none before login), examNo (the student's account or student number), userName (the
     * student's name)} -> {status "true", msg "true", json [{courseId, courseName, teacherName}] (the
     * class's subjects and their teachers), password} | {status "false", msg}.
     */
    static String forgetPwQuiz(Request req) throws Exception {
        State s = req.state;
        String account = req.str("examNo").trim();
        String name = req.str("userName").trim();
        User st = null;
        for (User u : s.users) {
            if (u.userType.equals("3") && !account.isEmpty()
                    && (u.loginName.equals(account) || u.studentNo.equals(account)) && u.name.equals(name)) {
                st = u;
            }
        }
        if (st == null) {
            return msg("false", "帐号或学生姓名错误！");
        }
        JSONArray courses = new JSONArray();
        for (JSONObject t : s.table("teaching")) {
            User teacher = s.user(t.optString("teacherId"));
            JSONObject subject = s.row("subjects", t.optString("subjectId"));
            if (t.optString("classId").equals(st.classId) && teacher != null && subject != null) {
                courses.put(new JSONObject().put("courseId", subject.optString("id"))
                        .put("courseName", subject.optString("name")).put("teacherName", teacher.name));
            }
        }
        if (courses.length() == 0) {
            return msg("false", "未找到该学生的任课老师！");
        }
        return new JSONObject(msg("true", "true")).put("json", courses).put("password", st.password).toString();
    }

    // ---- QR confirm ----

    /** {userName (the user's name or account), passWord, key} -> {status, message}; a key is confirmed once. */
    static String qrConfirm(Request req) throws Exception {
        JSONObject row = null;
        for (JSONObject q : req.state.table("qrLogins")) {
            if (q.optString("key").equals(req.str("key"))) {
                row = q;
            }
        }
        if (row == null || !row.optString("status").equals("waiting")) {
            return new JSONObject().put("status", "false").put("message", "二维码已失效，请刷新后重试！").toString();
        }
        User who = null;
        for (User u : req.state.users) {
            if ((u.name.equals(req.str("userName")) || u.loginName.equals(req.str("userName")))
                    && u.password.equals(req.str("passWord"))) {
                who = u;
            }
        }
        if (who == null) {
            return new JSONObject().put("status", "false").put("message", "用户验证失败！").toString();
        }
        row.put("status", "confirmed").put("userId", who.id);
        return new JSONObject().put("status", "true").put("message", "扫码登录确认成功！").toString();
    }

    // ---- web pages ----

    static void html(HttpExchange ex, String title, String body) throws Exception {
        byte[] out = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The staff who handle forgotten passwords, with their area and contacts. */
    static String forgetPwPage(State s) throws Exception {
        StringBuilder b = new StringBuilder("<p>忘记密码请联系以下客服人员：</p><ul>");
        for (JSONObject row : s.table("servicers")) {
            if (row.optBoolean("forgetPw")) {
                JSONObject w = servicer(s, row);
                b.append("<li>").append(esc(w.optString("name"))).append("（").append(esc(w.optString("provinceName")))
                        .append(esc(w.optString("cityName"))).append("） 电话：").append(esc(w.optString("tel")))
                        .append(" QQ：").append(esc(w.optString("qq"))).append("</li>");
            }
        }
        return b.append("</ul>").toString();
    }

    /** Questions and answers of the service FAQ, then the service centres' phones. */
    static String helpPage(State s) {
        StringBuilder b = new StringBuilder("<dl>");
        for (JSONObject f : s.table("serviceFaq")) {
            b.append("<dt>").append(esc(f.optString("qtName"))).append("</dt><dd>").append(esc(f.optString("qtAnswer")))
                    .append("</dd>");
        }
        b.append("</dl><ul>");
        for (JSONObject c : s.table("serviceCenters")) {
            b.append("<li>").append(esc(c.optString("serverName"))).append(" 电话：").append(esc(c.optString("tel")))
                    .append("</li>");
        }
        return b.append("</ul>").toString();
    }

    /** The caller's common contacts and the people he chats with ("tokenKey" in the query names him). */
    static String friendPage(Request req) {
        State s = req.state;
        User u = req.user();
        if (u == null) {
            return "<p>登录已过期，请重新登录！</p>";
        }
        List<User> friends = new ArrayList<>();
        for (JSONObject a : s.table("addrbook")) {
            if (a.optString("userId").equals(u.id)) {
                addFriend(friends, s.user(a.optString("contactId")));
            }
        }
        for (JSONObject c : s.table("chat")) {
            if (c.optString("fromId").equals(u.id)) {
                addFriend(friends, s.user(c.optString("toId")));
            } else if (c.optString("toId").equals(u.id)) {
                addFriend(friends, s.user(c.optString("fromId")));
            }
        }
        StringBuilder b = new StringBuilder("<p>").append(esc(u.name)).append(" 的好友</p><ul>");
        for (User f : friends) {
            b.append("<li>").append(esc(f.name)).append("</li>");
        }
        if (friends.isEmpty()) {
            b.append("<li>暂无好友</li>");
        }
        return b.append("</ul>").toString();
    }

    private static void addFriend(List<User> l, User f) {
        if (f != null && !l.contains(f)) {
            l.add(f);
        }
    }

    private static final String[] TABS = {"", "首页", "消息", "学习", "资源", "我的"};

    /** The function catalogue of the five tabs. */
    static String functionPage(State s) {
        StringBuilder b = new StringBuilder();
        for (int p = 1; p < TABS.length; p++) {
            b.append("<h4>").append(TABS[p]).append("</h4><ul>");
            for (JSONObject f : s.table("functions")) {
                if (f.optInt("page") == p) {
                    b.append("<li>").append(esc(f.optString("name"))).append("</li>");
                }
            }
            b.append("</ul>");
        }
        return b.toString();
    }

    /** What the app keeps about its users, and where to ask. */
    static String privacyPage(State s) {
        StringBuilder b = new StringBuilder("<p>本应用仅为学校教学与家校沟通收集您的帐号、姓名、所在学校与班级信息，"
                + "不会向第三方提供。</p><p>如有疑问请联系：</p><ul>");
        for (JSONObject c : s.table("serviceCenters")) {
            b.append("<li>").append(esc(c.optString("serverName"))).append(" ").append(esc(c.optString("tel")))
                    .append("</li>");
        }
        return b.append("</ul>").toString();
    }
}
