package stubserver.handlers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import stubserver.Paging;
import stubserver.Registry;
import stubserver.Request;
import stubserver.State;
import stubserver.StubServer;
import stubserver.Times;
import stubserver.User;

/**
 * Net disk, favourites, teaching resources, lesson videos and the question bank
 * (ui/netdisk, ui/mycollection, ui/resource). Reply keys are the ones the app's parsers read:
 * NetDiskService, Main_MyCollection_Service, Operation_Service, TeachRes_Service (also behind
 * parser.TeachResParser), VideoRes_Service (y2.VideoParser reads its getClsVidist keys),
 * TikuGradeClassService and TikuService (a3.TikuParser reads the search-list keys).
 *
 * <p>Tables: "netdisk" {id, userId, title, fileName, downLoads, views, addDate, and content (seed
 * text) or data (base64 of the bytes the upload socket received), or fileSize (bytes of a file not
 * kept here)}; "collection" {id, userId, userName, classId, articleId, title, articleUrl, addDate,
 * description, type, tags (the statusType sent)}; "teachres" {id, title, descripe, fileName,
 * views, publishDate, type, eduId, gradeId, learnerId, content} with "teachres_edu",
 * "teachres_grade", "teachres_learner" {id, name}; "video" {id, videoName, videoType, addDate,
 * fileName, playTimes, addUserName, eduVersionId, studyAgeId}, "video_age" and "video_edition"
 * {id, name, parentId}; "tiku_stage" {id, name}, "tiku_grade" {id, name, stageId}, "tiku" {id,
 * name, knowledge, stageId, gradeId, subjectId, accessCount} (subjects: the school's "subjects").
 *
 * <p>Addresses: files are served by this server at /UpLoadFiles/{NetDisk,TeachRes,Video}/name and
 * question images at /TikuFiles/name (see {@link #serve}). Stored addresses (a collection's
 * articleUrl) are kept without "http://host:port", and given out with this server's own base.
 */
public final class ResourceHandlers {

    private ResourceHandlers() {
    }

    private static final String NET_DISK = "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
    private static final String COLLECTION = "/ESEduMobileURL/MyCollection/GetMyCollectionList_n_1.ashx";
    private static final String TEACH_RES = "/ESEduMobileURL/Resources/TeachRes.ashx";
    private static final String VIDEO_RES = "/ESEduMobileURL/Resources/VideoRes.ashx";
    private static final String TIKU = "/ESEduMobileURL/MyHomework/Tiku_1.ashx";

    static final String NET_DISK_DIR = "/UpLoadFiles/NetDisk/";
    static final String TEACH_RES_DIR = "/UpLoadFiles/TeachRes/";
    static final String VIDEO_DIR = "/UpLoadFiles/Video/";
    static final String TIKU_DIR = "/TikuFiles/";

    /** 8x8 solid PNGs: question images blue, answer images green, video covers orange. */
    private static final byte[] QUESTION_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGMwTjuDFTEMLQkAuYZZQRPJG+IAAAAASUVORK5CYII=");
    private static final byte[] ANSWER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGPQm+ePFTEMLQkAnR1GwQXw0jAAAAAASUVORK5CYII=");
    private static final byte[] COVER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGN40CWHFTEMLQkAe4JiAUtxEMEAAAAASUVORK5CYII=");

