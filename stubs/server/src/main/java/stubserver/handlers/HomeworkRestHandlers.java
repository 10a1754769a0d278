package stubserver.handlers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.Registry;
import stubserver.Request;
import stubserver.State;
import stubserver.User;

/**
 * The homework marking REST API of ui/homework: serverUrl + "api/...",
 * query-string parameters on GET and PUT, a JSON body on the token POST, the token sent back as
 * "Authorization: Bearer". Replies are {"code": 200, "msg": .., "data": ..} as parser.JsonParser
 * reads them; a missing or unknown token gets code 401.
 *
 * Tables (seed.json): hwAccounts {username, schoolid}; hwTasks {id, name, gradeId, subjectId,
 * date, classIds "701,702"}; hwQuestions {id, taskId, qtNum, type, maxScore, scoreStep, answer,
 * title, summary}; hwAnswers {id, taskId, qtId, examNo, answer, score ("-1" unmarked), comment}
 * (a student has submitted a task when he has answer rows of it); hwTokens (issued tokens).
 * Students are the seeded users of type 3, their exam number is their studentNo. Grades, classes
 * and subjects are the school's tables.
 */
public final class HomeworkRestHandlers {

    private static final String BASE = "/api/web/basedata/";

    private interface Api {
        Object handle(Request req) throws Exception;
    }

    private HomeworkRestHandlers() {
    }

    public static void register(Registry r) {
        r.registerRaw("/api/access/login/token", (req, ex) -> send(ex, token(req)));
        api(r, "grade", HomeworkRestHandlers::grades);
        api(r, "subject", HomeworkRestHandlers::subjects);
        api(r, "Ktask", HomeworkRestHandlers::tasks);
        api(r, "taskinfo", HomeworkRestHandlers::taskInfo);
        api(r, "qtlist", HomeworkRestHandlers::questionList);
        api(r, "exam/PYHKList", HomeworkRestHandlers::markingStudents);
        api(r, "exam/Dstudent", HomeworkRestHandlers::paper);
        api(r, "exam/SDstudent", HomeworkRestHandlers::saveScore);
        api(r, "exam/Aqtinfo", HomeworkRestHandlers::questionInfo);
        api(r, "exam/HKSTJ_1", HomeworkRestHandlers::totals);
        api(r, "exam/HKSTJ_2", HomeworkRestHandlers::bands);
        api(r, "exam/HKSTJ_M_3", HomeworkRestHandlers::choices);
        api(r, "exam/HKSTJ_M_4", HomeworkRestHandlers::studentScores);
        api(r, "exam/HKSTJ_MD_3", HomeworkRestHandlers::studentsWithScore);
        api(r, "exam/HKSTJ_MD_4", HomeworkRestHandlers::studentQuestionScores);
        api(r, "exam/ASTList", HomeworkRestHandlers::studentTasks);
        api(r, "exam/ASTDList", HomeworkRestHandlers::studentQuestionScores);
        api(r, "exam/ASMTList", HomeworkRestHandlers::wrongQuestions);
        r.registerRaw(BASE + "exam/dImage", HomeworkRestHandlers::image);
        r.registerRaw(BASE + "exam/images/", HomeworkRestHandlers::image);
    }

    private static void api(Registry r, String name, Api api) {
        r.registerRaw(BASE + name, (req, ex) -> {
            if (!knownToken(req.state, ex)) {
                send(ex, new JSONObject().put("code", 401).put("msg", "token invalid").toString());
                return;
            }
            Object data = api.handle(req);
            if (data instanceof JSONObject && ((JSONObject) data).has("code")) {
                send(ex, data.toString());
                return;
            }
            send(ex, new JSONObject().put("code", 200).put("msg", "success").put("data", data).toString());
        });
    }

