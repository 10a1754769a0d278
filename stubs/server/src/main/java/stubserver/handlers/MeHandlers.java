package stubserver.handlers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Reject;
import stubserver.Request;
import stubserver.State;
import stubserver.Times;
import stubserver.User;

/**
 * The Me tab: own profile and password (Login.ashx getMyDetailInfo / ModifyPWAction,
 * MyZone/UserInfo.ashx), avatar (UploadHeadImg.ashx, served back from MyZone/HeadImg/), pay slip
 * (Wages.ashx), personal albums and the photo-wall actions they share with class albums
 * (MyAlbum.ashx, GetAlbumClassifyList.ashx, GetClassAlbumPhotoUrlList.ashx, UploadImg.ashx,
 * CreateClassAlbum.ashx), diary (MyDiary.ashx), a student's error exercises (MyErrorExam.ashx; their
 * detail is HomeworkHandlers' getHWDetailtAllInfo), usage statistics (OnLineStatistics_1.ashx) and gate
 * records (IO/IoInfo.ashx, GetClassInfo.ashx getSutdentList). Written from the app's callers:
 * ui/me/**, ui/myclass/ClassAlbumPhotos+DisplayPhoto, and the services they parse with
 * (UserInfo_Service, ClassAlbumList_Service, ImageList_Service, MyDiary_Service,
 * Main_HomeWorkService, StatisticsSerivce, IoService).
 *
 * <p>Tables: profile (qq, chart, personSign of a user; id = user id), avatar, wages (a teacher's
 * pay items per type), albumclassify, albums (albumType personAlbum/classAlbum, userId owner,
 * classId), photos (albumId, fileName: the upload socket's newname), diary, errorexam (studentId,
 * homeworkId), loginrec (a login: userId, loginDate, upDate, os, ip,
 * online), access (gate records: toUserId = the student, acesstype, terminalno).
 */
public final class MeHandlers {

    private MeHandlers() {
    }

    private static final String E = "/ESEduMobileURL";
    private static final String USERINFO = E + "/MyZone/UserInfo.ashx";
    private static final String HEAD_IMG = E + "/MyZone/HeadImg/";
    private static final String ALBUM = E + "/MyZone/MyAlbum.ashx";
    private static final String CLASS_ALBUM = E + "/MyClass/CreateClassAlbum.ashx";
    private static final String DIARY = E + "/MyZone/MyDiary.ashx";
    private static final String STAT = E + "/UserInfo/OnLineStatistics_1.ashx";
    private static final String IO = E + "/IO/IoInfo.ashx";

    public static void register(Registry r) {
        r.register(E + "/Login.ashx", "getMyDetailInfo", MeHandlers::myDetailInfo);
        r.register(E + "/Login.ashx", "ModifyPWAction", MeHandlers::modifyPw);
        r.register(USERINFO, "editUserInfoAction", MeHandlers::editUserInfo);
        r.register(USERINFO, "getPersonHeadImg", MeHandlers::personHeadImg);
        r.register(E + "/MyZone/UploadHeadImg.ashx", (String) null, MeHandlers::uploadHeadImg);
        r.registerRaw(HEAD_IMG, MeHandlers::headImg);

        r.register(E + "/MyZone/Wages.ashx", "getWages", MeHandlers::wages);

        r.register(ALBUM, "getMyAlbumListInfo", MeHandlers::myAlbumList);
        r.register(ALBUM, "createMyAlbumAction", MeHandlers::createMyAlbum);
        r.register(ALBUM, "setAlbumCoverImg", MeHandlers::setCover);
        r.register(E + "/MyClass/GetAlbumClassifyList.ashx", (String) null, MeHandlers::classifyList);
        r.register(E + "/MyClass/GetClassAlbumPhotoUrlList.ashx", "getClassAlbumPhotoUrl", MeHandlers::albumPhotos);
        r.register(E + "/MyClass/UploadImg.ashx", "UploadFiles", MeHandlers::uploadFiles);
        r.register(CLASS_ALBUM, "getAlbumDetail", MeHandlers::albumDetail);
        r.register(CLASS_ALBUM, "updateAlbum", MeHandlers::updateAlbum);
        r.register(CLASS_ALBUM, "delAlbum", MeHandlers::delAlbum);
        r.register(CLASS_ALBUM, "getAlbumPhotosUrl", MeHandlers::albumPhotosUrl);
        r.register(CLASS_ALBUM, "delMultiPhotos", MeHandlers::delPhotos);
        r.register(CLASS_ALBUM, "getWitchAlbumList", MeHandlers::witchAlbumList);
        r.register(CLASS_ALBUM, "moveMultiPhotos", MeHandlers::movePhotos);

        r.register(DIARY, "getMyDiaryListInfo", MeHandlers::diaryList);
        r.register(DIARY, "addMyDiaryAction", MeHandlers::addDiary);
        r.register(DIARY, "editMyDiary", MeHandlers::editDiary);
        r.register(DIARY, "delMyDiary", MeHandlers::delDiary);

        r.register(E + "/MyZone/MyErrorExam.ashx", "getMyErrorExamList", MeHandlers::myErrorExamList);
        // An error exercise's detail (MyErExmDetailActivity: Main_HomeWork.ashx getHWDetailtAllInfo) is
        // HomeworkHandlers'.

        r.register(STAT, "getSchoolList", MeHandlers::schoolList);
        r.register(STAT, "getPerson", MeHandlers::personCount);
        r.register(STAT, "OnLineTimeList", MeHandlers::onLineTimeList);
        r.register(STAT, "UserLoginRecord", MeHandlers::userLoginRecord);
        r.register(STAT, "getLoginedUser", MeHandlers::loginedUser);
        r.register(STAT, "getOnLineUserInfo", MeHandlers::onLineCount);
        r.register(STAT, "cancelViewOnLineUser", req -> {
            req.requireUser();
            return "success";
        });
        r.register(STAT, "getOnLineUserDetail", MeHandlers::onLineUserDetail);
        r.register(E + "/UserInfo/OnLineStatistics.ashx", "OnLineUserList", MeHandlers::onLineUserList);

        r.register(IO, "getStudentIoInfo", MeHandlers::studentIoInfo);
        r.register(IO, "getIoList", MeHandlers::ioList);
        r.register(E + "/MyClass/GetClassInfo.ashx", "getSutdentList", MeHandlers::classStudents);
    }

