package stubserver.handlers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Reject;
import stubserver.Request;
import stubserver.State;
import stubserver.Times;
import stubserver.User;

/**
 * Homework: the list, detail, publishing (normal, objective, from the question bank),
 * attachments, delete (MyHomework/Main_HomeWork.ashx, the publish actions of Tiku_1.ashx), the
 * students' answers (AnswerHomework.ashx), objective answers scored at once, the teacher's
 * submission list and correction (CorrentHomework.ashx), the class/student picker
 * (MyClass/GetClassInfo.ashx getClassStudent) and the feedback page (MobileWeb/FeedBackHw.aspx).
 * Written from the app's callers: ui/myhomework/** and Main_HomeWorkService, UserInfo_Service.
 * Signing is NoticeHandlers' addSign (tags "homework"; table signs), the bank search its
 * ResourceHandlers'; files come through the upload socket and are served by
 * NoticeHandlers.UPLOADED_FILE.
 *
 * <p>Tables: homework (id, title, content, method, answer, addDate, authorId, classId, subjectId;
 * toUserId for a homework sent to one student; endAswTime, isAutoCorrent, hwType
 * single/multiple/judge, jdgType, choiseCount, rightAsw, typeTag "tk" for the bank), hwattach (a
 * teacher's attachment: id = the app's temp id, section content/method/answer, typeId, fileName,
 * timeCount, authorId, homeworkIds once published), hwanswer (a student's answer: id, homeworkId,
 * studentId, type 1 text/2 image/3 video/4 audio, answer, fileName, duration, addDate), hwcorrect
 * (a correction: id, homeworkId, studentId, teacherId, type, content, fileName, duration, isRight,
 * score, addDate; the type "1" row holds score and comment), hwfeedback (homeworkId, userId,
 * content, addDate), hwlisted (a parent's child whose homework list he asked last: parentId,
 * studentId).
 */
public final class HomeworkHandlers {

    private HomeworkHandlers() {
    }

    private static final String E = "/ESEduMobileURL";
    static final String MAIN = E + "/MyHomework/Main_HomeWork.ashx";
    static final String TIKU = E + "/MyHomework/Tiku_1.ashx";
    static final String CORRENT = E + "/MyHomework/CorrentHomework.ashx";
    static final String ANSWER = E + "/MyHomework/AnswerHomework.ashx";
    static final String FEEDBACK = E + "/MobileWeb/FeedBackHw.aspx";

    public static void register(Registry r) {
        r.register(MAIN, "getHomeWorkListAction", HomeworkHandlers::list);
        r.register(MAIN, "delHomeWorkAction", HomeworkHandlers::delete);
        r.register(MAIN, "addWithAttachHW", HomeworkHandlers::addAttach);
        r.register(MAIN, "delAttachHW", HomeworkHandlers::delAttach);
        r.register(MAIN, "cancelPublishHomeWork", HomeworkHandlers::cancelPublish);
        r.register(MAIN, new String[] {"PublishHwAction", "AddNewHwAction", "addObjectiveHw"}, HomeworkHandlers::publish);
        r.register(TIKU, new String[] {"addTikuSubjectHw", "addTikuObjectiveHw"}, HomeworkHandlers::publish);
        r.register(E + "/MyClass/GetClassInfo.ashx", "getClassStudent", HomeworkHandlers::classStudent);

        r.register(ANSWER, "saveHwUserAnswer", HomeworkHandlers::saveAnswer);
        r.register(ANSWER, new String[] {"dropStuHwAnswer", "removeStuAttach"}, req -> drop(req, "hwanswer", "studentId"));

        r.register(CORRENT, "getObjectiveOpts", HomeworkHandlers::objectiveOpts);
        r.register(CORRENT, "autoCorrentAnswer", HomeworkHandlers::autoCorrent);
        r.register(CORRENT, "getStuAnswerList", HomeworkHandlers::answerList);
        r.register(CORRENT, "getStuAnswerDetail", HomeworkHandlers::answerDetail);
        r.register(CORRENT, "getCorrentResult", HomeworkHandlers::correctResult);
        r.register(CORRENT, "correntHomeWork", HomeworkHandlers::correct);
        r.register(CORRENT, new String[] {"dropTchCorrentHw", "removeTchCorrentHw"}, req -> drop(req, "hwcorrect", "teacherId"));
        r.registerRaw(FEEDBACK, HomeworkHandlers::feedbackPage);

        r.register(MAIN, "getHWDetailtAllInfo", HomeworkHandlers::detail);
    }

