package stubserver.handlers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Registry;
import stubserver.Request;
import stubserver.State;
import stubserver.Times;
import stubserver.User;

/**
 * Education evaluations (EduEvaluation/EduEvaluation.ashx) and questionnaires
 * (QuestionSurvey/QuestionSurvey.ashx), which have the same shapes, and their result pages
 * (MobileWeb/EduSttstcs.aspx, MobileWeb/QstSttstcs.aspx: plain HTML computed from the stored
 * answers). Written from the app's callers: ui/study/edu_evaluation/**, ui/study/question_survey/**
 * and their parser service/EduEval_Service.
 *
 * <p>Tables (one set per kind; evaluations "eduevals", "eduevalqts", "eduevalanswers",
 * questionnaires "qtsurveys", "qtsurveyqts", "qtsurveyanswers"):
 * <ul>
 * <li>forms: id, schoolId, title, userTypes (the user types that take it, e.g. "123"), isHasJump
 * ("true" = the answers decide the next question), isLimit ("true" = only between startDate and
 * endDate), startDate, endDate, total (how many people may take it);</li>
 * <li>questions: id, formId, seq (order), question, qtType (single, multiLine, essay, table,
 * sort), options [{id, answer, jumpTo}] (jumpTo: the question this answer leads to, "END" = the
 * last one, "" = the next in order);</li>
 * <li>answers (one row per sent answer): id, formId, userId, qtId, answerId, result, qtType, ip,
 * addDate.</li>
 * </ul>
 * Replies: lists and questions "NONE_DATA" when there is none; a submit answers "True", or
 * "False" when the form is closed, full, already taken by the user or the answers do not belong
 * to it (the app tests {@code contains("False")}).
 */
public final class EvaluationHandlers {

    private EvaluationHandlers() {
    }

    private static final String EVAL = "/ESEduMobileURL/EduEvaluation/EduEvaluation.ashx";
    private static final String SURVEY = "/ESEduMobileURL/QuestionSurvey/QuestionSurvey.ashx";
    private static final String EVAL_PAGE = "/ESEduMobileURL/MobileWeb/EduSttstcs.aspx";
    private static final String SURVEY_PAGE = "/ESEduMobileURL/MobileWeb/QstSttstcs.aspx";

    /** The tables of one kind. */
    private static final class Kind {
        final String forms;
        final String questions;
        final String answers;
        final String pageTitle;

        Kind(String forms, String questions, String answers, String pageTitle) {
            this.forms = forms;
            this.questions = questions;
            this.answers = answers;
            this.pageTitle = pageTitle;
        }
    }

    private static final Kind EDU = new Kind("eduevals", "eduevalqts", "eduevalanswers", "测评结果");
    private static final Kind QST = new Kind("qtsurveys", "qtsurveyqts", "qtsurveyanswers", "调查结果");

    public static void register(Registry r) {
        r.register(EVAL, "getEduEvaluationListInfo", req -> list(req, EDU));
        r.register(EVAL, "getEduEvalProgress", req -> progress(req, EDU));
        r.register(EVAL, "getEduEvaluationQTList", req -> questionList(req, EDU));
        r.register(EVAL, "getEduEvaluationAnswerList", req -> question(req, EDU));
        r.register(EVAL, "getEduJumpAnswerList", req -> jump(req, EDU));
        r.register(EVAL, "saveUserResults", req -> save(req, EDU));
        r.registerRaw(EVAL_PAGE, (req, ex) -> page(req, ex, EDU));

        r.register(SURVEY, "getQuestionSurveyListInfo", req -> list(req, QST));
        r.register(SURVEY, "getQTSurveyProgress", req -> progress(req, QST));
        r.register(SURVEY, "getQuestionQurveyQTList", req -> questionList(req, QST));
        r.register(SURVEY, "getQuestionSurveyAnswerList", req -> question(req, QST));
        r.register(SURVEY, "getQuestionJumpAnswerList", req -> jump(req, QST));
        r.register(SURVEY, "saveQuestionQurveyUserResults", req -> save(req, QST));
        r.registerRaw(SURVEY_PAGE, (req, ex) -> page(req, ex, QST));
    }

