/*
 * Answers the app's score-analysis calls by registering one handler per endpoint path and action
 * with the Registry; most handlers call requireUser, directly or through studentOf, before reading
 * anything. Each handler rebuilds its figures from the State tables on every request, because the
 * class keeps no mutable fields. The results are wrapped by ok, fail or studentOk into a JSON
 * string. The two raw prefixes serve generated files instead: an 8x8 single-colour PNG whose
 * colour is picked by the file name's prefix, and a one-page PDF whose text is built from the
 * name's dash- and dot-separated parts.
 */
package stubserver.handlers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Request;
import stubserver.State;
import stubserver.User;

/**
 * Score analysis. The unified login's analysis-server list (UnifyLogin.ashx action 7)
 * and account check (?action=5), and the teacher analysis server /Interface/funcForMobile_T.ashx
 * (MainTchStudyActivity / JmfxActivity), the modern-measure page address (GetIP.ashx) and the
 * learning-statistics page (SwitchPage.aspx). Written from the app's callers: MainTchStudyActivity
 * (studydata.StudyParser, y2.ResponseParser), ui/study/WebLoadUrlActivity, AnalysisReportActivity.
 *
 * <p>Tables: anaexams (id, name, examType, gradeId, examDate, updateTime, fullMarks {course: full}),
 * anascores (examId, studentId, studentName, classId, scores {course: score}; exams with question
 * rows also qtScores / qtAnswers {course: [per question]}), anaquestions (examId, courseName, qtId,
 * qtNo, qtType 单选题/多选题/主观题, fullScore, answer, knowledge, difficulty, ability), analocks (userId, isLook "true":
 * the account is locked for score analysis). Every average, rank, trend and rate is computed from
 * anascores. Analysis replies are {"status": "true", "json": ...}.
 */
public final class ScoreAnalysisHandlers {
    private ScoreAnalysisHandlers() {
    }

    private static final String UNIFY = "/MobileURL/UnifyLogin.ashx";
    private static final String TEACHER = "/Interface/funcForMobile_T.ashx";
    private static final String STUDENT = "/Interface/funcForMobil.ashx";
    private static final String IMAGE = "/Interface/StudyImg/";
    private static final String PDF = "/Interface/StudyPaper/";
    private static final String[] COURSES = {"语文", "数学", "英语"};

    public static void register(Registry r) {
        r.register(UNIFY, "7", ScoreAnalysisHandlers::serverList);
        r.register(UNIFY, "5", ScoreAnalysisHandlers::viewOrder);
        r.register(TEACHER, "newExam", ScoreAnalysisHandlers::newExam);
        r.register(TEACHER, "roleCheck", ScoreAnalysisHandlers::roleCheck);
        r.register(TEACHER, "exams", ScoreAnalysisHandlers::exams);
        r.register(TEACHER, "ClassInfo", ScoreAnalysisHandlers::classInfo);
        r.register(TEACHER, "ClassScore", ScoreAnalysisHandlers::classScore);
        r.register(TEACHER, "ClassUpDown", ScoreAnalysisHandlers::classUpDown);
        r.register(TEACHER, "ClassAdvantage", ScoreAnalysisHandlers::classAdvantage);
        r.register(TEACHER, "StudentMscore", ScoreAnalysisHandlers::studentMscore);
        r.register(TEACHER, "StudentScore", ScoreAnalysisHandlers::studentScore);
        r.register(TEACHER, "TeacherQTInfo", ScoreAnalysisHandlers::teacherQtInfo);
        r.register(TEACHER, "TeacherClassAvgScore", ScoreAnalysisHandlers::teacherClassAvg);
        r.register(TEACHER, "TeacherClassAnswer", ScoreAnalysisHandlers::teacherClassAnswer);
        r.register(TEACHER, new String[] {"ClassAnswerInfo", "ClassErrorInfo"}, ScoreAnalysisHandlers::classStudents);
        r.register(TEACHER, "QtMistakes", ScoreAnalysisHandlers::qtMistakes);
        r.register(TEACHER, "QtMistakesList", ScoreAnalysisHandlers::qtMistakesList);
        r.register(TEACHER, "ClassXXFB", ScoreAnalysisHandlers::classOptionSpread);
        r.register(TEACHER, new String[] {"ExamQTInfoClass"}, ScoreAnalysisHandlers::teacherQtInfo);
        r.register(TEACHER, "jxzdStudentScore", ScoreAnalysisHandlers::classStudentScores);
        r.register(TEACHER, "ClassAvgAnalyse", ScoreAnalysisHandlers::classAvgAnalyse);
        r.register(TEACHER, "CompetitiveSubject", ScoreAnalysisHandlers::competitiveSubject);
        r.register(TEACHER, "StudentAbSubject", ScoreAnalysisHandlers::studentAbSubject);
        r.register(TEACHER, "DiscreteSubject", ScoreAnalysisHandlers::discreteSubject);
        r.register(TEACHER, "htAbilitySubject", ScoreAnalysisHandlers::abilitySubject);
        r.register(TEACHER, "RadarCharts", ScoreAnalysisHandlers::radarCharts);
        r.register(TEACHER, "CourseInfo", ScoreAnalysisHandlers::courseInfo);
        r.register(TEACHER, "ExamQTInfo", ScoreAnalysisHandlers::examQtInfo);
        r.register(STUDENT, "studentExams", ScoreAnalysisHandlers::studentExams);
        r.register(STUDENT, "studentCourses", ScoreAnalysisHandlers::studentCourses);
        r.register(STUDENT, "subjectScore", ScoreAnalysisHandlers::subjectScore);
        r.register(STUDENT, "getStudentPaper", ScoreAnalysisHandlers::studentPaper);
        r.register(STUDENT, "getmistakecount", ScoreAnalysisHandlers::mistakeCount);
        r.register(STUDENT, "examMistakesCount", ScoreAnalysisHandlers::examMistakesCount);
        r.register(STUDENT, "subjectMistakesCount", ScoreAnalysisHandlers::subjectMistakesCount);
        r.register(STUDENT, new String[] {"MisKnowledge_1", "MisKnowledge_1_total", "MisKnowledge_oth"},
                ScoreAnalysisHandlers::misKnowledge);
        r.register(STUDENT, new String[] {"subMisQts", "subMisQtsTotal"}, ScoreAnalysisHandlers::subMisQts);
        r.register(STUDENT, "", ScoreAnalysisHandlers::practicePaper);
        r.registerRaw(IMAGE, ScoreAnalysisHandlers::image);
        r.registerRaw(PDF, ScoreAnalysisHandlers::pdf);
        r.register("/ESEduMobileURL/SysSetting/GetIP.ashx", "modern_measure", ScoreAnalysisHandlers::modernMeasureUrl);
        r.register("/ESEduMobileURL/MobileWeb/ModernMeasure.aspx", (String) null, req -> page(req, "现代测量"));
        r.register("/Synchronization/Phone/SwitchPage.aspx", (String) null, req -> page(req, "学情统计"));
        r.register("/ESEduMobileURL/MobileWeb/ColligateEvaluation.aspx", (String) null, req -> page(req, "综合评价"));
    }

    // ---- replies ----

    private static String ok(Object json) throws Exception {
        return new JSONObject().put("status", "true").put("json", json).toString();
    }

    private static String fail(String message) throws Exception {
        return new JSONObject().put("status", "false").put("json", message).toString();
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.1f", d);
    }

    // ---- unified login ----

    /** Action 7 {cityCode, areaCode, schoolID}: this server as the school's only analysis server. */
    static String serverList(Request req) throws Exception {
        JSONObject school = req.state.row("schools", req.str("schoolID"));
        if (school == null) {
            return new JSONObject().put("SiteName", "").put("ServerList", new JSONArray()).toString();
        }
        JSONObject entry = new JSONObject().put("ServiceUrl", req.localIp() + ":" + req.localPort())
                .put("NodeName", school.optString("name") + "分析服务器");
        return new JSONObject().put("SiteName", school.optString("name"))
                .put("ServerList", new JSONArray().put(entry)).toString();
    }

