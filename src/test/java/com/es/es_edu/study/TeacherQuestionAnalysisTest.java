/*
 * Drives a teacher's exam-analysis screens against the stub server and checks what they show and
 * send. The first two tests start from a JmfxActivity and tap into paper analysis or wrong-answer
 * knowledge points; next() starts each screen that the previous one queued. The class-diagnosis
 * tests log in and start EducationDiagnosis2Activity directly with extras. Data arrive from
 * background work, so each check waits with waitFor or waitForBackground before reading views.
 * RecyclerView rows are read through row(), which forces a layout so the row's view holder exists.
 */
package com.es.es_edu.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.teacher.TSClassScoreRateEntity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.JmfxActivity;
import com.es.es_edu.ui.study.teacher.EducationDiagnosis2Activity;
import com.es.es_edu.ui.study.teacher.STErrQuestionDtl;
import com.es.es_edu.ui.study.teacher.STKnowledgeErrQt;
import com.es.es_edu.ui.study.teacher.STPaperAnalysis;
import com.es.es_edu.ui.study.teacher.STTotalPaperKnowledge;

import java.util.ArrayList;

import model.ClassScoreEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** 试卷分析 and 错题分析: a teacher's per-question paper analysis and wrong-answer knowledge points. */
public class TeacherQuestionAnalysisTest extends StudyTestBase {

    /**
     * Scrolls to the position, then measures and lays the list out at an exact 1080x3000 so the
     * holder for pos is bound. If the row still isn't laid out, findViewHolderForAdapterPosition
     * returns null and reading itemView throws.
     */
    private static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** One row of option statistics as shown: its name, then each option. */
    private static String options(RecyclerView list, int pos) {
        // Starts with the txtClassName text and adds each option child after a single space, e.g.
        // "七年级(1)班 A:0 B:6 C:1 D:0". In the diagnosis screen the same view id carries the question
        // label, e.g. "第1题".
        ViewGroup opts = row(list, pos).findViewById(R.id.llOptions);
        String s = ((TextView) row(list, pos).findViewById(R.id.txtClassName)).getText().toString();
        for (int i = 0; i < opts.getChildCount(); i++) {
            s += " " + ((TextView) opts.getChildAt(i)).getText();
        }
        return s;
    }

