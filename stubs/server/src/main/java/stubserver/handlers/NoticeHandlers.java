package stubserver.handlers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Reject;
import stubserver.Request;
import stubserver.State;
import stubserver.StubServer;
import stubserver.Times;
import stubserver.User;

/**
 * School notices and their receivers, receiver groups, sign-off state, campus news, bulletins,
 * and the article operations they share (comments, reports, upvotes), plus
 * GetUpLoadPort (the port of the upload socket, {@link stubserver.UploadSocket}). Written from
 * the app's callers: ui/schoolnotice/** (Main_SchoolNoticeService, ClassService,
 * NoticeTempService, UserInfo_Service), ui/sign (SignService), ui/schoolnews
 * (Main_SchoolNewsService), ui/bulletin (Bulletin_Service), Operation_Service.
 *
 * <p>Tables: notice (+ receiverIds, receiverText, attachIds, hits), noticeAttach, signs, comments,
 * report, upvote, groups (+ members), news, bulletin; an article's favourite state is read from
 * "collection", which ResourceHandlers' addMyCollection keeps.
 *
 * <p>Who may publish notices: managers ("1"/"5") and head teachers, whom the notice list reports
 * with "5" added to their type (the list shows its add button for "1"/"5"); a head teacher may
 * only send to his own classes and to groups he can see, others get "NO_RIGHT".
 */
public final class NoticeHandlers {

    private NoticeHandlers() {
    }

    private static final String NOTICE = "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
    private static final String GROUP = "/ESEduMobileURL/Group/Group.ashx";
    private static final String SIGN = "/ESEduMobileURL/Sign/SignYnSdjjy.ashx";
    private static final String NEWS = "/ESEduMobileURL/SchoolNews/Main_SchoolNews.ashx";
    private static final String BULLETIN = "/ESEduMobileURL/Bulletin/Bulletin.ashx";
    /** The directory of the files received by the upload socket, by newname. */
    public static final String UPLOADED_FILE = "/UpLoadFiles/";

    public static void register(Registry r) {
        r.register("/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx", "GetUpLoadPort", NoticeHandlers::upLoadPort);
        r.registerRaw(UPLOADED_FILE, NoticeHandlers::uploadedFile);

        r.register(NOTICE, "getSchoolNoticeList", NoticeHandlers::noticeList);
        r.register(NOTICE, "getSchoolNoticeDetailInfo", NoticeHandlers::noticeDetail);
        r.register(NOTICE, "addSchoolNotice", NoticeHandlers::addNotice);
        r.register(NOTICE, "addNoticeAttach", NoticeHandlers::addAttach);
        r.register(NOTICE, "removeNoticeAttach", NoticeHandlers::removeAttach);
        r.register(NOTICE, "cancelPublishNotice", NoticeHandlers::cancelPublish);
        r.register(NOTICE, "schoolGradeClass", NoticeHandlers::schoolGradeClass);
        r.register(NOTICE, "getMyGrade", NoticeHandlers::myGrade);
        r.register(NOTICE, "getMyClass", NoticeHandlers::myClass);
        r.register(NOTICE, "getOtherUser", NoticeHandlers::otherUser);

        r.register(GROUP, "getGroupList", NoticeHandlers::groupList);
        r.register(GROUP, "addGroup", NoticeHandlers::addGroup);
        r.register(GROUP, "getGroupInfo", NoticeHandlers::groupInfo);
        r.register(GROUP, "updateGroup", NoticeHandlers::updateGroup);
        r.register(GROUP, "delGroup", NoticeHandlers::delGroup);
        r.register(GROUP, "getGroupUser", NoticeHandlers::groupUser);
        r.register(GROUP, "addUser", NoticeHandlers::addGroupUser);
        r.register(GROUP, "delUser", NoticeHandlers::delGroupUser);

        r.register(SIGN, "addSign", NoticeHandlers::addSign);
        r.register(SIGN, "getSignSateInfo", NoticeHandlers::signState);
        r.register(SIGN, "getSignDetail", NoticeHandlers::signDetail);

        r.register(NEWS, "getSchoolNewsListInfo", NoticeHandlers::newsList);
        r.register(NEWS, "getSchoolNewsDetailInfo", NoticeHandlers::newsDetail);
        r.register(BULLETIN, "getBulletinListInfo", NoticeHandlers::bulletinList);
        r.register(BULLETIN, "getBulletinDetailInfo", NoticeHandlers::bulletinDetail);
        r.register(BULLETIN, "upVoteArticle", NoticeHandlers::upVote);

        r.register("/ESEduMobileURL/Comments/Comments.ashx", "addComments", NoticeHandlers::addComment);
        r.register("/ESEduMobileURL/Report/ReportInfo.ashx", "addCancelResport", NoticeHandlers::report);
    }

    // ---- upload socket ----

    /** {tokenKey} -> the upload socket's port as bare digits. */
    static String upLoadPort(Request req) throws Exception {
        req.requireUser();
        return String.valueOf(StubServer.uploads().port());
    }

    /** GET /UpLoadFiles/newname -> the bytes the upload socket received under that name. */
    static void uploadedFile(Request req, HttpExchange ex) throws Exception {
        byte[] b = StubServer.uploads().file(req.fileName());
        ex.sendResponseHeaders(b == null ? 404 : 200, b == null || b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (b != null) {
                os.write(b);
            }
        }
    }

