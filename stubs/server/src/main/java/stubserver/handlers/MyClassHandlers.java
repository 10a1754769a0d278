package stubserver.handlers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Request;
import stubserver.State;
import stubserver.StubServer;
import stubserver.Times;
import stubserver.User;

/**
 * My class: class picker, class notices (publish, list, detail, delete), the users who have not
 * read a class notice and the SMS reminders sent to them, class album list and creation, class
 * files, class activity videos, the homework error set of a class and the exam error questions.
 * Written from the app's callers: ui/myclass/** (ClassService, ClassNoticeList_Service,
 * NoticeTempService, UserInfo_Service.getUserStatus, ClassAlbumList_Service,
 * ClassShareList_Service, VideoRes_Service.getClsVideoList, Main_HomeWorkService,
 * ExamErrorService). The photo-wall actions of albums (GetClassAlbumPhotoUrlList, UploadImg,
 * CreateClassAlbum's other actions, GetAlbumClassifyList) are MeHandlers', on the same tables.
 *
 * <p>Tables: classnotice (+ groupId, groupName, memberIds for a notice sent to a group), signs
 * (kept by NoticeHandlers.addSign, tags "classnotice"), groups (NoticeHandlers': schoolId = common,
 * "0" = the owner's own), loginrec (who has logged in the app), smsrecords, albums and photos
 * (MeHandlers'), classshare, clsvideo, errorexam (studentId, homeworkId: homework a student got
 * wrong), exampapers, examerrors (paperId, studentId, question/idea/answer image names).
 *
 * <p>Files: class files and videos arrive through the upload socket under their newname;
 * {@link #FILE} serves them by name, else the text a seeded row keeps ("content"), else
 * a small picture for image names (exam question cuts, video covers).
 */
public final class MyClassHandlers {

    private MyClassHandlers() {
    }

    private static final String E = "/ESEduMobileURL/";
    private static final String CLASS_INFO = E + "MyClass/GetClassInfo.ashx";
    private static final String NOTICE = E + "MyClass/ClsNoticeYnSdjjy.ashx";
    private static final String USER_STATUS = E + "UserInfo/UserStatusYnSdjjy.ashx";
    private static final String ALBUM_LIST = E + "MyClass/GetClassAlbumList_1.ashx";
    private static final String ALBUM = E + "MyClass/CreateClassAlbum.ashx";
    private static final String SHARE_LIST = E + "MyClass/GetClassShareList.ashx";
    private static final String SHARE_SAVE = E + "MyClass/SaveUpLoadFile.ashx";
    private static final String VIDEO = E + "MyClass/ClsExercise.ashx";
    private static final String MY_ERR = E + "MyZone/MyErrorExam.ashx";
    private static final String EXAM_ERR = E + "MyExam/ErrorExam.ashx";
    /** The directory of this area's files, by name. */
    public static final String FILE = E + "MyClass/ClassFiles/";