    @Test
    public void paperAnalysisPerQuestion() throws Exception {
        JmfxActivity a = loadedAnalysis();
        a.findViewById(R.id.llPaperAnalysis).performClick();
        STPaperAnalysis p = next(a, STPaperAnalysis.class);
        RecyclerView qs = p.findViewById(R.id.recyclerViewQt);
        assertTrue("6 questions of 数学", waitFor(() -> qs.getAdapter() != null && qs.getAdapter().getItemCount() == 6));
        assertTrue("class scores", waitFor(() -> StubServer.lastCall("TeacherClassAvgScore") != null));
        // Seeing the call only proves the request went out, so this waits for the tasks and looper
        // messages that fill the views afterwards.
        waitForBackground();
        // 第1题 (有理数, 20 points): 9 of the grade's 10 students right, 6 of 七年级(1)班's 7 (李明 lost it)
        assertEquals("[运算能力]-[20/18]-[容易:0.9]-[得分率90%]", text(p, R.id.txtScoreInfo));
        assertEquals("知识点:有理数", text(p, R.id.txtKnowledge));
        RecyclerView classes = p.findViewById(R.id.recyclerQtClsScore);
        assertTrue("both classes", waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getItemCount() == 2));
        // This reads the stub server's reply rather than the screen. With 6 of 7 students scoring
        // the full 20 points, 120 / 7 ≈ 17.14, shown as "17.1".
        JSONArray rows = new JSONObject(StubServer.lastCall("TeacherClassAvgScore").reply).getJSONArray("json");
        assertEquals("七年级(1)班", rows.getJSONObject(0).getString("className"));
        assertEquals("17.1", rows.getJSONObject(0).getString("classAvgScore"));
        // 第1题 is a choice question: who chose which option, per class
        RecyclerView opts = p.findViewById(R.id.recyclerQtOpt);
        assertTrue("option statistics", waitFor(() -> opts.getAdapter() != null && opts.getAdapter().getItemCount() == 2));
        // For 第1题 the counts 0 + 6 + 1 + 0 add up to the class's 7 students, since each student
        // picked a single option.
        assertEquals("七年级(1)班 A:0 B:6 C:1 D:0", options(opts, 0));
        // 第6题 is a 多选题 (AC): an answer counts for every option it holds (AC, A, AC, ACD, AC, BD, AC in 七年级(1)班)
        row(qs, 5).performClick();
        assertTrue("第6题's options", waitFor(() -> StubServer.lastCall("TeacherClassAnswer").sent.contains("\"qtID\":\"Q6\"")));
        waitForBackground();
        // Each option counts every answer that holds it. From AC, A, AC, ACD, AC, BD, AC, A
        // appears 6 times, B 1, C 5 and D 2, which totals 14 for 7 students.
        assertEquals("七年级(1)班 A:6 B:1 C:5 D:2", options(opts, 0));
        assertEquals("七年级(2)班 A:2 B:0 C:3 D:0", options(opts, 1));
        // the students who chose A: those whose answer holds it
        ((ViewGroup) row(opts, 0).findViewById(R.id.llOptions)).getChildAt(0).performClick();
        assertTrue("students of A", waitFor(() -> StubServer.lastCall("ClassAnswerInfo") != null));
        waitForBackground();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("七年级(1)班 选项:A 学生", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        RecyclerView names = dialog.findViewById(R.id.recyclerViewDialog);
        // Each name is followed by a space, which is why the expected string ends in one. The six
        // names match A:6 above.
        String chose = "";
        for (int i = 0; i < names.getAdapter().getItemCount(); i++) {
            chose += ((TextView) row(names, i).findViewById(R.id.txtStudentName)).getText() + " ";
        }
        assertEquals("李明 王小雨 演示学生 陈思 杨帆 吴昊 ", chose);
    }

    @Test
    public void wrongKnowledgePointsDownToAQuestion() {
        JmfxActivity a = loadedAnalysis();
        a.findViewById(R.id.llErrorQuestion).performClick();
        STTotalPaperKnowledge k = next(a, STTotalPaperKnowledge.class);
        RecyclerView points = k.findViewById(R.id.recyclerViewQt);
        assertTrue("4 points", waitFor(() -> points.getAdapter() != null && points.getAdapter().getItemCount() == 4));
        // Row 0 is the 有理数 point. Tapping it should request that point's questions, here only Q1,
        // as the QtMistakesList body confirms.
        row(points, 0).performClick();
        STKnowledgeErrQt e = next(k, STKnowledgeErrQt.class);
        RecyclerView qs = e.findViewById(R.id.recyclerViewQt);
        assertTrue("questions of 有理数", waitFor(() -> qs.getAdapter() != null && qs.getAdapter().getItemCount() == 1));
        assertTrue(StubServer.lastCall("QtMistakesList").sent.contains("\"qtids\":\"Q1\""));
        row(qs, 0).performClick();
        STErrQuestionDtl d = next(e, STErrQuestionDtl.class);
        assertTrue("detail loads", waitFor(() -> StubServer.lastCall("TeacherClassAvgScore") != null));
        RecyclerView opts = d.findViewById(R.id.recyclerQtOpt);
        assertTrue("option statistics", waitFor(() -> opts.getAdapter() != null && opts.getAdapter().getItemCount() == 2));
        assertEquals("知识点:有理数", text(d, R.id.txtKnowledge));
        // Row 1 is 七年级(2)班 for 第1题: all 3 of its students chose B.
        assertEquals("七年级(2)班 A:0 B:3 C:0 D:0", options(opts, 1));
    }

