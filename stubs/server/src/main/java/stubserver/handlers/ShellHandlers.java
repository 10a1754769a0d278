/*
 * Answers the app's login, logout, tab-menu, home-poll, child-list and avatar requests from the
 * in-memory State, each handler registered under a path plus action name and returning either a
 * JSON string or a bare status word such as "NONE_DATA". Login checks the name and password
 * against State, opens a session under the client's sessionKey and replies with the user's profile
 * keys and the local address. functionsFor filters the "functions" table by page number and by any
 * shared character between the user's type and the row's allowed types, then sorts by position.
 * appFunction and homeMsg both use it, and homeMsg also builds pay status, unread chats grouped
 * per sender and unread counts newer than the times the client sends.
 */
package stubserver.handlers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Request;
import stubserver.State;
import stubserver.Times;
import stubserver.User;

/**
 * Login, logout, the five tab pages' function lists, the home poll, the parent's child list and
 * the Me tab's avatar/pay flag (LoginActivity, SessionOverdue, MainHome/Message/Study/Resource/
 * MeActivity, HomeMsgThread, ChangeActivity). Reply keys are the ones the app's parsers read (UserInfo_Service,
 * Fct_Service, Home_Service, AliPay_Service).
 */
public final class ShellHandlers {

    private ShellHandlers() {
    }

    /** Home poll: function id -> [table, time key sent by HomeMsgThread, tag on page 1]. */
    private static final String[][] HOME_FUNCTIONS = {
            {"1", "notice", "schoolNoticeTime", "notice"},
            {"2", "news", "schoolNewsTime", "news"},
            {"3", "bulletin", "bulletinTime", "bulletin"},
            {"4", "leavemsg", "leaveMsgTime", "myleavemsg"},
            {"5", "suggest", "suggestTime", "mysuggest"},
            {"6", "homework", "homeworkTime", "myhomework"},
            {"7", "question", "questionTime", "myquestion"},
            {"8", "classnotice", "classNoticeTime", "classnotice"},
            {"9", "access", "accessTime", "access"},
    };

    public static void register(Registry r) {
        r.register("/MobileURL/UnifyLogin.ashx", "LoginAction", ShellHandlers::login);
        r.register("/ESEduMobileURL/Login.ashx", "LoginAction", ShellHandlers::login);
        r.register("/ESEduMobileURL/Login.ashx", "LogoutAction", ShellHandlers::logout);
        r.register("/ESEduMobileURL/SysSetting/AppInfo.ashx", "getAppFunction", ShellHandlers::appFunction);
        r.register("/ESEduMobileURL/MainHome/MainHomeYnSdjjy_1.ashx", "getHomeMsg", ShellHandlers::homeMsg);
        r.register("/ESEduMobileURL/MyClass/GetClassInfo.ashx", "hasMoreStudent", ShellHandlers::hasMoreStudent);
        r.register("/ESEduMobileURL/SysSetting/ChooseUser.ashx", "getStudentList", ShellHandlers::studentList);
        r.register("/ESEduMobileURL/MyZone/UserInfo.ashx", "getServerPayInfo", ShellHandlers::serverPayInfo);
    }

    // ---- login / logout ----

    /** {userName, passWord, ipAddress, fromDevice, deviceName, sessionKey}. */
    static String login(Request req) throws Exception {
        State s = req.state;
        String name = req.str("userName").trim();
        String pw = req.str("passWord");
        if (name.isEmpty() || pw.isEmpty()) {
            return "NONE_DATA";
        }
        List<User> found = s.usersByLogin(name);
        if (found.size() > 1) {
            return "ID_REPEAT";
        }
        if (found.isEmpty() || !found.get(0).password.equals(pw)) {
            return "NONE_DATA";
        }
        User u = found.get(0);
        if (s.school(u) == null) {
            return "NOT_SET_IP";
        }
        s.openSession(req.str("sessionKey"), u);
        JSONObject reply = new JSONObject();
        reply.put("userinfo", new JSONArray().put(userInfo(s, u)));
        reply.put("serverIP", req.localIp());
        reply.put("serverPort", req.localPort());
        return reply.toString();
    }