    /** ?action=5 {userid}: isLook "true" = locked; status "false" = ranks may be shown. */
    static String viewOrder(Request req) throws Exception {
        User u = req.state.user(req.str("userid"));
        if (u == null) {
            return new JSONObject().put("isLook", "false").put("status", "true").put("message", "用户不存在").toString();
        }
        boolean locked = false;
        for (JSONObject l : req.state.table("analocks")) {
            if (l.optString("userId").equals(u.id) && "true".equals(l.optString("isLook"))) {
                locked = true;
            }
        }
        return new JSONObject().put("isLook", String.valueOf(locked)).put("status", "false")
                .put("message", locked ? "该帐号已锁定" : "").toString();
    }

    // ---- school data ----

    private static List<String> headClasses(State s, User t) {
        List<String> l = new ArrayList<>();
        for (JSONObject c : s.table("classes")) {
            if (c.optString("headTeacherId").equals(t.id)) {
                l.add(c.optString("id"));
            }
        }
        return l;
    }

    /** [classId, course] pairs the teacher teaches. */
    private static List<String[]> teaching(State s, User t) {
        List<String[]> l = new ArrayList<>();
        for (JSONObject r : s.table("teaching")) {
            if (r.optString("teacherId").equals(t.id)) {
                JSONObject sub = s.row("subjects", r.optString("subjectId"));
                l.add(new String[] {r.optString("classId"), sub == null ? "" : sub.optString("name")});
            }
        }
        return l;
    }

    private static List<String> classesOfRole(State s, User t, String role) {
        Set<String> ids = new LinkedHashSet<>();
        if ("2".equals(role)) {
            ids.addAll(headClasses(s, t));
        } else {
            for (String[] p : teaching(s, t)) {
                ids.add(p[0]);
            }
        }
        return new ArrayList<>(ids);
    }

    private static JSONObject exam(State s, String id) {
        return s.row("anaexams", id);
    }

    /** The exam a request is about: the last of a comma-joined chain "previous,current". */
    private static String currentExam(String ids) {
        String[] p = ids.split(",");
        return p[p.length - 1].trim();
    }

