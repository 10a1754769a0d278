/*
 * Shows one student's exam and course scores from the analysis server and opens the study screens
 * for that exam. onCreateView takes the server, student and exam from the teacher's arguments or
 * from the logged-in user. It then runs a chain in which requestServer (student path only),
 * loadExams and loadCourses each start the next step from their reply callback. post adds the
 * token and studentId to every funcForMobil.ashx request and turns an empty or not-ok reply into
 * the busy message, which ends the chain. The fields filled along the way (serverUrl, examId,
 * exam, courseList, examList) are what open passes on, so the study buttons only work once both
 * lists have arrived.
 */
package study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.entity.study.ExamsEntity;
import com.es.es_edu.entity.study.OrderTrendEntity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.main.AnswerAnalysis;
import com.es.es_edu.ui.study.main.PushPracticePaperActv;
import com.es.es_edu.ui.study.main.StudyDiacrisis;
import com.es.es_edu.ui.study.main.TotalErrorCourse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import account.UserInfo;
import b3.TokenUtil;
import common.HttpPostTask;
import entity.ServerEntry;
import net.Protocol;
import parser.JsonBeans;
import parser.MarkMsgParser;
import y2.ResponseParser;

/**
 * 学生自主学习页面的内容（参数见 MainStuStudyActivity：student_id、teacher_examId、server_url……）。
 * A student's own exams and course scores on the analysis server, and the ways into its study
 * diagnosis, answer analysis, error book and practice papers. Opened by a teacher (from_teacher
 * "true") it shows the student and exam the teacher picked, on the teacher's server; else the
 * logged-in student (or the parent's child), on the server the unified login names (action 7).
 */
public class StuStudyFragment extends Fragment {

    /**
     * Passed as the timeout argument of every HttpPostTask here.
     */
    private static final int TIMEOUT = 20;

