package helper;

import android.text.TextUtils;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.study.ExamsEntity;
import com.es.es_edu.entity.study.KnowledgeEntity;
import com.es.es_edu.entity.study.teacher.CourseTotalAvgEntity;
import com.es.es_edu.entity.study.teacher.TSClassScoreRateEntity;
import com.es.es_edu.entity.study.teacher.TSPaperAswFxEntity;
import com.es.es_edu.entity.study.teacher.TSPaperQtOptEntity;
import com.es.es_edu.entity.study.teacher.TStuScoreOrderEntity;
import com.es.es_edu.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import parser.JsonBeans;

/**
 * Question difficulty names, colours and explanation images, the validity of stored
 * score-analysis replies, and the lists of the teacher analysis replies
 * (/Interface/funcForMobile_T.ashx). A reply is {"status", "code", "msg": "true", "json": [..]},
 * the objects of "json" keyed by the entity's property names (see JsonBeans).
 */
public class DifficultyHelper {

    /** A stored reply is used again only when it is a reply whose msg is "true". */
    public static boolean isValidData(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            return "true".equals(new JSONObject(data).optString("msg"));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCacheValid(String data) {
        return isValidData(data);
    }

    public static boolean isValid(String data) {
        return isValidData(data);
    }

    public static boolean isUsable(String data) {
        return isValidData(data);
    }

    public static boolean isNotEmpty(String data) {
        return isValidData(data);
    }

    /** A stored view-order reply (UnifyLogin action 5) is used again when it has "status". */
    public static boolean isOrderResponse(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            return new JSONObject(data).has("status");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Difficulty is the share of the points the students scored (0..1): 0.9 and above 容易 (easy),
     * from 0.7 较易, from 0.5 中等, from 0.3 较难, below that 难 (hard).
     */
    public static String getDifficultyName(String difficulty) {
        float value = toFloat(difficulty);
        if (value >= 0.9f) {
            return "容易";
        } else if (value >= 0.7f) {
            return "较易";
        } else if (value >= 0.5f) {
            return "中等";
        } else if (value >= 0.3f) {
            return "较难";
        }
        return "难";
    }

    public static String difficultyLabel(String difficulty) {
        return getDifficultyName(difficulty);
    }

    /** The colour resource of a difficulty (the caller resolves it with ContextCompat.getColor). */
    public static int getDifficultyColor(String difficulty) {
        float value = toFloat(difficulty);
        if (value >= 0.9f) {
            return R.color.difficulty_easy;
        } else if (value >= 0.7f) {
            return R.color.difficulty_fairly_easy;
        } else if (value >= 0.5f) {
            return R.color.difficulty_medium;
        } else if (value >= 0.3f) {
            return R.color.difficulty_fairly_hard;
        }
        return R.color.difficulty_hard;
    }

    private static float toFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    /** Explanation images by chart tag: "a".."e"; any other tag gets "c". */
    public static int getExplainImageRes(String tag) {
        if ("a".equals(tag)) {
            return R.drawable.study_tip_a;
        } else if ("b".equals(tag)) {
            return R.drawable.study_tip_b;
        } else if ("d".equals(tag)) {
            return R.drawable.study_tip_d;
        } else if ("e".equals(tag)) {
            return R.drawable.study_tip_e;
        }
        return R.drawable.study_tip_c;
    }

    public static int getDifficultyIcon(String tag) {
        return getExplainImageRes(tag);
    }

    public static int tipImageRes(String tag) {
        return getExplainImageRes(tag);
    }

    /**
     * How a rank point moved against the one before (a smaller rank is better, in yVal): "up",
     * "down", "flat", or "" for the first point.
     */
    public static String getWaveStatus(Test_Entity previous, Test_Entity current) {
        if (previous == null || current == null) {
            return "";
        }
        float before = toFloat(previous.getYVal());
        float now = toFloat(current.getYVal());
        if (now < before) {
            return "up";
        } else if (now > before) {
            return "down";
        }
        return "flat";
    }

    /** The level lines drawn across the rank chart. */
    public static List<String> getLineList() {
        List<String> list = new ArrayList<>();
        list.add("前10%");
        list.add("前30%");
        list.add("前50%");
        list.add("前70%");
        return list;
    }

    /** PushPracticePaper: {"imgURL": PDF URL, "code": the number the PDF password is made from}. */
    public static Test_Entity parseEntity(String json) {
        Test_Entity entity = new Test_Entity("", "");
        try {
            JSONObject obj = new JSONObject(json);
            entity = new Test_Entity(obj.optString("id"), obj.optString("name"),
                    obj.optString("code"), false);
            entity.setImgURL(obj.optString("imgURL"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    private static JSONArray data(String json) {
        return JsonBeans.array(json, "json");
    }

    /** exams: json [ExamsEntity keys: examId, examName, examDate, gradeName, examType, isWL ..]. */
    public static List<ExamsEntity> parseExamList(String json) {
        return JsonBeans.list(data(json), obj -> JsonBeans.fill(new ExamsEntity(), obj));
    }

    /** roleCheck: json [{roleCode, roleName}], as entries with code = roleCode and name = roleName. */
    public static List<Test_Entity> parseRoleList(String json) {
        return JsonBeans.list(data(json), obj -> new Test_Entity(obj.getString("roleCode"),
                obj.getString("roleName"), obj.getString("roleCode"), false));
    }

    /** CourseInfo: json [CourseTotalAvgEntity keys: courseId, courseName, avgScore, totalScore ..]. */
    public static List<CourseTotalAvgEntity> parseCourseList(String json) {
        return JsonBeans.list(data(json), obj -> JsonBeans.fill(new CourseTotalAvgEntity(), obj));
    }

    /** json [TSClassScoreRateEntity keys: classId, className, classAvgScore, classScoreRate ..]. */
    public static List<TSClassScoreRateEntity> parseClassList(String json) {
        return JsonBeans.list(data(json), DifficultyHelper::classScore);
    }

    private static TSClassScoreRateEntity classScore(JSONObject obj) {
        TSClassScoreRateEntity entity = JsonBeans.fill(new TSClassScoreRateEntity(), obj);
        JSONArray options = obj.optJSONArray("qtOptList");
        if (options != null) {
            entity.setQtOptList(JsonBeans.list(options,
                    o -> JsonBeans.fill(new TSPaperQtOptEntity(), o)));
        }
        return entity;
    }

    public static List<TSClassScoreRateEntity> parseClassScores(String json) {
        return parseClassList(json);
    }

    /** TeacherClassAnswer: classes, each with "qtOptList" [{optId, optName, optStudentCount, optCountRate}]. */
    public static List<TSClassScoreRateEntity> parseOptionList(String json) {
        return parseClassList(json);
    }

    /**
     * TeacherClassAvgScore: the classes of the question's class type (qtClassTypeName, "" = all);
     * an entry whose "classType" differs is left out.
     */
    public static List<TSClassScoreRateEntity> parseScoreList(String json, String classType) {
        List<TSClassScoreRateEntity> list = new ArrayList<>();
        JSONArray array = data(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            String type = obj.optString("classType");
            if (TextUtils.isEmpty(classType) || TextUtils.isEmpty(type) || type.equals(classType)) {
                list.add(classScore(obj));
            }
        }
        return list;
    }

    public static List<TSClassScoreRateEntity> parseClassScoreList(String json, String classType) {
        return parseScoreList(json, classType);
    }

    public static List<TSClassScoreRateEntity> parseClassAvg(String json, String classType) {
        return parseScoreList(json, classType);
    }

    /** json [TSPaperAswFxEntity keys: qtId, qtIndex, qtType, qtTotalScore, qtDifficult ..]. */
    public static List<TSPaperAswFxEntity> parseQuestionList(String json) {
        return JsonBeans.list(data(json), obj -> JsonBeans.fill(new TSPaperAswFxEntity(), obj));
    }

    public static List<TSPaperAswFxEntity> parseQtList(String json) {
        return parseQuestionList(json);
    }

    /** ExamQTInfo: "all" every question, "showErr" those marked abnormal (showAbnormalBlue). */
    public static Map<String, List<TSPaperAswFxEntity>> parsePaperQtMap(String json) {
        Map<String, List<TSPaperAswFxEntity>> map = new HashMap<>();
        List<TSPaperAswFxEntity> all = parseQuestionList(json);
        List<TSPaperAswFxEntity> showErr = new ArrayList<>();
        for (TSPaperAswFxEntity qt : all) {
            if (qt.isShowAbnormalBlue()) {
                showErr.add(qt);
            }
        }
        map.put("all", all);
        map.put("showErr", showErr);
        return map;
    }

    /** QtMistakes: json [KnowledgeEntity keys]. */
    public static List<KnowledgeEntity> parseKnowledgeList(String json) {
        return JsonBeans.list(data(json), obj -> JsonBeans.fill(new KnowledgeEntity(), obj));
    }

    /** json [TStuScoreOrderEntity keys: studentId, studentName, studentScore, className, classOrder ..]. */
    public static List<TStuScoreOrderEntity> parseStudentList(String json) {
        return JsonBeans.list(data(json), obj -> JsonBeans.fill(new TStuScoreOrderEntity(), obj));
    }

    /** jxzdStudentScore page: the students, numbered (showIndex) on from the shown count. */
    public static List<TStuScoreOrderEntity> parseStudentList(String json, int shownCount) {
        List<TStuScoreOrderEntity> list = parseStudentList(json);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setShowIndex(shownCount + i + 1);
        }
        return list;
    }
}