    private static boolean knownToken(State s, HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return false;
        }
        String token = auth.substring("Bearer ".length()).trim();
        for (JSONObject t : s.table("hwTokens")) {
            if (t.optString("token").equals(token)) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange ex, String text) throws Exception {
        send(ex, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    // ---- token ----

    private static String token(Request req) throws Exception {
        for (JSONObject a : req.state.table("hwAccounts")) {
            if (a.optString("username").equals(req.str("username"))
                    && a.optString("schoolid").equals(req.str("schoolid"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                req.state.table("hwTokens").add(new JSONObject().put("token", token)
                        .put("username", req.str("username")));
                return new JSONObject().put("code", 200).put("msg", "success").put("token", token).toString();
            }
        }
        return fail(401, "unknown user").toString();
    }

    // ---- school data ----

    private static Object grades(Request req) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject g : req.state.table("grades")) {
            data.put(new JSONObject().put("id", g.optString("id")).put("name", g.optString("name")));
        }
        return data;
    }

    /** The subjects that have homework tasks in the grade. */
    private static Object subjects(Request req) throws Exception {
        String gradeId = req.str("gradeID");
        JSONArray data = new JSONArray();
        for (JSONObject s : req.state.table("subjects")) {
            for (JSONObject t : req.state.table("hwTasks")) {
                if (t.optString("gradeId").equals(gradeId) && t.optString("subjectId").equals(s.optString("id"))) {
                    data.put(new JSONObject().put("id", s.optString("id")).put("name", s.optString("name")));
                    break;
                }
            }
        }
        return data;
    }

    /** Tasks of the grade, subject and date; an empty parameter does not filter. */
    private static Object tasks(Request req) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject t : req.state.table("hwTasks")) {
            if (matches(t, "gradeId", req.str("gradeID")) && matches(t, "subjectId", req.str("subjectID"))
                    && t.optString("date").startsWith(req.str("sDate"))) {
                data.put(task(t));
            }
        }
        return data;
    }

    private static boolean matches(JSONObject row, String key, String value) {
        return value.isEmpty() || row.optString(key).equals(value);
    }

    private static JSONObject task(JSONObject t) throws Exception {
        return new JSONObject().put("taskId", t.optString("id")).put("taskName", t.optString("name"));
    }

