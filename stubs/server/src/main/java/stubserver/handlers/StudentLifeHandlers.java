package stubserver.handlers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Reject;
import stubserver.Request;
import stubserver.State;
import stubserver.Times;
import stubserver.User;

/**
 * Career-planning tests (MyZone/CareerPlan.ashx, and the report page its replies point
 * at), the mental-health test service (/ashx/getbaseinfo.ashx, /ashx/submitdata.ashx: the app's
 * health_server_ip/port), online sign-up (Sign/SignUp.ashx), the student record of the unified
 * login server (UnifyLogin.ashx 8r/8u: record_server_ip/port) and exam scores (MyExam/ErrorExam.ashx
 * GetLimitScore). Written from the app's callers: ui/me/LifePlanActivity, ui/me/lifeplan/**
 * (parser.QuestionParser), ui/me/health/** (parser.JsonParser2), ui/me/onlinesignup/**
 * (y2.ResponseParser), ui/me/EditStudentInfoActivity, ui/myexam/ViewMyExamActivity
 * (parser.ExamParser).
 *
 * <p>Tables: careertests (titleId, titleName, code, loadRuleCode HLD_C/HLD_S/MBTI_C/MBTI_S, ...),
 * careerquestions (titleId, questionIndex, name, optionA/B, optionATag/BTag, questionTypeID, tag),
 * careerresults (a saved test: userId = the student, titleId, type the server computed, scores);
 * mhttests (id = publishid, code = the school's code, qtType, options [{code, name}], questions
 * [text], rules [{qtName, ruleIndex, listRule}]), mhtanswers (studentid, pid, datalist, datalist1),
 * mhtoutage (any row: the test service is down, submits get an empty reply); signups (schoolId,
 * title, content, accepter, isLimit, startDate, endDate), signupusers (signUpId, userId);
 * studentrecords (id = user id, values: the 24 fields of the form); scoreexams (gradeId, name,
 * fullMark), scores (examId, studentId, courseName, score).
 */
public final class StudentLifeHandlers {

    private StudentLifeHandlers() {
    }

    private static final String CAREER = "/ESEduMobileURL/MyZone/CareerPlan.ashx";
    private static final String REPORT = "/ESEduMobileURL/MyZone/CareerPlanReport.aspx";
    private static final String MHT_BASE = "/ashx/getbaseinfo.ashx";
    private static final String MHT_SUBMIT = "/ashx/submitdata.ashx";
    private static final String SIGN_UP = "/ESEduMobileURL/Sign/SignUp.ashx";
    private static final String UNIFY = "/MobileURL/UnifyLogin.ashx";

    /** The 8r reply for a user the unified login does not know (the app compares it exactly). */
    static final String RECORD_DENIED = "{\"status\":\"false\",\"message\":\"验证错误!\"}";

    public static void register(Registry r) {
        r.register(CAREER, "getTestTitleList", StudentLifeHandlers::testTitles);
        r.register(CAREER, "getTestQuestionList", StudentLifeHandlers::testQuestions);
        r.register(CAREER, "saveTestRes", StudentLifeHandlers::saveTestRes);
        r.register(CAREER, "getMyTestResList", StudentLifeHandlers::myTestResults);
        r.register(CAREER, "getTestResUrl", StudentLifeHandlers::testResUrl);
        r.registerRaw(REPORT, StudentLifeHandlers::report);

        r.register(MHT_BASE, "mhttemplate", StudentLifeHandlers::mhtTests);
        r.register(MHT_BASE, "mhttemplateinfo", StudentLifeHandlers::mhtQuestions);
        r.register(MHT_BASE, "fmhttemplateinfo", StudentLifeHandlers::mhtRules);
        r.register(MHT_SUBMIT, "MHT", StudentLifeHandlers::mhtSubmit);

        r.register(SIGN_UP, "getSignUpList", StudentLifeHandlers::signUpList);
        r.register(SIGN_UP, "getUserInfo", StudentLifeHandlers::signUpUserInfo);
        r.register(SIGN_UP, "doOrCancelSignUp", StudentLifeHandlers::doOrCancelSignUp);

        r.register(UNIFY, "8r", StudentLifeHandlers::readRecord);
        r.register(UNIFY, "8u", StudentLifeHandlers::updateRecord);

        r.register("/ESEduMobileURL/MyExam/ErrorExam.ashx", "GetLimitScore", StudentLifeHandlers::examScores);
    }

    private static JSONObject children(List<JSONObject> rows) throws Exception {
        return new JSONObject().put("children", new JSONArray(rows));
    }