    private TextView nameText, classText, examText, totalText, statusText;
    private LinearLayout courseLayout;
    /**
     * Stays "" on the student path until requestServer's reply names the server; every post builds
     * its address from it.
     */
    private String serverUrl = "";
    private String studentId = "";
    /**
     * Starts as the teacher's chosen exam, or "" for a student, and is replaced by the id of the
     * exam actually shown once loadExams has a reply.
     */
    private String examId = "";
    /**
     * Whether course rows and the study screens show class and grade ranks; always true for a
     * student's own view, taken from is_show_order when a teacher opens the page.
     */
    private boolean showOrder;
    private List<ExamsEntity> examList = new ArrayList<>();
    private List<CourseScoreEntity> courseList = new ArrayList<>();
    /**
     * Null until loadExams succeeds; open refuses to start a screen while it is null.
     */
    private ExamsEntity exam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_study_student, container, false);
        nameText = view.findViewById(R.id.txtStuName);
        classText = view.findViewById(R.id.txtStuClass);
        examText = view.findViewById(R.id.txtStuExamName);
        totalText = view.findViewById(R.id.txtStuTotalScore);
        statusText = view.findViewById(R.id.txtStuStatus);
        courseLayout = view.findViewById(R.id.llStuCourseScores);
        // Each button goes through open, which only starts the screen once the exam and its course
        // scores have loaded.
        view.findViewById(R.id.btnStuDiagnosis).setOnClickListener(v -> open(StudyDiacrisis.class));
        view.findViewById(R.id.btnStuAnswerAnalysis).setOnClickListener(v -> open(AnswerAnalysis.class));
        view.findViewById(R.id.btnStuErrorBook).setOnClickListener(v -> open(TotalErrorCourse.class));
        view.findViewById(R.id.btnStuPracticePaper).setOnClickListener(v -> open(PushPracticePaperActv.class));

        // An empty Bundle keeps the getString calls below working when the fragment was added
        // without arguments.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        UserInfo user = new UserInfo(requireContext());
        // Only the exact string "true" counts; a missing value takes the student branch.
        if ("true".equals(args.getString("from_teacher"))) {
            serverUrl = args.getString("server_url", "");
            studentId = args.getString("student_id", "");
            examId = args.getString("teacher_examId", "");
            showOrder = args.getBoolean("is_show_order", false);
            nameText.setText(args.getString("student_name", ""));
            classText.setText(args.getString("student_grd_name", "") + " " + args.getString("student_cls_name", ""));
            // The teacher already supplied the server, so the exam list is requested directly.
            loadExams();
        } else {
            studentId = user.getUserId();
            String child = requireContext().getSharedPreferences("sharedata", Context.MODE_PRIVATE).getString("student_id", "");
            // A user type containing "4" together with a stored student_id shows that student
            // instead of the user's own id; otherwise the user's id is kept.
            if (user.getUserType().contains("4") && !TextUtils.isEmpty(child)) {
                studentId = child;
            }
            showOrder = true;
            requestServer(user);
        }
        return view;
    }

    /** The analysis server of the user's school (UnifyLogin action 7). */
    private void requestServer(UserInfo user) {
        try {
            JSONObject params = new JSONObject();
            // This request carries a fresh random tokenKey, not the TokenUtil token that post
            // uses.
            params.put("tokenKey", UUID.randomUUID().toString());
            params.put("cityCode", user.getCityCode());
            params.put("areaCode", user.getAreaCode());
            params.put("schoolID", user.getSchoolId());
            String base = getString(R.string.dlrz_yrjyt);
            // The base address gets the current protocol only when it does not already start with
            // it, so a scheme already present is not doubled.
            if (!base.startsWith(getString(R.string.current_protocol))) {
                base = getString(R.string.current_protocol) + base;
            }
            HttpPostTask task = new HttpPostTask(base + "/MobileURL/UnifyLogin.ashx", "7", params, "", TIMEOUT);
            task.setOnResultListener(result -> {
                List<ServerEntry> servers = ResponseParser.parseServerEntries(result);
                // Only the first server entry is used; an empty list or an entry without an
                // address stops the chain with the busy message.
                if (servers.isEmpty() || TextUtils.isEmpty(servers.get(0).getUrl())) {
                    statusText.setText("服务器繁忙，请稍后再试！");
                    return;
                }
                serverUrl = servers.get(0).getUrl();
                // Same prefix rule as for the base address, using Protocol.getPrefix for the
                // analysis server.
                if (!serverUrl.startsWith(Protocol.getPrefix())) {
                    serverUrl = Protocol.getPrefix() + serverUrl;
                }
                loadExams();
            });
            task.execute();
        } catch (Exception e) {
            statusText.setText("服务器繁忙，请稍后再试！");
        }
    }

    private boolean isOk(String result) {
        List<MarkMsgEntity> msg = MarkMsgParser.parseMarkMsg(result);
        // A reply is ok when the text of its first parsed message is "true"; a null parse result
        // counts as not ok.
        return msg != null && "true".equals(msg.get(0).getMsg());
    }

    /** Posts a funcForMobil.ashx action for the student; a reply that is not ok shows the busy message. */
    private void post(String action, JSONObject params, HttpPostTask.OnResultListener onOk) {
        try {
            // These keys are added to the caller's own params object, so every action carries the
            // token and the current studentId.
            params.put("tokenKey", TokenUtil.getToken(requireContext()));
            params.put("studentID", studentId);
            HttpPostTask task = new HttpPostTask(serverUrl + "/Interface/funcForMobil.ashx", action, params, "", TIMEOUT);
            task.setOnResultListener(result -> {
                // A reply arriving after the fragment is detached is dropped, since the views and
                // requireContext can no longer be used.
                if (!isAdded()) {
                    return;
                }
                // An empty or not-ok reply ends the chain here, so the next load step never
                // starts.
                if (TextUtils.isEmpty(result) || !isOk(result)) {
                    statusText.setText("服务器繁忙，请稍后再试！");
                    return;
                }
                onOk.onResult(result);
            });
            task.execute();
        } catch (Exception e) {
            statusText.setText("服务器繁忙，请稍后再试！");
        }
    }

    /** The student's exams (studentExams), newest first; the teacher's exam or else the newest is shown. */
    private void loadExams() {
        post("studentExams", new JSONObject(), result -> {
            examList = MarkMsgParser.parseExamList(result);
            if (examList.isEmpty()) {
                statusText.setText("无考试数据!");
                return;
            }
            // The newest exam is the default, and the loop replaces it with the exam whose id
            // equals examId; for a student (examId "") or a teacher exam missing from the list,
            // the newest stays.
            exam = examList.get(0);
            for (ExamsEntity e : examList) {
                if (e.getExamId().equals(examId)) {
                    exam = e;
                }
            }
            // Later requests and open use the id of the exam shown.
            examId = exam.getExamId();
            try {
                JSONObject obj = new JSONObject(result);
                // The teacher branch already set the name and class, so they are filled from the
                // reply only when still empty.
                if (TextUtils.isEmpty(nameText.getText())) {
                    nameText.setText(obj.optString("studentName"));
                    classText.setText(exam.getGradeName() + " " + exam.getClassName());
                }
                // 准考证号, read by the answer-card request of AnswerAnalysisDtl
                requireContext().getSharedPreferences("sharedata", Context.MODE_PRIVATE).edit()
                        .putString("stu_exam_no", obj.optString("examNo")).apply();
            } catch (Exception ignored) {
                // the names stay as they are
            }
            examText.setText(exam.getExamName() + "[" + exam.getExamDate() + "]");
            // Shows the exam's own score and maximum, for example "总分:520/750".
            totalText.setText("总分:" + exam.getStudentScore() + "/" + exam.getMaxScore());
            loadCourses();
        });
    }

    /** The course scores of the exam shown (studentCourses). */
    private void loadCourses() {
        JSONObject params = new JSONObject();
        try {
            params.put("examID", examId);
        } catch (Exception ignored) {
            // a string key and value are always put
        }
        // The course reply feeds both the score rows and the rank trends stored on each course.
        post("studentCourses", params, result -> {
            courseList = MarkMsgParser.parseCourseScores(result);
            setOrderTrends(result);
            // The exam object carries the course list, so the screens opened with it see the same
            // scores.
            exam.setCourseScoreList(courseList);
            // Old rows are removed first so a repeated load does not append a second set.
            courseLayout.removeAllViews();
            for (CourseScoreEntity c : courseList) {
                TextView row = new TextView(getContext());
                // With showOrder a row reads like "数学: 90/150 班排:3 年排:20"; without it only the
                // score part appears.
                row.setText(c.getCourseName() + ": " + c.getScore() + "/" + c.getTotalScore()
                        + (showOrder ? " 班排:" + c.getClassOrder() + " 年排:" + c.getGradeOrder() : ""));
                courseLayout.addView(row);
            }
            statusText.setText(courseList.isEmpty() ? "无考试科目!" : "");
        });
    }

    /** The rank trends of each course (classTrend / gradeTrend: ranks oldest first; classCount / gradeCount). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setOrderTrends(String result) {
        JSONArray array = JsonBeans.array(result, "json");
        // Trend objects are matched to courses by position, and the loop stops at the shorter of
        // the two lists, so extra entries on either side are ignored.
        for (int i = 0; i < array.length() && i < courseList.size(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // A non-object entry leaves that course without trends but keeps the positions of the
            // courses after it.
            if (obj == null) {
                continue;
            }
            CourseScoreEntity c = courseList.get(i);
            // The raw List casts pass the List<Integer> from ranks to OrderTrendEntity, hence the
            // suppressed warnings.
            c.setClassOrderTrend(new OrderTrendEntity("班级", (List) ranks(obj.optJSONArray("classTrend")), obj.optInt("classCount")));
            c.setGradeOrderTrend(new OrderTrendEntity("年级", (List) ranks(obj.optJSONArray("gradeTrend")), obj.optInt("gradeCount")));
            c.setUnitOrderTrend(new OrderTrendEntity("联考", (List) ranks(obj.optJSONArray("gradeTrend")), obj.optInt("gradeCount")));
        }
    }

    private static List<Integer> ranks(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        // A missing array gives an empty list, and a non-numeric entry becomes 0 through optInt.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    /** Opens a study screen for the exam shown, with the extras it reads. */
    private void open(Class<?> screen) {
        // Both the exam and its course list must have arrived; a click before that only shows the
        // loading message.
        if (exam == null || courseList.isEmpty()) {
            statusText.setText("数据加载中,请稍等...");
            return;
        }
        Intent intent = new Intent(getActivity(), screen);
        intent.putExtra("studyServerUrl", serverUrl);
        intent.putExtra("testUserId", studentId);
        intent.putExtra("examId", examId);
        intent.putExtra("examName", exam.getExamName());
        intent.putExtra("className", exam.getClassName());
        intent.putExtra("updateDate", exam.getUpdateDate());
        intent.putExtra("maxScore", exam.getMaxScore());
        // An empty score is passed as 0f.
        intent.putExtra("score", TextUtils.isEmpty(exam.getStudentScore()) ? 0f : Float.parseFloat(exam.getStudentScore()));
        intent.putExtra("isShowOrder", showOrder);
        intent.putExtra("isAnalysis", true);
        // The same course list goes out under two keys, for screens that read either name; the
        // casts pick the Serializable overload of putExtra.
        intent.putExtra("courseScoreList", (Serializable) courseList);
        intent.putExtra("courseList", (Serializable) courseList);
        intent.putExtra("examList", (Serializable) examList);
        // PushPracticePaperActv reads its "papers are ready" flag under an empty key: "1" fetches them.
        intent.putExtra("", "1");
        startActivity(intent);
    }
}
