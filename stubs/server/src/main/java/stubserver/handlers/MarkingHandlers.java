package stubserver.handlers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubserver.Registry;
import stubserver.Request;
import stubserver.State;
import stubserver.Times;
import stubserver.User;

/**
 * Paper marking. The school server's GetIP.ashx hands a teacher his marking-system
 * account and the marking server's address (this server's own): getYjxtIP for the phone marking
 * screens (ui/study/papermark/**), read_paper_sys for the web page of online reading
 * (ui/study/OnlineReadPaperActivity). The marking server's /phoneinterface/&lt;name&gt;.edu actions
 * take a plain JSON body (no "Children" wrapper, no tokenKey: the marking user's id) and answer
 * {"code": "true"|"false", "msg": text, "data": ..} as data.PaperDataStore reads it.
 *
 * <p>Tables:
 * <ul>
 * <li>markaccounts (school server): id (the school user's id), markUserId, password, isReadPaper
 * ("true" = this teacher reads on the web page instead of marking on the phone);</li>
 * <li>markusers (marking server): userId, password, name; marklogins: userId, loginTime (who has
 * logged in to the marking server with doPhoneLogin; the other actions need it);</li>
 * <li>markpapers: pid, name, banner (an exam paper); marktasks: pid, paperId, name, type, url, tm,
 * markers [markUserIds], pernname, paperwidth, paperHeight, minterval, timeinterval, answer (the
 * reference answer), info, subQuestionList [{subid, subname, minmark, maxmark, minterval, ul_x,
 * ul_y, br_x, br_y, pre_posList [{x, y}]}] (one question block to mark, coordinates in answer-sheet
 * pixels);</li>
 * <li>marksheets: id (the sheet, the app's sid/studentId), pid (task), studentId, examNo, status
 * ("new", "picked" = in a marker's buffer, "marked", "exception"), markerId, pickedAt, score,
 * scoreMark ("subid:score|..."), scoreJson (the marks, a JSON array as text), useTime, markTime,
 * reason, remarkCount. The answer-sheet image is a PNG drawn here from the sheet's id.</li>
 * </ul>
 * A sheet picked by one marker is not handed to another; it stays in his buffer (picking again
 * gives it back) until he submits it, reports it as an exception, or resetMarkBuffer puts it back
 * in the queue. markingStatistic counts the sheets a marker has finished (marked or exception).
 */
public final class MarkingHandlers {

    private MarkingHandlers() {
    }

    private static final String GET_IP = "/ESEduMobileURL/SysSetting/GetIP.ashx";
    private static final String PI = "/phoneinterface/";
    private static final String READING_PAGE = "/phoneinterface/phonereading.html";
    /** The marking server is called without ?action=. */
    private static final String ANY = null;

    /** One marking-server action: the calling marker (logged in) is known. */
    private interface Action {
        JSONObject handle(Request req, String userId) throws Exception;
    }

    public static void register(Registry r) {
        r.register(GET_IP, "getYjxtIP", MarkingHandlers::markingAccount);
        r.register(GET_IP, "read_paper_sys", MarkingHandlers::readingPage);
        r.registerRaw(READING_PAGE, MarkingHandlers::readingHtml);

        r.register(PI + "doPhoneLogin.edu", ANY, req -> reply(login(req)));
        r.register(PI + "doLoadPermission.edu", ANY, req -> reply(permission(req)));
        r.register(PI + "initMarking.edu", ANY, req -> marker(req, MarkingHandlers::initMarking));
        r.register(PI + "pickThePaper.edu", ANY, req -> marker(req, MarkingHandlers::pick));
        r.register(PI + "submitMarkScore.edu", ANY, req -> marker(req, (q, u) -> submit(q, u, false)));
        r.register(PI + "paperException.edu", ANY, req -> marker(req, MarkingHandlers::exception));
        r.register(PI + "markingStatistic.edu", ANY, req -> marker(req, MarkingHandlers::statistic));
        r.register(PI + "resetMarkBuffer.edu", ANY, req -> marker(req, MarkingHandlers::resetBuffer));
        r.register(PI + "pickBackMarkList_P.edu", ANY, req -> marker(req, MarkingHandlers::backList));
        r.register(PI + "pickupBackPaperA.edu", ANY, req -> marker(req, MarkingHandlers::backPaper));
        r.register(PI + "submitBackMarkScore.edu", ANY, req -> marker(req, (q, u) -> submit(q, u, true)));
        r.register(PI + "getPaperAnswer.edu", ANY, req -> marker(req, MarkingHandlers::paperAnswer));
    }