    private static List<String> classIds(JSONObject task) {
        List<String> ids = new ArrayList<>();
        for (String id : task.optString("classIds").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static String className(State s, String classId) {
        JSONObject c = s.clazz(classId);
        return c == null ? "" : c.optString("name");
    }

    private static User student(State s, String examNo) {
        for (User u : s.users) {
            if (u.is("3") && u.studentNo.equals(examNo)) {
                return u;
            }
        }
        return null;
    }

    /** The task's classes, each with how many of its students have submitted. */
    private static Object taskInfo(Request req) throws Exception {
        JSONObject task = req.state.row("hwTasks", req.str("taskID"));
        if (task == null) {
            return fail(404, "no task");
        }
        JSONArray data = new JSONArray();
        for (String classId : classIds(task)) {
            data.put(new JSONObject().put("className", className(req.state, classId))
                    .put("submittedCount", submitted(req.state, task, classId).size()));
        }
        return data;
    }

    /** The students of a class of the task who have answer rows, in exam-number order. */
    private static List<User> submitted(State s, JSONObject task, String classId) throws Exception {
        List<User> list = new ArrayList<>();
        for (User u : s.users) {
            if (u.is("3") && (classId == null ? classIds(task).contains(u.classId) : u.classId.equals(classId))
                    && !answers(s, task.optString("id"), u.studentNo).isEmpty()) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparing(u -> u.studentNo));
        return list;
    }

    /** The submitted students of the class named cName, or of all the task's classes when it is empty. */
    private static List<User> submitted(State s, JSONObject task, Request req) throws Exception {
        String cName = req.str("cName");
        List<User> list = new ArrayList<>();
        for (String classId : classIds(task)) {
            if (cName.isEmpty() || className(s, classId).equals(cName)) {
                list.addAll(submitted(s, task, classId));
            }
        }
        return list;
    }

    private static List<JSONObject> questions(State s, String taskId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject q : s.table("hwQuestions")) {
            if (q.optString("taskId").equals(taskId)) {
                list.add(q);
            }
        }
        list.sort(Comparator.comparingInt(q -> q.optInt("qtNum")));
        return list;
    }

    private static JSONObject question(State s, String taskId, String qtNum) {
        for (JSONObject q : questions(s, taskId)) {
            if (q.optString("qtNum").equals(qtNum)) {
                return q;
            }
        }
        return null;
    }

    private static List<JSONObject> answers(State s, String taskId, String examNo) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : s.table("hwAnswers")) {
            if (a.optString("taskId").equals(taskId) && a.optString("examNo").equals(examNo)) {
                list.add(a);
            }
        }
        return list;
    }

    private static JSONObject answer(State s, String qtId, String examNo) {
        for (JSONObject a : s.table("hwAnswers")) {
            if (a.optString("qtId").equals(qtId) && a.optString("examNo").equals(examNo)) {
                return a;
            }
        }
        return null;
    }

    private static double score(JSONObject answer) {
        try {
            return answer == null ? -1 : Double.parseDouble(answer.optString("score"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String text(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** Points so far (marked answers) and the task's full score. */
    private static double[] points(State s, String taskId, String examNo) throws Exception {
        double got = 0;
        double full = 0;
        for (JSONObject q : questions(s, taskId)) {
            full += q.optDouble("maxScore", 0);
            double sc = score(answer(s, q.optString("id"), examNo));
            if (sc > 0) {
                got += sc;
            }
        }
        return new double[]{got, full};
    }

    // ---- marking ----

    /**
     * The submitted students of a class (cName, all classes when empty): "score" is how many of
     * the task's questions are marked, "fullScore" how many there are, so both are equal once the
     * student's paper is fully marked.
     */
    private static Object markingStudents(Request req) throws Exception {
        JSONObject task = req.state.row("hwTasks", req.str("taskId"));
        if (task == null) {
            return fail(404, "no task");
        }
        List<JSONObject> qs = questions(req.state, task.optString("id"));
        JSONArray data = new JSONArray();
        for (User u : submitted(req.state, task, req)) {
            int marked = 0;
            for (JSONObject q : qs) {
                if (score(answer(req.state, q.optString("id"), u.studentNo)) >= 0) {
                    marked++;
                }
            }
            data.put(new JSONObject().put("examNo", u.studentNo).put("name", u.name)
                    .put("score", marked).put("fullScore", qs.size()));
        }
        return data;
    }

    /** One student's paper: each question with his answer row (id = the row, sent back as sId). */
    private static Object paper(Request req) throws Exception {
        String taskId = req.str("taskID");
        String examNo = req.str("examNo");
        JSONArray data = new JSONArray();
        for (JSONObject q : questions(req.state, taskId)) {
            JSONObject a = answer(req.state, q.optString("id"), examNo);
            if (a == null) {
                continue;
            }
            data.put(new JSONObject().put("id", a.optString("id")).put("qtNum", q.optString("qtNum"))
                    .put("type", q.optString("type")).put("title", q.optString("title"))
                    .put("score", a.optString("score")).put("maxScore", q.optString("maxScore"))
                    .put("scoreStep", q.optString("scoreStep", "1"))
                    .put("studentAnswer", a.optString("answer")).put("correctAnswer", q.optString("answer"))
                    .put("comment", a.optString("comment")).put("imageUrl", imageUrl(req, a)));
        }
        return data;
    }

    private static String imageUrl(Request req, JSONObject answer) throws Exception {
        return req.fileUrl(BASE + "exam/images/", answer.optString("id") + ".png");
    }

    /** PUT taskID, sId (the answer row), sScore, sAnswer, goodbad, remark: stores the score. */
    private static Object saveScore(Request req) throws Exception {
        if (!"PUT".equals(req.method)) {
            return fail(405, "PUT only");
        }
        JSONObject a = req.state.row("hwAnswers", req.str("sId"));
        if (a == null || !a.optString("taskId").equals(req.str("taskID"))) {
            return fail(404, "no answer " + req.str("sId") + " in task " + req.str("taskID"));
        }
        JSONObject q = req.state.row("hwQuestions", a.optString("qtId"));
        double sc;
        try {
            sc = Double.parseDouble(req.str("sScore"));
        } catch (NumberFormatException e) {
            return fail(400, "bad score");
        }
        if (sc < 0 || sc > q.optDouble("maxScore", 0)) {
            return fail(400, "score out of range");
        }
        a.put("score", text(sc));
        if (!req.str("sAnswer").isEmpty()) {
            a.put("answer", req.str("sAnswer"));
        }
        if (!req.str("goodbad").isEmpty() || !req.str("remark").isEmpty()) {
            a.put("comment", (req.str("goodbad") + " " + req.str("remark")).trim());
        }
        return new JSONObject().put("code", 200).put("msg", "success");
    }

    /**
     * The answer-sheet image of an answer row (imgurl ends with "<row id>.png"): a solid PNG. Asked
     * for with the token (dImage) and also fetched as the plain imageUrl, so no token is needed.
     */
    private static void image(Request req, HttpExchange ex) throws Exception {
        String url = req.query.getOrDefault("imgurl", req.path);
        String name = url.substring(url.lastIndexOf('/') + 1);
        String id = name.replace(".png", "");
        if (req.state.row("hwAnswers", id) == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(16, 8,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x3949AB + (id.hashCode() & 0x3F) * 0x10000;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 8; y++) {
                im.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(im, "png", out);
        send(ex, "image/png", out.toByteArray());
    }

    // ---- analysis ----

    private static Object questionList(Request req) throws Exception {
        List<JSONObject> qs = questions(req.state, req.str("taskId"));
        int size = Math.max(1, req.num("pageSize", 100));
        int from = (Math.max(1, req.num("pageNum", 1)) - 1) * size;
        JSONArray data = new JSONArray();
        for (int i = from; i < qs.size() && i < from + size; i++) {
            JSONObject q = qs.get(i);
            data.put(new JSONObject().put("qtNum", q.optString("qtNum")).put("title", q.optString("title"))
                    .put("type", q.optString("type")).put("maxScore", q.optString("maxScore")));
        }
        return data;
    }

    /** One question in one class (cName): title, summary and how many students got each score. */
    private static Object questionInfo(Request req) throws Exception {
        JSONObject task = req.state.row("hwTasks", req.str("taskId"));
        JSONObject q = task == null ? null : question(req.state, task.optString("id"), req.str("qtNum"));
        if (q == null) {
            return fail(404, "no question");
        }
        Map<String, Integer> groups = new LinkedHashMap<>();
        List<Double> keys = new ArrayList<>();
        for (User u : submitted(req.state, task, req)) {
            double sc = score(answer(req.state, q.optString("id"), u.studentNo));
            if (sc >= 0 && !keys.contains(sc)) {
                keys.add(sc);
            }
        }
        keys.sort(Comparator.reverseOrder());
        for (Double k : keys) {
            groups.put(text(k), 0);
        }
        for (User u : submitted(req.state, task, req)) {
            double sc = score(answer(req.state, q.optString("id"), u.studentNo));
            if (sc >= 0) {
                groups.merge(text(sc), 1, Integer::sum);
            }
        }
        JSONArray items = new JSONArray();
        for (Map.Entry<String, Integer> e : groups.entrySet()) {
            items.put(new JSONObject().put("score", e.getKey()).put("studentCount", String.valueOf(e.getValue())));
        }
        return new JSONObject().put("qtNum", q.optString("qtNum")).put("title", q.optString("title"))
                .put("summary", q.optString("summary")).put("maxScore", q.optString("maxScore"))
                .put("scoreItems", items);
    }

    /** Each total score of the task's submitted students and how many got it, highest first. */
    private static Object totals(Request req) throws Exception {
        JSONObject task = req.state.row("hwTasks", req.str("taskId"));
        if (task == null) {
            return fail(404, "no task");
        }
        List<Double> keys = new ArrayList<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<User> students = submitted(req.state, task, (String) null);
        for (User u : students) {
            double got = points(req.state, task.optString("id"), u.studentNo)[0];
            if (!keys.contains(got)) {
                keys.add(got);
            }
        }
        keys.sort(Comparator.reverseOrder());
        for (Double k : keys) {
            counts.put(text(k), 0);
        }
        for (User u : students) {
            counts.merge(text(points(req.state, task.optString("id"), u.studentNo)[0]), 1, Integer::sum);
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            data.put(new JSONObject().put("score", e.getKey()).put("studentCount", String.valueOf(e.getValue())));
        }
        return data;
    }

    private static final String[] BANDS = {"0-59%", "60-69%", "70-79%", "80-89%", "90-100%"};

    /** Per class, how many submitted students fall in each band of the full score. */
    private static Object bands(Request req) throws Exception {
        JSONObject task = req.state.row("hwTasks", req.str("taskId"));
        if (task == null) {
            return fail(404, "no task");
        }
        JSONArray series = new JSONArray();
        for (String classId : classIds(task)) {
            int[] counts = new int[BANDS.length];
            for (User u : submitted(req.state, task, classId)) {
                double[] p = points(req.state, task.optString("id"), u.studentNo);
                double pct = p[1] <= 0 ? 0 : 100 * p[0] / p[1];
                int band = pct < 60 ? 0 : pct >= 90 ? 4 : (int) (pct / 10) - 5;
                counts[band]++;
            }
            JSONArray values = new JSONArray();
            for (int c : counts) {
                values.put(c);
            }
            series.put(new JSONObject().put("name", className(req.state, classId)).put("values", values));
        }
        return new JSONObject().put("markX", new JSONArray(BANDS)).put("series", series);
    }

    /** The task's choice questions: index (number), score (full) and type (the right letters). */
    private static Object choices(Request req) throws Exception {
        JSONArray single = new JSONArray();
        JSONArray multiple = new JSONArray();
        for (JSONObject q : questions(req.state, req.str("taskId"))) {
            JSONObject c = new JSONObject().put("index", q.optString("qtNum")).put("score", q.optString("maxScore"))
                    .put("type", q.optString("answer"));
            if ("单选题".equals(q.optString("type"))) {
                single.put(c);
            } else if ("多选题".equals(q.optString("type"))) {
                multiple.put(c);
            }
        }
        return new JSONObject().put("single", single).put("multiple", multiple);
    }

    private static JSONObject studentRow(User u, double[] p) throws Exception {
        return new JSONObject().put("examNo", u.studentNo).put("name", u.name)
                .put("score", p[0]).put("fullScore", p[1]);
    }

    /** The submitted students with their totals, highest first, pageSize per pageNum (from 1). */
    private static Object studentScores(Request req) throws Exception {
        JSONObject task = req.state.row("hwTasks", req.str("taskId"));
        if (task == null) {
            return fail(404, "no task");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (User u : submitted(req.state, task, (String) null)) {
            rows.add(studentRow(u, points(req.state, task.optString("id"), u.studentNo)));
        }
        rows.sort(Comparator.comparingDouble((JSONObject o) -> -o.optDouble("score")));
        return page(rows, req);
    }

    private static JSONArray page(List<JSONObject> rows, Request req) throws Exception {
        int size = Math.max(1, req.num("pageSize", 10));
        int from = (Math.max(1, req.num("pageNum", 1)) - 1) * size;
        JSONArray data = new JSONArray();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            data.put(rows.get(i));
        }
        return data;
    }

    /** The students whose marked score on question qtNum is score (of class cName when sent). */
    private static Object studentsWithScore(Request req) throws Exception {
        JSONObject task = req.state.row("hwTasks", req.str("taskId"));
        JSONObject q = task == null ? null : question(req.state, task.optString("id"), req.str("qtNum"));
        if (q == null) {
            return fail(404, "no question");
        }
        double wanted;
        try {
            wanted = Double.parseDouble(req.str("score"));
        } catch (NumberFormatException e) {
            return fail(400, "bad score");
        }
        JSONArray data = new JSONArray();
        for (User u : submitted(req.state, task, req)) {
            double sc = score(answer(req.state, q.optString("id"), u.studentNo));
            if (sc >= 0 && Math.abs(sc - wanted) < 0.001) {
                data.put(studentRow(u, new double[]{sc, q.optDouble("maxScore", 0)}));
            }
        }
        return data;
    }

    /** One student's score per question of a task (unmarked "-1"). */
    private static Object studentQuestionScores(Request req) throws Exception {
        String taskId = req.str("taskId");
        String examNo = req.str("examNo");
        JSONArray data = new JSONArray();
        for (JSONObject q : questions(req.state, taskId)) {
            JSONObject a = answer(req.state, q.optString("id"), examNo);
            if (a != null) {
                data.put(new JSONObject().put("qtNum", q.optString("qtNum")).put("type", q.optString("type"))
                        .put("title", q.optString("title")).put("score", a.optString("score"))
                        .put("maxScore", q.optString("maxScore")));
            }
        }
        return data;
    }

    /** The student's tasks of a subject: those of his class, of his school. */
    private static List<JSONObject> studentTaskRows(Request req) throws Exception {
        User u = student(req.state, req.str("examNo"));
        List<JSONObject> list = new ArrayList<>();
        if (u == null || !u.schoolId.equals(req.str("schoolId"))) {
            return list;
        }
        for (JSONObject t : req.state.table("hwTasks")) {
            if (matches(t, "subjectId", req.str("subjectId")) && classIds(t).contains(u.classId)) {
                list.add(t);
            }
        }
        return list;
    }

    private static Object studentTasks(Request req) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject t : studentTaskRows(req)) {
            data.put(task(t));
        }
        return data;
    }

    /** The student's marked answers below full score in the subject's tasks, paged. */
    private static Object wrongQuestions(Request req) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : studentTaskRows(req)) {
            for (JSONObject q : questions(req.state, t.optString("id"))) {
                JSONObject a = answer(req.state, q.optString("id"), req.str("examNo"));
                double sc = score(a);
                if (a != null && sc >= 0 && sc < q.optDouble("maxScore", 0)) {
                    rows.add(new JSONObject().put("qtNum", q.optString("qtNum")).put("title", q.optString("title"))
                            .put("type", q.optString("type")).put("score", a.optString("score"))
                            .put("maxScore", q.optString("maxScore")).put("imageUrl", imageUrl(req, a)));
                }
            }
        }
        return page(rows, req);
    }
}