    /** A 1x1 PNG, for seeded pictures that were never uploaded. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    public static void register(Registry r) {
        r.register(CLASS_INFO, "getClassesInfo", MyClassHandlers::classesInfo);

        r.register(NOTICE, "getClsNoticeTemple", MyClassHandlers::noticeTemple);
        r.register(NOTICE, "addSmsClassNotice", MyClassHandlers::addNotice);
        r.register(NOTICE, "getClassNoticeListAction", MyClassHandlers::noticeList);
        r.register(NOTICE, "getClassNoticeDetailInfo", MyClassHandlers::noticeDetail);
        r.register(NOTICE, "delClassNoticeAction", MyClassHandlers::delNotice);

        r.register(USER_STATUS, "getUserType", req -> req.requireUser().userType);
        r.register(USER_STATUS, "getUserStatusList", MyClassHandlers::userStatusList);
        r.register(USER_STATUS, "saveSendSms", MyClassHandlers::saveSendSms);

        r.register(ALBUM_LIST, "getClassAlbumListAction", MyClassHandlers::classAlbumList);
        r.register(ALBUM, "createClassAlbumAction", MyClassHandlers::createAlbum);

        r.register(SHARE_LIST, "getClassShareListAction", MyClassHandlers::shareList);
        r.register(SHARE_SAVE, "uploadFileAction", MyClassHandlers::saveShare);
        r.register(E + "MyHomework/Main_HomeWork.ashx", "getTeachClassesInfo", MyClassHandlers::teachClasses);
        r.register(VIDEO, "getClsVideoList", MyClassHandlers::videoList);
        r.register(VIDEO, "saveClsExerciseFile", MyClassHandlers::saveVideo);

        r.register(MY_ERR, "getClassErrHwList", MyClassHandlers::classErrHwList);
        r.register(EXAM_ERR, "getSubject", MyClassHandlers::examSubjects);
        r.register(EXAM_ERR, "getErrorExamList", MyClassHandlers::examPapers);
        r.register(EXAM_ERR, "getExamDetail", MyClassHandlers::examDetail);

        r.registerRaw(FILE, MyClassHandlers::file);
    }

    // ---- shared ----

    static String fileUrl(Request req, String name) {
        return name == null || name.isEmpty() ? "" : req.fileUrl(FILE, name);
    }

    /** GET FILE + name -> an uploaded file, else the text a seeded row keeps ("content"), else a picture for image names. */
    static void file(Request req, HttpExchange ex) throws Exception {
        String name = req.fileName();
        byte[] b = StubServer.uploads().file(name);
        for (String t : new String[] {"classshare", "clsvideo"}) {
            for (JSONObject row : req.state.table(t)) {
                if (b == null && row.optString("fileName").equals(name) && row.has("content")) {
                    b = row.optString("content").getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        if (b == null && name.matches("(?i).+\\.(png|jpg|jpeg|gif)")) {
            b = PNG;
        }
        ex.sendResponseHeaders(b == null ? 404 : 200, b == null || b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (b != null) {
                os.write(b);
            }
        }
    }

    /** The class a call is about: a student's or a parent's chosen child's own class, else the sent one. */
    static String classFor(Request req, User u, String sent) {
        User st = req.student(u);
        return st != null ? st.classId : sent;
    }

    /** Whether a user belongs to a class (its student, a child's parent, a teacher of it, a manager of the school). */
    static boolean inClass(State s, User u, String classId) {
        return s.classIdsOf(u).contains(classId);
    }

    /** Teachers of a class (head teacher or teaching it). */
    static boolean teachesClass(State s, User u, String classId) {
        return u.is("2") && inClass(s, u, classId);
    }

    static String userName(State s, String id) {
        User u = s.user(id);
        return u == null ? "" : u.name;
    }

    static List<User> studentsOf(State s, String classId) {
        return NoticeHandlers.classMembers(s, classId, "3");
    }

    /** A list reply: the first load answers its rows (maybe none) with the caller's type; a later page with none answers NONE_DATA. */
    static String listReply(Request req, User u, JSONArray rows) throws Exception {
        boolean first = req.num("loadCount", 0) == 0 && !req.flag("isLoadNewData");
        if (rows.length() == 0 && !first) {
            return "NONE_DATA";
        }
        return new JSONObject().put("children", rows).put("UserType", u.userType).toString();
    }

    /**
     * A page of a newest-first list as these screens ask for it: a header pull gets the rows above
     * the top row shown (firstRecordId); the first page (loadCount 0) and a reload after an add or
     * a delete (getListViewCount > 0) are the top of the list, with getListViewCount rows when that
     * is more than a page; a footer pull counts its pages from the top row shown, so rows added
     * meanwhile do not shift them.
     */
    static List<JSONObject> page(List<JSONObject> rows, Request req) {
        int size = Math.max(1, req.num("pageSize", 10));
        int load = Math.max(0, req.num("loadCount", 0));
        int anchor = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).optString("id").equals(req.str("firstRecordId"))) {
                anchor = i;
            }
        }
        if (req.flag("isLoadNewData")) {
            return anchor < 0 ? new ArrayList<>() : new ArrayList<>(rows.subList(0, anchor));
        }
        if (load == 0 || req.num("getListViewCount", 0) > 0) {
            return Paging.slice(rows, 0, Math.max(size, req.num("getListViewCount", 0)));
        }
        return Paging.slice(rows, Math.max(anchor, 0) + load * size, size);
    }