    // ---- the school server: GetIP.ashx ----

    private static JSONObject account(State s, User u) {
        for (JSONObject a : s.table("markaccounts")) {
            if (a.optString("id").equals(u.id)) {
                return a;
            }
        }
        return null;
    }

    /** getYjxtIP: {userId, password, serverIp, isReadPaper} of the caller's marking account, else "NO_RIGHT". */
    static String markingAccount(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject a = account(req.state, u);
        if (a == null) {
            return "NO_RIGHT";
        }
        return new JSONObject()
                .put("userId", a.optString("markUserId"))
                .put("password", a.optString("password"))
                .put("serverIp", req.baseUrl())
                .put("isReadPaper", a.optString("isReadPaper", "false"))
                .toString();
    }

    /**
     * read_paper_sys: the address of the caller's online-reading page ("NO_RIGHT" without a
     * marking account); with isLogout "true" the caller's marking login ends ("success").
     */
    static String readingPage(Request req) throws Exception {
        User u = req.requireUser();
        JSONObject a = account(req.state, u);
        if (a == null) {
            return "NO_RIGHT";
        }
        String markUserId = a.optString("markUserId");
        if (req.flag("isLogout")) {
            req.state.table("marklogins").removeIf(l -> l.optString("userId").equals(markUserId));
            return "success";
        }
        return req.baseUrl() + READING_PAGE + "?userId=" + markUserId;
    }