    /** The 17 keys UserInfo_Service.getUserInfo reads. */
    static JSONObject userInfo(State s, User u) throws Exception {
        JSONObject school = s.school(u);
        List<User> kids = s.childrenOf(u);
        String classId = s.mainClassId(u);
        JSONObject o = new JSONObject();
        o.put("id", u.id);
        o.put("loginName", u.loginName);
        o.put("name", u.name);
        o.put("userType", u.userType);
        o.put("memo", u.memo);
        o.put("provinceCode", school.optString("provinceCode"));
        o.put("cityCode", school.optString("cityCode"));
        o.put("countyCode", school.optString("countyCode"));
        o.put("areaCode", school.optString("areaCode"));
        o.put("schoolID", u.schoolId);
        o.put("gradeID", s.gradeIdOfClass(classId));
        o.put("classID", classId);
        o.put("telphone", u.tel);
        o.put("IDNumber", u.idNumber);
        o.put("studentNo", u.is("4") && !kids.isEmpty() ? kids.get(0).studentNo : u.studentNo);
        o.put("isMoreStudent", u.is("4") && kids.size() > 1 ? "true" : "false");
        o.put("mStudentLogin", "false");
        return o;
    }

    /** {tokenKey, userId}: ends the session; the app ignores the reply. */
    static String logout(Request req) {
        req.state.closeSession(req.token());
        return "success";
    }

    // ---- tab function lists ----

