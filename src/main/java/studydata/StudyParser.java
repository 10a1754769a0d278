/*
 * Turns the teacher score-analysis replies into lists of roles, exams, classes, course scores,
 * students, rank trends and radar groups, and decides whether a stored reply may be reused. Every
 * parse method reads the "json" array through data and catches all exceptions. Bad JSON therefore
 * gives an empty list, and a missing required field ends parsing with the items read before it.
 * parseRankTrends and parseAdvantages also filter by the exam id or exam type the screen shows.
 */
package studydata;

import android.text.TextUtils;

import com.es.es_edu.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import bean.TeacherRole;
import entity.Exam;
import entity.RadarItem;
import entity.RankTrend;
import score.CourseScore;
import score.PowerStudent;
import score.StudentScoreDetail;
import score.TeachClass;

/**
 * Reads the teacher score-analysis replies of /Interface/funcForMobile_T.ashx. Every reply is an
 * object {"status":"true", "json": ...}; the parse methods read the "json" array.
 */
public class StudyParser {

    /** A stored reply can be used again when it is a reply whose status is "true". */
    public static boolean isValidCache(String data) {
        // Empty or null text is never reusable, and text that does not parse also gives false.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            return "true".equals(new JSONObject(data).optString("status"));
        } catch (Exception e) {
            return false;
        }
    }

    /** A stored view-order reply (UnifyLogin action 5) can be used again when it has "status". */
    public static boolean isValidOrderCache(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            // Only the presence of status counts here, whatever its value, unlike isValidCache.
            return new JSONObject(data).has("status");
        } catch (Exception e) {
            return false;
        }
    }

    /** Explanation image: "a" total score, "b" power students. */
    public static int getTipImage(String tag) {
        // Any tag other than "b", null included, gets the total-score image.
        if ("b".equals(tag)) {
            return R.drawable.study_tip_b;
        }
        return R.drawable.study_tip_a;
    }

    private static JSONArray data(String json) throws Exception {
        // A reply without a "json" array parses as empty, while text that is not a JSON object
        // throws to the caller's catch.
        JSONArray array = new JSONObject(json).optJSONArray("json");
        return array == null ? new JSONArray() : array;
    }

    /** roleCheck: json [{roleCode, roleName}]. */
    public static List<TeacherRole> parseRoles(String json) {
        List<TeacherRole> list = new ArrayList<>();
        try {
            JSONArray array = data(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // getString throws when roleCode or roleName is missing, which ends the loop and
                // returns the roles parsed before it.
                list.add(new TeacherRole(obj.getString("roleCode"), obj.getString("roleName")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** exams: json [{examId, examName, examType, gradeName, examDate, isWL ("true"/"false")}], newest first. */
    public static List<Exam> parseExams(String json) {
        List<Exam> list = new ArrayList<>();
        try {
            JSONArray array = data(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // examId, examName, examType and gradeName are required; examDate defaults to "",
                // and isWL is true only for the exact string "true".
                list.add(new Exam(obj.getString("examId"), obj.getString("examName"),
                        obj.getString("examType"), obj.getString("gradeName"),
                        obj.optString("examDate"), "true".equals(obj.optString("isWL"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** ClassInfo: json [{classId, className, classType, courseName, isMaster ("true"/"false")}]. */
    public static List<TeachClass> parseClasses(String json) {
        List<TeachClass> list = new ArrayList<>();
        try {
            JSONArray array = data(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // classId, className and classType are required; a missing courseName becomes "",
                // and isMaster is true only for "true".
                list.add(new TeachClass(obj.getString("classId"), obj.getString("className"),
                        obj.getString("classType"), obj.optString("courseName"),
                        "true".equals(obj.optString("isMaster"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * ClassScore: json [{courseId, courseName, average, fullScore, highScore, lowScore, studentCount,
     * gradeRank, gradeRankChange, unitRank, unitRankChange}] (ranks as numbers, 0 = not ranked).
     */
    public static List<CourseScore> parseClassScores(String json) {
        List<CourseScore> list = new ArrayList<>();
        try {
            JSONArray array = data(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                CourseScore score = new CourseScore();
                score.setCourseId(obj.getString("courseId"));
                score.setCourseName(obj.getString("courseName"));
                // The score values stay text and become "" when missing, while the count and rank
                // fields become 0 when missing or not numeric.
                score.setAverage(obj.optString("average"));
                score.setFullScore(obj.optString("fullScore"));
                score.setHighScore(obj.optString("highScore"));
                score.setLowScore(obj.optString("lowScore"));
                score.setStudentCount(obj.optInt("studentCount"));
                score.setGradeRank(obj.optInt("gradeRank"));
                score.setGradeRankChange(obj.optInt("gradeRankChange"));
                score.setUnitRank(obj.optInt("unitRank"));
                score.setUnitRankChange(obj.optInt("unitRankChange"));
                list.add(score);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** StudentMscore: json [{studentId, studentName, provinceCode, cityCode, areaCode}], one page. */
    public static List<PowerStudent> parsePowerStudents(String json) {
        List<PowerStudent> list = new ArrayList<>();
        try {
            JSONArray array = data(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Only studentId and studentName are required; the region codes default to "".
                list.add(new PowerStudent(obj.getString("studentId"), obj.getString("studentName"),
                        obj.optString("provinceCode"), obj.optString("cityCode"),
                        obj.optString("areaCode")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** StudentScore: json [{courseName, score}]. */
    public static List<StudentScoreDetail> parseScoreDetails(String json) {
        List<StudentScoreDetail> list = new ArrayList<>();
        try {
            JSONArray array = data(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // A missing score becomes "", while a missing courseName ends the loop.
                list.add(new StudentScoreDetail(obj.getString("courseName"), obj.optString("score")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * ClassUpDown: json [{title, range, points:[{examId, rank}]}], points oldest first. Points of
     * exams after examId (the exam on screen) are left out.
     */
    public static List<RankTrend> parseRankTrends(String json, String examId) {
        List<RankTrend> list = new ArrayList<>();
        try {
            JSONArray array = data(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // A missing range becomes 0.
                RankTrend trend = new RankTrend(obj.getString("title"), obj.optInt("range"));
                JSONArray points = obj.optJSONArray("points");
                if (points != null) {
                    for (int j = 0; j < points.length(); j++) {
                        JSONObject point = points.getJSONObject(j);
                        // The rank, 0 when missing or not numeric, is added before the check, so
                        // the shown exam's point is included; points e1, e2, e3 with examId e2
                        // give the ranks of e1 and e2, and an examId not in the list keeps all
                        // three.
                        trend.getPoints().add((float) point.optDouble("rank", 0));
                        if (point.optString("examId").equals(examId)) {
                            break;
                        }
                    }
                }
                list.add(trend);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * ClassAdvantage: json [{examType, labels:[axis names], series:[{name, values:[numbers]}]}].
     * Groups of other exam types than examType are left out.
     */
    public static List<RadarItem> parseAdvantages(String json, String examType) {
        List<RadarItem> list = new ArrayList<>();
        try {
            JSONArray array = data(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String type = obj.optString("examType");
                // A group with no examType is kept for every exam type, and a group with a
                // different type is skipped.
                if (!TextUtils.isEmpty(type) && !type.equals(examType)) {
                    continue;
                }
                // The group's title comes from "name", which is "" when absent.
                RadarItem group = new RadarItem(obj.optString("name"));
                JSONArray labels = obj.optJSONArray("labels");
                if (labels != null) {
                    for (int j = 0; j < labels.length(); j++) {
                        group.getLabels().add(labels.getString(j));
                    }
                }
                JSONArray series = obj.optJSONArray("series");
                if (series != null) {
                    for (int j = 0; j < series.length(); j++) {
                        JSONObject s = series.getJSONObject(j);
                        // Each series becomes a child item holding its name and values.
                        RadarItem child = new RadarItem(s.optString("name"));
                        JSONArray values = s.optJSONArray("values");
                        if (values != null) {
                            for (int k = 0; k < values.length(); k++) {
                                // A non-numeric value is stored as 0.
                                child.getValues().add((float) values.optDouble(k, 0));
                            }
                        }
                        group.getChildren().add(child);
                    }
                }
                list.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