    public static void register(Registry r) {
        for (String dir : new String[] {NET_DISK_DIR, TEACH_RES_DIR, VIDEO_DIR, TIKU_DIR}) {
            r.registerRaw(dir, ResourceHandlers::serve);
        }
        r.register(NET_DISK, "getMyNetDiskList", ResourceHandlers::netDiskList);
        r.register(NET_DISK, "GetNetDiskCapacity", ResourceHandlers::netDiskCapacity);
        r.register(NET_DISK, "addMyNetDisk", ResourceHandlers::addNetDisk);
        r.register(NET_DISK, "RenameMyNetDisk", ResourceHandlers::renameNetDisk);
        r.register(NET_DISK, "delMyNetDisk", ResourceHandlers::delNetDisk);

        r.register(COLLECTION, "getMyCollectionListInfo", ResourceHandlers::collectionList);
        r.register(COLLECTION, "addMyCollection", ResourceHandlers::addCollection);
        r.register(COLLECTION, "delMyCollection", ResourceHandlers::delCollection);

        r.register(TEACH_RES, "getTeachResNewList", ResourceHandlers::teachResList);
        r.register(TEACH_RES, "RecommendTeachRes", ResourceHandlers::recommendTeachRes);
        r.register(VIDEO_RES, "getVideoResNewList", ResourceHandlers::videoList);
        r.register(VIDEO_RES, "RecommendVideoRes", ResourceHandlers::recommendVideo);
        r.register(VIDEO_RES, "getResStateDetail", ResourceHandlers::resState);

        r.register(TIKU, "getTkConditionInfo", ResourceHandlers::tikuConditions);
        r.register(TIKU, "getTkConditionSubject", ResourceHandlers::tikuSubjects);
        r.register(TIKU, "getSearchTkExamList", ResourceHandlers::tikuSearch);
        r.register(TIKU, "getTkExamDetailInfo", ResourceHandlers::tikuDetail);
        r.register(TIKU, "RecommendTiKu", ResourceHandlers::recommendTiku);
    }

    // ---- files ----

    /**
     * Serves a file of the directories: a ".png" is an image, else the bytes of the row of the
     * directory's table whose fileName ends the path.
     */
    static void serve(Request req, HttpExchange ex) throws Exception {
        String path = req.path;
        String table = path.startsWith(NET_DISK_DIR) ? "netdisk" : path.startsWith(TEACH_RES_DIR) ? "teachres"
                : path.startsWith(VIDEO_DIR) ? "video" : "tiku";
        String name = req.fileName();
        if (name.toLowerCase(Locale.ROOT).endsWith(".png")) {
            write(ex, 200, "image/png",
                    name.startsWith("q") ? QUESTION_PNG : name.startsWith("a") ? ANSWER_PNG : COVER_PNG);
            return;
        }
        for (JSONObject o : req.state.table(table)) {
            if (o.optString("fileName").equals(name)) {
                write(ex, 200, "application/octet-stream", fileBytes(o));
                return;
            }
        }
        write(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
    }

    /** This server's address of a stored file (a path of the directories above). */
    private static String fileUrl(Request req, String path) {
        return req.baseUrl() + path;
    }

    /** Bytes of a stored file: those the upload socket received ("data"), else the row's "content" text. */
    static byte[] fileBytes(JSONObject row) {
        if (row.has("data")) {
            return Base64.getDecoder().decode(row.optString("data"));
        }
        return row.optString("content").getBytes(StandardCharsets.UTF_8);
    }

    /** A net disk file's size in bytes: its "fileSize" when given (a file kept elsewhere), else its bytes. */
    static long fileSize(JSONObject row) {
        return row.has("fileSize") ? row.optLong("fileSize") : fileBytes(row).length;
    }

    /**
     * The file the upload socket received under {@code newName}, or null. The app registers the
     * file as soon as it has written the last byte, so this waits a little for the socket to
     * finish reading it.
     */
    static byte[] uploaded(String newName) throws InterruptedException {
        long until = System.currentTimeMillis() + 3000;
        byte[] b;
        while ((b = StubServer.uploads().file(newName)) == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        return b;
    }

    /** Writes a file reply (the app's downloader first connects only to read the length, then hangs up). */
    private static void write(HttpExchange ex, int status, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        } catch (java.io.IOException hungUp) {
            // the client closed the connection before the body was read
        }
    }

    /** A stored address without "http://host:port" (as it is kept), e.g. "/UpLoadFiles/TeachRes/a.doc". */
    static String stored(String url) {
        String u = url == null ? "" : url.trim();
        if (u.startsWith("http://") || u.startsWith("https://")) {
            int slash = u.indexOf('/', u.indexOf("//") + 2);
            return slash < 0 ? "/" : u.substring(slash);
        }
        return u;
    }

    /** A stored address as the app gets it: this server's base before a path. */
    static String shown(Request req, String stored) {
        return stored.startsWith("/") ? fileUrl(req, stored) : stored;
    }

    private static String sizeText(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.2fKB", bytes / 1024.0);
        }
        return String.format(Locale.ROOT, "%.2fMB", bytes / 1024.0 / 1024.0);
    }

