package com.es.es_edu.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.XyzdActivity;
import com.es.es_edu.ui.study.main.AnswerAnalysis;
import com.es.es_edu.ui.study.main.AnswerAnalysisDtl;
import com.es.es_edu.ui.study.main.StudyDiacrisis;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** 学业诊断: a student's own study page, opened from the Study tab. */
public class StudentStudyTest extends StudyTestBase {

    @Test
    public void studentSeesExamAndDiagnosis() {
        XyzdActivity a = openOwnStudy("s2023001");
        assertEquals("李明", text(a, R.id.txtStuName));
        assertEquals("期中考试[2025-11-10]", text(a, R.id.txtStuExamName));
        assertEquals("总分:206/300", text(a, R.id.txtStuTotalScore));
        a.findViewById(R.id.btnStuDiagnosis).performClick();
        StudyDiacrisis d = next(a, StudyDiacrisis.class);
        RecyclerView qs = d.findViewById(R.id.recyclerViewUpScore);
        assertTrue("questions", waitFor(() -> qs.getAdapter() != null));
        // The first course, 语文: 76 of 100, no question rows seeded.
        assertEquals("76/100", text(d, R.id.txtScore));
    }

    @Test
    public void answerAnalysisDownToTheAnswerCard() throws Exception {
        XyzdActivity a = openOwnStudy("s2023001");
        a.findViewById(R.id.btnStuAnswerAnalysis).performClick();
        AnswerAnalysis list = next(a, AnswerAnalysis.class);
        RecyclerView courses = list.findViewById(R.id.recyclerView);
        assertTrue("courses", waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() == 3));
        // 数学: 李明 got 3 of the 6 questions of 期中考试 wrong (seed)
        JSONObject math = new JSONObject(StubServer.lastCall("getmistakecount").reply).getJSONArray("json").getJSONObject(1);
        assertEquals("数学", math.getString("courseName"));
        assertEquals(3, math.getInt("errorCount"));
        courses.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        courses.layout(0, 0, 1080, 2000);
        courses.findViewHolderForAdapterPosition(1).itemView.performClick();
        AnswerAnalysisDtl dtl = next(list, AnswerAnalysisDtl.class);
        RecyclerView qs = dtl.findViewById(R.id.recyclerView);
        assertTrue("questions", waitFor(() -> qs.getAdapter() != null && qs.getAdapter().getItemCount() == 3));
        // the first wrong question: 第1题 (有理数), 0 of 20 points
        assertEquals("得0分;满分20分;", text(dtl, R.id.txtScore));
        assertEquals("知识点:有理数", text(dtl, R.id.txtKnowledge));
        dtl.findViewById(R.id.txtShowMyPaper).performClick();
        assertTrue("answer card asked for", waitFor(() -> StubServer.lastCall("getStudentPaper") != null));
        waitForBackground();
        assertEquals(View.VISIBLE, dtl.findViewById(R.id.llImgMyAnswerP0).getVisibility());
        assertEquals(View.GONE, dtl.findViewById(R.id.txtShowMyPaper).getVisibility());
        assertTrue(StubServer.lastCall("getStudentPaper").sent.contains("\"ExamNo\":\"2023001\""));
    }

    @Test
    public void studentWithoutAnalysedExams() {
        StubServer.setPaid("s2022001", true, "2099-12-31");
        login("s2022001", "123456");
        XyzdActivity a = openFromStudyTab("study_diagnosis", XyzdActivity.class);
        assertTrue(waitFor(() -> "无考试数据!".equals(text(a, R.id.txtStuStatus))));
        // nothing to open yet
        a.findViewById(R.id.btnStuDiagnosis).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