    // ---- who belongs where ----

    /** Teachers ("2"), students ("3") or parents ("4") of a class. */
    static List<User> classMembers(State s, String classId, String type) {
        List<User> l = new ArrayList<>();
        for (User u : s.users) {
            boolean in;
            if (type.equals("3")) {
                in = u.userType.equals("3") && u.classId.equals(classId);
            } else if (type.equals("4")) {
                in = false;
                for (User k : s.childrenOf(u)) {
                    in |= u.is("4") && k.classId.equals(classId);
                }
            } else {
                in = u.is("2") && !u.is("1") && s.classIdsOf(u).contains(classId);
            }
            if (in) {
                l.add(u);
            }
        }
        return l;
    }

    static boolean isHeadTeacher(State s, User u) {
        for (JSONObject c : s.table("classes")) {
            if (c.optString("headTeacherId").equals(u.id)) {
                return true;
            }
        }
        return false;
    }

    /** The type the notice server reports: managers as they are, head teachers with "5" added. */
    static String noticeRole(State s, User u) {
        if (u.is("1") || u.is("5") || !isHeadTeacher(s, u)) {
            return u.userType;
        }
        return u.userType + "5";
    }

    static List<JSONObject> schoolClasses(State s, User u) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : s.table("classes")) {
            JSONObject g = s.grade(c.optString("gradeId"));
            if (g != null && g.optString("schoolId").equals(u.schoolId)) {
                l.add(c);
            }
        }
        return l;
    }

    static String className(State s, String classId) {
        JSONObject c = s.clazz(classId);
        return c == null ? "" : c.optString("name");
    }

    static String gradeNameOfClass(State s, String classId) {
        JSONObject g = s.grade(s.gradeIdOfClass(classId));
        return g == null ? "" : g.optString("name");
    }

    /** A user's class for lists of people: a student's own, a parent's first child's, else the main class. */
    static String classOf(State s, User u) {
        String c = s.mainClassId(u);
        return c == null ? "" : c;
    }

    static List<String> ids(JSONArray a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optString(i));
        }
        return l;
    }

    static List<String> split(String commaJoined) {
        List<String> l = new ArrayList<>();
        for (String p : commaJoined.replace("，", ",").split(",")) {
            if (!p.trim().isEmpty()) {
                l.add(p.trim());
            }
        }
        return l;
    }

    // ---- paging ----

    /**
     * A page of a newest-first list as the app asks: a header pull without a top row has nothing
     * newer; a load with getListViewCount (the reload after a detail screen) gives that many rows
     * from the top row; a first page (loadCount 0, e.g. the reload after publishing) is the top of
     * the list; otherwise {@link Paging#page}.
     */
    static <T> List<T> page(List<T> rows, Request req, Function<T, String> idOf) throws Exception {
        boolean header = req.flag("isLoadNewData");
        if (header && req.str("firstRecordId").isEmpty()) {
            return new ArrayList<>();
        }
        int shown = req.num("getListViewCount", 0);
        if (!header && shown > 0) {
            int from = 0;
            for (int i = 0; i < rows.size(); i++) {
                if (idOf.apply(rows.get(i)).equals(req.str("firstRecordId"))) {
                    from = i;
                }
            }
            return Paging.slice(rows, from, Math.max(shown, req.num("pageSize", 10)));
        }
        if (!header && req.num("loadCount", 0) == 0) {
            return Paging.slice(rows, 0, Math.max(1, req.num("pageSize", 10)));
        }
        return Paging.page(rows, req, idOf);
    }

    static String list(String key, JSONArray items) throws Exception {
        return new JSONObject().put(key, items).toString();
    }

    // ---- article state shared by notices, news and bulletins ----

    /** "http://host:port/path?q" -> "/path?q", so a favourite matches whatever address the app used. */
    static String urlKey(String url) {
        int i = url.indexOf("://");
        int j = i < 0 ? -1 : url.indexOf('/', i + 3);
        return j < 0 ? url : url.substring(j);
    }

    static JSONObject findCollection(State s, String userId, String type, String articleUrl) {
        for (JSONObject c : s.table("collection")) {
            if (c.optString("userId").equals(userId) && c.optString("tags").equals(type)
                    && urlKey(c.optString("articleUrl")).equals(urlKey(articleUrl))) {
                return c;
            }
        }
        return null;
    }

    static JSONObject findReport(State s, String userId, String type, String id) {
        for (JSONObject c : s.table("report")) {
            if (c.optString("userId").equals(userId) && c.optString("statusType").equals(type)
                    && c.optString("newsId").equals(id)) {
                return c;
            }
        }
        return null;
    }

    static int upVotes(State s, String type, String id, String userId) {
        int n = 0;
        for (JSONObject v : s.table("upvote")) {
            if (v.optString("articleType").equals(type) && v.optString("articleId").equals(id)
                    && (userId == null || v.optString("userId").equals(userId))) {
                n++;
            }
        }
        return n;
    }

    /** {isCollected, isReported, isUpVote, upVoteNum} of one article for one user. */
    static JSONObject status(State s, User u, String type, String id, String articleUrl) throws Exception {
        JSONObject o = new JSONObject();
        o.put("isCollected", String.valueOf(findCollection(s, u.id, type, articleUrl) != null));
        o.put("isReported", String.valueOf(findReport(s, u.id, type, id) != null));
        o.put("isUpVote", String.valueOf(upVotes(s, type, id, u.id) > 0));
        o.put("upVoteNum", String.valueOf(upVotes(s, type, id, null)));
        return o;
    }

    /** [{ID, Content, UserName, AddDate, Tags, Name}] of an article, newest first. */
    static JSONArray comments(State s, String type, String id) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : Paging.newestFirst(s.table("comments"))) {
            if (c.optString("tags").equals(type) && c.optString("replyId").equals(id)) {
                a.put(new JSONObject().put("ID", c.optString("id")).put("Content", c.optString("content"))
                        .put("UserName", c.optString("name")).put("AddDate", c.optString("addDate"))
                        .put("Tags", type).put("Name", c.optString("name")));
            }
        }
        return a;
    }

    static String authorName(State s, JSONObject row) {
        User a = s.user(row.optString("authorId"));
        return a == null ? "" : a.name;
    }

    static void countVisit(JSONObject row, Request req) throws Exception {
        if (!req.flag("refreshComment")) {
            row.put("hits", row.optInt("hits", 0) + 1);
        }
    }

    /** OPRESULT: {"status":[{"operationStates":"success","witchOperation":op}]}. */
    static String opResult(String op) throws Exception {
        return new JSONObject().put("status", new JSONArray().put(
                new JSONObject().put("operationStates", "success").put("witchOperation", op))).toString();
    }

    /** Comments.ashx addComments {tokenKey, replyId, title, content, userId, userName, tags}. */
    static String addComment(Request req) throws Exception {
        User u = req.requireUser();
        String tags = req.str("tags");
        String content = req.str("content").trim();
        if (article(req.state, tags, req.str("replyId")) == null || content.isEmpty()) {
            return "NONE_DATA";
        }
        List<JSONObject> t = req.state.table("comments");
        t.add(new JSONObject().put("id", req.state.nextId("comments")).put("tags", tags)
                .put("replyId", req.str("replyId")).put("title", req.str("title")).put("content", content)
                .put("userId", u.id).put("userName", req.str("userName")).put("name", u.name)
                .put("addDate", Times.now()));
        return "success";
    }

    /** The row of a notice, news item or bulletin ("notice" / "news" / "bulletin"). */
    static JSONObject article(State s, String type, String id) {
        return type.isEmpty() ? null : s.row(type, id);
    }

    /**
     * addCancelResport {tokenKey, isCollected ("true" = cancel), newsId, title, articleUrl, userId,
     * userName, statusType, addUserCode, addUserName, reportReason} -> OPRESULT.
     */
    static String report(Request req) throws Exception {
        User u = req.requireUser();
        State s = req.state;
        String type = req.str("statusType");
        JSONObject old = findReport(s, u.id, type, req.str("newsId"));
        if (req.flag("isCollected")) {
            s.table("report").remove(old);
            return opResult("cancel");
        }
        if (old == null) {
            s.table("report").add(new JSONObject().put("id", s.nextId("report")).put("statusType", type)
                    .put("newsId", req.str("newsId")).put("title", req.str("title"))
                    .put("articleUrl", req.str("articleUrl")).put("userId", u.id)
                    .put("userName", req.str("userName")).put("addUserCode", req.str("addUserCode"))
                    .put("addUserName", req.str("addUserName")).put("reportReason", req.str("reportReason"))
                    .put("addDate", Times.now()));
        }
        return opResult("add");
    }

    /** upVoteArticle {tokenKey, userId, articleId, articleTitle, articleType} -> "success" (one vote per user). */
    static String upVote(Request req) throws Exception {
        User u = req.requireUser();
        String type = req.str("articleType");
        String id = req.str("articleId");
        if (article(req.state, type, id) == null) {
            return "NONE_DATA";
        }
        if (upVotes(req.state, type, id, u.id) == 0) {
            req.state.table("upvote").add(new JSONObject().put("id", req.state.nextId("upvote"))
                    .put("articleType", type).put("articleId", id).put("userId", u.id).put("addDate", Times.now()));
        }
        return "success";
    }

    // ---- notices ----

    /** Who a notice is sent to: its receiverIds, else the school's teachers, students and parents it is meant for. */
    public static List<User> receivers(State s, JSONObject notice) {
        List<User> l = new ArrayList<>();
        JSONArray ids = notice.optJSONArray("receiverIds");
        for (User u : s.users) {
            boolean in = ids != null ? ids(ids).contains(u.id)
                    : (u.is("2") || u.is("3") || u.is("4")) && !u.is("1") && s.isFor(notice, u, s.studentOf(u, ""));
            if (in) {
                l.add(u);
            }
        }
        return l;
    }

    static boolean seesNotice(State s, User u, JSONObject n) {
        if (n.optString("authorId").equals(u.id)) {
            return true;
        }
        if (u.is("1") || u.is("5")) {
            User a = s.user(n.optString("authorId"));
            return a != null && a.schoolId.equals(u.schoolId);
        }
        // a school-wide notice is also shown to the school's guests (who do not sign it)
        return receivers(s, n).contains(u) || (!n.has("receiverIds") && s.isFor(n, u, null));
    }

    static boolean signed(State s, String tags, String replyId, String userId) {
        return signOf(s, tags, replyId, userId) != null;
    }

    static JSONObject signOf(State s, String tags, String replyId, String userId) {
        for (JSONObject r : s.table("signs")) {
            if (r.optString("tags").equals(tags) && r.optString("replyId").equals(replyId)
                    && r.optString("userId").equals(userId)) {
                return r;
            }
        }
        return null;
    }

    /** The caller of a list: an unknown tokenKey is ILLEGAL_LOGIN here (the lists log out on it). */
    static User listUser(Request req) throws Exception {
        User u = req.user();
        if (u == null) {
            throw new Reject("ILLEGAL_LOGIN");
        }
        if (req.state.school(u) == null) {
            throw new Reject("NO_CORRESPONDING_SCHOOL");
        }
        return u;
    }

    /**
     * getSchoolNoticeList {tokenKey, userId, pageSize, loadCount, firstRecordId, isLoadNewData,
     * getListViewCount} -> {"UserType", "children":[{id,title,imageUrl,hits,signStatus,createDate,createUser}]}.
     */
    static String noticeList(Request req) throws Exception {
        State s = req.state;
        User u = listUser(req);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject n : Paging.newestFirst(s.table("notice"))) {
            if (seesNotice(s, u, n)) {
                mine.add(n);
            }
        }
        List<JSONObject> rows = page(mine, req, n -> n.optString("id"));
        if (rows.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray a = new JSONArray();
        for (JSONObject n : rows) {
            a.put(new JSONObject().put("id", n.optString("id")).put("title", n.optString("title"))
                    .put("imageUrl", n.optString("imageUrl")).put("hits", String.valueOf(n.optInt("hits", 0)))
                    .put("signStatus", String.valueOf(signed(s, "notice", n.optString("id"), u.id)))
                    .put("createDate", n.optString("addDate")).put("createUser", authorName(s, n)));
        }
        return new JSONObject().put("UserType", noticeRole(s, u)).put("children", a).toString();
    }

    /**
     * getSchoolNoticeDetailInfo {tokenKey, noticeId, refreshComment, articleUrl, userId} ->
     * {notice, comments, status (+isSigned), mediaContent}.
     */
    static String noticeDetail(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject n = s.row("notice", req.str("noticeId"));
        if (n == null || !seesNotice(s, u, n)) {
            return "NONE_DATA";
        }
        countVisit(n, req);
        String id = n.optString("id");
        JSONObject reply = new JSONObject();
        reply.put("notice", new JSONArray().put(new JSONObject().put("id", id).put("title", n.optString("title"))
                .put("imageUrl", n.optString("imageUrl")).put("articleContent", n.optString("content"))
                .put("visitedCount", String.valueOf(n.optInt("hits", 0))).put("addDate", n.optString("addDate"))
                .put("addUserName", authorName(s, n)).put("userCode", n.optString("authorId"))));
        reply.put("comments", comments(s, "notice", id));
        reply.put("status", new JSONArray().put(status(s, u, "notice", id, req.str("articleUrl"))
                .put("isSigned", String.valueOf(signed(s, "notice", id, u.id)))));
        JSONArray media = new JSONArray();
        for (String attachId : ids(n.optJSONArray("attachIds"))) {
            JSONObject at = s.row("noticeAttach", attachId);
            if (at != null) {
                media.put(new JSONObject().put("MediaID", attachId)
                        .put("Content", req.fileUrl(UPLOADED_FILE, at.optString("fileName")))
                        .put("Type", at.optString("typeId")).put("TimeCount", at.optString("timeCount")));
            }
        }
        reply.put("mediaContent", media);
        return reply.toString();
    }

    /**
     * addSchoolNotice {tokenKey, userId, title, content, classIds ({cId,cType} or an array of
     * them, absent for none), groupIds, otherIds, tels, attachIds} -> "success" / "NO_RIGHT" /
     * "userInfoNotFull".
     */
    static String addNotice(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        if (s.school(u) == null) {
            return "userInfoNotFull";
        }
        String role = noticeRole(s, u);
        boolean manager = role.contains("1") || role.contains("5");
        boolean admin = u.is("1") || u.is("5");
        if (!manager) {
            return "NO_RIGHT";
        }
        List<String> classes = schoolClassIds(s, u);
        List<String> own = s.classIdsOf(u);
        Set<String> to = new LinkedHashSet<>();
        Set<String> names = new LinkedHashSet<>();
        JSONArray cls = req.children.optJSONArray("classIds");
        if (cls == null && req.children.optJSONObject("classIds") != null) {
            cls = new JSONArray().put(req.children.getJSONObject("classIds"));
        }
        for (int i = 0; cls != null && i < cls.length(); i++) {
            JSONObject c = cls.getJSONObject(i);
            String cId = c.optString("cId");
            if (!classes.contains(cId) || (!admin && !own.contains(cId))) {
                return "NO_RIGHT";
            }
            names.add(className(s, cId));
            for (String type : split(c.optString("cType"))) {
                for (User m : classMembers(s, cId, type)) {
                    to.add(m.id);
                }
            }
        }
        for (String g : split(req.str("groupIds"))) {
            JSONObject grp = s.row("groups", g);
            if (grp == null || !groupVisible(grp, u)) {
                return "NO_RIGHT";
            }
            names.add(grp.optString("name"));
            to.addAll(ids(grp.optJSONArray("members")));
        }
        for (String o : split(req.str("otherIds"))) {
            User m = s.user(o);
            if (m != null) {
                to.add(m.id);
                names.add(m.name);
            }
        }
        for (String tel : split(req.str("tels"))) {
            names.add(tel);
            for (User m : s.users) {
                if (m.tel.equals(tel)) {
                    to.add(m.id);
                }
            }
        }
        to.remove(u.id);
        JSONArray attach = new JSONArray();
        for (String a : split(req.str("attachIds"))) {
            JSONObject at = s.row("noticeAttach", a);
            if (at != null && at.optString("userId").equals(u.id) && at.optString("noticeId").isEmpty()) {
                attach.put(a);
            }
        }
        String id = s.nextId("notice");
        for (int i = 0; i < attach.length(); i++) {
            s.row("noticeAttach", attach.getString(i)).put("noticeId", id);
        }
        s.table("notice").add(new JSONObject().put("id", id).put("title", req.str("title"))
                .put("content", req.str("content")).put("addDate", Times.now()).put("authorId", u.id)
                .put("schoolId", u.schoolId).put("receiverIds", new JSONArray(to))
                .put("receiverText", String.join(",", names)).put("tels", req.str("tels"))
                .put("attachIds", attach).put("imageUrl", "").put("hits", 0));
        return "success";
    }

    static List<String> schoolClassIds(State s, User u) {
        List<String> l = new ArrayList<>();
        for (JSONObject c : schoolClasses(s, u)) {
            l.add(c.optString("id"));
        }
        return l;
    }

    /**
     * addNoticeAttach {tokenKey, userId, attachId, typeId, classId "notice", fileName (the
     * upload's newname), timeCount} -> "success" once the socket holds that file.
     */
    static String addAttach(Request req) throws Exception {
        User u = req.requireUser();
        String file = req.str("fileName");
        if (file.isEmpty() || StubServer.uploads().file(file) == null || req.str("attachId").isEmpty()) {
            return "NONE_DATA";
        }
        State s = req.state;
        s.table("noticeAttach").remove(s.row("noticeAttach", req.str("attachId")));
        s.table("noticeAttach").add(new JSONObject().put("id", req.str("attachId")).put("userId", u.id)
                .put("typeId", req.str("typeId")).put("classId", req.str("classId")).put("fileName", file)
                .put("timeCount", req.str("timeCount")).put("noticeId", "").put("addDate", Times.now()));
        return "success";
    }

    /** An attachment of this user not yet on a published notice, or null. */
    static JSONObject draftAttach(State s, User u, String attachId) {
        JSONObject at = s.row("noticeAttach", attachId);
        return at != null && at.optString("userId").equals(u.id) && at.optString("noticeId").isEmpty() ? at : null;
    }

    /** removeNoticeAttach {tokenKey, userId, attachId} -> "success". */
    static String removeAttach(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject at = draftAttach(req.state, u, req.str("attachId"));
        if (at == null) {
            return "NONE_DATA";
        }
        req.state.table("noticeAttach").remove(at);
        StubServer.uploads().delete(at.optString("fileName"));
        return "success";
    }

    /** cancelPublishNotice {tokenKey, userId, attachIds}: the draft's uploads are dropped. */
    static String cancelPublish(Request req) throws Exception {
        User u = req.requireUser();
        for (String a : split(req.str("attachIds"))) {
            JSONObject at = draftAttach(req.state, u, a);
            if (at != null) {
                req.state.table("noticeAttach").remove(at);
                StubServer.uploads().delete(at.optString("fileName"));
            }
        }
        return "success";
    }

    static JSONObject counts(State s, JSONObject o, List<String> classIds) throws Exception {
        Set<String> t = new LinkedHashSet<>();
        Set<String> st = new LinkedHashSet<>();
        Set<String> p = new LinkedHashSet<>();
        for (String c : classIds) {
            classMembers(s, c, "2").forEach(u -> t.add(u.id));
            classMembers(s, c, "3").forEach(u -> st.add(u.id));
            classMembers(s, c, "4").forEach(u -> p.add(u.id));
        }
        return o.put("TeacherNum", String.valueOf(t.size())).put("StudentNum", String.valueOf(st.size()))
                .put("ParentNum", String.valueOf(p.size()));
    }

    /**
     * schoolGradeClass {tokenKey, userId, isReloadGroup} -> {SchoolName, grade:[{ID,Name,
     * TeacherNum,ParentNum,StudentNum}], class:[{ID,Name,GradeID,...Num}], group:[{ID,Name,Num,SchoolID}]}.
     */
    static String schoolGradeClass(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject school = s.school(u);
        if (school == null) {
            return "NO_CORRESPONDING_SCHOOL";
        }
        JSONArray grades = new JSONArray();
        JSONArray classes = new JSONArray();
        for (JSONObject g : s.table("grades")) {
            if (!g.optString("schoolId").equals(u.schoolId)) {
                continue;
            }
            List<String> in = new ArrayList<>();
            for (JSONObject c : s.table("classes")) {
                if (c.optString("gradeId").equals(g.optString("id"))) {
                    in.add(c.optString("id"));
                    classes.put(counts(s, new JSONObject().put("ID", c.optString("id")).put("Name", c.optString("name"))
                            .put("GradeID", g.optString("id")), List.of(c.optString("id"))));
                }
            }
            grades.put(counts(s, new JSONObject().put("ID", g.optString("id")).put("Name", g.optString("name")), in));
        }
        return new JSONObject().put("SchoolName", school.optString("name")).put("grade", grades)
                .put("class", classes).put("group", groupsOf(s, u, true)).toString();
    }

    /** getMyGrade {tokenKey, userId} -> {"children":[{ID,Name}]}: the grades of the user's school. */
    static String myGrade(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONArray a = new JSONArray();
        for (JSONObject g : s.table("grades")) {
            if (g.optString("schoolId").equals(u.schoolId)) {
                a.put(new JSONObject().put("ID", g.optString("id")).put("Name", g.optString("name")));
            }
        }
        return list("children", a);
    }

    /** getMyClass {tokenKey, userId, slctGradeId} -> {"children":[{ID,Name}]}. */
    static String myClass(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONArray a = new JSONArray();
        for (JSONObject c : schoolClasses(s, u)) {
            if (c.optString("gradeId").equals(req.str("slctGradeId"))) {
                a.put(new JSONObject().put("ID", c.optString("id")).put("Name", c.optString("name")));
            }
        }
        return list("children", a);
    }

    /**
     * getOtherUser {tokenKey, userId, slctUserType, slctClassId, keyWords, pageSize, loadCount
     * [, groupId]} -> {"children":[{ID,Name,GradeName,ClassName,Memo}]} (members of a group are
     * left out when its id is sent; an empty page means no more).
     */
    static String otherUser(Request req) throws Exception {
        State s = req.state;
        req.requireUser();
        JSONObject grp = req.str("groupId").isEmpty() ? null : s.row("groups", req.str("groupId"));
        List<String> inGroup = grp == null ? new ArrayList<>() : ids(grp.optJSONArray("members"));
        String cls = req.str("slctClassId");
        String kw = req.str("keyWords").trim();
        List<User> found = new ArrayList<>();
        for (User m : classMembers(s, cls, req.str("slctUserType"))) {
            if (!inGroup.contains(m.id) && (kw.isEmpty() || m.name.contains(kw))) {
                found.add(m);
            }
        }
        int size = Math.max(1, req.num("pageSize", 10));
        JSONArray a = new JSONArray();
        for (User m : Paging.slice(found, req.num("loadCount", 0) * size, size)) {
            a.put(new JSONObject().put("ID", m.id).put("Name", m.name).put("GradeName", gradeNameOfClass(s, cls))
                    .put("ClassName", className(s, cls)).put("Memo", m.memo));
        }
        return list("children", a);
    }

    // ---- groups ----

    /** A group is the user's own, or a common one (SchoolID set) of his school. */
    static boolean groupVisible(JSONObject g, User u) {
        return g.optString("userId").equals(u.id) || g.optString("schoolId").equals(u.schoolId);
    }

    static JSONObject ownGroup(Request req, User u) throws Exception {
        JSONObject g = req.state.row("groups", req.str("groupId"));
        if (g == null || !g.optString("userId").equals(u.id)) {
            throw new Reject("NONE_DATA");
        }
        return g;
    }

    static JSONArray groupsOf(State s, User u, boolean noticeKeys) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject g : s.table("groups")) {
            if (groupVisible(g, u)) {
                a.put(new JSONObject().put("ID", g.optString("id")).put("Name", g.optString("name"))
                        .put("Num", String.valueOf(g.optJSONArray("members").length()))
                        .put("SchoolID", g.optString("schoolId", "0")));
            }
        }
        return a;
    }

    /** getGroupList {tokenKey, userId} -> {"children":[{ID,Name,SchoolID,Num}]}. */
    static String groupList(Request req) throws Exception {
        User u = req.requireUser();
        return list("children", groupsOf(req.state, u, false));
    }

    /** addGroup {tokenKey, userId, groupName, descript, isCommon} -> "success". */
    static String addGroup(Request req) throws Exception {
        User u = req.requireUser();
        State s = req.state;
        String name = req.str("groupName").trim();
        if (name.isEmpty()) {
            return "NONE_DATA";
        }
        s.table("groups").add(new JSONObject().put("id", s.nextId("groups")).put("name", name)
                .put("description", req.str("descript")).put("userId", u.id)
                .put("schoolId", req.flag("isCommon") ? u.schoolId : "0").put("members", new JSONArray())
                .put("addDate", Times.now()));
        return "success";
    }

    /** getGroupInfo {tokenKey, userId, groupId} -> {"children":[{ID,Name,SchoolID,Description}]}. */
    static String groupInfo(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject g = ownGroup(req, u);
        return list("children", new JSONArray().put(new JSONObject().put("ID", g.optString("id"))
                .put("Name", g.optString("name")).put("SchoolID", g.optString("schoolId"))
                .put("Description", g.optString("description"))));
    }

    /** updateGroup {tokenKey, userId, groupId, groupName, descript, isCommon} -> "success". */
    static String updateGroup(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject g = ownGroup(req, u);
        String name = req.str("groupName").trim();
        if (name.isEmpty()) {
            return "NONE_DATA";
        }
        g.put("name", name).put("description", req.str("descript"))
                .put("schoolId", req.flag("isCommon") ? u.schoolId : "0");
        return "success";
    }

    /** delGroup {tokenKey, userId, groupId} -> "success". */
    static String delGroup(Request req) throws Exception {
        User u = req.requireUser();
        req.state.table("groups").remove(ownGroup(req, u));
        return "success";
    }

    /** getGroupUser {tokenKey, userId, groupId} -> {"children":[{ID,Name,Memo,UserType,ClassName,GradeName}]}. */
    static String groupUser(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject g = s.row("groups", req.str("groupId"));
        if (g == null || !groupVisible(g, u)) {
            return "NONE_DATA";
        }
        JSONArray a = new JSONArray();
        for (String id : ids(g.optJSONArray("members"))) {
            User m = s.user(id);
            if (m != null) {
                String c = classOf(s, m);
                a.put(new JSONObject().put("ID", m.id).put("Name", m.name).put("Memo", m.memo)
                        .put("UserType", m.userType).put("ClassName", className(s, c))
                        .put("GradeName", gradeNameOfClass(s, c)));
            }
        }
        return list("children", a);
    }

    /** addUser {tokenKey, userId, groupId, selectIds} -> "success". */
    static String addGroupUser(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject g = ownGroup(req, u);
        List<String> members = ids(g.optJSONArray("members"));
        for (String id : split(req.str("selectIds"))) {
            if (req.state.user(id) != null && !members.contains(id)) {
                members.add(id);
            }
        }
        g.put("members", new JSONArray(members));
        return "success";
    }

    /** delUser {tokenKey, userId, groupId, selectIds, delAll} -> "success". */
    static String delGroupUser(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject g = ownGroup(req, u);
        List<String> members = ids(g.optJSONArray("members"));
        if (req.flag("delAll")) {
            members.clear();
        } else {
            members.removeAll(split(req.str("selectIds")));
        }
        g.put("members", new JSONArray(members));
        return "success";
    }

    // ---- sign-off ----

    /**
     * Who is to sign an item: a notice's receivers; for other tags ("homework", "classnotice")
     * the students and parents the row is meant for; limited to one class when classId names one.
     */
    static List<User> signers(State s, String tags, JSONObject row, String classId) throws Exception {
        List<User> l = new ArrayList<>();
        if (tags.equals("notice")) {
            l.addAll(receivers(s, row));
        } else {
            for (User u : s.users) {
                if ((u.userType.equals("3") || u.is("4")) && s.isFor(row, u, s.studentOf(u, ""))) {
                    l.add(u);
                }
            }
        }
        if (!classId.isEmpty() && !classId.equals("0")) {
            l.removeIf(u -> !classMembers(s, classId, u.userType.equals("3") ? "3" : u.is("4") ? "4" : "2")
                    .contains(u));
        }
        return l;
    }

    /** addSign {tokenKey, userId, replyId, tags} -> "success". */
    static String addSign(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        String tags = req.str("tags");
        String id = req.str("replyId");
        if (article(s, tags, id) == null) {
            return "NONE_DATA";
        }
        if (!signed(s, tags, id, u.id)) {
            s.table("signs").add(new JSONObject().put("id", s.nextId("signs")).put("tags", tags).put("replyId", id)
                    .put("userId", u.id).put("addDate", Times.now()));
        }
        return "success";
    }

    /**
     * getSignSateInfo {tokenKey, userId, replyId, tags, classId} ->
     * {"children":[{currentCount, totailCount, className}]}.
     */
    static String signState(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        if (s.school(u) == null) {
            return "NO_CORRESPONDING_SCHOOL";
        }
        String classId = req.str("classId");
        if (!classId.isEmpty() && !classId.equals("0") && s.clazz(classId) == null) {
            return "NO_CORRESPONDING_CLASS";
        }
        String tags = req.str("tags");
        JSONObject row = article(s, tags, req.str("replyId"));
        if (row == null) {
            return "NONE_DATA";
        }
        List<User> all = signers(s, tags, row, classId);
        int signedCount = 0;
        for (User m : all) {
            signedCount += signed(s, tags, row.optString("id"), m.id) ? 1 : 0;
        }
        String who = !classId.isEmpty() && !classId.equals("0") ? className(s, classId)
                : row.has("receiverText") ? row.optString("receiverText")
                : row.has("classId") ? className(s, row.optString("classId")) : s.school(u).optString("name");
        return list("children", new JSONArray().put(new JSONObject().put("currentCount", String.valueOf(signedCount))
                .put("totailCount", String.valueOf(all.size())).put("className", who)));
    }

    /**
     * getSignDetail {tokenKey, userId, replyId, tags, paging, signState ("" all, "true", "false")}
     * -> {"children":[{ID,UserID,Name,UserType,ClassName,Memo,SignState,AddDate}]}, the signed
     * ones first (latest first), then the others by name.
     */
    static String signDetail(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        if (s.school(u) == null) {
            return "NO_CORRESPONDING_SCHOOL";
        }
        String tags = req.str("tags");
        JSONObject row = article(s, tags, req.str("replyId"));
        if (row == null) {
            return "NONE_DATA";
        }
        String want = req.str("signState");
        List<JSONObject> out = new ArrayList<>();
        for (User m : signers(s, tags, row, "")) {
            JSONObject sg = signOf(s, tags, row.optString("id"), m.id);
            if (!want.isEmpty() && !want.equals(String.valueOf(sg != null))) {
                continue;
            }
            String c = classOf(s, m);
            out.add(new JSONObject().put("ID", m.id).put("UserID", m.id).put("Name", m.name).put("UserType", m.userType)
                    .put("ClassName", className(s, c)).put("Memo", m.memo).put("SignState", String.valueOf(sg != null))
                    .put("AddDate", sg == null ? "" : sg.optString("addDate")));
        }
        out.sort((a, b) -> {
            int c = Boolean.compare(b.optString("SignState").equals("true"), a.optString("SignState").equals("true"));
            return c != 0 ? c : c == 0 && a.optString("SignState").equals("true")
                    ? Long.compare(Times.millis(b.optString("AddDate")), Times.millis(a.optString("AddDate")))
                    : a.optString("Name").compareTo(b.optString("Name"));
        });
        List<JSONObject> rows = page(out, req, o -> o.optString("ID"));
        return rows.isEmpty() ? "NONE_DATA" : list("children", new JSONArray(rows));
    }

    // ---- campus news ----

    /** The caller of the news and bulletin lists, which also send the login name and password. */
    static User loginUser(Request req, String loginKey) throws Exception {
        User u = listUser(req);
        if (!u.loginName.equals(req.str(loginKey)) || (req.has("passWord") && !u.password.equals(req.str("passWord")))) {
            throw new Reject("ILLEGAL_LOGIN");
        }
        return u;
    }

    static List<JSONObject> schoolRows(State s, String table, User u) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : Paging.newestFirst(s.table(table))) {
            if (r.optString("schoolId").isEmpty() || r.optString("schoolId").equals(u.schoolId)) {
                l.add(r);
            }
        }
        return l;
    }

    /**
     * getSchoolNewsListInfo {tokenKey, loginName, passWord, paging} ->
     * {"children":[{id,title,imageUrl,visitedCount,addDate}]}.
     */
    static String newsList(Request req) throws Exception {
        State s = req.state;
        User u = loginUser(req, "loginName");
        List<JSONObject> rows = page(schoolRows(s, "news", u), req, n -> n.optString("id"));
        if (rows.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray a = new JSONArray();
        for (JSONObject n : rows) {
            a.put(new JSONObject().put("id", n.optString("id")).put("title", n.optString("title"))
                    .put("imageUrl", n.optString("imageUrl")).put("visitedCount", String.valueOf(n.optInt("hits", 0)))
                    .put("addDate", n.optString("addDate")));
        }
        return list("children", a);
    }

    /** getSchoolNewsDetailInfo {tokenKey, newsId, refreshComment, articleUrl, userId} -> {news, comments, status}. */
    static String newsDetail(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject n = s.row("news", req.str("newsId"));
        if (n == null) {
            return "NONE_DATA";
        }
        countVisit(n, req);
        String id = n.optString("id");
        JSONObject reply = new JSONObject();
        reply.put("news", new JSONArray().put(new JSONObject().put("id", id).put("title", n.optString("title"))
                .put("imageUrl", n.optString("imageUrl")).put("articleContent", n.optString("content"))
                .put("visitedCount", String.valueOf(n.optInt("hits", 0))).put("addDate", n.optString("addDate"))
                .put("newsPublisher", authorName(s, n)).put("userCode", n.optString("authorId"))));
        reply.put("comments", comments(s, "news", id));
        reply.put("status", new JSONArray().put(status(s, u, "news", id, req.str("articleUrl"))));
        return reply.toString();
    }

    // ---- bulletins ----

    /**
     * getBulletinListInfo {tokenKey, userID, userLoginName, passWord, paging (5)} ->
     * {"children":[{id,title,userName,imgUrl,addDate}]}.
     */
    static String bulletinList(Request req) throws Exception {
        State s = req.state;
        User u = loginUser(req, "userLoginName");
        List<JSONObject> rows = page(schoolRows(s, "bulletin", u), req, n -> n.optString("id"));
        if (rows.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray a = new JSONArray();
        for (JSONObject n : rows) {
            a.put(new JSONObject().put("id", n.optString("id")).put("title", n.optString("title"))
                    .put("userName", authorName(s, n)).put("imgUrl", n.optString("imageUrl"))
                    .put("addDate", n.optString("addDate")));
        }
        return list("children", a);
    }

    /**
     * getBulletinDetailInfo {tokenKey, userID, userLoginName, bulletinId, articleUrl} ->
     * {"bulletins":[{id,title,content,userId,userName,addDate}], "status":[...]}.
     */
    static String bulletinDetail(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject n = s.row("bulletin", req.str("bulletinId"));
        if (n == null) {
            return "NONE_DATA";
        }
        countVisit(n, req);
        String id = n.optString("id");
        JSONObject reply = new JSONObject();
        reply.put("bulletins", new JSONArray().put(new JSONObject().put("id", id).put("title", n.optString("title"))
                .put("content", n.optString("content")).put("userId", n.optString("authorId"))
                .put("userName", authorName(s, n)).put("addDate", n.optString("addDate"))));
        reply.put("status", new JSONArray().put(status(s, u, "bulletin", id, req.str("articleUrl"))));
        return reply.toString();
    }
}
