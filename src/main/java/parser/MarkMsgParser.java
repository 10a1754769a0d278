package parser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.ServiceCenterEntity;
import com.es.es_edu.entity.study.CourseDiacrisisEntity;
import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.entity.study.ExamsEntity;
import com.es.es_edu.entity.study.KnowledgeEntity;
import com.es.es_edu.entity.study.ServerNewIp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the replies of the study-analysis servers (/Interface/funcForMobil.ashx,
 * /Interface/funcForMobile_T.ashx) and of the service-centre and unify-login calls.
 * A reply is an object {"status": "true"|"false", "code": .., "msg": "true" or a message,
 * "json": [..]}; the list parsers read the "json" array, whose object keys are the entity's
 * property names (see JsonBeans).
 */
public class MarkMsgParser {

    /** Point colours of the scatter charts, one per class in turn. */
    public static int[] colors = {
            Color.rgb(66, 133, 244), Color.rgb(234, 67, 53), Color.rgb(251, 188, 5),
            Color.rgb(52, 168, 83), Color.rgb(142, 36, 170), Color.rgb(0, 172, 193),
            Color.rgb(255, 112, 67), Color.rgb(121, 85, 72)
    };

    /** The reply's status, code and msg as a one-element list; null when it is no JSON object. */
    public static List<MarkMsgEntity> parseMarkMsg(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            List<MarkMsgEntity> list = new ArrayList<>();
            list.add(new MarkMsgEntity(obj.optString("status"), obj.optString("code"),
                    obj.optString("msg")));
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    public static List<MarkMsgEntity> parse(String json) {
        return parseMarkMsg(json);
    }

    public static List<MarkMsgEntity> parseMarkMsgList(String json) {
        return parseMarkMsg(json);
    }

    public static List<MarkMsgEntity> parseMarks(String json) {
        return parseMarkMsg(json);
    }

    public static List<MarkMsgEntity> parseMessages(String json) {
        return parseMarkMsg(json);
    }

    /** MisKnowledge_*: json [KnowledgeEntity keys: id, parentId, knowledgeName, knowledgeLv, hasChild, totalCount ..]. */
    public static List<KnowledgeEntity> parseKnowledgeList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "json"),
                obj -> JsonBeans.fill(new KnowledgeEntity(), obj));
    }

    /** Whether a knowledge reply lists points that have points below them ("hasChild" "true"). */
    public static boolean hasChildKnowledge(String json) {
        JSONArray array = JsonBeans.array(json, "json");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null && "true".equalsIgnoreCase(obj.optString("hasChild"))) {
                return true;
            }
        }
        return false;
    }

    /** subMisQts / subMisQtsTotal: wrong questions, image paths made absolute with serverUrl. */
    public static List<CourseDiacrisisEntity> parseQuestionList(String json, boolean withImages,
                                                                String serverUrl, Context context) {
        return parseCourseDiacrisisList(json, withImages, true, serverUrl, false);
    }

    public static List<CourseDiacrisisEntity> parseQuestionList(String json, boolean withImages,
                                                                boolean includeCorrect,
                                                                String serverUrl,
                                                                boolean selectFirst) {
        return parseCourseDiacrisisList(json, withImages, includeCorrect, serverUrl, selectFirst);
    }

    /**
     * subjectScore: json [{id, qtIndex, qtClassType, standardAnswer, myAnswer, difficulty, ability,
     * score, maxScore, knowledge, cognitionRange, upScore, status, imgPaper, imgAnswer, imgMethod,
     * imgMyAnswer, imgReference ..}]. Without withImages the img* keys are ignored; with it a path
     * not starting with "http" gets serverUrl in front. Without includeCorrect only questions with
     * score below maxScore are kept. selectFirst marks the first question selected.
     */
    public static List<CourseDiacrisisEntity> parseCourseDiacrisisList(String json,
                                                                       boolean withImages,
                                                                       boolean includeCorrect,
                                                                       String serverUrl,
                                                                       boolean selectFirst) {
        List<CourseDiacrisisEntity> list = JsonBeans.list(JsonBeans.array(json, "json"), obj -> {
            CourseDiacrisisEntity entity = new CourseDiacrisisEntity(obj.optString("id"),
                    obj.optString("qtIndex"), (float) obj.optDouble("score", 0),
                    (float) obj.optDouble("maxScore", 0), obj.optString("knowledge"),
                    (float) obj.optDouble("upScore", 0), obj.optString("status"), false);
            JSONObject fields = new JSONObject(obj.toString());
            String[] images = {"imgPaper", "imgAnswer", "imgMethod", "imgMyAnswer", "imgReference"};
            for (String key : images) {
                if (!withImages) {
                    fields.remove(key);
                } else if (fields.has(key)) {
                    fields.put(key, absolute(serverUrl, fields.optString(key)));
                }
            }
            JsonBeans.fill(entity, fields);
            if (!includeCorrect && entity.getScore() >= entity.getMaxScore()) {
                return null;
            }
            return entity;
        });
        if (selectFirst && list.size() > 0) {
            list.get(0).setSelected(true);
        }
        return list;
    }

    private static String absolute(String serverUrl, String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http") || TextUtils.isEmpty(serverUrl)) {
            return path;
        }
        if (serverUrl.endsWith("/") && path.startsWith("/")) {
            return serverUrl + path.substring(1);
        }
        if (serverUrl.endsWith("/") || path.startsWith("/")) {
            return serverUrl + path;
        }
        return serverUrl + "/" + path;
    }

    /** The course scores of exam examId (from the exam list a screen was opened with), by course name. */
    public static Map<String, CourseScoreEntity> buildCourseScoreMap(List examList, String examId) {
        Map<String, CourseScoreEntity> map = new HashMap<>();
        for (Object item : examList) {
            ExamsEntity exam = (ExamsEntity) item;
            if (!exam.getExamId().equals(examId)) {
                continue;
            }
            if (exam.getCourseTempMap() != null) {
                map.putAll(exam.getCourseTempMap());
            }
            if (exam.getCourseScoreList() != null) {
                for (CourseScoreEntity score : exam.getCourseScoreList()) {
                    if (!map.containsKey(score.getCourseName())) {
                        map.put(score.getCourseName(), score);
                    }
                }
            }
        }
        return map;
    }

    /**
     * getmistakecount: json [{courseName, currentErrorCount, totalErrorCount, errorCount ..}] copied
     * onto the course of the same name in courseScores, which is returned.
     */
    public static List buildCourseScores(String json, List courseScores) {
        JSONArray array = JsonBeans.array(json, "json");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            for (Object item : courseScores) {
                CourseScoreEntity score = (CourseScoreEntity) item;
                if (obj.optString("courseName").equals(score.getCourseName())) {
                    JsonBeans.fill(score, obj);
                }
            }
        }
        return courseScores;
    }

    /** examMistakesCount: json [ExamsEntity keys: examId, examName, examDate, gradeName, examType, errorCount ..]. */
    public static List<ExamsEntity> parseExamList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "json"),
                obj -> JsonBeans.fill(new ExamsEntity(), obj));
    }

    /**
     * subjectMistakesCount, and the courses of the forgotten-password check (UnifyLogin action 6):
     * json [CourseScoreEntity keys: courseId, courseName, teacherName, errorCount, pushCount ..].
     */
    public static List<CourseScoreEntity> parseCourseScores(String json) {
        return JsonBeans.list(JsonBeans.array(json, "json"),
                obj -> JsonBeans.fill(new CourseScoreEntity(), obj));
    }

    public static List parseCourses(String json) {
        return parseCourseScores(json);
    }

    /** Top-level "downloadUrl" (the error-book PDF). */
    public static String parseDownloadUrl(String json) {
        return topString(json, "downloadUrl");
    }

    /** UnifyLogin action 6: top-level "password". */
    public static String parsePassword(String json) {
        return topString(json, "password");
    }

    private static String topString(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /** ServiceQQList: {"children": [{serverName, tel, qq, qtName, qtAnswer, mngArea:[..], mngAreaCode:[..]}]}. */
    public static List<ServiceCenterEntity> parseServiceCenters(String json) {
        List<ServiceCenterEntity> list = JsonBeans.list(JsonBeans.array(json, "children"), obj -> {
            ServiceCenterEntity entity = JsonBeans.fill(new ServiceCenterEntity(), obj);
            entity.setMngArea(strings(obj.optJSONArray("mngArea")));
            entity.setMngAreaCode(strings(obj.optJSONArray("mngAreaCode")));
            return entity;
        });
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setIndex(i);
        }
        return list;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** Service.ashx (service centre page): "qqList" [{serverName, qq}]. */
    public static List parseQqList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "qqList"),
                obj -> JsonBeans.fill(new ServiceCenterEntity(), obj));
    }

    /** Online service: "otherList" [{serverName, tel, qtName, qtAnswer}]. */
    public static List parseOtherList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "otherList"),
                obj -> JsonBeans.fill(new ServiceCenterEntity(), obj));
    }

    /** Online service: top-level "telOne". */
    public static String parseTelOne(String json) {
        return topString(json, "telOne");
    }

    /** Online service: top-level "telTwo". */
    public static String parseTelTwo(String json) {
        return topString(json, "telTwo");
    }

    /** Unify login 7: "ServerList" [{"ServiceUrl": "host:port", ..}]. */
    public static List<ServerNewIp> parseServerList(String json) {
        return JsonBeans.list(JsonBeans.array(json, "ServerList"), obj -> {
            ServerNewIp ip = new ServerNewIp();
            ip.setIpUrl(obj.getString("ServiceUrl"));
            return ip;
        });
    }

    /** Unify login 7: top-level "Notice" (may be empty). */
    public static String parseServerNotice(String json) {
        return topString(json, "Notice");
    }

    /** "12.50" -> "12.5", "8.0" -> "8": a score without trailing zeros. */
    public static String formatScore(String score) {
        try {
            java.math.BigDecimal value = new java.math.BigDecimal(score.trim()).stripTrailingZeros();
            return value.toPlainString();
        } catch (Exception e) {
            return score;
        }
    }
}