    // ---- reading the tables ----

    /** The form with this id that the user may take (his school, his user type), or null. */
    private static JSONObject form(State s, Kind k, User u, String id) {
        JSONObject f = s.row(k.forms, id);
        return f != null && visible(f, u) ? f : null;
    }

    private static boolean visible(JSONObject f, User u) {
        if (!f.optString("schoolId").equals(u.schoolId)) {
            return false;
        }
        String types = f.optString("userTypes");
        for (char c : u.userType.toCharArray()) {
            if (types.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** The form's questions in their order. */
    private static List<JSONObject> questions(State s, Kind k, String formId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject q : s.table(k.questions)) {
            if (q.optString("formId").equals(formId)) {
                l.add(q);
            }
        }
        l.sort(Comparator.comparingInt(q -> q.optInt("seq")));
        return l;
    }

    /** Ids of the users who submitted the form, in the order they did. */
    private static Set<String> takers(State s, Kind k, String formId) {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject a : s.table(k.answers)) {
            if (a.optString("formId").equals(formId)) {
                ids.add(a.optString("userId"));
            }
        }
        return ids;
    }

    /** "NOT_START", "END" or "RUNNING": the time window of a form that has one (isLimit). */
    private static String window(JSONObject f) {
        if (!f.optString("isLimit").equalsIgnoreCase("true")) {
            return "RUNNING";
        }
        long now = System.currentTimeMillis();
        if (now < Times.millis(f.optString("startDate"))) {
            return "NOT_START";
        }
        if (now > Times.millis(f.optString("endDate"))) {
            return "END";
        }
        return "RUNNING";
    }

    // ---- the actions ----

    /** The forms the user may take: {children:[{ID, Title, IsHasJump, State ("true" = he submitted)}]}. */
    static String list(Request req, Kind k) throws Exception {
        User u = req.requireUser();
        JSONArray a = new JSONArray();
        for (JSONObject f : req.state.table(k.forms)) {
            if (visible(f, u)) {
                a.put(new JSONObject()
                        .put("ID", f.optString("id"))
                        .put("Title", f.optString("title"))
                        .put("IsHasJump", f.optString("isHasJump", "false"))
                        .put("State", String.valueOf(takers(req.state, k, f.optString("id")).contains(u.id))));
            }
        }
        return a.length() == 0 ? "NONE_DATA" : new JSONObject().put("children", a).toString();
    }

    /** Counts, quota and time window of one form (eduEvalID). */
    static String progress(Request req, Kind k) throws Exception {
        User u = req.requireUser();
        JSONObject f = form(req.state, k, u, req.str("eduEvalID"));
        if (f == null) {
            return "NONE_DATA";
        }
        int current = takers(req.state, k, f.optString("id")).size();
        int total = f.optInt("total");
        JSONObject o = new JSONObject()
                .put("CurrentPersonCount", String.valueOf(current))
                .put("TotalPersonCount", String.valueOf(total))
                .put("State", window(f))
                .put("Progress", String.valueOf(total <= 0 ? 0 : Math.min(100, current * 100 / total)))
                .put("isLimit", f.optString("isLimit", "false"))
                .put("startDate", f.optString("startDate"))
                .put("endDate", f.optString("endDate"));
        return new JSONObject().put("children", new JSONArray().put(o)).toString();
    }

    /** The questions of a form (QuestionSurveyID): {children:[{ID, QuestionSurveyID, Question, QTType}]}. */
    static String questionList(Request req, Kind k) throws Exception {
        User u = req.requireUser();
        JSONObject f = form(req.state, k, u, req.str("QuestionSurveyID"));
        if (f == null) {
            return "NONE_DATA";
        }
        JSONArray a = new JSONArray();
        for (JSONObject q : questions(req.state, k, f.optString("id"))) {
            a.put(new JSONObject()
                    .put("ID", q.optString("id"))
                    .put("QuestionSurveyID", f.optString("id"))
                    .put("Question", q.optString("question"))
                    .put("QTType", q.optString("qtType")));
        }
        return a.length() == 0 ? "NONE_DATA" : new JSONObject().put("children", a).toString();
    }

    /** One question with its options: {children:[{QtID, Question, QTType, AnswerOpts:[{ID, QuestionID, Answer}]}]}. */
    private static JSONObject questionReply(JSONObject q) throws Exception {
        JSONArray opts = new JSONArray();
        JSONArray src = q.optJSONArray("options");
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject o = src.getJSONObject(i);
            opts.put(new JSONObject()
                    .put("ID", o.optString("id"))
                    .put("QuestionID", q.optString("id"))
                    .put("Answer", o.optString("answer")));
        }
        JSONObject item = new JSONObject()
                .put("QtID", q.optString("id"))
                .put("Question", q.optString("question"))
                .put("QTType", q.optString("qtType"))
                .put("AnswerOpts", opts);
        return new JSONObject().put("children", new JSONArray().put(item));
    }