    // ---- classes ----

    /**
     * getClassesInfo {userID, userType, loginName, passWord, classID} -> {"Children":[{ID,Name,GradeID,GradeName}]}
     * (the classes the user belongs to); ILLEGAL_LOGIN when the login name or password differ.
     */
    static String classesInfo(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        if (!u.loginName.equals(req.str("loginName")) || !u.password.equals(req.str("passWord"))) {
            return "ILLEGAL_LOGIN";
        }
        if (s.school(u) == null) {
            return "NO_CORRESPONDING_SCHOOL";
        }
        JSONArray a = new JSONArray();
        for (String id : s.classIdsOf(u)) {
            a.put(classJson(s, id));
        }
        return a.length() == 0 ? "NONE_DATA" : new JSONObject().put("Children", a).toString();
    }

    static JSONObject classJson(State s, String id) throws Exception {
        return new JSONObject().put("ID", id).put("Name", NoticeHandlers.className(s, id))
                .put("GradeID", s.gradeIdOfClass(id)).put("GradeName", NoticeHandlers.gradeNameOfClass(s, id));
    }

    // ---- class notices ----

    /** Common groups of the user's school and his own groups, as getClsNoticeTemple lists them. */
    static JSONArray noticeGroups(State s, User u, boolean common) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject g : s.table("groups")) {
            boolean isCommon = g.optString("schoolId").equals(u.schoolId);
            boolean mine = g.optString("userId").equals(u.id) && g.optString("schoolId", "0").equals("0");
            if (common ? isCommon : mine) {
                a.put(new JSONObject().put("ID", g.optString("id")).put("Name", g.optString("name"))
                        .put("UserCount", String.valueOf(NoticeHandlers.ids(g.optJSONArray("members")).size()))
                        .put("Tags", common ? "common" : "custom"));
            }
        }
        return a;
    }

    /**
     * getClsNoticeTemple {userId} -> {School:[{ID,Name}], SendSmsRight, Class:[{ID,Name,GradeID,GradeName,Count}],
     * CommonGroup:[{ID,Name,UserCount,Tags}], CustomGroup:[...]}; teachers only (else NO_RIGHT).
     */
    static String noticeTemple(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        if (!u.is("2")) {
            return "NO_RIGHT";
        }
        JSONObject school = s.school(u);
        if (school == null) {
            return "ENVEN_NO_RIGHT";
        }
        JSONArray classes = new JSONArray();
        for (String id : s.classIdsOf(u)) {
            classes.put(classJson(s, id).put("Count", String.valueOf(studentsOf(s, id).size())));
        }
        return new JSONObject()
                .put("School", new JSONArray().put(new JSONObject().put("ID", school.optString("id"))
                        .put("Name", school.optString("name"))))
                .put("SendSmsRight", "true").put("Class", classes)
                .put("CommonGroup", noticeGroups(s, u, true)).put("CustomGroup", noticeGroups(s, u, false)).toString();
    }

    /**
     * addSmsClassNotice {userId, classIds, title, content, commonGroupIds, customGroupIds, isSendSms}
     * -> "success": one notice per class and per group. NO_RIGHT for a class or group the teacher may not use.
     */
    static String addNotice(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        List<String> classes = NoticeHandlers.split(req.str("classIds"));
        List<String> groups = NoticeHandlers.split(req.str("commonGroupIds"));
        groups.addAll(NoticeHandlers.split(req.str("customGroupIds")));
        String title = req.str("title").trim();
        String content = req.str("content").trim();
        if (!u.is("2")) {
            return "NO_RIGHT";
        }
        if (title.isEmpty() || content.isEmpty() || classes.size() + groups.size() == 0) {
            return "false";
        }
        for (String c : classes) {
            if (!teachesClass(s, u, c)) {
                return "NO_RIGHT";
            }
        }
        for (String g : groups) {
            JSONObject grp = s.row("groups", g);
            if (grp == null || !NoticeHandlers.groupVisible(grp, u)) {
                return "NO_RIGHT";
            }
        }
        String now = Times.now();
        for (String c : classes) {
            s.table("classnotice").add(new JSONObject().put("id", s.nextId("classnotice")).put("title", title)
                    .put("content", content).put("addDate", now).put("authorId", u.id).put("classId", c));
        }
        for (String g : groups) {
            JSONObject grp = s.row("groups", g);
            s.table("classnotice").add(new JSONObject().put("id", s.nextId("classnotice")).put("title", title)
                    .put("content", content).put("addDate", now).put("authorId", u.id).put("groupId", g)
                    .put("groupName", grp.optString("name"))
                    .put("memberIds", new JSONArray(NoticeHandlers.ids(grp.optJSONArray("members")))));
        }
        return "success";
    }

    /** Whether a class notice shows in the list of a class for this user. */
    static boolean noticeShown(JSONObject n, User u, User student, String classId) {
        if (n.has("groupId")) {
            List<String> members = NoticeHandlers.ids(n.optJSONArray("memberIds"));
            return n.optString("authorId").equals(u.id) || members.contains(u.id)
                    || (student != null && members.contains(student.id));
        }
        return n.optString("classId").equals(classId);
    }

    /**
     * getClassNoticeListAction {loginName, userId, classId, userType, paging, getListViewCount, [mStudentId]}
     * -> {"children":[{id,title,content,headImgUrl,userName,classId,addDate}], "UserType"}.
     */
    static String noticeList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        User student = req.student(u);
        String c = classFor(req, u, req.str("classId"));
        if (!inClass(s, u, c) && !(student != null && student.classId.equals(c))) {
            return "NONE_DATA";
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : Paging.newestFirst(s.table("classnotice"))) {
            if (noticeShown(n, u, student, c)) {
                rows.add(n);
            }
        }
        JSONArray a = new JSONArray();
        for (JSONObject n : page(rows, req)) {
            a.put(new JSONObject().put("id", n.optString("id")).put("title", n.optString("title"))
                    .put("content", n.optString("content")).put("headImgUrl", "")
                    .put("userName", userName(s, n.optString("authorId"))).put("classId", n.optString("classId"))
                    .put("addDate", n.optString("addDate")));
        }
        return listReply(req, u, a);
    }

    static boolean signedBy(State s, String noticeId, String userId) {
        for (JSONObject g : s.table("signs")) {
            if (g.optString("tags").equals("classnotice") && g.optString("replyId").equals(noticeId)
                    && g.optString("userId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** getClassNoticeDetailInfo {userId, mId} -> {"children":[{id,title,content,userName,addDate,isSigned,typeTag,className}]}. */
    static String noticeDetail(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject n = s.row("classnotice", req.str("mId"));
        if (n == null) {
            return "NONE_DATA";
        }
        String where = n.has("groupId") ? n.optString("groupName") : NoticeHandlers.className(s, n.optString("classId"));
        return new JSONObject().put("children", new JSONArray().put(new JSONObject().put("id", n.optString("id"))
                .put("title", n.optString("title")).put("content", n.optString("content"))
                .put("userName", userName(s, n.optString("authorId"))).put("addDate", n.optString("addDate"))
                .put("isSigned", String.valueOf(signedBy(s, n.optString("id"), u.id))).put("typeTag", "classnotice")
                .put("className", where))).toString();
    }

    /** delClassNoticeAction {userId, noticeIds} -> "success"; a teacher deletes his own notices or those of his classes. */
    static String delNotice(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        List<JSONObject> del = new ArrayList<>();
        for (String id : NoticeHandlers.split(req.str("noticeIds"))) {
            JSONObject n = s.row("classnotice", id);
            if (n == null) {
                return "NONE_DATA";
            }
            if (!n.optString("authorId").equals(u.id) && !teachesClass(s, u, n.optString("classId"))) {
                return "NO_RIGHT";
            }
            del.add(n);
        }
        for (JSONObject n : del) {
            s.table("classnotice").remove(n);
            s.table("signs").removeIf(g -> g.optString("tags").equals("classnotice")
                    && g.optString("replyId").equals(n.optString("id")));
        }
        return "success";
    }

    // ---- who has not read a class notice; SMS reminders ----

    static boolean loggedIn(State s, String userId) {
        for (JSONObject l : s.table("loginrec")) {
            if (l.optString("userId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    static boolean smsSent(State s, String functionId, String userId) {
        for (JSONObject r : s.table("smsrecords")) {
            if (r.optString("functionID").equals(functionId) && r.optString("receiverId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getUserStatusList {userId, classId, paging, personType ("4" parents, "3" students), loginStatus ("false" =
     * never logged in the app, "unsigned" = logged in, notice not signed), functionType, functionID, isReissue}
     * -> {"children":[{id,userName,telphone,isSendMsg,imgUrl}]}.
     */
    static String userStatusList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        String c = req.str("classId");
        if (!teachesClass(s, u, c)) {
            return "ILLEGAL_LOGIN";
        }
        String fid = req.str("functionID");
        boolean unsigned = req.str("loginStatus").equals("unsigned");
        List<User> out = new ArrayList<>();
        for (User m : NoticeHandlers.classMembers(s, c, req.str("personType").equals("3") ? "3" : "4")) {
            boolean in = loggedIn(s, m.id);
            if (unsigned ? in && !signedBy(s, fid, m.id) : !in) {
                out.add(m);
            }
        }
        List<User> rows = Paging.slice(out, req.num("loadCount", 0) * req.num("pageSize", 10), req.num("pageSize", 10));
        JSONArray a = new JSONArray();
        for (User m : rows) {
            a.put(new JSONObject().put("id", m.id).put("userName", m.name).put("telphone", m.tel)
                    .put("isSendMsg", String.valueOf(smsSent(s, fid, m.id))).put("imgUrl", ""));
        }
        return a.length() == 0 ? "NONE_DATA" : new JSONObject().put("children", a).toString();
    }

    /**
     * saveSendSms {userId, receiveUserIds "a,b", smsContent, functionID, type, classId, isReissue} -> one
     * "success"/"false" per receiver, comma-joined (an unknown receiver or one without a telephone: "false").
     */
    static String saveSendSms(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        List<String> res = new ArrayList<>();
        for (String id : NoticeHandlers.split(req.str("receiveUserIds"))) {
            User m = s.user(id);
            if (m == null || m.tel.isEmpty() || req.str("smsContent").trim().isEmpty()) {
                res.add("false");
                continue;
            }
            s.table("smsrecords").add(new JSONObject().put("id", s.nextId("smsrecords")).put("userId", u.id)
                    .put("receiverId", id).put("tel", m.tel).put("content", req.str("smsContent"))
                    .put("functionID", req.str("functionID")).put("type", req.str("type"))
                    .put("classId", req.str("classId")).put("isReissue", req.str("isReissue"))
                    .put("addDate", Times.now()));
            res.add("success");
        }
        return res.isEmpty() ? "false" : String.join(",", res);
    }

    // ---- albums ----

    /**
     * The rows of a table (newest first) of the class the request names, for one in the class or a
     * parent asking for a child; none for others.
     */
    static List<JSONObject> classRows(Request req, User u, String table) throws Exception {
        State s = req.state;
        String c = classFor(req, u, req.str("classId"));
        List<JSONObject> rows = new ArrayList<>();
        if (inClass(s, u, c) || req.student(u) != null) {
            for (JSONObject r : Paging.newestFirst(s.table(table))) {
                if (r.optString("classId").equals(c)) {
                    rows.add(r);
                }
            }
        }
        return rows;
    }

    /** getClassAlbumListAction {userId, classId, [mStudentId] | userType} -> {"children":[album], "UserType"}. */
    static String classAlbumList(Request req) throws Exception {
        User u = req.requireUser();
        JSONArray a = new JSONArray();
        for (JSONObject al : classRows(req, u, "albums")) {
            if (al.optString("albumType").equals("classAlbum")) {
                a.put(MeHandlers.albumItem(req, al));
            }
        }
        return new JSONObject().put("children", a).put("UserType", u.userType).toString();
    }

    /** createClassAlbumAction {title, content, userID, userName, loginName, userType, classifyId, classID} -> "seccess". */
    static String createAlbum(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        String c = req.str("classID");
        if (!teachesClass(s, u, c)) {
            return "NO_RIGHT";
        }
        if (req.str("title").trim().isEmpty()) {
            return "false";
        }
        s.table("albums").add(new JSONObject().put("id", s.nextId("albums")).put("title", req.str("title").trim())
                .put("descrip", req.str("content")).put("classifyId", req.str("classifyId"))
                .put("albumType", "classAlbum").put("classId", c).put("userId", u.id).put("coverUrl", "").put("addDate", Times.now()));
        return "seccess";
    }

    // ---- class files ----

    /**
     * getClassShareListAction {userId, loginName, classId, paging, getListViewCount, [mStudentId]} ->
     * {"children":[{id,title,classID,userID,userName,addDate,linkUrl,fileType}], "UserType"}.
     */
    static String shareList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONArray a = new JSONArray();
        for (JSONObject r : page(classRows(req, u, "classshare"), req)) {
            a.put(new JSONObject().put("id", r.optString("id")).put("title", r.optString("title"))
                    .put("classID", r.optString("classId")).put("userID", r.optString("userId"))
                    .put("userName", userName(s, r.optString("userId"))).put("addDate", r.optString("addDate"))
                    .put("linkUrl", fileUrl(req, r.optString("fileName"))).put("fileType", r.optString("fileType")));
        }
        return listReply(req, u, a);
    }

    /**
     * getTeachClassesInfo {mUserID, userLoginName, mUserType} (no tokenKey) -> {"Children":[{ID,Name,GradeID,GradeName}]}:
     * the classes a teacher teaches or heads; NO_RIGHT for others.
     */
    static String teachClasses(Request req) throws Exception {
        State s = req.state;
        User u = s.user(req.str("mUserID"));
        if (u == null || !u.loginName.equals(req.str("userLoginName"))) {
            return "ENVEN_NO_RIGHT";
        }
        if (!u.is("2")) {
            return "NO_RIGHT";
        }
        JSONArray a = new JSONArray();
        for (String id : s.classIdsOf(u)) {
            a.put(classJson(s, id));
        }
        return new JSONObject().put("Children", a).toString();
    }

    /**
     * A teacher's save of an uploaded file for a class {classID, title, fileName}: NO_RIGHT for one not
     * teaching the class, "false" without a title or the uploaded file; null when it may be saved.
     */
    static String saveRefusal(Request req, User u) {
        if (!teachesClass(req.state, u, req.str("classID"))) {
            return "NO_RIGHT";
        }
        if (req.str("title").trim().isEmpty() || StubServer.uploads().file(req.str("fileName")) == null) {
            return "false";
        }
        return null;
    }

    /** uploadFileAction {title, classID, userID, userName, fileType, fileName (the upload's newname)} -> "success". */
    static String saveShare(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        String c = req.str("classID");
        String name = req.str("fileName");
        String refused = saveRefusal(req, u);
        if (refused != null) {
            return refused;
        }
        s.table("classshare").add(new JSONObject().put("id", s.nextId("classshare")).put("title", req.str("title").trim())
                .put("classId", c).put("userId", u.id).put("fileType", req.str("fileType")).put("fileName", name)
                .put("addDate", Times.now()));
        return "success";
    }

    // ---- class activity videos ----

    /**
     * getClsVideoList {userId, classId, paging, [mStudentId]} ->
     * {"children":[{ID,VideoName,VideoUpdate,VideoCoverImg,ConvertPath,PlayTimes,UserName}], "UserType"}.
     */
    static String videoList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONArray a = new JSONArray();
        for (JSONObject r : page(classRows(req, u, "clsvideo"), req)) {
            a.put(new JSONObject().put("ID", r.optString("id")).put("VideoName", r.optString("title"))
                    .put("VideoUpdate", r.optString("addDate")).put("VideoCoverImg", fileUrl(req, "video" + r.optString("id") + ".png"))
                    .put("ConvertPath", fileUrl(req, r.optString("fileName"))).put("PlayTimes", r.optString("playTimes", "0"))
                    .put("UserName", userName(s, r.optString("userId"))));
        }
        return listReply(req, u, a);
    }

    /** saveClsExerciseFile {userId, classID, title, fileName, timeCount} -> "success". */
    static String saveVideo(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        String c = req.str("classID");
        String name = req.str("fileName");
        String refused = saveRefusal(req, u);
        if (refused != null) {
            return refused;
        }
        s.table("clsvideo").add(new JSONObject().put("id", s.nextId("clsvideo")).put("title", req.str("title").trim())
                .put("classId", c).put("userId", u.id).put("fileName", name).put("timeCount", req.str("timeCount"))
                .put("playTimes", "0").put("addDate", Times.now()));
        return "success";
    }

    // ---- homework error sets ----

    /** Homework rows of a class that some student got wrong (only this student's, when one is given). */
    static String hwErrList(Request req, User u, String classId, User student) throws Exception {
        State s = req.state;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject hw : Paging.newestFirst(s.table("homework"))) {
            if (!classId.isEmpty() && !hw.optString("classId").equals(classId)) {
                continue;
            }
            Set<String> wrong = new LinkedHashSet<>();
            for (JSONObject e : s.table("errorexam")) {
                if (e.optString("homeworkId").equals(hw.optString("id"))) {
                    wrong.add(e.optString("studentId"));
                }
            }
            if (student != null ? wrong.contains(student.id) : !wrong.isEmpty()) {
                rows.add(new JSONObject(hw.toString()).put("wrongCount", wrong.size()));
            }
        }
        JSONArray a = new JSONArray();
        for (JSONObject hw : Paging.pageOf(rows, req.num("loadCount", 0) + 1, req.num("pageSize", 10))) {
            String c = hw.optString("classId");
            a.put(new JSONObject().put("id", hw.optString("id")).put("title", hw.optString("title")).put("imgURL", "")
                    .put("className", NoticeHandlers.className(s, c)).put("classID", c)
                    .put("userName", userName(s, hw.optString("authorId")))
                    .put("studentCount", String.valueOf(hw.optInt("wrongCount")))
                    .put("isStudentDid", String.valueOf(student != null)).put("addDate", hw.optString("addDate")));
        }
        return a.length() == 0 ? "NONE_DATA" : new JSONObject().put("children", a).toString();
    }

    /** getClassErrHwList {userId, classId, paging, [mStudentId]} -> {"children":[{id,title,imgURL,className,classID,userName,studentCount,isStudentDid,addDate}]}. */
    static String classErrHwList(Request req) throws Exception {
        User u = req.requireUser();
        User student = req.student(u);
        String c = classFor(req, u, req.str("classId"));
        if (student == null && !inClass(req.state, u, c)) {
            return "NONE_DATA";
        }
        return hwErrList(req, u, c, student);
    }

    // ---- exam error questions ----

    static String examReply(boolean ok, Object json) throws Exception {
        return new JSONObject().put("ok", String.valueOf(ok)).put("json", json).toString();
    }

    /** Wrong answers the user may see: a student's (a parent's chosen child's) own; a teacher's classes'. */
    static List<JSONObject> visibleErrors(Request req, User u) {
        State s = req.state;
        User student = req.student(u);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : s.table("examerrors")) {
            JSONObject p = s.row("exampapers", e.optString("paperId"));
            if (p == null) {
                continue;
            }
            if (student != null ? e.optString("studentId").equals(student.id) : teachesClass(s, u, p.optString("classId"))) {
                l.add(e);
            }
        }
        return l;
    }

    /** getSubject {userId, [mStudentId]} -> {"ok":"true","json":[{CourseName}]}, or ok "false" with a message. */
    static String examSubjects(Request req) throws Exception {
        User u = req.requireUser();
        Set<String> names = new LinkedHashSet<>();
        for (JSONObject e : visibleErrors(req, u)) {
            names.add(req.state.row("exampapers", e.optString("paperId")).optString("courseName"));
        }
        JSONArray a = new JSONArray();
        for (String n : names) {
            a.put(new JSONObject().put("CourseName", n));
        }
        return a.length() == 0 ? examReply(false, "暂无错题！") : examReply(true, a);
    }

    /**
     * getErrorExamList {userId, courseName, pageSize, loadCount} -> {"ok":"true","json":[{TestPaperID,
     * TestPaperName,ExaminationPurpose,TKClass,WenLi,TermName,ExamName,UserID,RealName}]}.
     */
    static String examPapers(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        User student = req.student(u);
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject e : visibleErrors(req, u)) {
            JSONObject p = s.row("exampapers", e.optString("paperId"));
            if (p.optString("courseName").equals(req.str("courseName"))) {
                ids.add(p.optString("id"));
            }
        }
        List<JSONObject> papers = new ArrayList<>();
        for (String id : ids) {
            papers.add(s.row("exampapers", id));
        }
        JSONArray a = new JSONArray();
        User who = student != null ? student : u;
        for (JSONObject p : Paging.pageOf(Paging.newestFirst(papers), req.num("loadCount", 0) + 1, req.num("pageSize", 10))) {
            a.put(new JSONObject().put("TestPaperID", p.optString("id")).put("TestPaperName", p.optString("name"))
                    .put("ExaminationPurpose", p.optString("purpose")).put("TKClass", p.optString("tkClass"))
                    .put("WenLi", p.optString("wenLi")).put("TermName", p.optString("termName"))
                    .put("ExamName", p.optString("examName")).put("UserID", who.id).put("RealName", who.name));
        }
        if (a.length() == 0) {
            return examReply(false, req.num("loadCount", 0) == 0 ? "暂无错题！" : "没有更多数据了！");
        }
        return examReply(true, a);
    }

    static String urls(Request req, String names) {
        if (names.isEmpty()) {
            return "null";
        }
        List<String> l = new ArrayList<>();
        for (String n : NoticeHandlers.split(names)) {
            l.add(fileUrl(req, n));
        }
        return String.join(",", l);
    }

    /**
     * getExamDetail {userId, testPaperID, pageSize, loadCount} -> {"ok":"true","json":[{ID,TestPaperID,Name,
     * ImgCutName,ImgCutIdea,ImgCutAnswer (comma URL lists or "null"),Score,KnowledgePointName,
     * DifficultLevelName,AbilityName,ExaminationPurposeName}]}: the paper's wrong questions (each once).
     */
    static String examDetail(Request req) throws Exception {
        User u = req.requireUser();
        String paper = req.str("testPaperID");
        List<JSONObject> qs = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject e : visibleErrors(req, u)) {
            if (e.optString("paperId").equals(paper) && seen.add(e.optString("name"))) {
                qs.add(e);
            }
        }
        JSONArray a = new JSONArray();
        JSONObject p = req.state.row("exampapers", paper);
        for (JSONObject e : Paging.pageOf(qs, req.num("loadCount", 0) + 1, req.num("pageSize", 10))) {
            a.put(new JSONObject().put("ID", e.optString("id")).put("TestPaperID", paper).put("Name", e.optString("name"))
                    .put("ImgCutName", urls(req, e.optString("imgName"))).put("ImgCutIdea", urls(req, e.optString("imgIdea")))
                    .put("ImgCutAnswer", urls(req, e.optString("imgAnswer"))).put("Score", e.optString("score"))
                    .put("KnowledgePointName", e.optString("knowledge")).put("DifficultLevelName", e.optString("difficulty"))
                    .put("AbilityName", e.optString("ability"))
                    .put("ExaminationPurposeName", p == null ? "" : p.optString("purpose")));
        }
        if (a.length() == 0) {
            return examReply(false, req.num("loadCount", 0) == 0 ? "暂无错题！" : "没有更多数据了！");
        }
        return examReply(true, a);
    }
}
