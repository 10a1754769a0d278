package parser;

import android.util.Xml;

import com.es.es_edu.entity.CcrChartItemModel;
import com.es.es_edu.entity.CcrChartModel;
import com.es.es_edu.entity.StatisticsEntity;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.service.StatisticsSerivce;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import k4.StudentEntity;
import model.ChoiceEntity;
import model.ClassItem;
import model.QuestionEntity;
import model.ScoreItemEntity;
import model.TaskEntity;
import model.TaskItem;

/**
 * Reads the replies of the homework API (serverUrl + "api/web/basedata/..."): an object
 * {"code": 200, "msg": .., "data": ..}; each parse method reads "data" as noted. Also the on-line
 * user list and a WeChat pay reply.
 */
public class JsonParser {

    private static JSONArray dataArray(String json) {
        return JsonBeans.array(json, "data");
    }

    private static JSONObject dataObject(String json) throws Exception {
        JSONObject data = new JSONObject(json).optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    /** basedata/grade: data [{id, name}], after a "选择年级" entry with id "". */
    public static ArrayList parseGradeList(String json) {
        return choices(json, "选择年级");
    }

    /** basedata/subject: data [{id, name}], after a "选择学科" entry with id "". */
    public static ArrayList parseSubjectList(String json) {
        return choices(json, "选择学科");
    }

    private static ArrayList<Test_Entity> choices(String json, String prompt) {
        ArrayList<Test_Entity> list = new ArrayList<>();
        Test_Entity first = new Test_Entity();
        first.setId("");
        first.setName(prompt);
        list.add(first);
        list.addAll(JsonBeans.list(dataArray(json), obj -> {
            Test_Entity item = new Test_Entity();
            item.setId(obj.getString("id"));
            item.setName(obj.getString("name"));
            return item;
        }));
        return list;
    }

    /** basedata/Ktask and exam/ASTList: data [{taskId, taskName}]. */
    public static List<TaskEntity> parseTaskList(String json) {
        return JsonBeans.list(dataArray(json),
                obj -> new TaskItem(obj.getString("taskId"), obj.getString("taskName")));
    }

    /** basedata/taskinfo: data [{className, submittedCount}]. */
    public static List parseTaskClassList(String json) {
        return JsonBeans.list(dataArray(json),
                obj -> new ClassItem(obj.getString("className"), obj.optInt("submittedCount")));
    }

    /**
     * exam/PYHKList: data [{examNo, name, score, fullScore}]: how many of the task's questions are
     * marked and how many there are (equal once the paper is fully marked).
     */
    public static List<StudentEntity> parseStudents(String json) {
        return JsonBeans.list(dataArray(json), JsonParser::student);
    }

    private static StudentEntity student(JSONObject obj) throws Exception {
        return new StudentEntity(obj.getString("examNo"), obj.getString("name"),
                obj.optInt("score"), obj.optInt("fullScore"));
    }

    /** The table's header row (row 0 of the review tables). */
    private static StudentEntity studentHeader() {
        return new StudentEntity("考号", "姓名", 0, 0);
    }

    /**
     * exam/HKSTJ_M_4 page: data [{examNo, name, score, fullScore}] (points); offset is the number
     * of rows already shown: the first page (offset 0) starts with the header row.
     */
    public static List parseStudentScores(String json, int offset) {
        List<StudentEntity> list = parseStudents(json);
        if (offset == 0) {
            list.add(0, studentHeader());
        }
        return list;
    }

    /** exam/HKSTJ_MD_3: the header row, then the students who scored so, data [{examNo, name, score, fullScore}]. */
    public static List parseAnswerDetails(String json) {
        List<StudentEntity> list = parseStudents(json);
        list.add(0, studentHeader());
        return list;
    }

    /**
     * exam/Dstudent: one student's questions, data [{id, qtNum, type, score ("-1" unmarked),
     * maxScore, scoreStep, studentAnswer, correctAnswer, comment, imageUrl}]. With normalize each
     * question gets usable numbers (QuestionEntity.normalize).
     */
    public static List<QuestionEntity> parseQuestions(String json, boolean normalize) {
        List<QuestionEntity> list = JsonBeans.list(dataArray(json),
                obj -> JsonBeans.fill(new QuestionEntity(), obj));
        if (normalize) {
            for (QuestionEntity question : list) {
                question.normalize();
            }
        }
        return list;
    }

    /** basedata/qtlist: data [{qtNum, title, type, maxScore}]. */
    public static List parseQuestionList(String json) {
        return parseQuestions(json, false);
    }

    /** exam/HKSTJ_MD_4: the header row, then one student's scores, data [{qtNum, type, score, maxScore}]. */
    public static List parseQuestionScores(String json) {
        List<QuestionEntity> list = parseQuestions(json, false);
        QuestionEntity header = new QuestionEntity();
        header.setQtNum("题号");
        header.setType("题型");
        list.add(0, header);
        return list;
    }

    /** exam/ASTDList: the student's scores in a task, data [{qtNum, type, score, maxScore}]. */
    public static List<QuestionEntity> parseTaskScoreList(String json) {
        return parseQuestions(json, false);
    }

    /** exam/ASMTList page: the student's wrong questions, data [{qtNum, title, type, score, maxScore, imageUrl}]. */
    public static List parseErrQtList(String json) {
        return parseQuestions(json, false);
    }

    /** exam/Aqtinfo: data {qtNum, title, summary, maxScore, scoreItems: [{score, studentCount}]}. */
    public static QuestionEntity parseQuestionInfo(String json) throws Exception {
        JSONObject data = dataObject(json);
        QuestionEntity question = JsonBeans.fill(new QuestionEntity(), data);
        question.setScoreItems(JsonBeans.list(data.optJSONArray("scoreItems"),
                obj -> new ScoreItemEntity(obj.getString("score"), obj.getString("studentCount"))));
        return question;
    }

    /** exam/HKSTJ_1: the task's score totals, data [{score, studentCount}]. */
    public static List parseTotalScores(String json) {
        return JsonBeans.list(dataArray(json),
                obj -> new ScoreItemEntity(obj.getString("score"), obj.getString("studentCount")));
    }

    /**
     * exam/HKSTJ_2: score bands per class, data {markX: [band labels], series: [{name, values:
     * [student counts, one per band]}]}.
     */
    public static CcrChartModel parseScoreChart(String json) throws Exception {
        JSONObject data = dataObject(json);
        CcrChartModel model = new CcrChartModel();
        List<String> markX = new ArrayList<>();
        JSONArray labels = data.optJSONArray("markX");
        if (labels != null) {
            for (int i = 0; i < labels.length(); i++) {
                markX.add(labels.getString(i));
            }
        }
        model.setMarkXList(markX);
        List<String> legends = new ArrayList<>();
        List<CcrChartItemModel> items = JsonBeans.list(data.optJSONArray("series"), obj -> {
            CcrChartItemModel item = new CcrChartItemModel();
            item.setLegendName(obj.getString("name"));
            List<Integer> ints = new ArrayList<>();
            List<Float> floats = new ArrayList<>();
            JSONArray values = obj.optJSONArray("values");
            if (values != null) {
                for (int i = 0; i < values.length(); i++) {
                    ints.add(values.optInt(i));
                    floats.add((float) values.optDouble(i, 0));
                }
            }
            item.setListIntVal(ints);
            item.setListFloatVal(floats);
            item.setShowSeries(true);
            legends.add(item.getLegendName());
            return item;
        });
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setIndex(i);
        }
        model.setListCcrChartItemModel(items);
        model.setLegendList(legends);
        return model;
    }

    /**
     * exam/HKSTJ_M_3: data {single: [{index, score, type}], multiple: [..]}; type = the right
     * letters. Each list starts with the table's header row.
     */
    public static List parseSingleChoices(String json) throws Exception {
        return choiceList(dataObject(json).optJSONArray("single"));
    }

    public static List parseMultiChoices(String json) throws Exception {
        return choiceList(dataObject(json).optJSONArray("multiple"));
    }

    private static List<ChoiceEntity> choiceList(JSONArray array) {
        List<ChoiceEntity> list = JsonBeans.list(array, obj -> new ChoiceEntity(obj.getString("index"),
                obj.getString("score"), obj.getString("type")));
        list.add(0, new ChoiceEntity("题号", "分值", "正确答案"));
        return list;
    }

    /** OnLineUserList: the "children" list read by StatisticsSerivce.getUserList. */
    public static List<StatisticsEntity> parseStatisticsList(String json) {
        try {
            return StatisticsSerivce.getUserList(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** A WeChat pay reply, &lt;xml&gt;&lt;key&gt;value&lt;/key&gt;..&lt;/xml&gt;, as key -> value. */
    public static Map parse(String xml) {
        Map<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
                    String name = parser.getName();
                    map.put(name, parser.nextText());
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