    /** The question QuestionID of a form the user may take. */
    static String question(Request req, Kind k) throws Exception {
        User u = req.requireUser();
        JSONObject q = req.state.row(k.questions, req.str("QuestionID"));
        if (q == null || form(req.state, k, u, q.optString("formId")) == null) {
            return "NONE_DATA";
        }
        return questionReply(q).toString();
    }

    /**
     * The next question of a form whose answers decide the way (qtSurveyID). With no QuestionID:
     * the first one (or, when no jump was taken, the answeredCount-th in order). isGetPrevious
     * "true": the question QuestionID itself (going back). Else after QuestionID: the question
     * the chosen option (chooseOptsID) leads to, or the next in order; "NONE_DATA" after the last.
     * The reply carries IsJump: "true" when the question's answers lead somewhere.
     */
    static String jump(Request req, Kind k) throws Exception {
        User u = req.requireUser();
        JSONObject f = form(req.state, k, u, req.str("qtSurveyID"));
        if (f == null) {
            return "NONE_DATA";
        }
        List<JSONObject> qs = questions(req.state, k, f.optString("id"));
        String current = req.str("QuestionID").trim();
        JSONObject next = null;
        if (req.flag("isGetPrevious")) {
            next = find(qs, current);
        } else if (current.isEmpty()) {
            int n = req.flag("isAnsweredJump") ? 0 : Math.max(0, req.num("answeredCount", 0));
            next = n < qs.size() ? qs.get(n) : null;
        } else {
            JSONObject cur = find(qs, current);
            if (cur != null) {
                String to = "";
                JSONArray opts = cur.optJSONArray("options");
                for (int i = 0; opts != null && i < opts.length(); i++) {
                    if (opts.getJSONObject(i).optString("id").equals(req.str("chooseOptsID").trim())) {
                        to = opts.getJSONObject(i).optString("jumpTo");
                    }
                }
                if (to.isEmpty()) {
                    int i = qs.indexOf(cur);
                    next = i + 1 < qs.size() ? qs.get(i + 1) : null;
                } else if (!to.equals("END")) {
                    next = find(qs, to);
                }
            }
        }
        if (next == null) {
            return "NONE_DATA";
        }
        return questionReply(next).put("IsJump", String.valueOf(leadsSomewhere(next))).toString();
    }

    private static JSONObject find(List<JSONObject> qs, String id) {
        for (JSONObject q : qs) {
            if (q.optString("id").equals(id)) {
                return q;
            }
        }
        return null;
    }