    /** The online-reading page: the reader's tasks with their counts. */
    static void readingHtml(Request req, HttpExchange ex) throws Exception {
        String userId = req.str("userId");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>网上阅卷</title></head><body>");
        List<JSONObject> tasks = tasksOf(req.state, userId);
        if (markUser(req.state, userId) == null) {
            html.append("<p>无此阅卷用户！</p>");
        } else if (tasks.isEmpty()) {
            html.append("<p>无阅卷任务！</p>");
        } else {
            html.append("<ul>");
            for (JSONObject t : tasks) {
                html.append("<li>").append(esc(paperName(req.state, t))).append(" ").append(esc(t.optString("name")))
                        .append("：").append(esc(banner(req.state, t, userId))).append("</li>");
            }
            html.append("</ul>");
        }
        html.append("</body></html>");
        byte[] b = html.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---- the marking server ----

    private static String reply(JSONObject o) {
        return o.toString();
    }

    private static JSONObject ok(String msg, Object data) throws Exception {
        JSONObject o = new JSONObject().put("code", "true").put("msg", msg);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", "false").put("msg", msg);
    }

    private static JSONObject markUser(State s, String userId) {
        for (JSONObject m : s.table("markusers")) {
            if (m.optString("userId").equals(userId)) {
                return m;
            }
        }
        return null;
    }

    private static boolean loggedIn(State s, String userId) {
        for (JSONObject l : s.table("marklogins")) {
            if (l.optString("userId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Runs an action for a logged-in marker. */
    private static String marker(Request req, Action a) throws Exception {
        String userId = req.str("userId");
        if (userId.isEmpty() || !loggedIn(req.state, userId)) {
            return reply(fail("登录已失效，请重新登录！"));
        }
        return reply(a.handle(req, userId));
    }

    /** Checks the marking account's password; null when right, else the failure. */
    private static JSONObject checkPassword(Request req) throws Exception {
        JSONObject m = markUser(req.state, req.str("userId"));
        if (m == null) {
            return fail("用户不存在！");
        }
        if (!m.optString("password").equals(req.str("password"))) {
            return fail("密码错误！");
        }
        return null;
    }

    /** doPhoneLogin {userId, password}. */
    static JSONObject login(Request req) throws Exception {
        JSONObject bad = checkPassword(req);
        if (bad != null) {
            return bad;
        }
        String userId = req.str("userId");
        if (!loggedIn(req.state, userId)) {
            req.state.table("marklogins").add(new JSONObject().put("userId", userId).put("loginTime", Times.now()));
        }
        JSONObject m = markUser(req.state, userId);
        return ok("登录成功！", new JSONObject().put("userId", userId).put("name", m.optString("name")));
    }

    private static List<JSONObject> tasksOf(State s, String userId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : s.table("marktasks")) {
            JSONArray markers = t.optJSONArray("markers");
            for (int i = 0; markers != null && i < markers.length(); i++) {
                if (markers.optString(i).equals(userId)) {
                    l.add(t);
                    break;
                }
            }
        }
        return l;
    }

    private static JSONObject task(State s, String pid) {
        for (JSONObject t : s.table("marktasks")) {
            if (t.optString("pid").equals(pid)) {
                return t;
            }
        }
        return null;
    }

    private static String paperName(State s, JSONObject task) {
        for (JSONObject p : s.table("markpapers")) {
            if (p.optString("pid").equals(task.optString("paperId"))) {
                return p.optString("name");
            }
        }
        return "";
    }

    private static List<JSONObject> sheets(State s, String pid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject sh : s.table("marksheets")) {
            if (sh.optString("pid").equals(pid)) {
                l.add(sh);
            }
        }
        return l;
    }

    private static boolean finished(JSONObject sheet) {
        String st = sheet.optString("status");
        return st.equals("marked") || st.equals("exception");
    }

    /** Sheets of a task this marker has finished (marked or reported as exception). */
    private static int finishedBy(State s, String pid, String userId) {
        int n = 0;
        for (JSONObject sh : sheets(s, pid)) {
            if (finished(sh) && sh.optString("markerId").equals(userId)) {
                n++;
            }
        }
        return n;
    }

    private static List<JSONObject> markedBy(State s, String pid, String userId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject sh : sheets(s, pid)) {
            if (sh.optString("status").equals("marked") && sh.optString("markerId").equals(userId)) {
                l.add(sh);
            }
        }
        l.sort((a, b) -> {
            int c = a.optString("markTime").compareTo(b.optString("markTime"));
            return c != 0 ? c : a.optString("id").compareTo(b.optString("id"));
        });
        return l;
    }

    /** Sheets still to be marked: in the queue, or in this marker's buffer. */
    private static int waiting(State s, String pid, String userId) {
        int n = 0;
        for (JSONObject sh : sheets(s, pid)) {
            String st = sh.optString("status");
            if (st.equals("new") || (st.equals("picked") && sh.optString("markerId").equals(userId))) {
                n++;
            }
        }
        return n;
    }

    /** The counts shown under a task: finished by me, in all, still waiting. */
    private static String banner(State s, JSONObject task, String userId) {
        String pid = task.optString("pid");
        return "已阅" + finishedBy(s, pid, userId) + "份，共" + sheets(s, pid).size() + "份，待阅"
                + waiting(s, pid, userId) + "份";
    }

    /**
     * doLoadPermission {userId, password}: data [{pid, name, banner, list: [{pid, type, name, url,
     * banner, tm}]}], one entry per exam paper with tasks for this marker; each task the marker
     * has marked sheets of is listed again as "name(查卷回评)" (re-marking) with the same pid.
     */
    static JSONObject permission(Request req) throws Exception {
        JSONObject bad = checkPassword(req);
        if (bad != null) {
            return bad;
        }
        String userId = req.str("userId");
        Map<String, JSONArray> byPaper = new LinkedHashMap<>();
        for (JSONObject t : tasksOf(req.state, userId)) {
            JSONArray list = byPaper.computeIfAbsent(t.optString("paperId"), k -> new JSONArray());
            list.put(new JSONObject().put("pid", t.optString("pid")).put("type", t.optString("type"))
                    .put("name", t.optString("name")).put("url", t.optString("url"))
                    .put("banner", banner(req.state, t, userId)).put("tm", t.optString("tm")));
            int marked = markedBy(req.state, t.optString("pid"), userId).size();
            if (marked > 0) {
                list.put(new JSONObject().put("pid", t.optString("pid")).put("type", t.optString("type"))
                        .put("name", t.optString("name") + "(查卷回评)").put("url", t.optString("url"))
                        .put("banner", "可回评" + marked + "份").put("tm", t.optString("tm")));
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject p : req.state.table("markpapers")) {
            JSONArray list = byPaper.get(p.optString("pid"));
            if (list != null) {
                data.put(new JSONObject().put("pid", p.optString("pid")).put("name", p.optString("name"))
                        .put("banner", p.optString("banner")).put("list", list));
            }
        }
        return ok("", data);
    }

    /** The task of the sent pid when this marker has it, else null. */
    private static JSONObject myTask(Request req, String userId) {
        JSONObject t = task(req.state, req.str("pid"));
        return t != null && tasksOf(req.state, userId).contains(t) ? t : null;
    }

    private static final String NO_TASK = "您没有该题的阅卷任务！";

    /** initMarking {userId, pid}: the question block's layout (PaperDataStore.parseQuestion). */
    static JSONObject initMarking(Request req, String userId) throws Exception {
        JSONObject t = myTask(req, userId);
        if (t == null) {
            return fail(NO_TASK);
        }
        JSONArray subs = t.optJSONArray("subQuestionList");
        double max = 0;
        for (int i = 0; subs != null && i < subs.length(); i++) {
            max += subs.getJSONObject(i).optDouble("maxmark", 0);
        }
        JSONObject data = new JSONObject()
                .put("turn", "1").put("pernname", t.optString("pernname")).put("allowpicmarking", "true")
                .put("minmark", 0).put("maxmark", max).put("minterval", t.optString("minterval", "1"))
                .put("maxtcount", t.optString("tm", "1")).put("view", "").put("turnid", "1")
                .put("timeinterval", t.optString("timeinterval", "1")).put("shortcuts", "").put("keyboardmarks", "")
                .put("paperwidth", t.optInt("paperwidth")).put("paperHeight", t.optInt("paperHeight"))
                .put("treedes", t.optString("name")).put("isNormal", "normal")
                .put("subQuestionList", subs == null ? new JSONArray() : new JSONArray(subs.toString()));
        return ok("", data);
    }

    /** The sheet of the sent id (key {@code key}) within the sent task. */
    private static JSONObject sheet(Request req, String key) {
        String id = req.str(key);
        for (JSONObject sh : sheets(req.state, req.str("pid"))) {
            if (sh.optString("id").equals(id)) {
                return sh;
            }
        }
        return null;
    }

    private static boolean heldBy(JSONObject sheet, String userId) {
        return sheet != null && sheet.optString("status").equals("picked") && sheet.optString("markerId").equals(userId);
    }

    /**
     * pickThePaper {userId, pid}: the sheet in this marker's buffer, else the next one of the
     * queue (now in his buffer): data {sid, rtype, tinfo, paper (PNG, Base64)}.
     */
    static JSONObject pick(Request req, String userId) throws Exception {
        JSONObject t = myTask(req, userId);
        if (t == null) {
            return fail(NO_TASK);
        }
        JSONObject chosen = null;
        for (JSONObject sh : sheets(req.state, t.optString("pid"))) {
            if (heldBy(sh, userId)) {
                chosen = sh;
                break;
            }
        }
        if (chosen == null) {
            for (JSONObject sh : sheets(req.state, t.optString("pid"))) {
                if (sh.optString("status").equals("new")) {
                    chosen = sh;
                    chosen.put("status", "picked").put("markerId", userId).put("pickedAt", Times.now());
                    break;
                }
            }
        }
        if (chosen == null) {
            return fail("本题已没有待阅试卷！");
        }
        return ok("", new JSONObject().put("sid", chosen.optString("id")).put("rtype", "1")
                .put("tinfo", chosen.optString("examNo"))
                .put("paper", image(t, chosen.optString("id"))));
    }

    /** "13-1:3|13-2:4.5|" -> subid -> score; null when a subid is unknown, missing or a score out of range. */
    private static Map<String, BigDecimal> scores(JSONObject task, String scoreMark) {
        Map<String, BigDecimal> m = new LinkedHashMap<>();
        for (String part : scoreMark.split("\\|")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            int c = part.lastIndexOf(':');
            if (c < 0) {
                return null;
            }
            try {
                m.put(part.substring(0, c), new BigDecimal(part.substring(c + 1).trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        JSONArray subs = task.optJSONArray("subQuestionList");
        if (subs == null || subs.length() != m.size()) {
            return null;
        }
        for (int i = 0; i < subs.length(); i++) {
            JSONObject sub = subs.optJSONObject(i);
            BigDecimal s = m.get(sub.optString("subid"));
            if (s == null || s.compareTo(BigDecimal.valueOf(sub.optDouble("minmark", 0))) < 0
                    || s.compareTo(BigDecimal.valueOf(sub.optDouble("maxmark", 0))) > 0) {
                return null;
            }
        }
        return m;
    }

    private static String plain(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    /**
     * submitMarkScore / submitBackMarkScore {userId, pid, studentId (the sheet), totalScore,
     * scoreMark, scoreJson, useTime, ..}: a first mark needs the sheet in this marker's buffer, a
     * re-mark a sheet he marked. The total is the sum of scoreMark.
     */
    static JSONObject submit(Request req, String userId, boolean again) throws Exception {
        JSONObject t = myTask(req, userId);
        if (t == null) {
            return fail(NO_TASK);
        }
        JSONObject sh = sheet(req, "studentId");
        if (again ? sh == null || !sh.optString("status").equals("marked") || !sh.optString("markerId").equals(userId)
                : !heldBy(sh, userId)) {
            return fail(again ? "该试卷不是您阅的卷，不能回评！" : "该试卷已不在您的阅卷缓存中，请重新取卷！");
        }
        Map<String, BigDecimal> scores = scores(t, req.str("scoreMark"));
        if (scores == null) {
            return fail("分数不合法！");
        }
        String scoreJson = req.str("scoreJson");
        try {
            new JSONArray(scoreJson.isEmpty() ? "[]" : scoreJson);
        } catch (Exception e) {
            return fail("标记数据不合法！");
        }
        BigDecimal total = BigDecimal.ZERO;
        for (BigDecimal s : scores.values()) {
            total = total.add(s);
        }
        sh.put("status", "marked").put("markerId", userId).put("score", plain(total))
                .put("scoreMark", req.str("scoreMark")).put("scoreJson", scoreJson.isEmpty() ? "[]" : scoreJson)
                .put("useTime", req.str("useTime"));
        if (again) {
            sh.put("remarkCount", sh.optInt("remarkCount") + 1).put("remarkTime", Times.now());
        } else {
            sh.put("markTime", Times.now());
        }
        return ok(again ? "修改成功！" : "提交成功！", null);
    }

    /** paperException {userId, pid, studentid, markingtime, reason, tags, marktype}: the sheet leaves the queue. */
    static JSONObject exception(Request req, String userId) throws Exception {
        JSONObject t = myTask(req, userId);
        if (t == null) {
            return fail(NO_TASK);
        }
        JSONObject sh = sheet(req, "studentid");
        if (!heldBy(sh, userId)) {
            return fail("该试卷已不在您的阅卷缓存中，请重新取卷！");
        }
        if (req.str("reason").trim().isEmpty()) {
            return fail("请填写异常原因！");
        }
        sh.put("status", "exception").put("reason", req.str("reason")).put("useTime", req.str("markingtime"))
                .put("markTime", Times.now());
        return ok("提交成功！", null);
    }

    /** markingStatistic {userId, pid}: data = the sheets this marker has finished. */
    static JSONObject statistic(Request req, String userId) throws Exception {
        JSONObject t = myTask(req, userId);
        if (t == null) {
            return fail(NO_TASK);
        }
        return ok("", String.valueOf(finishedBy(req.state, t.optString("pid"), userId)));
    }

    /** resetMarkBuffer {userId, pid}: the sheets in this marker's buffer go back to the queue. */
    static JSONObject resetBuffer(Request req, String userId) throws Exception {
        int n = 0;
        for (JSONObject sh : sheets(req.state, req.str("pid"))) {
            if (heldBy(sh, userId)) {
                sh.put("status", "new").remove("markerId");
                sh.remove("pickedAt");
                n++;
            }
        }
        return ok("", String.valueOf(n));
    }

    private static String maxScore(JSONObject task) {
        BigDecimal max = BigDecimal.ZERO;
        JSONArray subs = task.optJSONArray("subQuestionList");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            max = max.add(BigDecimal.valueOf(subs.optJSONObject(i).optDouble("maxmark", 0)));
        }
        return plain(max);
    }

    /**
     * pickBackMarkList_P {userId, pid, bTime, eTime}: the sheets this marker has marked, oldest
     * first (within bTime..eTime when given): data [{sid, score, maxScore, markTime, paperIndexName}].
     */
    static JSONObject backList(Request req, String userId) throws Exception {
        JSONObject t = myTask(req, userId);
        if (t == null) {
            return fail(NO_TASK);
        }
        String from = req.str("bTime");
        String to = req.str("eTime");
        JSONArray data = new JSONArray();
        int n = 0;
        for (JSONObject sh : markedBy(req.state, t.optString("pid"), userId)) {
            n++;
            String time = sh.optString("markTime");
            if ((!from.isEmpty() && time.compareTo(from) < 0) || (!to.isEmpty() && time.compareTo(to) > 0)) {
                continue;
            }
            data.put(new JSONObject().put("sid", sh.optString("id")).put("score", sh.optString("score"))
                    .put("maxScore", maxScore(t)).put("markTime", time).put("paperIndexName", "第" + n + "份"));
        }
        return ok("", data);
    }

    /**
     * pickupBackPaperA {userId, pid, sid}: a sheet this marker has marked, with its scores and
     * marks: data {sid, tinfo, rtype, totalScore, base64Img, tagsJsonArr, qtScoreList [{subid, currentscore}]}.
     */
    static JSONObject backPaper(Request req, String userId) throws Exception {
        JSONObject t = myTask(req, userId);
        if (t == null) {
            return fail(NO_TASK);
        }
        JSONObject sh = sheet(req, "sid");
        if (sh == null || !sh.optString("status").equals("marked") || !sh.optString("markerId").equals(userId)) {
            return fail("该试卷不是您阅的卷，不能回评！");
        }
        JSONArray list = new JSONArray();
        Map<String, BigDecimal> scores = scores(t, sh.optString("scoreMark"));
        JSONArray subs = t.optJSONArray("subQuestionList");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            String subid = subs.getJSONObject(i).optString("subid");
            BigDecimal s = scores == null ? null : scores.get(subid);
            list.put(new JSONObject().put("subid", subid).put("currentscore", s == null ? 0 : s.doubleValue()));
        }
        return ok("", new JSONObject().put("sid", sh.optString("id")).put("tinfo", sh.optString("examNo"))
                .put("rtype", "1").put("totalScore", sh.optString("score"))
                .put("base64Img", image(t, sh.optString("id")))
                .put("tagsJsonArr", sh.optString("scoreJson", "[]")).put("qtScoreList", list));
    }

    /** getPaperAnswer {userId, pid, flag}: flag "2" the reference answer, "1" the paper's information. */
    static JSONObject paperAnswer(Request req, String userId) throws Exception {
        JSONObject t = myTask(req, userId);
        if (t == null) {
            return fail(NO_TASK);
        }
        if (req.str("flag").equals("2")) {
            String answer = t.optString("answer");
            return answer.isEmpty() ? fail("暂无参考答案！") : ok("", answer);
        }
        String info = t.optString("info");
        return info.isEmpty() ? fail("暂无试卷信息！")
                : ok("", paperName(req.state, t) + " " + t.optString("name") + "：" + info);
    }

    // ---- answer-sheet images ----

    /**
     * A plain answer sheet of the task's size as a Base64 PNG: a light background whose shade
     * depends on the sheet, with dark strokes standing for the written answer in each
     * sub-question's box.
     */
    static String image(JSONObject task, String sheetId) throws Exception {
        int w = Math.max(1, task.optInt("paperwidth", 400));
        int h = Math.max(1, task.optInt("paperHeight", 240));
        Random rnd = new Random(sheetId.hashCode());
        int[] bg = {235 + rnd.nextInt(20), 235 + rnd.nextInt(20), 220 + rnd.nextInt(30)};
        boolean[][] ink = new boolean[h][w];
        JSONArray subs = task.optJSONArray("subQuestionList");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            JSONObject s = subs.getJSONObject(i);
            int x0 = s.optInt("ul_x"), y0 = s.optInt("ul_y"), x1 = Math.min(w, s.optInt("br_x")), y1 = Math.min(h, s.optInt("br_y"));
            for (int y = y0 + 12; y + 3 < y1; y += 18) {
                int len = (x1 - x0 - 20) / 2 + rnd.nextInt(Math.max(1, (x1 - x0 - 20) / 2));
                for (int x = x0 + 10; x < x0 + 10 + len && x < x1; x++) {
                    ink[y + (x / 7) % 3][x] = true;
                }
            }
        }
        byte[] raw = new byte[h * (1 + w * 3)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                boolean k = ink[y][x];
                raw[p++] = (byte) (k ? 30 : bg[0]);
                raw[p++] = (byte) (k ? 40 : bg[1]);
                raw[p++] = (byte) (k ? 90 : bg[2]);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        }
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, t.length);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