    private static boolean contains(String text, String keyWords) {
        return keyWords.isEmpty() || text.contains(keyWords);
    }

    /** A condition id that picks rows: not empty and not "0" (the spinners' "all"). */
    private static boolean picks(String id) {
        return !id.trim().isEmpty() && !id.trim().equals("0");
    }

    /** A sent condition id picks {@code value}: it is the "all" id, or equal. */
    private static boolean matches(String picked, String value) {
        return !picks(picked) || value.equals(picked.trim());
    }

    /** Page loadCount (0-based) of pageSize rows (the recommendation lists). */
    private static List<JSONObject> loadCountPage(List<JSONObject> rows, Request req) {
        int size = Math.max(1, req.num("pageSize", 10));
        return Paging.slice(rows, Math.max(0, req.num("loadCount", 0)) * size, size);
    }

    /** Rows of a list page; getListViewCount (sent after coming back from an add) asks for that many from the top. */
    private static List<JSONObject> page(List<JSONObject> newestFirst, Request req) {
        int count = req.num("getListViewCount", 0);
        if (count > 0 && !req.flag("isLoadNewData")) {
            return Paging.slice(newestFirst, 0, count);
        }
        return Paging.page(newestFirst, req, o -> o.optString("id"));
    }

    private static String children(List<JSONObject> rows) throws Exception {
        return new JSONObject().put("children", new JSONArray(rows)).toString();
    }

    // ---- net disk ----