    // ---- helpers ----

    private static String list(JSONArray a) throws Exception {
        return new JSONObject().put("children", a).toString();
    }

    private static JSONObject profile(State s, User u) throws Exception {
        JSONObject p = s.row("profile", u.id);
        if (p == null) {
            p = new JSONObject().put("id", u.id).put("qq", "").put("chart", "").put("personSign", "");
            s.table("profile").add(p);
        }
        return p;
    }

    private static String typeName(String type) throws Exception {
        switch (type) {
            case "1":
                return "管理员";
            case "2":
                return "教师";
            case "3":
                return "学生";
            case "4":
                return "家长";
            case "5":
                return "教务";
            default:
                return "游客";
        }
    }

    private static String className(State s, String classId) throws Exception {
        JSONObject c = s.clazz(classId);
        return c == null ? "" : c.optString("name");
    }

    private static String gradeName(State s, String classId) throws Exception {
        JSONObject g = s.grade(s.gradeIdOfClass(classId));
        return g == null ? "" : g.optString("name");
    }

    private static boolean isManager(User u) throws Exception {
        return u.is("1") || u.is("5");
    }

    // ---- profile, password, avatar ----

    /** Login.ashx {tokenKey, userId, loginName, passWord} -> {"userinfo":[{id, loginName, classID, name, email, sex, tel, userType, memo, qq, chart, personSign}]}. */
    static String myDetailInfo(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject p = profile(s, u);
        JSONObject o = new JSONObject();
        o.put("id", u.id);
        o.put("loginName", u.loginName);
        o.put("classID", s.mainClassId(u));
        o.put("name", u.name);
        o.put("email", u.email);
        o.put("sex", u.sex);
        o.put("tel", u.tel);
        o.put("userType", u.userType);
        o.put("memo", u.memo);
        o.put("qq", p.optString("qq"));
        o.put("chart", p.optString("chart"));
        o.put("personSign", p.optString("personSign"));
        return new JSONObject().put("userinfo", new JSONArray().put(o)).toString();
    }

    /** Login.ashx {tokenKey, userId, oldPW, newPW} -> success / OLD_PW_FALSE. */
    static String modifyPw(Request req) throws Exception {
        User u = req.requireUser();
        if (!u.password.equals(req.str("oldPW"))) {
            return "OLD_PW_FALSE";
        }
        String pw = req.str("newPW");
        if (pw.length() < 5) {
            return "false";
        }
        u.password = pw;
        return "success";
    }

    /**
     * {tokenKey, userId, userName, originalLoginName, modifiedLoginName, tel, qq, chart, email,
     * signed} -> success; TelExist when another account has this phone number.
     */
    static String editUserInfo(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        String tel = req.str("tel").trim();
        for (User o : s.users) {
            if (o != u && !tel.isEmpty() && o.tel.equals(tel)) {
                return "TelExist";
            }
        }
        String login = req.str("modifiedLoginName").trim();
        for (User o : s.usersByLogin(login)) {
            if (o != u) {
                return "false";
            }
        }
        if (!login.isEmpty()) {
            u.loginName = login;
        }
        u.tel = tel;
        u.email = req.str("email").trim();
        JSONObject p = profile(s, u);
        p.put("qq", req.str("qq").trim());
        p.put("chart", req.str("chart").trim());
        p.put("personSign", req.str("signed").trim());
        return "success";
    }

    /** {tokenKey, userId, loginName} -> the avatar's URL, or head_img_empty. */
    static String personHeadImg(Request req) throws Exception {
        User u = req.requireUser();
        return u.memo.isEmpty() ? "head_img_empty" : u.memo;
    }

    /**
     * UploadHeadImg.ashx?extension=jpg&userid=&loginname= with the image as the raw body: keeps it
     * and points the user's memo (the avatar URL the Me tab downloads) at HeadImg/{userid}_{time}.{extension}.
     */
    static String uploadHeadImg(Request req) throws Exception {
        State s = req.state;
        User u = s.user(req.query.getOrDefault("userid", ""));
        if (u == null || req.body == null || req.body.isEmpty()) {
            throw new Reject("false");
        }
        byte[] data = req.bodyBytes;
        JSONObject row = s.row("avatar", u.id);
        if (row == null) {
            row = new JSONObject().put("id", u.id);
            s.table("avatar").add(row);
        }
        row.put("extension", req.query.getOrDefault("extension", "jpg"));
        row.put("data", Base64.getEncoder().encodeToString(data));
        row.put("addDate", Times.now());
        u.memo = req.fileUrl(HEAD_IMG, u.id + "_" + System.currentTimeMillis() + "." + row.optString("extension"));
        return "success";
    }