    private static List<JSONObject> scores(State s, String examId, String classId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : s.table("anascores")) {
            if (r.optString("examId").equals(examId) && (classId == null || r.optString("classId").equals(classId))) {
                l.add(r);
            }
        }
        return l;
    }

    /** A student's score of a course; course "总平"/"" = the total. */
    private static double score(JSONObject row, String course) {
        JSONObject sc = row.optJSONObject("scores");
        if (course == null || course.isEmpty() || course.equals("总平") || course.equals("总分")) {
            double t = 0;
            for (String c : COURSES) {
                t += sc.optDouble(c, 0);
            }
            return t;
        }
        return sc.optDouble(course, 0);
    }

    private static double full(JSONObject exam, String course) {
        JSONObject f = exam.optJSONObject("fullMarks");
        if (course == null || course.isEmpty() || course.equals("总平")) {
            double t = 0;
            for (String c : COURSES) {
                t += f.optDouble(c, 0);
            }
            return t;
        }
        return f.optDouble(course, 0);
    }

    private static double average(List<JSONObject> rows, String course) {
        double t = 0;
        for (JSONObject r : rows) {
            t += score(r, course);
        }
        return rows.isEmpty() ? 0 : t / rows.size();
    }

    /** Classes of the exam's grade that sat it. */
    private static List<String> examClasses(State s, String examId) {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject r : scores(s, examId, null)) {
            ids.add(r.optString("classId"));
        }
        return new ArrayList<>(ids);
    }

    /** Rank (1 = best) of a class's average among the classes of the exam; 0 when it did not sit it. */
    private static int classRank(State s, String examId, String classId, String course) {
        List<JSONObject> own = scores(s, examId, classId);
        if (own.isEmpty()) {
            return 0;
        }
        double mine = average(own, course);
        int rank = 1;
        for (String c : examClasses(s, examId)) {
            if (!c.equals(classId) && average(scores(s, examId, c), course) > mine) {
                rank++;
            }
        }
        return rank;
    }

    // ---- teacher analysis ----

    /** {teacherID}: the update time of the newest exam. */
    static String newExam(Request req) throws Exception {
        req.requireUser();
        String latest = "";
        for (JSONObject e : req.state.table("anaexams")) {
            if (e.optString("updateTime").compareTo(latest) > 0) {
                latest = e.optString("updateTime");
            }
        }
        return ok(latest);
    }

    /** {teacherID}: 班主任 (roleCode 2) for a head teacher, 任课教师 (3) for one who teaches a course. */
    static String roleCheck(Request req) throws Exception {
        User u = req.requireUser();
        User t = req.state.user(req.str("teacherID"));
        if (t == null || !t.is("2") || !t.id.equals(u.id)) {
            return fail("NO_RIGHT");
        }
        JSONArray roles = new JSONArray();
        if (!headClasses(req.state, t).isEmpty()) {
            roles.put(new JSONObject().put("roleCode", "2").put("roleName", "班主任"));
        }
        if (!teaching(req.state, t).isEmpty()) {
            roles.put(new JSONObject().put("roleCode", "3").put("roleName", "任课教师"));
        }
        return ok(roles);
    }

    /** {teacherID, roleCode}: exams of the grades of the role's classes, newest first. */
    static String exams(Request req) throws Exception {
        req.requireUser();
        State s = req.state;
        User t = s.user(req.str("teacherID"));
        Set<String> grades = new LinkedHashSet<>();
        for (String c : classesOfRole(s, t, req.str("roleCode"))) {
            grades.add(s.gradeIdOfClass(c));
        }
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : s.table("anaexams")) {
            if (grades.contains(e.optString("gradeId"))) {
                l.add(e);
            }
        }
        l.sort(Comparator.comparing((JSONObject e) -> e.optString("examDate")).reversed());
        JSONArray a = new JSONArray();
        for (JSONObject e : l) {
            JSONObject g = s.grade(e.optString("gradeId"));
            a.put(new JSONObject().put("examId", e.optString("id")).put("examName", e.optString("name"))
                    .put("examType", e.optString("examType")).put("gradeName", g == null ? "" : g.optString("name"))
                    .put("examDate", e.optString("examDate")).put("isWL", "false"));
        }
        return ok(a);
    }

    /** {teacherID, examID, roleCode}: the role's classes in the exam's grade (a head teacher's with the course he teaches there). */
    static String classInfo(Request req) throws Exception {
        req.requireUser();
        State s = req.state;
        User t = s.user(req.str("teacherID"));
        JSONObject e = exam(s, req.str("examID"));
        String role = req.str("roleCode");
        JSONArray a = new JSONArray();
        if (e == null || t == null) {
            return ok(a);
        }
        if ("2".equals(role)) {
            for (String c : headClasses(s, t)) {
                if (s.gradeIdOfClass(c).equals(e.optString("gradeId"))) {
                    String course = "";
                    for (String[] p : teaching(s, t)) {
                        course = p[0].equals(c) ? p[1] : course;
                    }
                    a.put(teachClass(s, c, course, true));
                }
            }
        } else {
            for (String[] p : teaching(s, t)) {
                if (s.gradeIdOfClass(p[0]).equals(e.optString("gradeId"))) {
                    a.put(teachClass(s, p[0], p[1], false));
                }
            }
        }
        return ok(a);
    }

    private static JSONObject teachClass(State s, String classId, String course, boolean master) throws Exception {
        JSONObject c = s.clazz(classId);
        return new JSONObject().put("classId", classId).put("className", c == null ? "" : c.optString("name"))
                .put("classType", "0").put("courseName", course).put("isMaster", String.valueOf(master));
    }

    /** {teacherID, classID, examID ("previous,current" or current), roleCode}: per course and the total (courseId 999). */
    static String classScore(Request req) throws Exception {
        req.requireUser();
        State s = req.state;
        String[] ids = req.str("examID").split(",");
        String cur = currentExam(req.str("examID"));
        String prev = ids.length > 1 ? ids[0].trim() : "";
        String cls = req.str("classID");
        JSONObject e = exam(s, cur);
        List<JSONObject> rows = scores(s, cur, cls);
        JSONArray a = new JSONArray();
        if (e == null || rows.isEmpty()) {
            return ok(a);
        }
        List<String> courses = new ArrayList<>();
        for (String c : COURSES) {
            courses.add(c);
        }
        courses.add("");
        for (int i = 0; i < courses.size(); i++) {
            String c = courses.get(i);
            double hi = -1;
            double lo = Double.MAX_VALUE;
            for (JSONObject r : rows) {
                hi = Math.max(hi, score(r, c));
                lo = Math.min(lo, score(r, c));
            }
            int rank = classRank(s, cur, cls, c);
            int prevRank = prev.isEmpty() ? 0 : classRank(s, prev, cls, c);
            a.put(new JSONObject().put("courseId", c.isEmpty() ? "999" : String.valueOf(i + 1))
                    .put("courseName", c.isEmpty() ? "总平" : c)
                    .put("average", fmt(average(rows, c))).put("fullScore", fmt(full(e, c)))
                    .put("highScore", fmt(hi)).put("lowScore", fmt(lo)).put("studentCount", String.valueOf(rows.size()))
                    .put("gradeRank", rank).put("gradeRankChange", prevRank == 0 ? 0 : prevRank - rank)
                    .put("unitRank", rank).put("unitRankChange", prevRank == 0 ? 0 : prevRank - rank));
        }
        return ok(a);
    }

    /**
     * {examID (up to 4 ids, oldest first), classID, courseName}: the class's rank in each exam,
     * among the grade's classes (年级) and the unified exam's classes (统考).
     */
    static String classUpDown(Request req) throws Exception {
        req.requireUser();
        State s = req.state;
        String cls = req.str("classID");
        String course = req.str("courseName");
        JSONArray points = new JSONArray();
        int range = 1;
        for (String id : req.str("examID").split(",")) {
            id = id.trim();
            if (exam(s, id) == null) {
                continue;
            }
            range = Math.max(range, examClasses(s, id).size());
            points.put(new JSONObject().put("examId", id).put("rank", classRank(s, id, cls, course)));
        }
        JSONArray a = new JSONArray();
        a.put(new JSONObject().put("title", "年级").put("range", range).put("points", points));
        a.put(new JSONObject().put("title", "统考").put("range", range).put("points", points));
        return ok(a);
    }

    /** {examID, classID}: score rates (average / full marks, %) of the class and of the grade per course. */
    static String classAdvantage(Request req) throws Exception {
        req.requireUser();
        State s = req.state;
        String cur = currentExam(req.str("examID"));
        JSONObject e = exam(s, cur);
        JSONArray a = new JSONArray();
        List<JSONObject> own = scores(s, cur, req.str("classID"));
        if (e == null || own.isEmpty()) {
            return ok(a);
        }
        List<JSONObject> all = scores(s, cur, null);
        JSONArray labels = new JSONArray();
        JSONArray cv = new JSONArray();
        JSONArray gv = new JSONArray();
        for (String c : COURSES) {
            labels.put(c);
            cv.put(Math.round(average(own, c) * 1000 / full(e, c)) / 10.0);
            gv.put(Math.round(average(all, c) * 1000 / full(e, c)) / 10.0);
        }
        JSONObject cl = s.clazz(req.str("classID"));
        a.put(new JSONObject().put("examType", e.optString("examType")).put("name", "学科优势").put("labels", labels)
                .put("series", new JSONArray()
                        .put(new JSONObject().put("name", cl == null ? "本班" : cl.optString("name")).put("values", cv))
                        .put(new JSONObject().put("name", "年级").put("values", gv))));
        return ok(a);
    }

    /** {examID, classID, pageindex, pagesize, keyWords}: the class's students by total score, best first, one page. */
    static String studentMscore(Request req) throws Exception {
        req.requireUser();
        State s = req.state;
        List<JSONObject> rows = scores(s, currentExam(req.str("examID")), req.str("classID"));
        String kw = req.str("keyWords");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : rows) {
            if (kw.isEmpty() || r.optString("studentName").contains(kw)) {
                l.add(r);
            }
        }
        l.sort(Comparator.comparingDouble((JSONObject r) -> score(r, "")).reversed());
        JSONObject school = s.row("schools", "1001");
        JSONArray a = new JSONArray();
        for (JSONObject r : Paging.pageOf(l, req.num("pageindex", 1), req.num("pagesize", 5))) {
            a.put(new JSONObject().put("studentId", r.optString("studentId")).put("studentName", r.optString("studentName"))
                    .put("provinceCode", school == null ? "" : school.optString("provinceCode"))
                    .put("cityCode", school == null ? "" : school.optString("cityCode"))
                    .put("areaCode", school == null ? "" : school.optString("areaCode")));
        }
        return ok(a);
    }

    /** {examID, studentID}: the student's scores of the current exam and the total. */
    static String studentScore(Request req) throws Exception {
        req.requireUser();
        String cur = currentExam(req.str("examID"));
        JSONArray a = new JSONArray();
        for (JSONObject r : scores(req.state, cur, null)) {
            if (r.optString("studentId").equals(req.str("studentID"))) {
                for (String c : COURSES) {
                    a.put(new JSONObject().put("courseName", c).put("score", fmt(score(r, c))));
                }
                a.put(new JSONObject().put("courseName", "总分").put("score", fmt(score(r, ""))));
            }
        }
        return ok(a);
    }

    // ---- pages ----

    /** GetIP.ashx action modern_measure {tokenKey, userId, isLogout}: the address of this server's page. */
    static String modernMeasureUrl(Request req) throws Exception {
        User u = req.user();
        if (u == null || !(u.is("3") || u.is("4") || u.is("6"))) {
            return "NO_RIGHT";
        }
        return req.baseUrl() + "/ESEduMobileURL/MobileWeb/ModernMeasure.aspx?userId=" + u.id;
    }

    /** A page for the sent userId (query or body), naming its student's exams. */
    private static String page(Request req, String title) throws Exception {
        User u = req.state.user(req.str("userId"));
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(title).append("</h3>");
        if (u == null) {
            return b.append("<p>未登录</p></body></html>").toString();
        }
        User st = req.state.studentOf(u, "");
        b.append("<p>").append(u.name).append("</p><ul>");
        for (JSONObject e : req.state.table("anaexams")) {
            for (JSONObject r : scores(req.state, e.optString("id"), null)) {
                if (st != null && r.optString("studentId").equals(st.id)) {
                    b.append("<li>").append(e.optString("name")).append(": ").append(fmt(score(r, ""))).append("</li>");
                }
            }
        }
        return b.append("</ul></body></html>").toString();
    }

    // ---- student analysis (/Interface/funcForMobil.ashx) ----

    /** Analysis replies read by parser.MarkMsgParser: msg "true" and the list under "json". */
    private static JSONObject studentOk(Object json) throws Exception {
        return new JSONObject().put("status", "true").put("code", "0").put("msg", "true").put("json", json);
    }

    /** The student a call names (studentID; a parent's id means his first child; else his anascores row); the tokenKey must be a login's. */
    private static User studentOf(Request req) {
        req.requireUser();
        User s = req.state.studentOf(req.state.user(req.str("studentID")), "");
        for (JSONObject r : req.state.table("anascores")) {
            if (s == null && r.optString("studentId").equals(req.str("studentID"))) {
                s = new User();
                s.id = r.optString("studentId");
                s.name = r.optString("studentName");
                s.classId = r.optString("classId");
                s.userType = "3";
            }
        }
        if (s == null) {
            throw new stubserver.Reject("{\"status\":\"false\",\"msg\":\"无此学生\"}");
        }
        return s;
    }

    private static JSONObject scoreRow(State s, String examId, String studentId) {
        for (JSONObject r : scores(s, examId, null)) {
            if (r.optString("studentId").equals(studentId)) {
                return r;
            }
        }
        return null;
    }

    /** Rank (1 = best) of a student's score in a course among the rows given. */
    private static int studentRank(List<JSONObject> rows, JSONObject row, String course) {
        int rank = 1;
        for (JSONObject r : rows) {
            if (score(r, course) > score(row, course)) {
                rank++;
            }
        }
        return rank;
    }

    /** The exams the student sat, newest first (studentExams {studentID}). */
    private static List<JSONObject> examsOf(State s, String studentId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : s.table("anaexams")) {
            if (scoreRow(s, e.optString("id"), studentId) != null) {
                l.add(e);
            }
        }
        l.sort(Comparator.comparing((JSONObject e) -> e.optString("examDate")).reversed());
        return l;
    }

    static String studentExams(Request req) throws Exception {
        User st = studentOf(req);
        State s = req.state;
        JSONArray a = new JSONArray();
        for (JSONObject e : examsOf(s, st.id)) {
            JSONObject row = scoreRow(s, e.optString("id"), st.id);
            JSONObject g = s.grade(e.optString("gradeId"));
            JSONObject c = s.clazz(row.optString("classId"));
            a.put(new JSONObject().put("examId", e.optString("id")).put("examName", e.optString("name"))
                    .put("examDate", e.optString("examDate")).put("updateDate", e.optString("updateTime"))
                    .put("examType", e.optString("examType")).put("gradeName", g == null ? "" : g.optString("name"))
                    .put("className", c == null ? "" : c.optString("name"))
                    .put("studentScore", fmt(score(row, ""))).put("maxScore", fmt(full(e, "")))
                    .put("classOrder", String.valueOf(studentRank(scores(s, e.optString("id"), row.optString("classId")), row, "")))
                    .put("gradeOrder", String.valueOf(studentRank(scores(s, e.optString("id"), null), row, ""))));
        }
        return studentOk(a).put("studentName", st.name).put("examNo", st.studentNo).toString();
    }

    private static List<JSONObject> questions(State s, String examId, String course) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject q : s.table("anaquestions")) {
            if (q.optString("examId").equals(examId) && (course == null || q.optString("courseName").equals(course))) {
                l.add(q);
            }
        }
        return l;
    }

    /** The student's points and answer of question index i of a course ({score, answer}), or null. */
    private static Object[] answerOf(JSONObject row, String course, int i) {
        JSONObject qs = row == null ? null : row.optJSONObject("qtScores");
        JSONObject as = row == null ? null : row.optJSONObject("qtAnswers");
        if (qs == null || qs.optJSONArray(course) == null) {
            return null;
        }
        return new Object[] {qs.optJSONArray(course).optDouble(i, 0), as == null || as.optJSONArray(course) == null ? "" : as.optJSONArray(course).optString(i)};
    }

    /** Wrong questions of the student (points below full marks) of one exam or, examId null, of all exams. */
    private static List<JSONObject> wrongQuestions(State s, String studentId, String examId, String course) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : s.table("anaexams")) {
            if (examId != null && !e.optString("id").equals(examId)) {
                continue;
            }
            JSONObject row = scoreRow(s, e.optString("id"), studentId);
            List<JSONObject> qs = questions(s, e.optString("id"), course);
            for (int i = 0; i < qs.size(); i++) {
                Object[] ans = answerOf(row, qs.get(i).optString("courseName"), i);
                if (ans != null && (Double) ans[0] < qs.get(i).optDouble("fullScore")) {
                    l.add(qs.get(i));
                }
            }
        }
        return l;
    }

    /** studentCourses {studentID, examID}: the student's course scores, class and grade ranks and averages. */
    static String studentCourses(Request req) throws Exception {
        User st = studentOf(req);
        State s = req.state;
        String examId = req.str("examID");
        JSONObject e = exam(s, examId);
        JSONObject row = scoreRow(s, examId, st.id);
        JSONArray a = new JSONArray();
        if (e == null || row == null) {
            return studentOk(a).toString();
        }
        List<JSONObject> cls = scores(s, examId, row.optString("classId"));
        List<JSONObject> all = scores(s, examId, null);
        for (int i = 0; i < COURSES.length; i++) {
            String c = COURSES[i];
            a.put(new JSONObject().put("courseId", String.valueOf(i + 1)).put("courseName", c)
                    .put("score", fmt(score(row, c))).put("totalScore", (int) full(e, c))
                    .put("classOrder", studentRank(cls, row, c)).put("gradeOrder", studentRank(all, row, c))
                    .put("classAvg", Math.round(average(cls, c) * 10) / 10.0).put("gradeAvg", Math.round(average(all, c) * 10) / 10.0)
                    .put("mainScoreId", examId + "-" + st.id)
                    .put("classTrend", trend(s, st.id, e, c, true)).put("gradeTrend", trend(s, st.id, e, c, false))
                    .put("classCount", cls.size()).put("gradeCount", all.size())
                    .put("errorCount", wrongQuestions(s, st.id, examId, c).size()));
        }
        return studentOk(a).toString();
    }

    /** The student's ranks in a course (class or grade) over his exams up to this one, oldest first. */
    private static JSONArray trend(State s, String studentId, JSONObject upTo, String course, boolean inClass) {
        List<JSONObject> exams = examsOf(s, studentId);
        JSONArray a = new JSONArray();
        for (int i = exams.size() - 1; i >= 0; i--) {
            JSONObject e = exams.get(i);
            if (e.optString("examDate").compareTo(upTo.optString("examDate")) > 0) {
                continue;
            }
            JSONObject row = scoreRow(s, e.optString("id"), studentId);
            a.put(studentRank(scores(s, e.optString("id"), inClass ? row.optString("classId") : null), row, course));
        }
        return a;
    }

    private static String img(String kind, JSONObject q, String studentId) {
        return IMAGE + kind + "-" + q.optString("examId") + "-" + q.optString("qtId") + (studentId == null ? "" : "-" + studentId) + ".png";
    }

    /** One question as the app's CourseDiacrisisEntity keys; images (relative paths) only when asked. */
    /** Score rate (0..1) of a question over everyone who sat it: its difficulty value. */
    private static double rate(State s, JSONObject q) {
        List<JSONObject> qs = questions(s, q.optString("examId"), q.optString("courseName"));
        int idx = qs.indexOf(q);
        double got = 0;
        int n = 0;
        for (JSONObject r : scores(s, q.optString("examId"), null)) {
            Object[] a = answerOf(r, q.optString("courseName"), idx);
            if (a != null) {
                got += (Double) a[0];
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(got * 100 / (n * q.optDouble("fullScore"))) / 100.0;
    }

    private static JSONObject question(State s, JSONObject q, Object[] ans, String studentId, boolean images) throws Exception {
        double got = ans == null ? 0 : (Double) ans[0];
        JSONObject o = new JSONObject().put("id", q.optString("qtId")).put("qtIndex", q.optString("qtNo"))
                .put("qtClassType", q.optString("qtType")).put("standardAnswer", q.optString("answer"))
                .put("myAnswer", ans == null ? "" : ans[1]).put("difficulty", String.valueOf(rate(s, q))).put("cognitionRange", q.optString("difficulty"))
                .put("ability", q.optString("ability")).put("knowledge", q.optString("knowledge"))
                .put("examId", q.optString("examId")).put("paperName", exam(s, q.optString("examId")).optString("name"))
                .put("examDate", exam(s, q.optString("examId")).optString("examDate")).put("score", got).put("maxScore", q.optDouble("fullScore"))
                .put("upScore", q.optDouble("fullScore") - got).put("status", got >= q.optDouble("fullScore") ? "right" : "wrong");
        if (images) {
            o.put("imgPaper", img("paper", q, null)).put("imgAnswer", img("answer", q, null))
                    .put("imgMyAnswer", img("my", q, studentId));
        }
        return o;
    }

    /** subjectScore {studentID, examID, courseName, containImg "0"/"1"}: every question of the course with the student's points. */
    static String subjectScore(Request req) throws Exception {
        User st = studentOf(req);
        JSONObject row = scoreRow(req.state, req.str("examID"), st.id);
        List<JSONObject> qs = questions(req.state, req.str("examID"), req.str("courseName"));
        JSONArray a = new JSONArray();
        for (int i = 0; i < qs.size(); i++) {
            a.put(question(req.state, qs.get(i), answerOf(row, req.str("courseName"), i), st.id, "1".equals(req.str("containImg"))));
        }
        return studentOk(a).toString();
    }

    /** getStudentPaper {ExamID, CourseName, ExamNo}: the two sides of the student's answer card. */
    static String studentPaper(Request req) throws Exception {
        req.requireUser();
        for (User u : req.state.users) {
            if (u.userType.equals("3") && !u.studentNo.isEmpty() && u.studentNo.equals(req.str("ExamNo"))
                    && scoreRow(req.state, req.str("ExamID"), u.id) != null) {
                String card = "card-" + req.str("ExamID") + "-" + u.id + "-";
                return new JSONObject().put("status", "true").put("msg", "true")
                        .put("aImg0", req.fileUrl(IMAGE, card + "0.png")).put("aImg1", req.fileUrl(IMAGE, card + "1.png")).toString();
            }
        }
        return new JSONObject().put("status", "false").put("msg", "无答题卡").toString();
    }

    /** getmistakecount {studentID, examID}: wrong questions per course, of this exam and of all exams. */
    static String mistakeCount(Request req) throws Exception {
        User st = studentOf(req);
        JSONArray a = new JSONArray();
        for (String c : COURSES) {
            int cur = wrongQuestions(req.state, st.id, req.str("examID"), c).size();
            a.put(new JSONObject().put("courseName", c).put("errorCount", cur).put("currentErrorCount", cur)
                    .put("totalErrorCount", wrongQuestions(req.state, st.id, null, c).size()));
        }
        return studentOk(a).toString();
    }

    /** examMistakesCount {studentID}: wrong questions per exam (rowNum 1 = newest) and the total (examId 9999). */
    static String examMistakesCount(Request req) throws Exception {
        User st = studentOf(req);
        JSONArray a = new JSONArray();
        a.put(new JSONObject().put("examId", "9999").put("examName", "累计").put("rowNum", 0)
                .put("errorCount", wrongQuestions(req.state, st.id, null, null).size()));
        int n = 1;
        for (JSONObject e : examsOf(req.state, st.id)) {
            a.put(new JSONObject().put("examId", e.optString("id")).put("examName", e.optString("name"))
                    .put("examDate", e.optString("examDate")).put("rowNum", n++)
                    .put("errorCount", wrongQuestions(req.state, st.id, e.optString("id"), null).size()));
        }
        return studentOk(a).toString();
    }

    /** subjectMistakesCount {studentID, examID}: wrong questions per course and the error-book PDF. */
    static String subjectMistakesCount(Request req) throws Exception {
        User st = studentOf(req);
        JSONArray a = new JSONArray();
        for (int i = 0; i < COURSES.length; i++) {
            List<JSONObject> w = wrongQuestions(req.state, st.id, req.str("examID"), COURSES[i]);
            a.put(new JSONObject().put("courseId", String.valueOf(i + 1)).put("courseName", COURSES[i])
                    .put("errorCount", w.size()).put("pushCount", w.size() * 2));
        }
        return studentOk(a).put("downloadUrl", PDF + "errorbook-" + req.str("examID") + "-" + st.id + ".pdf").toString();
    }

    /**
     * MisKnowledge_1 (this exam) / MisKnowledge_1_total (all exams) {studentID, examID, courseName}:
     * the knowledge points of the wrong questions, with their count and question ids (hasChild
     * "true": wrong questions lie below the point). MisKnowledge_oth {.., knowledgeID, qtidList}:
     * that point, for the questions below it (points have no sub-points here).
     */
    static String misKnowledge(Request req) throws Exception {
        User st = studentOf(req);
        JSONArray a = new JSONArray();
        boolean oth = req.action.equals("MisKnowledge_oth");
        boolean current = req.action.equals("MisKnowledge_1");
        List<JSONObject> wrong = wrongQuestions(req.state, st.id, current ? req.str("examID") : null,
                req.str("courseName"));
        Map<String, List<String>> byPoint = new LinkedHashMap<>();
        for (JSONObject q : wrong) {
            byPoint.computeIfAbsent(q.optString("knowledge"), k -> new ArrayList<>()).add(q.optString("qtId"));
        }
        for (Map.Entry<String, List<String>> p : byPoint.entrySet()) {
            if (oth && !("K-" + p.getKey()).equals(req.str("knowledgeID"))) {
                continue;
            }
            a.put(new JSONObject().put("id", "K-" + p.getKey()).put("parentId", "0").put("knowledgeName", p.getKey())
                    .put("knowledgeLv", 1).put("hasChild", "true").put("totalCount", p.getValue().size())
                    .put("validQtIDs", String.join(",", p.getValue())));
        }
        return studentOk(a).toString();
    }

    /** subMisQts (this exam) / subMisQtsTotal (all exams) {studentID, examID, courseName, qtidList}: those wrong questions with images. */
    static String subMisQts(Request req) throws Exception {
        User st = studentOf(req);
        List<String> ids = java.util.Arrays.asList(req.str("qtidList").split(","));
        JSONArray a = new JSONArray();
        for (JSONObject e : req.state.table("anaexams")) {
            if (req.action.equals("subMisQts") && !e.optString("id").equals(req.str("examID"))) {
                continue;
            }
            JSONObject row = scoreRow(req.state, e.optString("id"), st.id);
            List<JSONObject> qs = questions(req.state, e.optString("id"), req.str("courseName"));
            for (int i = 0; i < qs.size(); i++) {
                Object[] ans = answerOf(row, req.str("courseName"), i);
                if (ids.contains(qs.get(i).optString("qtId")) && ans != null && (Double) ans[0] < qs.get(i).optDouble("fullScore")) {
                    a.put(question(req.state, qs.get(i), ans, st.id, true));
                }
            }
        }
        return studentOk(a).toString();
    }

    /**
     * Action "" {studentID, examID, cName, cFlag "1" questions / "2" answers, ..}: the practice paper
     * PDF of a course the student sat and the code its password comes from; none ("" imgURL) else.
     */
    static String practicePaper(Request req) throws Exception {
        User st = studentOf(req);
        JSONObject row = scoreRow(req.state, req.str("examID"), st.id);
        if (row == null || !row.optJSONObject("scores").has(req.str("cName"))) {
            return new JSONObject().put("id", "").put("name", "").put("code", "").put("imgURL", "").toString();
        }
        String kind = "2".equals(req.str("cFlag")) ? "answer" : "question";
        return new JSONObject().put("id", req.str("examID") + "-" + st.id).put("name", req.str("cName") + (kind.equals("answer") ? "答案" : "练习卷"))
                .put("code", String.valueOf(100000 + Math.abs((st.id + req.str("examID")).hashCode()) % 900000))
                .put("imgURL", req.fileUrl(PDF, kind + "-" + req.str("examID") + "-" + st.id + "-" + req.str("cName") + ".pdf")).toString();
    }

    /** A small PNG (answer-sheet images): one colour per kind, readable as an image. */
    static void image(Request req, com.sun.net.httpserver.HttpExchange ex) throws Exception {
        String name = req.fileName();
        java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = name.startsWith("paper") ? 0x1E88E5 : name.startsWith("answer") ? 0x43A047 : name.startsWith("card") ? 0xFB8C00 : 0xE53935;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                im.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(im, "png", out);
        send(ex, "image/png", out.toByteArray());
    }

    /** A one-page PDF naming what it holds (its name: kind-examId-studentId[-course].pdf). */
    static void pdf(Request req, com.sun.net.httpserver.HttpExchange ex) throws Exception {
        String[] p = req.fileName().split("[-.]");
        String text = "paper " + p[0] + " " + p[1] + " " + p[2];
        String body = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 100]/Contents 4 0 R>>endobj\n"
                + "4 0 obj<</Length " + (text.length() + 30) + ">>stream\nBT /F1 12 Tf 10 50 Td (" + text + ") Tj ET\nendstream endobj\n"
                + "trailer<</Root 1 0 R>>\n%%EOF\n";
        send(ex, "application/pdf", body.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    private static void send(com.sun.net.httpserver.HttpExchange ex, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (java.io.OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    // ---- teacher question analysis (STPaperAnalysis, STTotalPaperKnowledge, STKnowledgeErrQt, STErrQuestionDtl) ----

    private static JSONObject questionRow(State s, String examId, String qtId) {
        for (JSONObject q : s.table("anaquestions")) {
            if (q.optString("examId").equals(examId) && q.optString("qtId").equals(qtId)) {
                return q;
            }
        }
        return null;
    }

    /** The points of question q of every student of a class (null = all classes): {row, points, option}. */
    private static List<Object[]> answers(State s, JSONObject q, String classId) {
        List<JSONObject> qs = questions(s, q.optString("examId"), q.optString("courseName"));
        int idx = qs.indexOf(q);
        List<Object[]> l = new ArrayList<>();
        for (JSONObject r : scores(s, q.optString("examId"), classId)) {
            Object[] a = answerOf(r, q.optString("courseName"), idx);
            if (a != null) {
                l.add(new Object[] {r, a[0], a[1]});
            }
        }
        return l;
    }

    /** Whether a student's answer holds option o: a multiple-choice answer "ACD" counts for A, C and D. */
    private static boolean chose(Object answer, String o) {
        return ((String) answer).contains(o);
    }

    private static double avgPoints(List<Object[]> l) {
        double t = 0;
        for (Object[] a : l) {
            t += (Double) a[1];
        }
        return l.isEmpty() ? 0 : t / l.size();
    }

    /** One question as TSPaperAswFxEntity keys, its class and grade averages computed. */
    private static JSONObject teacherQuestion(State s, JSONObject q, String classId) throws Exception {
        double full = q.optDouble("fullScore");
        double rate = rate(s, q);
        List<Object[]> cls = answers(s, q, classId);
        int lost = 0;
        for (Object[] x : cls) {
            lost += (Double) x[1] < full ? 1 : 0;
        }
        String lostRate = cls.isEmpty() ? "0" : fmt(Math.round(lost * 1000.0 / cls.size()) / 10.0);
        return new JSONObject().put("qtId", q.optString("qtId")).put("qtType", q.optString("qtType"))
                .put("qtIndex", q.optString("qtNo")).put("qtKnowledge", q.optString("knowledge"))
                .put("qtClassTypeName", "主观题".equals(q.optString("qtType")) ? "主观题" : "客观题")
                .put("qtTestRange", q.optString("ability")).put("qtTotalScore", fmt(full))
                .put("qtDifficult", String.valueOf(rate)).put("qtDifficultName", q.optString("difficulty"))
                .put("qtGradeAgvScore", fmt(Math.round(avgPoints(answers(s, q, null)) * 10) / 10.0))
                .put("qtGradeScoreRate", fmt(Math.round(rate * 1000) / 10.0))
                // the class's students who lost points on it: their share and count
                .put("abnormalUpScoreRage", lostRate).put("upScoreRate", lostRate).put("studentCount", lost)
                .put("imgPaper", img("paper", q, null)).put("imgAnswer", img("answer", q, null)).put("imgMethod", img("method", q, null));
    }

    /** TeacherQTInfo / ExamQTInfoClass {teacherID, examID, classID, courseName}: the questions of the paper. */
    static String teacherQtInfo(Request req) throws Exception {
        req.requireUser();
        JSONArray a = new JSONArray();
        for (JSONObject q : questions(req.state, req.str("examID"), req.str("courseName"))) {
            a.put(teacherQuestion(req.state, q, req.str("classID")));
        }
        return studentOk(a).toString();
    }

    /** TeacherClassAvgScore {qtID, examID, ..}: each class's average, high, low and rate on the question. */
    static String teacherClassAvg(Request req) throws Exception {
        req.requireUser();
        JSONObject q = questionRow(req.state, req.str("examID"), req.str("qtID"));
        JSONArray a = new JSONArray();
        for (String c : q == null ? new ArrayList<String>() : examClasses(req.state, req.str("examID"))) {
            List<Object[]> l = answers(req.state, q, c);
            double hi = 0;
            double lo = Double.MAX_VALUE;
            for (Object[] x : l) {
                hi = Math.max(hi, (Double) x[1]);
                lo = Math.min(lo, (Double) x[1]);
            }
            JSONObject cl = req.state.clazz(c);
            a.put(new JSONObject().put("classId", c).put("className", cl == null ? "" : cl.optString("name"))
                    .put("classAvgScore", fmt(Math.round(avgPoints(l) * 10) / 10.0))
                    .put("classScoreRate", fmt(Math.round(avgPoints(l) * 1000 / q.optDouble("fullScore")) / 10.0) + "%")
                    .put("classHighScore", fmt(hi)).put("classLowScore", fmt(l.isEmpty() ? 0 : lo))
                    .put("classPersonCount", l.size()).put("totalScore", fmt(q.optDouble("fullScore"))));
        }
        return studentOk(a).toString();
    }

    /** TeacherClassAnswer {qtID, examID}: per class, how many students chose each option (A-D). */
    static String teacherClassAnswer(Request req) throws Exception {
        req.requireUser();
        JSONObject q = questionRow(req.state, req.str("examID"), req.str("qtID"));
        JSONArray a = new JSONArray();
        for (String c : q == null ? new ArrayList<String>() : examClasses(req.state, req.str("examID"))) {
            List<Object[]> l = answers(req.state, q, c);
            JSONArray opts = new JSONArray();
            for (String o : new String[] {"A", "B", "C", "D"}) {
                int n = 0;
                for (Object[] x : l) {
                    n += chose(x[2], o) ? 1 : 0;
                }
                opts.put(new JSONObject().put("optId", o).put("optName", o).put("optStudentCount", n)
                        .put("optCountRate", l.isEmpty() ? "0%" : fmt(Math.round(n * 1000.0 / l.size()) / 10.0) + "%"));
            }
            JSONObject cl = req.state.clazz(c);
            a.put(new JSONObject().put("classId", c).put("className", cl == null ? "" : cl.optString("name"))
                    .put("classPersonCount", l.size()).put("qtType", q.optString("qtType")).put("qtOptList", opts));
        }
        return studentOk(a).toString();
    }

    /**
     * ClassAnswerInfo {qtID, classID, examID, qtAnswer}: the class's students who chose that option
     * (every student when qtAnswer is ""); ClassErrorInfo {qtID, classID, examID}: those who lost points.
     */
    static String classStudents(Request req) throws Exception {
        req.requireUser();
        JSONObject q = questionRow(req.state, req.str("examID"), req.str("qtID"));
        JSONArray a = new JSONArray();
        boolean errors = req.action.equals("ClassErrorInfo");
        for (Object[] x : q == null ? new ArrayList<Object[]>() : answers(req.state, q, req.str("classID"))) {
            JSONObject r = (JSONObject) x[0];
            boolean pick = errors ? (Double) x[1] < q.optDouble("fullScore")
                    : req.str("qtAnswer").isEmpty() || chose(x[2], req.str("qtAnswer"));
            if (pick) {
                JSONObject cl = req.state.clazz(r.optString("classId"));
                a.put(new JSONObject().put("studentId", r.optString("studentId")).put("studentName", r.optString("studentName"))
                        .put("studentScore", fmt((Double) x[1])).put("totalScore", fmt(q.optDouble("fullScore")))
                        .put("className", cl == null ? "" : cl.optString("name")));
            }
        }
        return studentOk(a).toString();
    }

    /**
     * QtMistakes {examID, classID, courseName, flag}: the knowledge points of the paper with the
     * class's wrong answers on them (totalCount) and their question ids (validQtIDs).
     */
    static String qtMistakes(Request req) throws Exception {
        req.requireUser();
        Map<String, List<JSONObject>> byPoint = new LinkedHashMap<>();
        for (JSONObject q : questions(req.state, req.str("examID"), req.str("courseName"))) {
            byPoint.computeIfAbsent(q.optString("knowledge"), k -> new ArrayList<>()).add(q);
        }
        JSONArray a = new JSONArray();
        JSONObject cl = req.state.clazz(req.str("classID"));
        for (Map.Entry<String, List<JSONObject>> p : byPoint.entrySet()) {
            int wrong = 0;
            List<String> ids = new ArrayList<>();
            for (JSONObject q : p.getValue()) {
                ids.add(q.optString("qtId"));
                for (Object[] x : answers(req.state, q, req.str("classID"))) {
                    wrong += (Double) x[1] < q.optDouble("fullScore") ? 1 : 0;
                }
            }
            a.put(new JSONObject().put("id", "K-" + p.getKey()).put("parentId", "0").put("knowledgeName", p.getKey())
                    .put("knowledgeLv", 1).put("totalCount", wrong).put("validQtIDs", String.join(",", ids))
                    .put("classId", req.str("classID")).put("className", cl == null ? "" : cl.optString("name")));
        }
        return studentOk(a).toString();
    }

    /** QtMistakesList {examID, classID, courseName, qtids}: those questions. */
    static String qtMistakesList(Request req) throws Exception {
        req.requireUser();
        List<String> ids = java.util.Arrays.asList(req.str("qtids").split(","));
        JSONArray a = new JSONArray();
        for (JSONObject q : questions(req.state, req.str("examID"), req.str("courseName"))) {
            if (ids.contains(q.optString("qtId"))) {
                a.put(teacherQuestion(req.state, q, req.str("classID")));
            }
        }
        return studentOk(a).toString();
    }

    // ---- class diagnosis (EducationDiagnosis2Activity) ----

    /** ClassXXFB {examID, classID, course}: per question of the course, how the class's students chose options A-D. */
    static String classOptionSpread(Request req) throws Exception {
        req.requireUser();
        JSONArray a = new JSONArray();
        for (JSONObject q : questions(req.state, req.str("examID"), req.str("course"))) {
            List<Object[]> l = answers(req.state, q, req.str("classID"));
            JSONArray opts = new JSONArray();
            for (String o : new String[] {"A", "B", "C", "D"}) {
                int n = 0;
                for (Object[] x : l) {
                    n += chose(x[2], o) ? 1 : 0;
                }
                opts.put(new JSONObject().put("optId", o).put("optName", o).put("optStudentCount", n)
                        .put("optCountRate", l.isEmpty() ? "0%" : fmt(Math.round(n * 1000.0 / l.size()) / 10.0) + "%"));
            }
            a.put(new JSONObject().put("classId", q.optString("qtId")).put("className", "第" + q.optString("qtNo") + "题")
                    .put("qtType", q.optString("qtType")).put("classPersonCount", l.size()).put("qtOptList", opts));
        }
        return studentOk(a).toString();
    }

    /** jxzdStudentScore {examID, classID, courseName, pageindex, pagesize}: the class's students by course score, best first, one page. */
    static String classStudentScores(Request req) throws Exception {
        req.requireUser();
        String examId = req.str("examID");
        String course = req.str("courseName");
        List<JSONObject> rows = scores(req.state, examId, req.str("classID"));
        List<JSONObject> all = scores(req.state, examId, null);
        rows.sort(Comparator.comparingDouble((JSONObject r) -> score(r, course)).reversed());
        JSONObject e = exam(req.state, examId);
        JSONArray a = new JSONArray();
        for (JSONObject r : Paging.pageOf(rows, req.num("pageindex", 1), req.num("pagesize", 5))) {
            JSONObject cl = req.state.clazz(r.optString("classId"));
            a.put(new JSONObject().put("studentId", r.optString("studentId")).put("studentName", r.optString("studentName"))
                    .put("studentScore", fmt(score(r, course))).put("totalScore", e == null ? "" : fmt(full(e, course)))
                    .put("className", cl == null ? "" : cl.optString("name"))
                    .put("classOrder", studentRank(rows, r, course)).put("gradeOrder", studentRank(all, r, course)));
        }
        return studentOk(a).toString();
    }

    // ---- exam diagnosis (EducationDiacrisis) ----

    private static List<String> ids(String commaList) {
        List<String> l = new ArrayList<>();
        for (String s : commaList.split(",")) {
            if (!s.trim().isEmpty()) {
                l.add(s.trim());
            }
        }
        return l;
    }

    private static String className(State s, String classId) {
        JSONObject c = s.clazz(classId);
        return c == null ? classId : c.optString("name");
    }

    private static double round1(double d) {
        return Math.round(d * 10) / 10.0;
    }

    private static List<Double> courseScores(List<JSONObject> rows, String course) {
        List<Double> l = new ArrayList<>();
        for (JSONObject r : rows) {
            l.add(score(r, course));
        }
        l.sort(null);
        return l;
    }

    private static double quartile(List<Double> sorted, double q) {
        if (sorted.isEmpty()) {
            return 0;
        }
        double pos = q * (sorted.size() - 1);
        int lo = (int) Math.floor(pos);
        int hi = (int) Math.ceil(pos);
        return round1(sorted.get(lo) + (sorted.get(hi) - sorted.get(lo)) * (pos - lo));
    }

    private static double stdev(List<Double> l) {
        double m = 0;
        for (double d : l) {
            m += d;
        }
        m = l.isEmpty() ? 0 : m / l.size();
        double v = 0;
        for (double d : l) {
            v += (d - m) * (d - m);
        }
        return l.isEmpty() ? 0 : round1(Math.sqrt(v / l.size()));
    }

    /** ClassAvgAnalyse {examIDList, classIDList, courseName}: each class's average in each exam. */
    static String classAvgAnalyse(Request req) throws Exception {
        req.requireUser();
        JSONArray classes = new JSONArray();
        JSONArray names = new JSONArray();
        JSONArray avgs = new JSONArray();
        List<String> exams = ids(req.str("examIDList"));
        for (String e : exams) {
            JSONObject ex = exam(req.state, e);
            names.put(ex == null ? e : ex.optString("name"));
        }
        for (String c : ids(req.str("classIDList"))) {
            classes.put(className(req.state, c));
            JSONArray row = new JSONArray();
            for (String e : exams) {
                row.put(round1(average(scores(req.state, e, c), req.str("courseName"))));
            }
            avgs.put(row);
        }
        return studentOk(new JSONObject().put("classList", classes).put("examName", names).put("avgList", avgs)).toString();
    }

    /** DiscreteSubject {examID, classIDList, courseName}: per class the average, high, low and quartiles. */
    static String discreteSubject(Request req) throws Exception {
        req.requireUser();
        JSONArray a = new JSONArray();
        for (String c : ids(req.str("classIDList"))) {
            List<Double> l = courseScores(scores(req.state, currentExam(req.str("examID")), c), req.str("courseName"));
            if (l.isEmpty()) {
                continue;
            }
            a.put(new JSONObject().put("Name", className(req.state, c)).put("Avg", round1(average(scores(req.state, currentExam(req.str("examID")), c), req.str("courseName"))))
                    .put("High", l.get(l.size() - 1)).put("Low", l.get(0)).put("Q1", quartile(l, 0.25))
                    .put("Q2", quartile(l, 0.5)).put("Q3", quartile(l, 0.75)));
        }
        return studentOk(a).toString();
    }

    /** StudentAbSubject {examID, classIDList, courseName}: per class the students in each score band (of the full marks). */
    static String studentAbSubject(Request req) throws Exception {
        req.requireUser();
        JSONObject e = exam(req.state, currentExam(req.str("examID")));
        double full = e == null ? 100 : full(e, req.str("courseName"));
        JSONArray list = new JSONArray();
        for (String c : ids(req.str("classIDList"))) {
            int[] n = new int[4];
            for (double d : courseScores(scores(req.state, currentExam(req.str("examID")), c), req.str("courseName"))) {
                n[d >= 0.85 * full ? 0 : d >= 0.7 * full ? 1 : d >= 0.6 * full ? 2 : 3]++;
            }
            list.put(new JSONObject().put("Name", className(req.state, c)).put("data", n[0] + "," + n[1] + "," + n[2] + "," + n[3]));
        }
        return studentOk(new JSONObject().put("labels", "优秀|良好|及格|不及格").put("datalist", list)).toString();
    }

    /**
     * CompetitiveSubject {examID, classIDList, courseName}: the grade's average and spread (origin)
     * and the classes by level (average against the grade's) and balance (spread against it):
     * xx_1 high level low balance, xx_2 high level high balance, xx_3 low level high balance, xx_4 low level low balance.
     */
    static String competitiveSubject(Request req) throws Exception {
        req.requireUser();
        String ex = currentExam(req.str("examID"));
        String course = req.str("courseName");
        List<JSONObject> all = scores(req.state, ex, null);
        double gAvg = round1(average(all, course));
        double gSd = stdev(courseScores(all, course));
        JSONArray[] xx = {new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray()};
        double maxAvg = gAvg;
        double maxSd = gSd;
        for (String c : ids(req.str("classIDList"))) {
            List<JSONObject> rows = scores(req.state, ex, c);
            double avg = round1(average(rows, course));
            double sd = stdev(courseScores(rows, course));
            maxAvg = Math.max(maxAvg, avg);
            maxSd = Math.max(maxSd, sd);
            int k = avg >= gAvg ? (sd > gSd ? 0 : 1) : (sd <= gSd ? 2 : 3);
            xx[k].put(new JSONObject().put("Name", className(req.state, c)).put("AVG", String.valueOf(avg)).put("STDEV", String.valueOf(sd)));
        }
        JSONObject o = new JSONObject().put("origin", new JSONObject().put("Name", "年级").put("AVG", String.valueOf(gAvg)).put("STDEV", String.valueOf(gSd)))
                .put("maxVal", new JSONObject().put("AVG", maxAvg).put("STDEV", maxSd));
        for (int i = 0; i < 4; i++) {
            o.put("xx_" + (i + 1), xx[i]);
        }
        return studentOk(o).toString();
    }

    /** Score rate (%) of the given students on a set of questions. */
    private static double rateOn(State s, List<JSONObject> qs, String classId) {
        double got = 0;
        double full = 0;
        for (JSONObject q : qs) {
            for (Object[] x : answers(s, q, classId)) {
                got += (Double) x[1];
                full += q.optDouble("fullScore");
            }
        }
        return full == 0 ? 0 : round1(got * 100 / full);
    }

    private static Map<String, List<JSONObject>> groupBy(List<JSONObject> qs, String key) {
        Map<String, List<JSONObject>> m = new LinkedHashMap<>();
        for (JSONObject q : qs) {
            m.computeIfAbsent(q.optString(key), k -> new ArrayList<>()).add(q);
        }
        return m;
    }

    /** htAbilitySubject {examID, gradeName, courseName}: per ability, the grade's score rate (Qt_Per) and its number of questions (Qt_Th). */
    static String abilitySubject(Request req) throws Exception {
        req.requireUser();
        JSONArray a = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> g : groupBy(questions(req.state, currentExam(req.str("examID")), req.str("courseName")), "ability").entrySet()) {
            a.put(new JSONObject().put("Ability", g.getKey()).put("Qt_Per", String.valueOf(rateOn(req.state, g.getValue(), null)))
                    .put("Qt_Th", String.valueOf(g.getValue().size())));
        }
        return studentOk(a).toString();
    }

    /**
     * RadarCharts {examID, classIDList, courseName, flag}: each class's score rate (%) on the
     * questions grouped by knowledge point (flag 1), difficulty (5), cognition (2: the seeded
     * difficulty level), ability (3) or core literacy (4: ability as well).
     */
    static String radarCharts(Request req) throws Exception {
        req.requireUser();
        String key = "1".equals(req.str("flag")) ? "knowledge" : "3".equals(req.str("flag")) || "4".equals(req.str("flag")) ? "ability" : "difficulty";
        Map<String, List<JSONObject>> groups = groupBy(questions(req.state, currentExam(req.str("examID")), req.str("courseName")), key);
        JSONArray names = new JSONArray();
        for (String n : groups.keySet()) {
            names.put(n);
        }
        JSONArray classes = new JSONArray();
        JSONArray values = new JSONArray();
        for (String c : ids(req.str("classIDList"))) {
            classes.put(className(req.state, c));
            JSONArray v = new JSONArray();
            for (List<JSONObject> g : groups.values()) {
                v.put(rateOn(req.state, g, c));
            }
            values.put(v);
        }
        return studentOk(new JSONObject().put("classList", classes).put("name", names).put("valueList", values)).toString();
    }

    /** CourseInfo {examID}: the exam's courses with the grade's average and the full marks. */
    static String courseInfo(Request req) throws Exception {
        req.requireUser();
        JSONObject e = exam(req.state, currentExam(req.str("examID")));
        JSONArray a = new JSONArray();
        for (int i = 0; e != null && i < COURSES.length; i++) {
            a.put(new JSONObject().put("courseId", String.valueOf(i + 1)).put("courseName", COURSES[i])
                    .put("avgScore", fmt(round1(average(scores(req.state, e.optString("id"), null), COURSES[i]))))
                    .put("totalScore", fmt(full(e, COURSES[i]))));
        }
        return studentOk(a).toString();
    }

    /** ExamQTInfo {examID, courseName}: the paper's questions; those most of the grade lost points on are marked (showAbnormalBlue). */
    static String examQtInfo(Request req) throws Exception {
        req.requireUser();
        JSONArray a = new JSONArray();
        for (JSONObject q : questions(req.state, currentExam(req.str("examID")), req.str("courseName"))) {
            a.put(teacherQuestion(req.state, q, null).put("showAbnormalBlue", rate(req.state, q) < 0.6));
        }
        return studentOk(a).toString();
    }
}