    /**
     * Logs in as t001 first, then hands the screen the same extras a host would pass. The two
     * ArrayLists go in as Serializable extras.
     */
    private EducationDiagnosis2Activity startClassDiagnosis() {
        login("t001", "123456");
        TSClassScoreRateEntity cls = new TSClassScoreRateEntity();
        cls.setClassId("701");
        cls.setClassName("七年级(1)班");
        cls.setCourseName("数学");
        ArrayList<Object> classes = new ArrayList<>();
        classes.add(cls);
        ArrayList<Object> summary = new ArrayList<>();
        summary.add(new ClassScoreEntity("七年级(1)班", "数学", "7", "90", 72, 70, 72, 70, "86", "80", "29", "20"));
        // server_url points the screen at the stub server. exam_id A2 and class 701 select the
        // seeded data.
        Intent i = new Intent(app, EducationDiagnosis2Activity.class).putExtra("server_url", serverBase())
                .putExtra("teacher_id", "20001").putExtra("role_code", "2").putExtra("exam_id", "A2")
                .putExtra("update_date", "").putExtra("class_list", classes).putExtra("class_score_list", summary);
        return start(EducationDiagnosis2Activity.class, i);
    }

    /** Scrolled to the bottom, the ranking goes on with page 2: all 7 students of 七年级(1)班. */
    @Test
    public void classDiagnosisRankingPagesOn() {
        EducationDiagnosis2Activity d = startClassDiagnosis();
        RecyclerView students = d.findViewById(R.id.layout_student_score).findViewById(R.id.recycler_view);
        // The first page of the ranking holds 5 students.
        assertTrue("page 1", waitFor(() -> students.getAdapter() != null && students.getAdapter().getItemCount() == 5));
        // Reaching the bottom of the scroll view should make the screen request pageindex 2. The
        // list then grows to all 7 students of 七年级(1)班.
        scrollToBottom(d.findViewById(R.id.scroll_view));
        assertTrue("page 2", waitFor(() -> StubServer.lastCall("jxzdStudentScore").sent.contains("\"pageindex\":2")));
        assertTrue(waitFor(() -> students.getAdapter().getItemCount() == 7));
    }

    /** 教学诊断 of one class: nothing in the app starts it; its host starts it with the extras it reads. */
    @Test
    public void classDiagnosis() throws Exception {
        EducationDiagnosis2Activity d = startClassDiagnosis();
        assertTrue("students", waitFor(() -> StubServer.lastCall("jxzdStudentScore") != null));
        waitForBackground();
        // 6 questions with their option spread (第6题 a 多选题), the class's best 5 in 数学 on page 1
        RecyclerView spread = d.findViewById(R.id.layout_option_distribution).findViewById(R.id.recycler_view);
        assertEquals(6, spread.getAdapter().getItemCount());
        // The percentages are over the class's 7 students: 6/7 = 85.7% and 1/7 = 14.3%.
        assertEquals("第1题 A:0 (0%) B:6 (85.7%) C:1 (14.3%) D:0 (0%)", options(spread, 0));
        // For the 多选题, 5/7 = 71.4% and 2/7 = 28.6%. The row sums to 200% because an answer counts
        // for each option it holds.
        assertEquals("第6题 A:6 (85.7%) B:1 (14.3%) C:5 (71.4%) D:2 (28.6%)", options(spread, 5));
        assertEquals(6, ((RecyclerView) d.findViewById(R.id.layout_question_info).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        RecyclerView students = d.findViewById(R.id.layout_student_score).findViewById(R.id.recycler_view);
        assertEquals(5, students.getAdapter().getItemCount());
        // txtCol1 of row 0 holds the top-ranked student's name on page 1.
        assertEquals("杨帆", ((TextView) row(students, 0).findViewById(R.id.txtCol1)).getText().toString());
    }
}