    /** A user's functions of one tab page (table "functions"), by Position. */
    public static List<JSONObject> functionsFor(State s, User u, int page) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject f : s.table("functions")) {
            if (f.optInt("page") != page || !typeMatches(u.userType, f.optString("userTypes"))) {
                continue;
            }
            if (f.optBoolean("onlyMoreStudents") && s.childrenOf(u).size() < 2) {
                continue;
            }
            l.add(f);
        }
        l.sort((a, b) -> Integer.compare(a.optInt("position"), b.optInt("position")));
        return l;
    }

    private static boolean typeMatches(String userType, String allowed) {
        for (char c : userType.toCharArray()) {
            if (allowed.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** {tokenKey, userId, pageIndex 1..5} -> {"children":[{ID, Name, Tags, Type, ImgUrl, Position, GuestShow}], "isGuest"}. */
    static String appFunction(Request req) throws Exception {
        User u = req.requireUser();
        if (req.state.school(u) == null) {
            return "NO_CORRESPONDING_SCHOOL";
        }
        int page = req.num("pageIndex", 1);
        JSONArray items = new JSONArray();
        for (JSONObject f : functionsFor(req.state, u, page)) {
            JSONObject o = new JSONObject();
            o.put("ID", f.optString("id"));
            o.put("Name", f.optString("name"));
            o.put("Tags", f.optString("tags"));
            o.put("Type", f.optString("type", String.valueOf(page)));
            o.put("ImgUrl", f.optString("imgUrl"));
            o.put("Position", f.optString("position"));
            o.put("GuestShow", f.optBoolean("guestShow") ? "true" : "false");
            items.put(o);
        }
        JSONObject reply = new JSONObject();
        reply.put("children", items);
        reply.put("isGuest", isGuest(u) ? "true" : "false");
        return reply.toString();
    }

    static boolean isGuest(User u) {
        return u.userType.equals("6");
    }

    // ---- home poll ----

    /**
     * {tokenKey, userId, loginName, userType, classId, the nine last-read times, mStudentId?,
     * newChatDate} -> isGuest, payInfo, friendMsg (chats newer than newChatDate), sysFunction (per
     * function: items for this user newer than its time), sysFnctInfo (per page: function count),
     * serverChartTime (now; the app sends it back as the next newChatDate).
     */
    static String homeMsg(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        User student = req.student(u);
        JSONObject reply = new JSONObject();
        reply.put("isGuest", isGuest(u) ? "true" : "false");
        reply.put("payInfo", new JSONArray().put(payInfo(s, u, student)));
        reply.put("friendMsg", friendMsgs(s, u, req.str("newChatDate")));

        List<String> homeTags = new ArrayList<>();
        for (JSONObject f : functionsFor(s, u, 1)) {
            homeTags.add(f.optString("tags"));
        }
        boolean hasAccess = false;
        for (int p = 1; p <= 5; p++) {
            for (JSONObject f : functionsFor(s, u, p)) {
                hasAccess |= f.optString("tags").equals("access");
            }
        }
        JSONArray sys = new JSONArray();
        for (String[] fn : HOME_FUNCTIONS) {
            boolean access = fn[0].equals("9");
            if (access ? !hasAccess : !homeTags.contains(fn[3])) {
                continue;
            }
            String since = req.str(fn[2]);
            JSONObject newest = null;
            int unread = 0;
            for (JSONObject row : s.table(fn[1])) {
                if (!s.isFor(row, u, student)) {
                    continue;
                }
                if (Times.after(row.optString("addDate"), since)) {
                    unread++;
                }
                if (newest == null || Times.after(row.optString("addDate"), newest.optString("addDate"))) {
                    newest = row;
                }
            }
            // Attendance is only sent when there is something new (the app notifies on every pass).
            if (access && unread == 0) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("id", fn[0]);
            o.put("fName", functionName(s, fn[3]));
            o.put("title", newest == null ? "" : newest.optString("title"));
            o.put("addDate", newest == null ? "" : newest.optString("addDate"));
            o.put("unReadCount", String.valueOf(unread));
            sys.put(o);
        }
        reply.put("sysFunction", sys);

        JSONArray pages = new JSONArray();
        for (int p = 1; p <= 5; p++) {
            JSONObject o = new JSONObject();
            o.put("PageIndex", String.valueOf(p));
            o.put("FnctCount", String.valueOf(functionsFor(s, u, p).size()));
            o.put("NewestDate", s.setting("functionsDate"));
            pages.put(o);
        }
        reply.put("sysFnctInfo", pages);
        reply.put("serverChartTime", Times.now());
        return reply.toString();
    }

    private static String functionName(State s, String tags) {
        for (JSONObject f : s.table("functions")) {
            if (f.optString("tags").equals(tags)) {
                return f.optString("name");
            }
        }
        return tags;
    }

    /**
     * Billing stand-in: students and parents are unpaid ("needToPay") unless a test called
     * StubServer.setPaid; staff and guests use the app free.
     */
    public static JSONObject payInfo(State s, User u, User student) throws Exception {
        JSONObject o = new JSONObject();
        boolean payer = u.userType.equals("3") || u.userType.equals("4");
        o.put("isOpenPay", "true");
        if (payer) {
            boolean paid = s.isPaid(u, student);
            o.put("payStatus", paid ? "alreadyPaid" : "needToPay");
            o.put("expiringDate", paid ? (u.paid ? u.payExpiring : student.payExpiring) : "");
        } else {
            o.put("payStatus", "freeUse");
            o.put("expiringDate", "");
        }
        return o;
    }

    /** Unread chats to this user newer than {@code since} (all unread when empty), one entry per sender. */
    private static JSONArray friendMsgs(State s, User u, String since) throws Exception {
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject m : Paging.newestFirst(s.table("chat"))) {
            if (!m.optString("toId").equals(u.id) || m.optBoolean("isRead")) {
                continue;
            }
            if (!since.isEmpty() && !Times.after(m.optString("addDate"), since)) {
                continue;
            }
            String from = m.optString("fromId");
            latest.putIfAbsent(from, m);
            counts.merge(from, 1, Integer::sum);
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, JSONObject> e : latest.entrySet()) {
            JSONObject m = e.getValue();
            User from = s.user(e.getKey());
            JSONObject o = new JSONObject();
            o.put("id", m.optString("id"));
            o.put("friendId", e.getKey());
            o.put("friendName", from == null ? "" : from.name);
            o.put("friendPic", from == null ? "" : from.memo);
            o.put("content", m.optString("content"));
            o.put("typeId", m.optString("typeId", "1"));
            o.put("addDate", m.optString("addDate"));
            o.put("unReadCount", String.valueOf(counts.get(e.getKey())));
            a.put(o);
        }
        return a;
    }

    // ---- parent's children ----

    /** {tokenKey, userID, userType} -> "true" when the user is a parent with more than one child. */
    static String hasMoreStudent(Request req) {
        User u = req.requireUser();
        return u.is("4") && req.state.childrenOf(u).size() > 1 ? "true" : "false";
    }

    /** ChooseUser.ashx {tokenKey, userId} -> {"children":[{ID, Name, SchoolName, GradeName, ClassName, Memo}]}. */
    static String studentList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONArray a = new JSONArray();
        for (User k : s.childrenOf(u)) {
            JSONObject school = s.school(k);
            JSONObject cls = s.clazz(k.classId);
            JSONObject grade = s.grade(s.gradeIdOfClass(k.classId));
            JSONObject o = new JSONObject();
            o.put("ID", k.id);
            o.put("Name", k.name);
            o.put("SchoolName", school == null ? "" : school.optString("name"));
            o.put("GradeName", grade == null ? "" : grade.optString("name"));
            o.put("ClassName", cls == null ? "" : cls.optString("name"));
            o.put("Memo", k.memo);
            a.put(o);
        }
        return new JSONObject().put("children", a).toString();
    }

    // ---- Me tab ----

    /** MyZone/UserInfo.ashx {tokenKey, userId, loginName} -> "head_img_empty" or {"Children":{isOpenPay, memo (avatar URL)}}. */
    static String serverPayInfo(Request req) throws Exception {
        User u = req.requireUser();
        if (u.memo.isEmpty()) {
            return "head_img_empty";
        }
        JSONObject o = new JSONObject();
        o.put("isOpenPay", "true");
        o.put("memo", u.memo);
        return new JSONObject().put("Children", o).toString();
    }
}