    /** The student a call is about (a parent's child by mStudentId), else the caller himself. */
    private static User owner(Request req, User u) {
        User s = req.student(u);
        return s == null ? u : s;
    }

    // ---- career planning ----

    /** {tokenKey, userId} -> children [{titleId, titleName, classifyId, classifyName, explan, code, loadRuleCode, resultRuleCode, remarks}]. */
    static String testTitles(Request req) throws Exception {
        req.requireUser();
        List<JSONObject> rows = req.state.table("careertests");
        return rows.isEmpty() ? "NONE_DATA" : children(rows).toString();
    }

    private static JSONObject test(State s, String titleId) {
        for (JSONObject t : s.table("careertests")) {
            if (t.optString("titleId").equals(titleId)) {
                return t;
            }
        }
        return null;
    }

    private static List<JSONObject> questions(State s, String titleId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject q : s.table("careerquestions")) {
            if (q.optString("titleId").equals(titleId)) {
                l.add(q);
            }
        }
        l.sort(Comparator.comparingInt(q -> Integer.parseInt(q.optString("questionIndex", "0"))));
        return l;
    }

    /** {tokenKey, userId, titleId} -> the test's questions in order (QuestionParser.parseQuestions keys). */
    static String testQuestions(Request req) throws Exception {
        req.requireUser();
        List<JSONObject> l = questions(req.state, req.str("titleId"));
        return l.isEmpty() ? "NONE_DATA" : children(l).toString();
    }

    /** The first three letters by score, ties in the order given (Holland code, e.g. "SAE"). */
    private static String topThree(Map<String, Integer> scores) {
        List<String> letters = new ArrayList<>(scores.keySet());
        letters.sort((a, b) -> scores.get(b) - scores.get(a));
        return String.join("", letters.subList(0, 3));
    }

    private static int score(JSONObject json, String k) {
        return json.optInt(k, 0);
    }

    /**
     * {tokenKey, userId, titleId, code, + scoreJson {R,I,A,S,E,C} (Holland with tables) | yesOpt,
     * noOpt (Holland yes/no: comma lists of questionIndex) | scoreJson {E,I,S,N,T,F,J,P} (MBTI)}
     * -> the report URL of the saved result, whose type the server computes from the answers;
     * "" when the answers do not fit the test.
     */
    static String saveTestRes(Request req) throws Exception {
        User u = req.requireUser();
        State s = req.state;
        JSONObject t = test(s, req.str("titleId"));
        if (t == null) {
            return "";
        }
        String rule = t.optString("loadRuleCode");
        Map<String, Integer> scores = new LinkedHashMap<>();
        String type;
        if (rule.startsWith("HLD")) {
            for (String k : new String[] {"R", "I", "A", "S", "E", "C"}) {
                scores.put(k, 0);
            }
            if (rule.equals("HLD_S")) {
                List<String> yes = Arrays.asList(req.str("yesOpt").split(","));
                List<String> no = Arrays.asList(req.str("noOpt").split(","));
                List<JSONObject> qs = questions(s, t.optString("titleId"));
                for (JSONObject q : qs) {
                    String idx = q.optString("questionIndex");
                    if (yes.contains(idx) == no.contains(idx)) {
                        return ""; // every question answered exactly once
                    }
                    if (yes.contains(idx)) {
                        scores.merge(q.optString("tag"), 1, Integer::sum);
                    }
                }
            } else {
                JSONObject json = req.children.optJSONObject("scoreJson");
                if (json == null) {
                    return "";
                }
                for (String k : scores.keySet()) {
                    scores.put(k, score(json, k));
                }
            }
            type = topThree(scores);
        } else {
            JSONObject json = req.children.optJSONObject("scoreJson");
            if (json == null) {
                return "";
            }
            StringBuilder b = new StringBuilder();
            for (String[] pair : new String[][] {{"E", "I"}, {"S", "N"}, {"T", "F"}, {"J", "P"}}) {
                int a = score(json, pair[0]);
                int c = score(json, pair[1]);
                scores.put(pair[0], a);
                scores.put(pair[1], c);
                b.append(a >= c ? pair[0] : pair[1]);
            }
            type = b.toString();
        }
        String id = s.nextId("careerresults");
        s.table("careerresults").add(new JSONObject()
                .put("id", id)
                .put("userId", owner(req, u).id)
                .put("titleId", t.optString("titleId"))
                .put("titleName", t.optString("titleName"))
                .put("code", t.optString("code"))
                .put("type", type)
                .put("scores", new JSONObject(scores))
                .put("explan", "测试结果：" + type)
                .put("addDate", Times.now()));
        return reportUrl(req, id);
    }

    private static String reportUrl(Request req, String resId) {
        return req.baseUrl() + REPORT + "?resId=" + resId;
    }

    /** {tokenKey, userId, [mStudentId], pageSize, loadCount, firstRecordId, isLoadNewData} -> my results, newest first. */
    static String myTestResults(Request req) throws Exception {
        User who = owner(req, req.requireUser());
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject r : req.state.table("careerresults")) {
            if (r.optString("userId").equals(who.id)) {
                mine.add(r);
            }
        }
        mine.sort(Comparator.comparingLong((JSONObject r) -> Long.parseLong(r.optString("id"))).reversed());
        List<JSONObject> page = Paging.page(mine, req, r -> r.optString("id"));
        return page.isEmpty() ? "NONE_DATA" : children(page).toString();
    }

    /** {tokenKey, userId, [mStudentId], resId} -> the report URL of one of my results, else "". */
    static String testResUrl(Request req) throws Exception {
        User who = owner(req, req.requireUser());
        JSONObject r = req.state.row("careerresults", req.str("resId"));
        return r == null || !r.optString("userId").equals(who.id) ? "" : reportUrl(req, r.optString("id"));
    }

    /** The report page: test, the computed type and the scores it came from. */
    static void report(Request req, HttpExchange ex) throws Exception {
        JSONObject r = req.state.row("careerresults", req.query.getOrDefault("resId", ""));
        byte[] b = new byte[0];
        if (r != null) {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>测试报告</title></head><body>");
            html.append("<h2>").append(r.optString("titleName")).append("</h2>");
            html.append("<p>测试结果：").append(r.optString("type")).append("</p><table>");
            JSONObject sc = r.getJSONObject("scores");
            for (java.util.Iterator<String> it = sc.keys(); it.hasNext(); ) {
                String k = it.next();
                html.append("<tr><td>").append(k).append("</td><td>").append(sc.optInt(k)).append("</td></tr>");
            }
            html.append("</table><p>").append(r.optString("addDate")).append("</p></body></html>");
            b = html.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(r == null ? 404 : 200, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---- mental-health tests ----

    private static String mht(boolean ok, String message, JSONArray data) throws Exception {
        JSONObject o = new JSONObject().put("status", ok ? "true" : "false").put("message", message);
        if (data != null) {
            o.put("data", data);
        }
        return o.toString();
    }

    private static boolean answered(State s, String studentId, String testId) {
        for (JSONObject a : s.table("mhtanswers")) {
            if (a.optString("studentid").equals(studentId) && a.optString("pid").equals(testId)) {
                return true;
            }
        }
        return false;
    }

    /** {tokenKey, studentid, usertype, code} -> data [{id, name, code, finish}]: the school's tests in order. */
    static String mhtTests(Request req) throws Exception {
        req.requireUser();
        JSONArray data = new JSONArray();
        for (JSONObject t : req.state.table("mhttests")) {
            if (t.optString("code").equals(req.str("code"))) {
                data.put(new JSONObject().put("id", t.optString("id")).put("name", t.optString("name"))
                        .put("code", t.optString("code")).put("finish", answered(req.state, req.str("studentid"), t.optString("id"))));
            }
        }
        return mht(true, "", data);
    }

    private static JSONObject mhtTest(Request req) {
        JSONObject t = req.state.row("mhttests", req.str("publishid", "pid"));
        if (t == null) {
            throw new Reject(mhtQuiet("量表不存在"));
        }
        return t;
    }

    private static String mhtQuiet(String message) {
        try {
            return mht(false, message, new JSONArray());
        } catch (Exception e) {
            return "";
        }
    }

    /** {tokenKey, studentid, publishid} -> data [{id, qtListId, qtIndex, qtName, qtType, listOptions [{id, name, code}]}]. */
    static String mhtQuestions(Request req) throws Exception {
        req.requireUser();
        JSONObject t = mhtTest(req);
        JSONArray qs = t.getJSONArray("questions");
        JSONArray opts = t.getJSONArray("options");
        JSONArray data = new JSONArray();
        for (int i = 0; i < qs.length(); i++) {
            JSONArray options = new JSONArray();
            for (int j = 0; j < opts.length(); j++) {
                JSONObject o = opts.getJSONObject(j);
                options.put(new JSONObject().put("id", (i + 1) + "-" + o.getString("code"))
                        .put("name", o.getString("name")).put("code", o.getString("code")));
            }
            data.put(new JSONObject().put("id", t.optString("id") + "-" + (i + 1)).put("qtListId", t.optString("id"))
                    .put("qtIndex", String.valueOf(i + 1)).put("qtName", qs.getString(i))
                    .put("qtType", t.optString("qtType")).put("listOptions", options));
        }
        return mht(true, "", data);
    }

    /** {tokenKey, studentid, publishid} -> data [{id, qtType, qtName, ruleIndex, listRule}]: the scales that score the test. */
    static String mhtRules(Request req) throws Exception {
        req.requireUser();
        JSONObject t = mhtTest(req);
        JSONArray rules = t.getJSONArray("rules");
        JSONArray data = new JSONArray();
        for (int i = 0; i < rules.length(); i++) {
            JSONObject r = rules.getJSONObject(i);
            data.put(new JSONObject().put("id", String.valueOf(i + 1)).put("qtType", t.optString("qtType"))
                    .put("qtName", r.optString("qtName")).put("ruleIndex", r.optString("ruleIndex"))
                    .put("listRule", r.getJSONArray("listRule")));
        }
        return mht(true, "", data);
    }

    /**
     * {tokenKey, pid, studentid, datalist (per scale "count|no"), datalist1 (every answer, comma-joined)}
     * -> message "提交成功" once the answers fit the test; "该量表已完成" when it was answered before.
     * While the service is down (a row in mhtoutage) the reply is empty.
     */
    static String mhtSubmit(Request req) throws Exception {
        req.requireUser();
        State s = req.state;
        if (!s.table("mhtoutage").isEmpty()) {
            return "";
        }
        JSONObject t = mhtTest(req);
        String student = req.str("studentid");
        if (answered(s, student, t.optString("id"))) {
            return mht(false, "该量表已完成", null);
        }
        String[] answers = req.str("datalist1").split(",", -1);
        List<String> codes = new ArrayList<>();
        JSONArray opts = t.getJSONArray("options");
        for (int i = 0; i < opts.length(); i++) {
            codes.add(opts.getJSONObject(i).getString("code"));
        }
        if (answers.length != t.getJSONArray("questions").length()) {
            return mht(false, "答题数据不完整", null);
        }
        for (String a : answers) {
            if (!codes.contains(a)) {
                return mht(false, "答题数据不完整", null);
            }
        }
        s.table("mhtanswers").add(new JSONObject().put("studentid", student).put("pid", t.optString("id"))
                .put("datalist", req.str("datalist")).put("datalist1", req.str("datalist1"))
                .put("userId", req.user().id).put("addDate", Times.now()));
        return mht(true, "提交成功", null);
    }

    // ---- online sign-up (the app sends a random tokenKey: the user is named by userId) ----

    private static User signUpUser(Request req) {
        User u = req.state.user(req.str("userId"));
        if (u == null) {
            throw new Reject("NONE_DATA");
        }
        return u;
    }

    private static int signUpCount(State s, String signUpId) {
        int n = 0;
        for (JSONObject r : s.table("signupusers")) {
            n += r.optString("signUpId").equals(signUpId) ? 1 : 0;
        }
        return n;
    }

    private static JSONObject signedUp(State s, String signUpId, String userId) {
        for (JSONObject r : s.table("signupusers")) {
            if (r.optString("signUpId").equals(signUpId) && r.optString("userId").equals(userId)) {
                return r;
            }
        }
        return null;
    }

    /** {tokenKey, userId} -> children [{id, title, content, accepter, count, isLimit, startDate, endDate, status "1" = signed up}], newest first. */
    static String signUpList(Request req) throws Exception {
        User u = signUpUser(req);
        State s = req.state;
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : Paging.newestFirst(s.table("signups"))) {
            if (r.optString("schoolId").equals(u.schoolId)) {
                l.add(new JSONObject(r.toString()).put("count", String.valueOf(signUpCount(s, r.optString("id"))))
                        .put("status", signedUp(s, r.optString("id"), u.id) == null ? "0" : "1"));
            }
        }
        return l.isEmpty() ? "NONE_DATA" : children(l).toString();
    }

    /** {tokenKey, userId} -> children [{id, name, gradeName, className, schoolName}] (a parent: his first child's class). */
    static String signUpUserInfo(Request req) throws Exception {
        User u = signUpUser(req);
        State s = req.state;
        User st = s.studentOf(u, "");
        JSONObject cls = st == null ? null : s.clazz(st.classId);
        JSONObject grade = cls == null ? null : s.grade(cls.optString("gradeId"));
        JSONObject school = s.school(u);
        JSONObject o = new JSONObject().put("id", u.id).put("name", u.name)
                .put("gradeName", grade == null ? "" : grade.optString("name"))
                .put("className", cls == null ? "" : cls.optString("name"))
                .put("schoolName", school == null ? "" : school.optString("name"));
        return new JSONObject().put("children", new JSONArray().put(o)).toString();
    }

    /** Whether now lies in the item's window (dates inclusive); always for an item without limit. */
    private static boolean open(JSONObject item) {
        if (!item.optString("isLimit").equals("true")) {
            return true;
        }
        long now = System.currentTimeMillis();
        return now >= Times.millis(item.optString("startDate"))
                && now < Times.millis(item.optString("endDate")) + 24L * 3600 * 1000;
    }

    /** {tokenKey, userId, signUpId, isLimit, startDate, endDate, doSignUp} -> "true" when done, else "false". */
    static String doOrCancelSignUp(Request req) throws Exception {
        User u = signUpUser(req);
        State s = req.state;
        JSONObject item = s.row("signups", req.str("signUpId"));
        if (item == null || !item.optString("schoolId").equals(u.schoolId) || !open(item)) {
            return "false";
        }
        JSONObject mine = signedUp(s, item.optString("id"), u.id);
        if (req.flag("doSignUp")) {
            if (mine != null) {
                return "false";
            }
            s.table("signupusers").add(new JSONObject().put("signUpId", item.optString("id")).put("userId", u.id)
                    .put("addDate", Times.now()));
        } else {
            if (mine == null) {
                return "false";
            }
            s.table("signupusers").remove(mine);
        }
        return "true";
    }

    // ---- student record (unified login server; random tokenKey: the student is named by userID + schoolID) ----

    private static User recordUser(Request req) {
        User u = req.state.user(req.str("userID"));
        if (u == null || !u.userType.equals("3") || !u.schoolId.equals(req.str("schoolID"))) {
            throw new Reject(RECORD_DENIED);
        }
        return u;
    }

    /** The record as stored, else made from the account: 24 fields in the form's order. */
    private static List<String> record(State s, User u) {
        JSONObject row = s.row("studentrecords", u.id);
        List<String> v = new ArrayList<>();
        if (row != null) {
            JSONArray a = row.optJSONArray("values");
            for (int i = 0; a != null && i < a.length(); i++) {
                v.add(a.optString(i));
            }
            return v;
        }
        JSONObject cls = s.clazz(u.classId);
        JSONObject grade = cls == null ? null : s.grade(cls.optString("gradeId"));
        return new ArrayList<>(Arrays.asList(u.studentNo, "在读", u.name, u.sex,
                grade == null ? "" : grade.optString("name"), cls == null ? "" : cls.optString("name"),
                u.idNumber, "汉族", "", "0", "", "0", "健康或良好", "少先队员", "0", u.tel, "", "", u.email,
                "0", "", "", "", ""));
    }

    /** 8r {tokenKey, userID, schoolID} -> the 24 fields comma-joined; RECORD_DENIED for a user not known as a student of that school. */
    static String readRecord(Request req) throws Exception {
        User u = recordUser(req);
        return String.join(",", record(req.state, u));
    }

    /** 8u {tokenKey, userID, schoolID, dataList (24 fields comma-joined)} -> "保存成功" once stored. */
    static String updateRecord(Request req) throws Exception {
        User u = recordUser(req);
        String[] v = req.str("dataList").split(",", -1);
        if (v.length != 24 || v[2].trim().isEmpty()) {
            return "保存失败：数据格式有误";
        }
        State s = req.state;
        JSONObject row = s.row("studentrecords", u.id);
        if (row == null) {
            row = new JSONObject().put("id", u.id);
            s.table("studentrecords").add(row);
        }
        row.put("values", new JSONArray(Arrays.asList(v))).put("upDate", Times.now());
        return "保存成功";
    }

    // ---- exam scores ----

    /** {tokenKey, userId} -> children [{examId, examName, fullMark, scores [{courseName, score}]}]: the student's exams, newest first. */
    static String examScores(Request req) throws Exception {
        User u = req.requireUser();
        User st = req.student(u);
        State s = req.state;
        if (st == null) {
            return "NONE_DATA";
        }
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : Paging.newestFirst(s.table("scoreexams"))) {
            JSONArray sc = new JSONArray();
            for (JSONObject r : s.table("scores")) {
                if (r.optString("examId").equals(e.optString("id")) && r.optString("studentId").equals(st.id)) {
                    sc.put(new JSONObject().put("courseName", r.optString("courseName")).put("score", r.optString("score")));
                }
            }
            if (sc.length() > 0) {
                l.add(new JSONObject().put("examId", e.optString("id")).put("examName", e.optString("name"))
                        .put("fullMark", e.optString("fullMark")).put("scores", sc));
            }
        }
        return l.isEmpty() ? "NONE_DATA" : children(l).toString();
    }
}