    // ---- who sees what ----

    /** The students a homework row goes to: its one student, or the students of its class. */
    static List<User> students(State s, JSONObject hw) {
        List<User> l = new ArrayList<>();
        for (User u : s.users) {
            if (u.userType.equals("3") && (hw.optString("toUserId").isEmpty()
                    ? u.classId.equals(hw.optString("classId")) : u.id.equals(hw.optString("toUserId")))) {
                l.add(u);
            }
        }
        return l;
    }

    /** Teachers see what they wrote and the homework of their classes; students and parents theirs. */
    static boolean sees(State s, JSONObject hw, User u, User student) {
        if (hw.optString("authorId").equals(u.id)) {
            return true;
        }
        if (student != null) {
            return students(s, hw).contains(student);
        }
        return hw.optString("toUserId").isEmpty() && s.classIdsOf(u).contains(hw.optString("classId"));
    }

    static JSONObject homework(Request req, User u, String... keys) {
        JSONObject hw = req.state.row("homework", req.str(keys).trim());
        if (hw == null || !sees(req.state, hw, u, req.student(u))) {
            throw new Reject("NONE_DATA");
        }
        return hw;
    }

    static List<JSONObject> rows(State s, String table, String homeworkId, String studentId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : s.table(table)) {
            if (r.optString("homeworkId").equals(homeworkId) && r.optString("studentId").equals(studentId)) {
                l.add(r);
            }
        }
        return l;
    }

    /** The type "1" correction of a student (score, right, comment), or null. */
    static JSONObject marking(State s, String homeworkId, String studentId) {
        for (JSONObject r : rows(s, "hwcorrect", homeworkId, studentId)) {
            if (r.optString("type").equals("1")) {
                return r;
            }
        }
        return null;
    }

    static String fileUrl(Request req, String fileName) {
        return req.fileUrl(NoticeHandlers.UPLOADED_FILE, fileName);
    }

    static boolean has(JSONArray a, String id) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    static String now() {
        return Times.now();
    }

    // ---- list, detail, delete ----

    /**
     * getHomeWorkListAction {userID, loginName, userType, classId, pageSize, loadCount,
     * firstRecordId, isLoadNewData, getListViewCount, mStudentId} (no tokenKey) ->
     * {"UserType", "children":[{id,title,imgURL,className,classID,userName,isStudentDid,addDate}]}.
     */
    static String list(Request req) throws Exception {
        State s = req.state;
        User u = s.user(req.str("userID"));
        if (u == null || !u.loginName.equals(req.str("loginName"))) {
            return "";
        }
        if (s.school(u) == null) {
            return "NO_CORRESPONDING_SCHOOL";
        }
        User student = req.student(u);
        if (u.is("4") && student != null) {
            s.table("hwlisted").removeIf(r -> r.optString("parentId").equals(u.id));
            s.table("hwlisted").add(new JSONObject().put("parentId", u.id).put("studentId", student.id));
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject hw : Paging.newestFirst(s.table("homework"))) {
            if (sees(s, hw, u, student)) {
                mine.add(hw);
            }
        }
        List<JSONObject> page = NoticeHandlers.page(mine, req, hw -> hw.optString("id"));
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray arr = new JSONArray();
        for (JSONObject hw : page) {
            User author = s.user(hw.optString("authorId"));
            arr.put(new JSONObject().put("id", hw.optString("id")).put("title", hw.optString("title"))
                    .put("imgURL", "").put("className", NoticeHandlers.className(s, hw.optString("classId")))
                    .put("classID", hw.optString("classId")).put("userName", author == null ? "" : author.name)
                    .put("isStudentDid", String.valueOf(student != null
                            && !rows(s, "hwanswer", hw.optString("id"), student.id).isEmpty()))
                    .put("addDate", hw.optString("addDate")));
        }
        return new JSONObject().put("UserType", u.userType).put("children", arr).toString();
    }

    private static JSONArray section(Request req, JSONObject hw, String section, String textKey, String text) throws Exception {
        JSONArray a = new JSONArray();
        String id = hw.optString("id");
        boolean bank = hw.optString("typeTag").equals("tk");
        if (!text.isEmpty()) {
            a.put(new JSONObject().put("ID", id + "-" + section).put("HomeworkID", id).put(textKey, text)
                    .put("Type", bank ? "2" : "1").put("TimeSpan", "").put("TypeTag", ""));
        }
        for (JSONObject at : req.state.table("hwattach")) {
            JSONArray hws = at.optJSONArray("homeworkIds");
            if (at.optString("section").equals(section) && has(hws, id)) {
                a.put(new JSONObject().put("ID", at.optString("id")).put("HomeworkID", id)
                        .put(textKey, fileUrl(req, at.optString("fileName"))).put("Type", at.optString("typeId"))
                        .put("TimeSpan", at.optString("timeCount")).put("TypeTag", section));
            }
        }
        return a;
    }

    /**
     * getHWDetailtAllInfo {tokenKey, userId, loginName, userType, homeWorkID} -> baseInfo,
     * contents, methods, answers (Type 1 text, else the file's address) and the caller's
     * isSigned, isStuAnswered, isCorrented, isCanAswHw, endAswHwTime, judgeType, hwType;
     * NONE_ACTION for a homework the caller does not see.
     */
    static String detail(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject hw = s.row("homework", req.str("homeWorkID", "homeWorkId").trim());
        User student = detailStudent(req, u, hw);
        if (hw == null || !sees(s, hw, u, student)) {
            return "NONE_ACTION";
        }
        String id = hw.optString("id");
        String end = hw.optString("endAswTime");
        JSONObject base = new JSONObject().put("txtTitle", hw.optString("title"))
                .put("txtContent", hw.optString("content")).put("txtMethod", hw.optString("method"))
                .put("txtAnswer", hw.optString("answer")).put("isAutoCorrent", hw.optString("isAutoCorrent", "false"))
                .put("txtTypeTag", hw.optString("typeTag"));
        String sid = student == null ? "" : student.id;
        return new JSONObject().put("baseInfo", new JSONArray().put(base))
                .put("contents", section(req, hw, "content", "Content", hw.optString("content")))
                .put("methods", section(req, hw, "method", "SolvingIdeas", hw.optString("method")))
                .put("answers", section(req, hw, "answer", "Answer", hw.optString("answer")))
                .put("isSigned", String.valueOf(NoticeHandlers.signed(s, "homework", id, u.id)))
                .put("isStuAnswered", String.valueOf(!rows(s, "hwanswer", id, sid).isEmpty()))
                .put("isCorrented", String.valueOf(marking(s, id, sid) != null))
                .put("isCanAswHw", String.valueOf(!end.isEmpty() && Times.millis(end) > System.currentTimeMillis()))
                .put("endAswHwTime", end).put("judgeType", hw.optString("jdgType"))
                .put("hwType", hw.optString("hwType")).toString();
    }

    /**
     * The student of a detail call. The app names no child in a parent's: the child whose homework
     * list he asked last (hwlisted), else any child of his who sees the homework.
     */
    static User detailStudent(Request req, User u, JSONObject hw) {
        List<User> kids = new ArrayList<>();
        for (JSONObject r : req.state.table("hwlisted")) {
            if (r.optString("parentId").equals(u.id)) {
                kids.add(req.state.user(r.optString("studentId")));
            }
        }
        kids.addAll(req.state.childrenOf(u));
        for (User k : kids) {
            if (hw != null && req.str("mStudentId").isEmpty() && sees(req.state, hw, u, k)) {
                return k;
            }
        }
        return req.student(u);
    }

    /** delHomeWorkAction {tokenKey, userId, homeWorkId | homeworkId, ...} -> success | NO_RIGHT (not its author). */
    static String delete(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject hw = s.row("homework", req.str("homeWorkId", "homeworkId").trim());
        if (hw == null) {
            return "False";
        }
        if (!hw.optString("authorId").equals(u.id)) {
            return "NO_RIGHT";
        }
        String id = hw.optString("id");
        s.table("homework").remove(hw);
        for (String t : new String[] {"hwanswer", "hwcorrect", "hwfeedback"}) {
            s.table(t).removeIf(r -> r.optString("homeworkId").equals(id));
        }
        s.table("signs").removeIf(r -> r.optString("tags").equals("homework") && r.optString("replyId").equals(id));
        return "success";
    }

    // ---- publishing ----

    static User teacher(Request req) {
        User u = req.requireUser();
        if (!u.is("2")) {
            throw new Reject("NO_RIGHT");
        }
        return u;
    }

    /**
     * addWithAttachHW {tokenKey, userId, loginName, userName, attachId, classID, fileName,
     * typeName (content/method/answer), typeId, timeCount} -> success: an attachment of a homework
     * not yet published (the file came through the upload socket under fileName).
     */
    static String addAttach(Request req) throws Exception {
        User u = teacher(req);
        req.state.table("hwattach").add(new JSONObject().put("id", req.str("attachId")).put("section", req.str("typeName"))
                .put("typeId", req.str("typeId")).put("fileName", req.str("fileName"))
                .put("timeCount", req.str("timeCount")).put("authorId", u.id).put("addDate", now()));
        return "success";
    }

    /** delAttachHW {tokenKey, userId, loginName, userType, mTag, attachID} -> success. */
    static String delAttach(Request req) throws Exception {
        User u = teacher(req);
        boolean gone = req.state.table("hwattach").removeIf(a -> a.optString("id").equals(req.str("attachID"))
                && a.optString("section").equals(req.str("mTag")) && a.optString("authorId").equals(u.id));
        return gone ? "success" : "False";
    }

    /** cancelPublishHomeWork {tokenKey, userId, ..., ccontentIDs, cmethodIDs, canswerIDs} -> success. */
    static String cancelPublish(Request req) throws Exception {
        User u = teacher(req);
        Set<String> ids = new LinkedHashSet<>();
        for (String k : new String[] {"ccontentIDs", "cmethodIDs", "canswerIDs"}) {
            ids.addAll(NoticeHandlers.split(req.str(k)));
        }
        req.state.table("hwattach").removeIf(a -> ids.contains(a.optString("id")) && a.optString("authorId").equals(u.id)
                && a.optJSONArray("homeworkIds") == null);
        return "success";
    }

    /**
     * PublishHwAction / addObjectiveHw (Main_HomeWork.ashx) and addTikuSubjectHw /
     * addTikuObjectiveHw (Tiku_1.ashx) {tokenKey, userId, txtTitle, txtContent, txtMethod,
     * txtAnswer, classIDs, studentIDs, contentIDs, methodIDs, answerIDs, endAswTime; objective:
     * homeworkType, isAutoCorrent, choiseCount, jdgType, txtRightAsw (bank) or txtAnswer} ->
     * success: one homework row per class, and one per chosen student outside those classes;
     * "False" without a title, a deadline or a receiver the teacher may reach.
     */
    static String publish(Request req) throws Exception {
        State s = req.state;
        User u = teacher(req);
        boolean bank = req.path.toLowerCase().endsWith("tiku_1.ashx");
        boolean objective = req.flag("isAutoCorrent");
        List<String> mine = s.classIdsOf(u);
        List<String> classes = NoticeHandlers.split(req.str("classIDs"));
        List<User> single = new ArrayList<>();
        for (String sid : NoticeHandlers.split(req.str("studentIDs"))) {
            User st = s.user(sid);
            if (st == null || !st.userType.equals("3") || !mine.contains(st.classId)) {
                return "False";
            }
            if (!classes.contains(st.classId)) {
                single.add(st);
            }
        }
        if (!mine.containsAll(classes) || classes.size() + single.size() == 0
                || req.str("txtTitle").trim().isEmpty() || req.str("endAswTime").trim().isEmpty()) {
            return "False";
        }
        List<JSONObject> made = new ArrayList<>();
        List<String> targets = new ArrayList<>(classes);
        for (User st : single) {
            targets.add("student:" + st.id);
        }
        for (String t : targets) {
            String cls = t.startsWith("student:") ? s.user(t.substring(8)).classId : t;
            JSONObject hw = new JSONObject().put("id", s.nextId("homework")).put("title", req.str("txtTitle").trim())
                    .put("content", req.str("txtContent")).put("method", req.str("txtMethod"))
                    .put("answer", bank && objective ? "" : req.str("txtAnswer"))
                    .put("addDate", now()).put("authorId", u.id).put("classId", cls)
                    .put("subjectId", subjectOf(s, u, cls)).put("endAswTime", req.str("endAswTime").trim())
                    .put("isAutoCorrent", String.valueOf(objective)).put("typeTag", bank ? "tk" : "");
            if (t.startsWith("student:")) {
                hw.put("toUserId", t.substring(8));
            }
            if (objective) {
                hw.put("hwType", req.str("homeworkType")).put("jdgType", req.str("jdgType"))
                        .put("choiseCount", req.str("choiseCount"))
                        .put("rightAsw", bank ? req.str("txtRightAsw") : req.str("txtAnswer"));
            }
            s.table("homework").add(hw);
            made.add(hw);
        }
        for (String k : new String[] {"contentIDs", "methodIDs", "answerIDs"}) {
            for (String aid : NoticeHandlers.split(req.str(k))) {
                for (JSONObject a : s.table("hwattach")) {
                    if (a.optString("id").equals(aid) && a.optString("authorId").equals(u.id)) {
                        JSONArray hws = new JSONArray();
                        for (JSONObject hw : made) {
                            hws.put(hw.optString("id"));
                        }
                        a.put("homeworkIds", hws);
                    }
                }
            }
        }
        return "success";
    }

    static String subjectOf(State s, User u, String classId) {
        for (JSONObject t : s.table("teaching")) {
            if (t.optString("teacherId").equals(u.id) && t.optString("classId").equals(classId)) {
                return t.optString("subjectId");
            }
        }
        return "";
    }

    /** getClassStudent {tokenKey, userId} -> {class:[{ID,Name}], student:[{ID,Name}]}: the teacher's classes and their students. */
    static String classStudent(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONArray cls = new JSONArray();
        JSONArray stu = new JSONArray();
        for (String c : s.classIdsOf(u)) {
            cls.put(new JSONObject().put("ID", c).put("Name", NoticeHandlers.className(s, c)));
            for (User m : s.users) {
                if (m.userType.equals("3") && m.classId.equals(c)) {
                    stu.put(new JSONObject().put("ID", m.id).put("Name", m.name));
                }
            }
        }
        return new JSONObject().put("class", cls).put("student", stu).toString();
    }

    // ---- answers ----

    static User answeringStudent(Request req, JSONObject hw) {
        User u = req.requireUser();
        if (!u.userType.equals("3") || !students(req.state, hw).contains(u)) {
            throw new Reject("NO_RIGHT");
        }
        String end = hw.optString("endAswTime");
        if (end.isEmpty() || Times.millis(end) <= System.currentTimeMillis()) {
            throw new Reject("TIME_OUT");
        }
        return u;
    }

    /**
     * saveHwUserAnswer {tokenKey, userId, contentId, homeWorkId, userAnswer, type, duration,
     * fileName, classID} -> success; NO_RIGHT for others than its students, TIME_OUT after the
     * deadline, CORRENTED once marked.
     */
    static String saveAnswer(Request req) throws Exception {
        State s = req.state;
        JSONObject hw = s.row("homework", req.str("homeWorkId").trim());
        if (hw == null) {
            return "NONE_DATA";
        }
        User u = answeringStudent(req, hw);
        if (marking(s, hw.optString("id"), u.id) != null) {
            return "CORRENTED";
        }
        s.table("hwanswer").add(new JSONObject().put("id", req.str("contentId")).put("homeworkId", hw.optString("id"))
                .put("studentId", u.id).put("type", req.str("type")).put("answer", req.str("userAnswer"))
                .put("fileName", req.str("fileName")).put("duration", req.str("duration")).put("addDate", now()));
        return "success";
    }

    /**
     * dropStuHwAnswer / removeStuAttach {tokenKey, userId, contextIds | contextId, homeWorkId} and
     * dropTchCorrentHw / removeTchCorrentHw: the caller's own rows of that homework go -> success.
     */
    static String drop(Request req, String table, String ownerKey) throws Exception {
        User u = req.requireUser();
        List<String> ids = NoticeHandlers.split(req.str("contextIds", "contextId"));
        String hw = req.str("homeWorkId").trim();
        req.state.table(table).removeIf(r -> ids.contains(r.optString("id")) && r.optString("homeworkId").equals(hw)
                && r.optString(ownerKey).equals(u.id));
        return "success";
    }

    /** getObjectiveOpts {tokenKey, userId, homeworkId} -> {children:[{type, isAutoCorrent, jdgType, OptsCount}]}. */
    static String objectiveOpts(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject hw = homework(req, u, "homeworkId");
        return new JSONObject().put("children", new JSONArray().put(new JSONObject().put("type", hw.optString("hwType"))
                .put("isAutoCorrent", hw.optString("isAutoCorrent")).put("jdgType", hw.optString("jdgType"))
                .put("OptsCount", hw.optString("choiseCount")))).toString();
    }

    /** Full marks of an objective homework. */
    static final String FULL_SCORE = "10";

    /**
     * autoCorrentAnswer {tokenKey, userId, homeworkId, userAnswer} -> success: the answer is kept
     * and marked at once against the right answer (letters in any order; judge true/false).
     */
    static String autoCorrent(Request req) throws Exception {
        State s = req.state;
        JSONObject hw = s.row("homework", req.str("homeworkId").trim());
        if (hw == null || !hw.optString("isAutoCorrent").equals("true")) {
            return "NONE_DATA";
        }
        User u = answeringStudent(req, hw);
        String id = hw.optString("id");
        if (marking(s, id, u.id) != null) {
            return "CORRENTED";
        }
        String answer = req.str("userAnswer").trim();
        boolean right = letters(answer).equals(letters(hw.optString("rightAsw")));
        s.table("hwanswer").add(new JSONObject().put("id", id + "-" + u.id).put("homeworkId", id).put("studentId", u.id)
                .put("type", "1").put("answer", answer).put("fileName", "").put("duration", "").put("addDate", now()));
        s.table("hwcorrect").add(new JSONObject().put("id", id + "-" + u.id + "-auto").put("homeworkId", id)
                .put("studentId", u.id).put("teacherId", "").put("type", "1").put("content", "")
                .put("isRight", String.valueOf(right)).put("score", right ? FULL_SCORE : "0").put("addDate", now()));
        return "success";
    }

    private static String letters(String a) {
        char[] c = a.trim().toUpperCase().toCharArray();
        java.util.Arrays.sort(c);
        return new String(c);
    }

    // ---- the teacher's side ----

    static JSONObject taughtHomework(Request req, User u, String... keys) {
        JSONObject hw = req.state.row("homework", req.str(keys).trim());
        if (hw == null || !(hw.optString("authorId").equals(u.id)
                || (u.is("2") && req.state.classIdsOf(u).contains(hw.optString("classId"))))) {
            throw new Reject("NONE_DATA");
        }
        return hw;
    }

    /**
     * getStuAnswerList {tokenKey, userId, homeworkId, pageSize, loadCount, isLoadNewData,
     * witchStatus 0 submitted / 1 not submitted / 2 corrected / 3 not corrected} ->
     * {children:[{StudentId, AddDate, Name, HeadImg, CorrentStatus, SubmitStatus}]}, the latest
     * submissions first.
     */
    static String answerList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject hw = taughtHomework(req, u, "homeworkId");
        if (req.flag("isLoadNewData")) {
            return "NONE_DATA";
        }
        String want = req.str("witchStatus");
        List<JSONObject> out = new ArrayList<>();
        for (User st : students(s, hw)) {
            List<JSONObject> ans = rows(s, "hwanswer", hw.optString("id"), st.id);
            boolean submitted = !ans.isEmpty();
            boolean corrected = marking(s, hw.optString("id"), st.id) != null;
            boolean keep = want.equals("1") ? !submitted : want.equals("2") ? corrected
                    : want.equals("3") ? submitted && !corrected : submitted;
            if (keep) {
                String date = "";
                for (JSONObject a : ans) {
                    date = Times.after(a.optString("addDate"), date) ? a.optString("addDate") : date;
                }
                out.add(new JSONObject().put("StudentId", st.id).put("AddDate", date).put("Name", st.name)
                        .put("HeadImg", "").put("CorrentStatus", String.valueOf(corrected))
                        .put("SubmitStatus", String.valueOf(submitted)));
            }
        }
        List<JSONObject> page = Paging.slice(Paging.newestFirst(rename(out)), req.num("loadCount", 0)
                * Math.max(1, req.num("pageSize", 10)), Math.max(1, req.num("pageSize", 10)));
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray arr = new JSONArray();
        for (JSONObject o : page) {
            o.remove("addDate");
            arr.put(o);
        }
        return new JSONObject().put("children", arr).toString();
    }

    /** Rows with an "addDate" copy of AddDate, for Paging.newestFirst. */
    private static List<JSONObject> rename(List<JSONObject> l) throws Exception {
        for (JSONObject o : l) {
            o.put("addDate", o.optString("AddDate"));
        }
        return l;
    }

    /** The student a correction call is about, when the caller may see it (himself, his parent, the teacher). */
    static JSONObject aboutStudent(Request req, User u, User[] student, String hwKey) {
        State s = req.state;
        String sid = req.str("studentId").trim();
        User st = s.user(sid.isEmpty() ? u.id : sid);
        JSONObject hw = s.row("homework", req.str(hwKey).trim());
        boolean teacher = hw != null && st != null && (hw.optString("authorId").equals(u.id)
                || (u.is("2") && s.classIdsOf(u).contains(hw.optString("classId"))));
        boolean own = st != null && (st.id.equals(u.id) || u.children.contains(st.id));
        if (hw == null || st == null || !students(s, hw).contains(st) || !(teacher || own)) {
            throw new Reject("NONE_DATA");
        }
        student[0] = st;
        return hw;
    }

    /** getStuAnswerDetail {tokenKey, userId, studentId, homeWorkId} -> {children:[{ID, Answer, Type, TimeSpan}]} (files as addresses). */
    static String answerDetail(Request req) throws Exception {
        User u = req.requireUser();
        User[] st = new User[1];
        JSONObject hw = aboutStudent(req, u, st, "homeWorkId");
        JSONArray arr = new JSONArray();
        for (JSONObject a : rows(req.state, "hwanswer", hw.optString("id"), st[0].id)) {
            boolean text = a.optString("type").equals("1");
            arr.put(new JSONObject().put("ID", a.optString("id"))
                    .put("Answer", text ? a.optString("answer") : fileUrl(req, a.optString("fileName")))
                    .put("Type", a.optString("type")).put("TimeSpan", a.optString("duration")));
        }
        return arr.length() == 0 ? "NONE_DATA" : new JSONObject().put("children", arr).toString();
    }

    /**
     * getCorrentResult {tokenKey, userId, studentId, homeWorkId} -> {txtContent:[{ID, score,
     * isRight, content, rightAsw, studentAsw, isHasMedia, rightAswHasMedia, addDate}],
     * mediaContent:[{ID, content, type, timeSpan, addDate}]}; NONE_DATA before the marking.
     */
    static String correctResult(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        User[] st = new User[1];
        JSONObject hw = aboutStudent(req, u, st, "homeWorkId");
        String id = hw.optString("id");
        JSONObject mark = marking(s, id, st[0].id);
        if (mark == null) {
            return "NONE_DATA";
        }
        String stuText = "";
        boolean stuMedia = false;
        for (JSONObject a : rows(s, "hwanswer", id, st[0].id)) {
            if (a.optString("type").equals("1")) {
                stuText = a.optString("answer");
            } else {
                stuMedia = true;
            }
        }
        boolean rightMedia = false;
        for (JSONObject a : s.table("hwattach")) {
            JSONArray hws = a.optJSONArray("homeworkIds");
            rightMedia |= a.optString("section").equals("answer") && has(hws, id);
        }
        rightMedia |= hw.optString("typeTag").equals("tk") && !hw.optString("answer").isEmpty();
        String rightAsw = hw.optString("isAutoCorrent").equals("true") ? hw.optString("rightAsw") : hw.optString("answer");
        JSONArray media = new JSONArray();
        for (JSONObject c : rows(s, "hwcorrect", id, st[0].id)) {
            if (!c.optString("type").equals("1")) {
                media.put(new JSONObject().put("ID", c.optString("id")).put("content", fileUrl(req, c.optString("fileName")))
                        .put("type", c.optString("type")).put("timeSpan", c.optString("duration"))
                        .put("addDate", c.optString("addDate")));
            }
        }
        JSONObject txt = new JSONObject().put("ID", mark.optString("id")).put("score", mark.optString("score"))
                .put("isRight", mark.optString("isRight").equals("true") ? "正确"
                        : mark.optString("isRight").equals("false") ? "错误" : "")
                .put("content", mark.optString("content")).put("rightAsw", rightAsw).put("studentAsw", stuText)
                .put("isHasMedia", String.valueOf(stuMedia)).put("rightAswHasMedia", String.valueOf(rightMedia))
                .put("addDate", mark.optString("addDate"));
        return new JSONObject().put("txtContent", new JSONArray().put(txt)).put("mediaContent", media).toString();
    }

    /**
     * correntHomeWork {tokenKey, userId, studentId, contentId, homeWorkId, userAnswer, type,
     * duration, fileName, classID, isRight, score} -> success. Type "1" is the comment with score
     * and right/wrong (a new one replaces the old); other types are correction files (a corrected
     * image, audio, video). Only a student who submitted can be marked.
     */
    static String correct(Request req) throws Exception {
        State s = req.state;
        User u = teacher(req);
        JSONObject hw = taughtHomework(req, u, "homeWorkId");
        User st = s.user(req.str("studentId").trim());
        String id = hw.optString("id");
        if (st == null || !students(s, hw).contains(st) || rows(s, "hwanswer", id, st.id).isEmpty()) {
            return "NONE_DATA";
        }
        String type = req.str("type");
        if (type.equals("1")) {
            String score = req.str("score").trim();
            if (!score.isEmpty() && !score.matches("\\d+(\\.\\d+)?")) {
                return "False";
            }
            s.table("hwcorrect").remove(marking(s, id, st.id));
        }
        s.table("hwcorrect").add(new JSONObject().put("id", req.str("contentId")).put("homeworkId", id)
                .put("studentId", st.id).put("teacherId", u.id).put("type", type).put("content", req.str("userAnswer"))
                .put("fileName", req.str("fileName")).put("duration", req.str("duration"))
                .put("isRight", req.str("isRight")).put("score", req.str("score").trim()).put("addDate", now()));
        return "success";
    }

    // ---- feedback page ----

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * MobileWeb/FeedBackHw.aspx?tokenKey&userId&homeworkId: the homework's feedback page for its
     * teachers (FeedBackHwActivity, shown to users who are no student or parent): how many
     * students signed, submitted and were corrected, the notes left so far, and a form
     * (POST content=...) that adds a note.
     */
    static void feedbackPage(Request req, HttpExchange ex) throws Exception {
        State s = req.state;
        User u = s.userByToken(req.query.getOrDefault("tokenKey", ""));
        JSONObject hw = s.row("homework", req.query.getOrDefault("homeworkId", ""));
        String html;
        int status = 200;
        if (u == null || !u.id.equals(req.query.getOrDefault("userId", ""))) {
            html = "<html><body><p>OVERDUE_KEY</p></body></html>";
            status = 403;
        } else if (hw == null || !sees(s, hw, u, req.student(u)) || u.userType.equals("3") || u.is("4")) {
            html = "<html><body><p>无记录！</p></body></html>";
            status = 404;
        } else {
            String id = hw.optString("id");
            if (req.method.equals("POST")) {
                String content = "";
                for (String part : req.body.split("&")) {
                    if (part.startsWith("content=")) {
                        content = URLDecoder.decode(part.substring(8), StandardCharsets.UTF_8).trim();
                    }
                }
                if (!content.isEmpty()) {
                    s.table("hwfeedback").add(new JSONObject().put("id", s.nextId("hwfeedback")).put("homeworkId", id)
                            .put("userId", u.id).put("content", content).put("addDate", now()));
                }
            }
            List<User> all = students(s, hw);
            int signed = 0;
            int submitted = 0;
            int corrected = 0;
            for (User st : all) {
                signed += NoticeHandlers.signed(s, "homework", id, st.id) ? 1 : 0;
                submitted += rows(s, "hwanswer", id, st.id).isEmpty() ? 0 : 1;
                corrected += marking(s, id, st.id) == null ? 0 : 1;
            }
            StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"/></head><body>");
            b.append("<h3>").append(esc(hw.optString("title"))).append("</h3>");
            b.append("<p id=\"count\">签收 ").append(signed).append("/").append(all.size()).append("，提交 ").append(submitted)
                    .append("/").append(all.size()).append("，已批改 ").append(corrected).append("</p><ul>");
            for (JSONObject f : Paging.newestFirst(s.table("hwfeedback"))) {
                if (f.optString("homeworkId").equals(id)) {
                    User w = s.user(f.optString("userId"));
                    b.append("<li>").append(esc(w == null ? "" : w.name)).append(" ").append(esc(f.optString("addDate")))
                            .append("：").append(esc(f.optString("content"))).append("</li>");
                }
            }
            b.append("</ul><form method=\"post\"><textarea name=\"content\"></textarea><input type=\"submit\" value=\"提交\"/>")
                    .append("</form></body></html>");
            html = b.toString();
        }
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