    private static List<JSONObject> netDiskOf(State s, User u) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : s.table("netdisk")) {
            if (o.optString("userId").equals(u.id)) {
                l.add(o);
            }
        }
        return Paging.newestFirst(l);
    }

    private static JSONObject ownNetDisk(Request req, User u) {
        JSONObject o = req.state.row("netdisk", req.str("resID"));
        return o != null && o.optString("userId").equals(u.id) ? o : null;
    }

    /** {tokenKey, userId, pageSize, loadCount, firstRecordId, isLoadNewData, getListViewCount}. */
    static String netDiskList(Request req) throws Exception {
        User u = req.requireUser();
        List<JSONObject> rows = page(netDiskOf(req.state, u), req);
        if (rows.isEmpty()) {
            return "NONE_DATA";
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows) {
            out.add(new JSONObject()
                    .put("id", o.optString("id"))
                    .put("title", o.optString("title"))
                    .put("url", fileUrl(req, NET_DISK_DIR + o.optString("fileName")))
                    .put("fileSize", sizeText(fileSize(o)))
                    .put("downLoads", o.optString("downLoads", "0"))
                    .put("views", o.optString("views", "0"))
                    .put("addDate", o.optString("addDate")));
        }
        return children(out);
    }

    /** Bytes the user's files take, as bare digits. */
    static String netDiskCapacity(Request req) {
        User u = req.requireUser();
        long used = 0;
        for (JSONObject o : netDiskOf(req.state, u)) {
            used += fileSize(o);
        }
        return String.valueOf(used);
    }

    /**
     * After the socket upload: {tokenKey, title, classID, userID, userName, fileName (the socket's
     * newname), fileFormat}. The file must have come in through the socket.
     */
    static String addNetDisk(Request req) throws Exception {
        User u = req.requireUser();
        String fileName = req.str("fileName");
        byte[] data = uploaded(fileName);
        if (data == null || req.str("title").trim().isEmpty()) {
            return "false";
        }
        String format = req.str("fileFormat");
        String title = req.str("title").trim();
        if (!format.isEmpty() && !title.endsWith("." + format)) {
            title = title + "." + format;
        }
        JSONObject row = new JSONObject()
                .put("id", req.state.nextId("netdisk"))
                .put("userId", u.id)
                .put("title", title)
                .put("fileName", fileName)
                .put("data", Base64.getEncoder().encodeToString(data))
                .put("downLoads", "0")
                .put("views", "0")
                .put("addDate", Times.now());
        req.state.table("netdisk").add(row);
        return "success";
    }

    /** {tokenKey, userId, resID, newName (name + the old extension)}. */
    static String renameNetDisk(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject o = ownNetDisk(req, u);
        String name = req.str("newName").trim();
        if (o == null || name.isEmpty()) {
            return "false";
        }
        o.put("title", name);
        return "success";
    }

    /** {tokenKey, userId, resID, resUrl}. */
    static String delNetDisk(Request req) {
        User u = req.requireUser();
        JSONObject o = ownNetDisk(req, u);
        if (o == null) {
            return "false";
        }
        req.state.table("netdisk").remove(o);
        return "success";
    }

    // ---- favourites ----

    /** Whether the user has collected the address or question id {@code url}. */
    public static boolean isCollected(State s, String userId, String url) {
        return collected(s, userId, url) != null;
    }

    private static JSONObject collected(State s, String userId, String url) {
        String key = stored(url);
        for (JSONObject o : s.table("collection")) {
            if (o.optString("userId").equals(userId) && o.optString("articleUrl").equals(key)) {
                return o;
            }
        }
        return null;
    }

    /** {tokenKey, isOnlyExam ("true": questions only), userId, loginName, paging}. */
    static String collectionList(Request req) throws Exception {
        User u = req.requireUser();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : req.state.table("collection")) {
            if (o.optString("userId").equals(u.id) && (!req.flag("isOnlyExam") || o.optString("tags").equals("tiku"))) {
                mine.add(o);
            }
        }
        List<JSONObject> rows = page(Paging.newestFirst(mine), req);
        if (rows.isEmpty()) {
            return "NONE_DATA";
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows) {
            JSONObject c = new JSONObject();
            for (String k : new String[] {"id", "classId", "articleId", "title", "userId", "userName", "addDate",
                    "description", "type", "tags"}) {
                c.put(k, o.optString(k));
            }
            c.put("articleUrl", shown(req, o.optString("articleUrl")));
            out.add(c);
        }
        return children(out);
    }

    /**
     * {tokenKey, isCollected ("true" asks to remove), title, articleUrl, userId, userName,
     * statusType (kept as the row's tags), description, type[, articleId]}. Replies the
     * operation result the detail screens read.
     */
    static String addCollection(Request req) throws Exception {
        User u = req.requireUser();
        String url = req.str("articleUrl");
        String op;
        if (url.trim().isEmpty() || req.str("statusType").isEmpty()) {
            op = "false";
        } else if (req.flag("isCollected")) {
            JSONObject o;
            while ((o = collected(req.state, u.id, url)) != null) {
                req.state.table("collection").remove(o);
            }
            op = "del";
        } else {
            if (collected(req.state, u.id, url) == null) {
                req.state.table("collection").add(new JSONObject()
                        .put("id", req.state.nextId("collection"))
                        .put("userId", u.id)
                        .put("userName", req.str("userName"))
                        .put("classId", "0")
                        .put("articleId", req.has("articleId") ? req.str("articleId") : "0")
                        .put("title", req.str("title"))
                        .put("articleUrl", stored(url))
                        .put("addDate", Times.now())
                        .put("description", req.str("description"))
                        .put("type", req.str("type"))
                        .put("tags", req.str("statusType")));
            }
            op = "add";
        }
        JSONObject status = new JSONObject()
                .put("operationStates", op.equals("false") ? "false" : "success")
                .put("witchOperation", op);
        return new JSONObject().put("status", new JSONArray().put(status)).toString();
    }

    /** {tokenKey, userId, ids (comma-joined)}: removes the user's own rows. */
    static String delCollection(Request req) {
        User u = req.requireUser();
        List<String> ids = Arrays.asList(req.str("ids").split(","));
        boolean removed = false;
        for (Iterator<JSONObject> it = req.state.table("collection").iterator(); it.hasNext(); ) {
            JSONObject o = it.next();
            if (o.optString("userId").equals(u.id) && ids.contains(o.optString("id"))) {
                it.remove();
                removed = true;
            }
        }
        return removed ? "success" : "false";
    }

    /** getResStateDetail {tokenKey, userId, resUrl}: "true" when collected. */
    static String resState(Request req) {
        User u = req.requireUser();
        return isCollected(req.state, u.id, req.str("resUrl")) ? "true" : "false";
    }

    // ---- teaching resources ----

    private static JSONObject teachResRow(Request req, JSONObject o) throws Exception {
        return new JSONObject()
                .put("id", o.optString("id"))
                .put("title", o.optString("title"))
                .put("descripe", o.optString("descripe"))
                .put("resUrl", fileUrl(req, TEACH_RES_DIR + o.optString("fileName")))
                .put("fileSize", sizeText(fileBytes(o).length))
                .put("views", o.optString("views", "0"))
                .put("publishDate", o.optString("publishDate"))
                .put("type", o.optString("type"));
    }

    private static List<JSONObject> teachResNewest(State s) {
        List<JSONObject> l = new ArrayList<>(s.table("teachres"));
        l.sort((a, b) -> Long.compare(Times.millis(b.optString("publishDate")),
                Times.millis(a.optString("publishDate"))));
        return l;
    }

    private static JSONArray conditions(State s, String table, String idKey, String nameKey) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : s.table(table)) {
            a.put(new JSONObject().put(idKey, o.optString("id")).put(nameKey, o.optString("name")));
        }
        return a;
    }

    /**
     * {tokenKey, userId, pageSize, loadCount, firstRecordId, isLoadNewData, isSearch[, mKeyWords,
     * selectedEduID, selectedGradeID, selectedLearnerID]}.
     */
    static String teachResList(Request req) throws Exception {
        req.requireUser();
        boolean search = req.flag("isSearch");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject o : teachResNewest(req.state)) {
            if (search && (!contains(o.optString("title") + o.optString("descripe"), req.str("mKeyWords").trim())
                    || !matches(req.str("selectedEduID"), o.optString("eduId"))
                    || !matches(req.str("selectedGradeID"), o.optString("gradeId"))
                    || !matches(req.str("selectedLearnerID"), o.optString("learnerId")))) {
                continue;
            }
            hits.add(o);
        }
        List<JSONObject> rows = Paging.page(hits, req, o -> o.optString("id"));
        if (rows.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : rows) {
            list.put(teachResRow(req, o));
        }
        return new JSONObject()
                .put("children", list)
                .put("edu", conditions(req.state, "teachres_edu", "EduId", "ShowName"))
                .put("grade", conditions(req.state, "teachres_grade", "GradeId", "ShowName"))
                .put("learner", conditions(req.state, "teachres_learner", "LearnerId", "Name"))
                .toString();
    }

    /** {tokenKey, userId, pageSize, loadCount, mKeyWords}: resources whose title or description holds the words. */
    static String recommendTeachRes(Request req) throws Exception {
        req.requireUser();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject o : teachResNewest(req.state)) {
            if (contains(o.optString("title") + o.optString("descripe"), req.str("mKeyWords").trim())) {
                hits.add(teachResRow(req, o));
            }
        }
        List<JSONObject> rows = loadCountPage(hits, req);
        return rows.isEmpty() ? "NONE_DATA" : children(rows);
    }

    // ---- lesson videos ----

    private static List<JSONObject> videosNewest(State s, String keyWords) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : s.table("video")) {
            if (contains(o.optString("videoName") + o.optString("videoType"), keyWords)) {
                l.add(o);
            }
        }
        return Paging.newestFirst(l);
    }

    private static String videoUrl(Request req, JSONObject o) {
        return fileUrl(req, VIDEO_DIR + o.optString("fileName"));
    }

    private static String coverUrl(Request req, JSONObject o) {
        return fileUrl(req, VIDEO_DIR + "cover" + o.optString("id") + ".png");
    }

    /** {tokenKey, userId, paging, isSearch[, mKeyWords, EduVersionID, StudyAgeID]}. */
    static String videoList(Request req) throws Exception {
        req.requireUser();
        boolean search = req.flag("isSearch");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject o : videosNewest(req.state, search ? req.str("mKeyWords").trim() : "")) {
            if (search && (!matches(req.str("EduVersionID"), o.optString("eduVersionId"))
                    || !matches(req.str("StudyAgeID"), o.optString("studyAgeId")))) {
                continue;
            }
            hits.add(o);
        }
        List<JSONObject> rows = page(hits, req);
        if (rows.isEmpty()) {
            return "NONE_DATA";
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : rows) {
            list.put(new JSONObject()
                    .put("id", o.optString("id"))
                    .put("videoName", o.optString("videoName"))
                    .put("videoType", o.optString("videoType"))
                    .put("addDate", o.optString("addDate"))
                    .put("coverImg", coverUrl(req, o))
                    .put("linkUrl", videoUrl(req, o))
                    .put("playTimes", o.optString("playTimes", "0"))
                    .put("addUserName", o.optString("addUserName")));
        }
        JSONArray ages = new JSONArray();
        for (JSONObject o : req.state.table("video_age")) {
            ages.put(new JSONObject().put("StudyID", o.optString("id")).put("StudyAge", o.optString("name"))
                    .put("ParentId", o.optString("parentId", "0")));
        }
        JSONArray editions = new JSONArray();
        for (JSONObject o : req.state.table("video_edition")) {
            editions.put(new JSONObject().put("ID", o.optString("id")).put("Name", o.optString("name"))
                    .put("ParentId", o.optString("parentId", "0")));
        }
        return new JSONObject().put("studyAge", ages).put("eduVersion", editions).put("videosList", list).toString();
    }

    /** {tokenKey, userId, pageSize, loadCount, mKeyWords}: videos whose name holds the words. */
    static String recommendVideo(Request req) throws Exception {
        req.requireUser();
        List<JSONObject> hits = videosNewest(req.state, req.str("mKeyWords").trim());
        List<JSONObject> rows = loadCountPage(hits, req);
        if (rows.isEmpty()) {
            return "NONE_DATA";
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows) {
            out.add(new JSONObject()
                    .put("ID", o.optString("id"))
                    .put("VideoName", o.optString("videoName"))
                    .put("VideoUpdate", o.optString("addDate"))
                    .put("VideoCoverImg", coverUrl(req, o))
                    .put("ConvertPath", videoUrl(req, o))
                    .put("PlayTimes", o.optString("playTimes", "0"))
                    .put("UserName", o.optString("addUserName")));
        }
        return children(out);
    }

    // ---- question bank ----

    /** One level of conditions: {ModelName, tableName, datatype, SuperName, last, datas:[condition...]}. */
    private static JSONObject level(String model, String table, String superName, boolean last, JSONArray datas)
            throws Exception {
        return new JSONObject().put("ModelName", model).put("tableName", table).put("datatype", "int")
                .put("SuperName", superName).put("last", last ? "true" : "false").put("datas", datas);
    }

    /** {SuperID, id, name, rowcount} of a condition row. */
    private static JSONObject condition(String superId, JSONObject o, int rowCount) throws Exception {
        return new JSONObject().put("SuperID", superId).put("id", o.optString("id")).put("name", o.optString("name"))
                .put("rowcount", rowCount);
    }

    private static int questionCount(State s, String key, String id) {
        int n = 0;
        for (JSONObject q : s.table("tiku")) {
            n += q.optString(key).equals(id) ? 1 : 0;
        }
        return n;
    }

    /** {tokenKey, userId}: study stages and the grades under them. */
    static String tikuConditions(Request req) throws Exception {
        req.requireUser();
        JSONArray stages = new JSONArray();
        for (JSONObject o : req.state.table("tiku_stage")) {
            stages.put(condition("0", o, questionCount(req.state, "stageId", o.optString("id"))));
        }
        JSONArray grades = new JSONArray();
        for (JSONObject o : req.state.table("tiku_grade")) {
            grades.put(condition(o.optString("stageId"), o, questionCount(req.state, "gradeId", o.optString("id"))));
        }
        return new JSONObject()
                .put("StudyAge", new JSONArray().put(level("学段", "tiku_stage", "", false, stages)))
                .put("GradeInfo", new JSONArray().put(level("年级", "tiku_grade", "学段", false, grades)))
                .toString();
    }

    /** {tokenKey, userId, gradeID}: the subjects, with the grade's question count of each. */
    static String tikuSubjects(Request req) throws Exception {
        req.requireUser();
        String grade = req.str("gradeID").trim();
        JSONArray subjects = new JSONArray();
        for (JSONObject o : req.state.table("subjects")) {
            int n = 0;
            for (JSONObject q : req.state.table("tiku")) {
                n += q.optString("gradeId").equals(grade) && q.optString("subjectId").equals(o.optString("id")) ? 1 : 0;
            }
            subjects.put(condition(grade, o, n));
        }
        return level("科目", "subjects", "年级", true, subjects).toString();
    }

    private static int collectCount(State s, String questionId) {
        int n = 0;
        for (JSONObject o : s.table("collection")) {
            n += o.optString("tags").equals("tiku") && o.optString("articleUrl").equals(questionId) ? 1 : 0;
        }
        return n;
    }

    /** The {rp, page, row_count, rows:[{QuestionsID, QuestionsName, AccessCount, CollectCount}]} page. */
    private static JSONObject questionPage(State s, List<JSONObject> hits, Request req) throws Exception {
        int page = Math.max(1, req.num("page", 1));
        int top = Math.max(1, req.num("top", 10));
        JSONArray rows = new JSONArray();
        for (JSONObject q : Paging.pageOf(hits, page, top)) {
            rows.put(new JSONObject().put("QuestionsID", q.optString("id")).put("QuestionsName", q.optString("name"))
                    .put("AccessCount", q.optInt("accessCount"))
                    .put("CollectCount", collectCount(s, q.optString("id"))));
        }
        return new JSONObject().put("rp", top).put("page", page).put("row_count", hits.size()).put("rows", rows);
    }

    /**
     * {tokenKey, userId, GradeID (the grade), SubjectID, GradeClassID (the study stage), page, top,
     * keyword}.
     */
    static String tikuSearch(Request req) throws Exception {
        req.requireUser();
        String keyWord = req.str("keyword").trim();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject q : req.state.table("tiku")) {
            if (matches(req.str("GradeID"), q.optString("gradeId"))
                    && matches(req.str("SubjectID"), q.optString("subjectId"))
                    && matches(req.str("GradeClassID"), q.optString("stageId"))
                    && contains(q.optString("name") + q.optString("knowledge"), keyWord)) {
                hits.add(q);
            }
        }
        return questionPage(req.state, hits, req).toString();
    }

    /** {tokenKey, userId, QuestionID}: the question and answer images; counts the visit. */
    static String tikuDetail(Request req) throws Exception {
        req.requireUser();
        JSONObject q = req.state.row("tiku", req.str("QuestionID").trim());
        JSONArray files = new JSONArray();
        if (q != null) {
            q.put("accessCount", q.optInt("accessCount") + 1);
            String qFile = "q" + q.optString("id") + ".png";
            String aFile = "a" + q.optString("id") + ".png";
            files.put(new JSONObject().put("QFile", qFile).put("AFile", aFile));
        }
        return new JSONObject().put("tkIP", req.baseUrl() + TIKU_DIR).put("children", files).toString();
    }

    /** {tokenKey, userId, page, top, keyword (a knowledge point)[, qtId]}: questions on that point. */
    static String recommendTiku(Request req) throws Exception {
        req.requireUser();
        String keyWord = req.str("keyword").trim();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject q : req.state.table("tiku")) {
            if (!keyWord.isEmpty() && !q.optString("id").equals(req.str("qtId"))
                    && (q.optString("knowledge").contains(keyWord) || q.optString("name").contains(keyWord))) {
                hits.add(q);
            }
        }
        JSONObject page = questionPage(req.state, hits, req);
        return page.getJSONArray("rows").length() == 0 ? "NONE_DATA" : page.toString();
    }
}