    /** GET HeadImg/{userid}_{time}.{extension} -> the uploaded avatar bytes. */
    static void headImg(Request req, HttpExchange ex) throws Exception {
        JSONObject row = req.state.row("avatar", req.fileName().replaceAll("_.*", ""));
        byte[] b = row == null ? null : Base64.getDecoder().decode(row.optString("data"));
        ex.sendResponseHeaders(b == null ? 404 : 200, b == null || b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (b != null) {
                os.write(b);
            }
        }
    }

    // ---- pay slip ----

    /**
     * {tokenKey, userId, year, month (1..12, 13 = the thirteenth-month pay), wagesType
     * base/performance, isFirstLoad} -> an HTML slip computed from the teacher's pay items
     * (table wages: userId, type, since "yyyy-MM", items [{name, amount}], negative amounts are
     * deductions). First load: last month's base pay.
     */
    static String wages(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        Calendar now = Calendar.getInstance();
        int year;
        int month;
        String type;
        if (req.flag("isFirstLoad")) {
            Calendar last = (Calendar) now.clone();
            last.add(Calendar.MONTH, -1);
            year = last.get(Calendar.YEAR);
            month = last.get(Calendar.MONTH) + 1;
            type = "base";
        } else {
            year = req.num("year", 0);
            month = req.num("month", 0);
            type = req.str("wagesType");
        }
        String typeName = type.equals("performance") ? "绩效工资" : "基本工资";
        String monthName = month == 13 ? "第13月(年终)" : month + "月";
        String title = year + "年" + monthName + " " + typeName;
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        h.append("<h3>").append(u.name).append(" ").append(title).append("</h3>");
        JSONObject scale = null;
        for (JSONObject w : s.table("wages")) {
            if (w.optString("userId").equals(u.id) && w.optString("type").equals(type)) {
                scale = w;
            }
        }
        int ym = year * 100 + Math.min(month, 12);
        int nowYm = now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1;
        int since = scale == null ? 0 : Integer.parseInt(scale.optString("since", "2000-01").replace("-", ""));
        boolean paid = scale != null && month >= 1 && month <= 13 && ym >= since
                && (month == 13 ? year < now.get(Calendar.YEAR) : ym < nowYm);
        if (!paid) {
            return h.append("<p>暂无").append(title).append("的工资数据</p></body></html>").toString();
        }
        double gross = 0;
        double deduct = 0;
        h.append("<table border=\"1\"><tr><th>项目</th><th>金额(元)</th></tr>");
        JSONArray items = scale.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            double a = it.getDouble("amount");
            if (a >= 0) {
                gross += a;
            } else {
                deduct -= a;
            }
            h.append("<tr><td>").append(it.getString("name")).append("</td><td>")
                    .append(String.format("%.2f", a)).append("</td></tr>");
        }
        h.append("<tr><td>应发合计</td><td>").append(String.format("%.2f", gross)).append("</td></tr>");
        h.append("<tr><td>扣款合计</td><td>").append(String.format("%.2f", deduct)).append("</td></tr>");
        h.append("<tr><td>实发工资</td><td>").append(String.format("%.2f", gross - deduct)).append("</td></tr>");
        return h.append("</table></body></html>").toString();
    }

    // ---- albums ----

    private static List<JSONObject> photosOf(State s, String albumId) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : s.table("photos")) {
            if (p.optString("albumId").equals(albumId)) {
                l.add(p);
            }
        }
        return Paging.newestFirst(l);
    }

    private static String photoUrl(Request req, JSONObject p) throws Exception {
        String f = p.optString("fileName");
        return p.has("imgUrl") ? p.optString("imgUrl") : req.fileUrl(NoticeHandlers.UPLOADED_FILE, f);
    }

    /** An album row as the album lists (personal and class) read it. */
    static JSONObject albumItem(Request req, JSONObject a) throws Exception {
        List<JSONObject> photos = photosOf(req.state, a.optString("id"));
        String cover = a.optString("coverUrl");
        if (cover.isEmpty() && !photos.isEmpty()) {
            cover = photoUrl(req, photos.get(0));
        }
        JSONObject o = new JSONObject();
        o.put("id", a.optString("id"));
        o.put("title", a.optString("title"));
        o.put("imgUrl", cover);
        o.put("addDate", a.optString("addDate"));
        o.put("photoCount", String.valueOf(photos.size()));
        return o;
    }

    /** Whether the user may change an album: the owner of a personal album; a teacher of the class, or a manager, for a class album. */
    private static boolean mayEdit(State s, User u, JSONObject a) throws Exception {
        if (a.optString("albumType").equals("personAlbum")) {
            return a.optString("userId").equals(u.id);
        }
        return isManager(u) || (u.is("2") && s.classIdsOf(u).contains(a.optString("classId")));
    }

    private static JSONObject editableAlbum(Request req, User u, String albumId) throws Exception {
        JSONObject a = req.state.row("albums", albumId);
        if (a == null) {
            throw new Reject("NONE_DATA");
        }
        if (!mayEdit(req.state, u, a)) {
            throw new Reject("NO_RIGHT");
        }
        return a;
    }

    private static String albumList(Request req, List<JSONObject> albums) throws Exception {
        if (albums.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray arr = new JSONArray();
        for (JSONObject a : Paging.newestFirst(albums)) {
            arr.put(albumItem(req, a));
        }
        return list(arr);
    }

    private static List<JSONObject> personalAlbums(State s, User u) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : s.table("albums")) {
            if (a.optString("albumType").equals("personAlbum") && a.optString("userId").equals(u.id)) {
                l.add(a);
            }
        }
        return l;
    }

    /** MyAlbum.ashx {tokenKey, userId, loginName, userType} -> the user's personal albums. */
    static String myAlbumList(Request req) throws Exception {
        User u = req.requireUser();
        return albumList(req, personalAlbums(req.state, u));
    }

    /** {tokenKey, userID, userName, loginName, title, classifyID, descrip} -> success. */
    static String createMyAlbum(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        String title = req.str("title").trim();
        if (title.isEmpty()) {
            return "false";
        }
        JSONObject a = new JSONObject();
        a.put("id", s.nextId("albums"));
        a.put("title", title);
        a.put("classifyId", req.str("classifyID"));
        a.put("descrip", req.str("descrip"));
        a.put("albumType", "personAlbum");
        a.put("userId", u.id);
        a.put("classId", "");
        a.put("addDate", Times.now());
        s.table("albums").add(a);
        return "success";
    }

    /** {tokenKey, userId, userName, userType, albumID, currentImgURL} -> success. */
    static String setCover(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject a = editableAlbum(req, u, req.str("albumID"));
        a.put("coverUrl", req.str("currentImgURL"));
        return "success";
    }

    /** GET GetAlbumClassifyList.ashx -> {"children":[{id, classifyName}]}. */
    static String classifyList(Request req) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject c : req.state.table("albumclassify")) {
            arr.put(new JSONObject().put("id", c.optString("id")).put("classifyName", c.optString("name")));
        }
        return list(arr);
    }

    /**
     * {tokenKey, albumId, classId, userId, loginName, userType} -> {"children":[{id, imgUrl}],
     * "UserType"} newest first; NONE_DATA for an empty album.
     */
    static String albumPhotos(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject a = req.state.row("albums", req.str("albumId"));
        if (a == null) {
            return "NONE_DATA";
        }
        if (a.optString("albumType").equals("personAlbum") && !a.optString("userId").equals(u.id)) {
            return "NONE_DATA";
        }
        List<JSONObject> photos = photosOf(req.state, a.optString("id"));
        if (photos.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray arr = new JSONArray();
        for (JSONObject p : photos) {
            arr.put(new JSONObject().put("id", p.optString("id")).put("imgUrl", photoUrl(req, p)));
        }
        return new JSONObject().put("children", arr).put("UserType", u.userType).toString();
    }

    /**
     * UploadImg.ashx {tokenKey, userId, albumId, classId, fileName}: registers a file the upload
     * socket received under that newname as a photo of the album.
     */
    static String uploadFiles(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject a = s.row("albums", req.str("albumId"));
        String file = req.str("fileName");
        if (a == null || stubserver.StubServer.uploads().file(file) == null) {
            return "false";
        }
        if (a.optString("albumType").equals("personAlbum") ? !a.optString("userId").equals(u.id)
                : !isManager(u) && !s.classIdsOf(u).contains(a.optString("classId"))) {
            return "NO_RIGHT";
        }
        JSONObject p = new JSONObject();
        p.put("id", s.nextId("photos"));
        p.put("albumId", a.optString("id"));
        p.put("fileName", file);
        p.put("userId", u.id);
        p.put("addDate", Times.now());
        s.table("photos").add(p);
        return "success";
    }

    /** {tokenKey, userId, userType, albumID} -> albumInfo[AlbumID, Title, ClassifyID, Description] + classifyInfo[ID, ClassifyName]. */
    static String albumDetail(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject a = req.state.row("albums", req.str("albumID"));
        if (a == null || !mayEdit(req.state, u, a)) {
            return "NONE_ACTION";
        }
        JSONObject info = new JSONObject();
        info.put("AlbumID", a.optString("id"));
        info.put("Title", a.optString("title"));
        info.put("ClassifyID", a.optString("classifyId"));
        info.put("Description", a.optString("descrip"));
        JSONArray cls = new JSONArray();
        for (JSONObject c : req.state.table("albumclassify")) {
            cls.put(new JSONObject().put("ID", c.optString("id")).put("ClassifyName", c.optString("name")));
        }
        return new JSONObject().put("albumInfo", new JSONArray().put(info)).put("classifyInfo", cls).toString();
    }

    /** {tokenKey, userId, userType, albumName, albumExplain, classifyID, albumID} -> success. */
    static String updateAlbum(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject a = editableAlbum(req, u, req.str("albumID"));
        String name = req.str("albumName").trim();
        if (name.isEmpty()) {
            return "false";
        }
        a.put("title", name);
        a.put("descrip", req.str("albumExplain"));
        a.put("classifyId", req.str("classifyID"));
        return "success";
    }

    /** {tokenKey, UserID, UserType, AlbumID} -> success; the album's photos go with it. */
    static String delAlbum(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject a = editableAlbum(req, u, req.str("AlbumID"));
        req.state.table("albums").remove(a);
        req.state.table("photos").removeIf(p -> p.optString("albumId").equals(a.optString("id")));
        return "success";
    }

    /** {tokenKey, albumID} -> {"children":[{id, imgUrl}]}; NONE_DATA for an empty album. */
    static String albumPhotosUrl(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject a = editableAlbum(req, u, req.str("albumID"));
        List<JSONObject> photos = photosOf(req.state, a.optString("id"));
        if (photos.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray arr = new JSONArray();
        for (JSONObject p : photos) {
            arr.put(new JSONObject().put("id", p.optString("id")).put("imgUrl", photoUrl(req, p)));
        }
        return list(arr);
    }

    private static List<String> ids(String text) throws Exception {
        List<String> l = new ArrayList<>();
        for (String t : text.split(",")) {
            if (!t.trim().isEmpty()) {
                l.add(t.trim());
            }
        }
        return l;
    }

    /** {tokenKey, albumID, selectedIds "id1,id2"} -> success. */
    static String delPhotos(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject a = editableAlbum(req, u, req.str("albumID"));
        List<String> ids = ids(req.str("selectedIds"));
        if (ids.isEmpty()) {
            return "false";
        }
        for (JSONObject p : photosOf(req.state, a.optString("id"))) {
            if (ids.contains(p.optString("id")) && photoUrl(req, p).equals(a.optString("coverUrl"))) {
                a.put("coverUrl", ""); // the list then shows the newest photo left, or none
            }
        }
        boolean removed = req.state.table("photos").removeIf(
                p -> p.optString("albumId").equals(a.optString("id")) && ids.contains(p.optString("id")));
        return removed ? "success" : "false";
    }

    /**
     * {tokenKey, userId, loginName, userType, albumType, classID} -> the albums photos may be
     * moved to: the user's personal albums, or the class's albums.
     */
    static String witchAlbumList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        List<JSONObject> l = new ArrayList<>();
        if (req.str("albumType").equals("classAlbum")) {
            for (JSONObject a : s.table("albums")) {
                if (a.optString("albumType").equals("classAlbum") && a.optString("classId").equals(req.str("classID"))
                        && mayEdit(s, u, a)) {
                    l.add(a);
                }
            }
        } else {
            l = personalAlbums(s, u);
        }
        return albumList(req, l);
    }

    /** {tokenKey, targetAlbumID, selectedIDs "id1,id2"} -> success when the photos are moved. */
    static String movePhotos(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        JSONObject target = editableAlbum(req, u, req.str("targetAlbumID"));
        List<String> ids = ids(req.str("selectedIDs"));
        int moved = 0;
        for (JSONObject p : s.table("photos")) {
            JSONObject from = s.row("albums", p.optString("albumId"));
            if (ids.contains(p.optString("id")) && from != null && mayEdit(s, u, from)) {
                p.put("albumId", target.optString("id"));
                moved++;
            }
        }
        return moved > 0 && moved == ids.size() ? "success" : "false";
    }

    // ---- diary ----

    /**
     * {tokenKey, loginName, userId, userType, pageSize, loadCount, firstRecordId, isLoadNewData,
     * getListViewCount} -> the user's diaries newest first,
     * children[id, title, content, userName, addDate, headImgUrl, commentNum, unreadCount];
     * NONE_DATA when the page is empty. getListViewCount > 0: that many rows from the top.
     */
    static String diaryList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject d : s.table("diary")) {
            if (d.optString("userId").equals(u.id)) {
                mine.add(d);
            }
        }
        mine = Paging.newestFirst(mine);
        int count = req.num("getListViewCount", 0);
        List<JSONObject> page = count > 0 ? Paging.slice(mine, 0, count)
                : Paging.page(mine, req, d -> d.optString("id"));
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray arr = new JSONArray();
        for (JSONObject d : page) {
            JSONObject o = new JSONObject();
            o.put("id", d.optString("id"));
            o.put("title", d.optString("title"));
            o.put("content", d.optString("content"));
            o.put("userName", u.name);
            o.put("addDate", d.optString("addDate"));
            o.put("headImgUrl", u.memo);
            o.put("commentNum", "0");
            o.put("unreadCount", "0");
            arr.put(o);
        }
        return list(arr);
    }

    /** {tokenKey, userId, userName, ip, title, content} -> success. */
    static String addDiary(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        if (req.str("title").trim().isEmpty()) {
            return "false";
        }
        JSONObject d = new JSONObject();
        d.put("id", s.nextId("diary"));
        d.put("userId", u.id);
        d.put("title", req.str("title").trim());
        d.put("content", req.str("content"));
        d.put("ip", req.str("ip"));
        d.put("addDate", Times.now());
        s.table("diary").add(d);
        return "success";
    }

    private static JSONObject ownDiary(Request req, User u) throws Exception {
        JSONObject d = req.state.row("diary", req.str("diaryId"));
        if (d == null || !d.optString("userId").equals(u.id)) {
            throw new Reject("false");
        }
        return d;
    }

    /** {tokenKey, diaryId, userId, userName, title, content} -> success. */
    static String editDiary(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject d = ownDiary(req, u);
        d.put("title", req.str("title").trim());
        d.put("content", req.str("content"));
        return "success";
    }

    /** {tokenKey, userId, diaryId} -> success. */
    static String delDiary(Request req) throws Exception {
        User u = req.requireUser();
        req.state.table("diary").remove(ownDiary(req, u));
        return "success";
    }

    // ---- error exercises ----

    /**
     * MyErrorExam.ashx {tokenKey, studentId, pageSize, loadCount, firstRecordId, isLoadNewData,
     * getListViewCount} -> the student's error exercises (table errorexam: studentId,
     * homeworkId, addDate), children[id (the homework id), title, imgURL, className, classID,
     * userName (the teacher), isStudentDid, addDate]; NONE_DATA when the page is empty.
     */
    static String myErrorExamList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        User student = req.student(u);
        if (student == null) {
            return "NONE_DATA";
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject e : s.table("errorexam")) {
            if (e.optString("studentId").equals(student.id) && s.row("homework", e.optString("homeworkId")) != null) {
                mine.add(e);
            }
        }
        List<JSONObject> page = Paging.page(Paging.newestFirst(mine), req, e -> e.optString("homeworkId"));
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray arr = new JSONArray();
        for (JSONObject e : page) {
            JSONObject hw = s.row("homework", e.optString("homeworkId"));
            User teacher = s.user(hw.optString("authorId"));
            JSONObject o = new JSONObject();
            o.put("id", hw.optString("id"));
            o.put("title", hw.optString("title"));
            o.put("imgURL", teacher == null ? "" : teacher.memo);
            o.put("className", className(s, hw.optString("classId")));
            o.put("classID", hw.optString("classId"));
            o.put("userName", teacher == null ? "" : teacher.name);
            o.put("isStudentDid", "true");
            o.put("addDate", e.optString("addDate"));
            arr.put(o);
        }
        return list(arr);
    }

    // ---- usage statistics ----

    private static User manager(Request req) throws Exception {
        User u = req.requireUser();
        if (!isManager(u)) {
            throw new Reject("NONE_DATA");
        }
        return u;
    }

    /** The users of a school ("" or "0": the manager's own school). */
    private static List<User> schoolUsers(Request req, User u) throws Exception {
        String school = req.str("schoolId");
        if (school.isEmpty() || school.equals("0")) {
            school = u.schoolId;
        }
        List<User> l = new ArrayList<>();
        for (User o : req.state.users) {
            if (o.schoolId.equals(school)) {
                l.add(o);
            }
        }
        return l;
    }

    private static List<JSONObject> loginsOf(State s, String userId) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : s.table("loginrec")) {
            if (r.optString("userId").equals(userId)) {
                l.add(r);
            }
        }
        return l;
    }

    private static long seconds(JSONObject rec) throws Exception {
        return Math.max(0, (Times.millis(rec.optString("upDate")) - Times.millis(rec.optString("loginDate"))) / 1000);
    }

    private static String cnTime(long secs) throws Exception {
        long h = secs / 3600;
        long m = secs % 3600 / 60;
        return h > 0 ? h + "小时" + m + "分钟" : m + "分钟";
    }

    /** Users of the school online now (a login record still open), the caller too. */
    private static List<User> onLine(Request req, User u) throws Exception {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject r : req.state.table("loginrec")) {
            if (r.optBoolean("online")) {
                ids.add(r.optString("userId"));
            }
        }
        ids.add(u.id);
        List<User> l = new ArrayList<>();
        for (User o : schoolUsers(req, u)) {
            if (ids.contains(o.id)) {
                l.add(o);
            }
        }
        return l;
    }

    /** {tokenKey, userId} -> {"children":[{ID, Name}]}: the manager's schools. */
    static String schoolList(Request req) throws Exception {
        User u = manager(req);
        JSONArray arr = new JSONArray();
        for (JSONObject sc : req.state.table("schools")) {
            if (sc.optString("id").equals(u.schoolId)) {
                arr.put(new JSONObject().put("ID", sc.optString("id")).put("Name", sc.optString("name")));
            }
        }
        return list(arr);
    }

    /** {tokenKey, userId, schoolId} -> {"children":[{TypeName, Count}]}: accounts per user type. */
    static String personCount(Request req) throws Exception {
        User u = manager(req);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String t : new String[] {"1", "5", "2", "3", "4", "6"}) {
            counts.put(typeName(t), 0);
        }
        for (User o : schoolUsers(req, u)) {
            counts.merge(typeName(o.userType.substring(0, 1)), 1, Integer::sum);
        }
        JSONArray arr = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() > 0) {
                arr.put(new JSONObject().put("TypeName", e.getKey()).put("Count", String.valueOf(e.getValue())));
            }
        }
        return list(arr);
    }

    /**
     * {tokenKey, userId, schoolId, isLoadNewData, firstRecordDate, pageSize, loadCount} -> per
     * user with logins: children[UserID, UserName, UserType, Memo, TotalOnLineSeconds, TotalTime,
     * LoginCount, FirstLoginDate, NewestLoginDate], latest login first; a header pull: the users
     * whose first login is after firstRecordDate. NONE_DATA when empty.
     */
    static String onLineTimeList(Request req) throws Exception {
        State s = req.state;
        User u = manager(req);
        List<JSONObject> rows = new ArrayList<>();
        for (User o : schoolUsers(req, u)) {
            if (!loginsOf(s, o.id).isEmpty()) {
                rows.add(timeRow(s, o));
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject r) -> Times.millis(r.optString("NewestLoginDate"))).reversed());
        List<JSONObject> page;
        if (req.flag("isLoadNewData")) {
            page = new ArrayList<>();
            for (JSONObject r : rows) {
                if (Times.after(r.optString("FirstLoginDate"), req.str("firstRecordDate"))) {
                    page.add(r);
                }
            }
        } else {
            page = Paging.slice(rows, req.num("loadCount", 0) * Math.max(1, req.num("pageSize", 10)),
                    Math.max(1, req.num("pageSize", 10)));
        }
        return page.isEmpty() ? "NONE_DATA" : list(new JSONArray(page));
    }

    /** One user's login totals: UserID, UserName, UserType, Memo, TotalOnLineSeconds, TotalTime, LoginCount, FirstLoginDate, NewestLoginDate. */
    private static JSONObject timeRow(State s, User o) throws Exception {
        List<JSONObject> recs = loginsOf(s, o.id);
        long secs = 0;
        String first = "";
        String newest = "";
        for (JSONObject r : recs) {
            secs += seconds(r);
            String d = r.optString("loginDate");
            first = first.isEmpty() || Times.after(first, d) ? d : first;
            newest = newest.isEmpty() || Times.after(d, newest) ? d : newest;
        }
        JSONObject row = new JSONObject();
        row.put("UserID", o.id);
        row.put("UserName", o.name);
        row.put("UserType", typeName(o.userType.substring(0, 1)));
        row.put("Memo", o.memo);
        row.put("TotalOnLineSeconds", String.valueOf(secs));
        row.put("TotalTime", cnTime(secs));
        row.put("LoginCount", String.valueOf(recs.size()));
        row.put("FirstLoginDate", first);
        row.put("NewestLoginDate", newest);
        return row;
    }

    /**
     * OnLineStatistics.ashx {tokenKey, userId, schoolId, searchKey, isLoadNew, loadCount,
     * pageSize, firstRecordDate, ProvinceCode, CityCode} -> the users online now (of the school,
     * else of the province / city), with their login totals (the OnLineTimeList keys).
     */
    static String onLineUserList(Request req) throws Exception {
        State s = req.state;
        User u = manager(req);
        if (req.flag("isLoadNew")) {
            return "NONE_DATA";
        }
        List<JSONObject> rows = new ArrayList<>();
        for (User o : onLine(req, u)) {
            JSONObject school = s.school(o);
            if (req.str("schoolId").isEmpty() && school != null
                    && (!req.str("ProvinceCode").isEmpty() && !req.str("ProvinceCode").equals(school.optString("provinceCode"))
                    || !req.str("CityCode").isEmpty() && !req.str("CityCode").equals(school.optString("cityCode")))) {
                continue;
            }
            rows.add(timeRow(s, o));
        }
        int size = Math.max(1, req.num("pageSize", 10));
        List<JSONObject> page = Paging.slice(rows, req.num("loadCount", 0) * size, size);
        return page.isEmpty() ? "NONE_DATA" : list(new JSONArray(page));
    }

    /**
     * {tokenKey, userId, selectUserId, isLoadNewData, firstRecordDate, pageSize, loadCount} ->
     * that user's logins newest first: children[ID, UserID, Name, Memo, LoginDate, CNTime,
     * OperateSystem, UpDate, IPAddress]; a header pull: logins after firstRecordDate.
     */
    static String userLoginRecord(Request req) throws Exception {
        State s = req.state;
        manager(req);
        User who = s.user(req.str("selectUserId"));
        if (who == null) {
            return "NONE_DATA";
        }
        List<JSONObject> recs = loginsOf(s, who.id);
        recs.sort(Comparator.comparingLong((JSONObject r) -> Times.millis(r.optString("loginDate"))).reversed());
        List<JSONObject> page = new ArrayList<>();
        if (req.flag("isLoadNewData")) {
            for (JSONObject r : recs) {
                if (Times.after(r.optString("loginDate"), req.str("firstRecordDate"))) {
                    page.add(r);
                }
            }
        } else {
            int size = Math.max(1, req.num("pageSize", 10));
            page = Paging.slice(recs, req.num("loadCount", 0) * size, size);
        }
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray arr = new JSONArray();
        for (JSONObject r : page) {
            JSONObject o = new JSONObject();
            o.put("ID", r.optString("id"));
            o.put("UserID", who.id);
            o.put("Name", who.name);
            o.put("Memo", who.memo);
            o.put("LoginDate", r.optString("loginDate"));
            o.put("CNTime", cnTime(seconds(r)));
            o.put("OperateSystem", r.optString("os"));
            o.put("UpDate", r.optString("upDate"));
            o.put("IPAddress", r.optString("ip"));
            arr.put(o);
        }
        return list(arr);
    }

    /** {tokenKey, userId, schoolId} -> how many users of the school have logged in, the caller too (bare digits). */
    static String loginedUser(Request req) throws Exception {
        User u = manager(req);
        int n = 0;
        for (User o : schoolUsers(req, u)) {
            n += o == u || !loginsOf(req.state, o.id).isEmpty() ? 1 : 0;
        }
        return String.valueOf(n);
    }

    /** {tokenKey, userId, schoolId, searchKey} -> how many users are online now (bare digits). */
    static String onLineCount(Request req) throws Exception {
        User u = manager(req);
        return String.valueOf(onLine(req, u).size());
    }

    /**
     * {tokenKey, userId, schoolId, searchKey, isLoadNew, loadCount, pageSize, firstRecordUserId}
     * -> the users online now: children[ID, Name, UserType, Memo, ClassName, GradeName].
     */
    static String onLineUserDetail(Request req) throws Exception {
        State s = req.state;
        User u = manager(req);
        if (req.flag("isLoadNew")) {
            return "NONE_DATA";
        }
        int size = Math.max(1, req.num("pageSize", 10));
        List<User> page = Paging.slice(onLine(req, u), req.num("loadCount", 0) * size, size);
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray arr = new JSONArray();
        for (User o : page) {
            String cls = s.mainClassId(o);
            JSONObject j = new JSONObject();
            j.put("ID", o.id);
            j.put("Name", o.name);
            j.put("UserType", typeName(o.userType.substring(0, 1)));
            j.put("Memo", o.memo);
            j.put("ClassName", className(s, cls));
            j.put("GradeName", gradeName(s, cls));
            arr.put(j);
        }
        return list(arr);
    }

    // ---- gate records ----

    /** Whether u may see a student's gate records: himself, his parent, a teacher of his class, a manager of his school. */
    private static boolean maySee(State s, User u, User student) throws Exception {
        return u.id.equals(student.id) || u.children.contains(student.id)
                || (u.is("2") && s.classIdsOf(u).contains(student.classId))
                || (isManager(u) && u.schoolId.equals(student.schoolId));
    }

    /** A page of gate records as the app reads them: children[ID, UserID, Name, UserType, Memo, cdate, acesstype, ...]. */
    private static String ioReply(State s, List<JSONObject> page, boolean withTerminal) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject r : page) {
            arr.put(ioItem(s, r, withTerminal));
        }
        return list(arr);
    }

    private static JSONObject ioItem(State s, JSONObject r, boolean withTerminal) throws Exception {
        User st = s.user(r.optString("toUserId"));
        JSONObject o = new JSONObject();
        o.put("ID", r.optString("id"));
        o.put("UserID", st.id);
        o.put("Name", st.name);
        o.put("UserType", st.userType);
        o.put("Memo", st.memo);
        o.put("cdate", r.optString("addDate"));
        o.put("acesstype", r.optString("acesstype"));
        if (withTerminal) {
            o.put("terminalno", r.optString("terminalno"));
            o.put("StudentNo", st.studentNo);
        }
        o.put("ClassName", className(s, st.classId));
        o.put("GradeName", gradeName(s, st.classId));
        return o;
    }

    private static List<JSONObject> gateRows(State s, User student) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : s.table("access")) {
            if (r.optString("toUserId").equals(student.id) && r.has("acesstype")) {
                l.add(r);
            }
        }
        return Paging.newestFirst(l);
    }

    /**
     * {tokenKey, userId, studentId, isLoadNewData, pageSize, loadCount, firstRecordDate,
     * mStudentId?} -> one student's gate records, newest first (the app shows them reversed): loadCount pages back
     * from the newest; with isLoadNewData "true", the records after firstRecordDate (the newest
     * shown). A first page with no records is an empty list, later ones NONE_DATA.
     */
    static String studentIoInfo(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        // A parent's tile sends his own id: the records are the chosen child's.
        User student = u.is("4") ? req.student(u) : s.user(req.str("studentId"));
        if (student == null || !student.userType.equals("3") || !maySee(s, u, student)) {
            return "NONE_DATA";
        }
        List<JSONObject> rows = gateRows(s, student);
        List<JSONObject> page;
        int size = Math.max(1, req.num("pageSize", 10));
        int load = req.num("loadCount", 0);
        if (req.flag("isLoadNewData")) {
            page = new ArrayList<>();
            for (JSONObject r : rows) {
                if (Times.after(r.optString("addDate"), req.str("firstRecordDate"))) {
                    page.add(r);
                }
            }
        } else {
            page = Paging.slice(rows, load * size, size);
        }
        if (page.isEmpty() && (load > 0 || req.flag("isLoadNewData"))) {
            return "NONE_DATA";
        }
        return ioReply(s, page, true);
    }

    /**
     * {tokenKey, userId, dateType today/week/month, chsType, pageSize, loadCount, firstRecordId,
     * isLoadNewData, getListViewCount} -> the gate records the user may see (own / children /
     * classes / school) of today, this week or this month, newest first:
     * children[ID, UserID, Name, UserType, Memo, cdate, acesstype, ClassName, GradeName].
     */
    static String ioList(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        String type = req.str("dateType");
        if (type.equals("week")) {
            from.setFirstDayOfWeek(Calendar.MONDAY);
            from.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else if (type.equals("month")) {
            from.set(Calendar.DAY_OF_MONTH, 1);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : s.table("access")) {
            User st = s.user(r.optString("toUserId"));
            if (st != null && r.has("acesstype") && maySee(s, u, st)
                    && Times.millis(r.optString("addDate")) >= from.getTimeInMillis()) {
                rows.add(r);
            }
        }
        List<JSONObject> page = Paging.page(Paging.newestFirst(rows), req, r -> r.optString("id"));
        if (page.isEmpty()) {
            return "NONE_DATA";
        }
        return ioReply(s, page, false);
    }

    /** GetClassInfo.ashx {tokenKey, userId, slctClassId} -> the class's students: children[UserID, UserName, Memo]. */
    static String classStudents(Request req) throws Exception {
        State s = req.state;
        User u = req.requireUser();
        String cls = req.str("slctClassId");
        if (!s.classIdsOf(u).contains(cls)) {
            return "NONE_DATA";
        }
        JSONArray arr = new JSONArray();
        for (User o : s.users) {
            if (o.userType.equals("3") && o.classId.equals(cls)) {
                arr.put(new JSONObject().put("UserID", o.id).put("UserName", o.name).put("Memo", o.memo));
            }
        }
        return arr.length() == 0 ? "NONE_DATA" : list(arr);
    }
}