    private static boolean leadsSomewhere(JSONObject q) throws Exception {
        JSONArray opts = q.optJSONArray("options");
        for (int i = 0; opts != null && i < opts.length(); i++) {
            if (!opts.getJSONObject(i).optString("jumpTo").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Stores the user's answers (sUserAnswersList) to a form (QuestionSurveyID): "True" or "False". */
    static String save(Request req, Kind k) throws Exception {
        User u = req.requireUser();
        JSONObject f = form(req.state, k, u, req.str("QuestionSurveyID"));
        JSONArray sent = req.children.optJSONArray("sUserAnswersList");
        if (f == null || sent == null || sent.length() == 0 || !window(f).equals("RUNNING")) {
            return "False";
        }
        String formId = f.optString("id");
        Set<String> takers = takers(req.state, k, formId);
        if (takers.contains(u.id) || takers.size() >= f.optInt("total")) {
            return "False";
        }
        List<JSONObject> qs = questions(req.state, k, formId);
        for (int i = 0; i < sent.length(); i++) {
            if (find(qs, sent.getJSONObject(i).optString("QuestionSurvey_QTID")) == null) {
                return "False";
            }
        }
        String now = Times.now();
        List<JSONObject> rows = req.state.table(k.answers);
        for (int i = 0; i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            rows.add(new JSONObject()
                    .put("id", req.state.nextId(k.answers))
                    .put("formId", formId)
                    .put("userId", u.id)
                    .put("qtId", a.optString("QuestionSurvey_QTID"))
                    .put("answerId", a.optString("QuestionSurvey_AnswerID"))
                    .put("result", a.optString("Result"))
                    .put("qtType", a.optString("QTType"))
                    .put("ip", req.str("IP"))
                    .put("addDate", now));
        }
        return "True";
    }

    // ---- the result page ----

    /**
     * GET ?tokenKey=&userId=&examId=: the form's title, how many took it of how many may, and per
     * question the count and share of each option among those who answered it (choice
     * questions) or the texts given (others).
     */
    static void page(Request req, HttpExchange ex, Kind k) throws Exception {
        User u = req.user();
        JSONObject f = req.state.row(k.forms, req.str("examId"));
        int status = 200;
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(k.pageTitle).append("</title></head><body>");
        if (u == null) {
            status = 403;
            html.append("<p>登录已过期，请重新登录！</p>");
        } else if (f == null) {
            status = 404;
            html.append("<p>无记录！</p>");
        } else {
            String formId = f.optString("id");
            html.append("<h2>").append(esc(f.optString("title"))).append("</h2>");
            html.append("<p>参与人数：").append(takers(req.state, k, formId).size())
                    .append(" / ").append(f.optInt("total")).append("</p>");
            int n = 0;
            for (JSONObject q : questions(req.state, k, formId)) {
                n++;
                List<JSONObject> given = new ArrayList<>();
                Set<String> who = new LinkedHashSet<>();
                for (JSONObject a : req.state.table(k.answers)) {
                    if (a.optString("formId").equals(formId) && a.optString("qtId").equals(q.optString("id"))) {
                        given.add(a);
                        who.add(a.optString("userId"));
                    }
                }
                html.append("<h3>").append(n).append(". ").append(esc(q.optString("question")))
                        .append("（").append(who.size()).append("人作答）</h3>");
                JSONArray opts = q.optJSONArray("options");
                if (opts != null && opts.length() > 0) {
                    Map<String, Integer> counts = new LinkedHashMap<>();
                    for (JSONObject a : given) {
                        counts.merge(a.optString("answerId"), 1, Integer::sum);
                    }
                    html.append("<table border=\"1\"><tr><th>选项</th><th>人数</th><th>比例</th></tr>");
                    for (int i = 0; i < opts.length(); i++) {
                        JSONObject o = opts.getJSONObject(i);
                        int c = counts.getOrDefault(o.optString("id"), 0);
                        int pct = who.isEmpty() ? 0 : Math.round(c * 100f / who.size());
                        html.append("<tr><td>").append(esc(o.optString("answer"))).append("</td><td>").append(c)
                                .append("</td><td>").append(pct).append("%</td></tr>");
                    }
                    html.append("</table>");
                } else {
                    html.append("<ul>");
                    for (JSONObject a : given) {
                        html.append("<li>").append(esc(a.optString("result"))).append("</li>");
                    }
                    html.append("</ul>");
                }
            }
        }
        html.append("</body></html>");
        byte[] b = html.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
