package com.es.es_edu.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.MainStuStudyActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.JmfxActivity;
import com.es.es_edu.ui.study.teacher.STStudentScoreListActv;

import org.junit.Test;

import stubserver.StubServer;

/** 考试分析: a teacher's exam analysis from the Study tab. */
public class TeacherExamAnalysisTest extends StudyTestBase {

    private static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void headTeacherSeesClassAnalysisAndStrongStudents() {
        login("t001", "123456");
        JmfxActivity a = openFromStudyTab("exam_analysis", JmfxActivity.class);
        RecyclerView students = a.findViewById(R.id.recyclerPowerStudent);
        assertTrue("strong students load", waitFor(() -> students.getAdapter() != null && students.getAdapter().getItemCount() == 5));
        // 期中考试 of 七年级(1)班, computed from the seeded results: 7 students, totals 205..269.
        assertEquals("班主任", text(a, R.id.txtName));
        assertEquals("期中考试[2025-11-10]", text(a, R.id.txtChange));
        assertEquals("240.7", text(a, R.id.txtAvgScore));
        assertEquals("满分:300/", text(a, R.id.txtFullScore));
        assertEquals("269-205", text(a, R.id.txtHighLowScore));
        assertEquals("人数:7 年排:1统排:1", text(a, R.id.txtCountGradeOrder));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.recyclerScore)).getAdapter().getItemCount());
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.llOrderTrend)).getChildCount());
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.rlRadar)).getChildCount());
        assertEquals("杨帆", ((TextView) row(students, 0).findViewById(R.id.txtStudentName)).getText().toString());

        // The bottom of the page reached: the second page of 5 holds the last 2 students.
        scrollToBottom(a.findViewById(R.id.scrollView));
        assertTrue("page 2", waitFor(() -> students.getAdapter().getItemCount() == 7));
        assertEquals("已加载完所有潜力优生", text(a, R.id.txtPowerStudentSts));

        // One student's score detail.
        row(students, 1).findViewById(R.id.txtDetail).performClick();
        assertTrue("detail", waitFor(() -> StubServer.lastCall("StudentScore") != null && text(a, R.id.txtPercent) != null
                && ((android.view.ViewGroup) row(students, 1).findViewById(R.id.llScoreDetails)).getChildCount() == 4));
        assertTrue(StubServer.lastCall("StudentScore").sent.contains("\"studentID\":\"30002\""));

        // A student opened from the analysis.
        shadowOf(a).clearNextStartedActivities();
        row(students, 1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainStuStudyActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("30002", i.getStringExtra("student_id"));
        assertEquals("A2", i.getStringExtra("teacher_examId"));
        MainStuStudyActivity s = start(MainStuStudyActivity.class, i);
        assertTrue("her scores", waitFor(() -> ((android.view.ViewGroup) s.findViewById(R.id.llStuCourseScores)).getChildCount() == 3));
        assertEquals("王小雨", text(s, R.id.txtStuName));
        assertEquals("期中考试[2025-11-10]", text(s, R.id.txtStuExamName));
        assertEquals("总分:264/300", text(s, R.id.txtStuTotalScore));
    }

    /** The score list of t001's class, all 7 rows loaded. */
    private STStudentScoreListActv scoreList() {
        JmfxActivity a = loadedAnalysis();
        a.findViewById(R.id.llPushQuestion).performClick();
        STStudentScoreListActv list = next(a, STStudentScoreListActv.class);
        RecyclerView rows = list.findViewById(R.id.recycler);
        assertTrue("all 7 of the class", waitFor(() -> rows.getAdapter().getItemCount() == 7));
        return list;
    }

    @Test
    public void studentScoreListWithSearch() {
        STStudentScoreListActv list = scoreList();
        RecyclerView rows = list.findViewById(R.id.recycler);
        ((EditText) list.findViewById(R.id.editKey)).setText("李");
        list.findViewById(R.id.btnSearch).performClick();
        assertTrue("李明 only", waitFor(() -> rows.getAdapter().getItemCount() == 1));
        assertEquals("李明", ((TextView) row(rows, 0).findViewById(R.id.txtStudentName)).getText().toString());
        assertTrue(StubServer.lastCall("StudentMscore").sent.contains("\"examID\":\"A1,A2\""));
    }

    @Test
    public void studentWithoutAnAccountOpensFromTheScoreList() {
        STStudentScoreListActv list = scoreList();
        // 杨帆, the best total, has no app account: his page comes from his exam results
        row(list.findViewById(R.id.recycler), 0).performClick();
        MainStuStudyActivity s = next(list, MainStuStudyActivity.class);
        assertTrue("his scores", waitFor(() -> ((android.view.ViewGroup) s.findViewById(R.id.llStuCourseScores)).getChildCount() == 3));
        assertEquals("杨帆", text(s, R.id.txtStuName));
        assertEquals("总分:269/300", text(s, R.id.txtStuTotalScore));
    }

    @Test
    public void roleChangeShowsThatRolesStudentsOnly() {
        JmfxActivity a = loadedAnalysis();
        RecyclerView students = a.findViewById(R.id.recyclerPowerStudent);
        scrollToBottom(a.findViewById(R.id.scrollView));
        assertTrue("page 2", waitFor(() -> students.getAdapter().getItemCount() == 7));
        a.findViewById(R.id.llPayStatus).performClick();
        row(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewDialog), 1).performClick();
        // 任课教师 of 七年级(1)班 and (2)班: the first page of (1)班 again, none of the rows shown before
        assertEquals("任课教师", text(a, R.id.txtName));
        assertTrue("page 1 of the new role", waitFor(() -> students.getAdapter().getItemCount() == 5));
        assertEquals("杨帆", ((TextView) row(students, 0).findViewById(R.id.txtStudentName)).getText().toString());
    }

    @Test
    public void lockedAccountIsStopped() {
        login("t002", "123456");
        JmfxActivity a = openFromStudyTab("exam_analysis", JmfxActivity.class);
        assertTrue("locked", waitFor(() -> "该帐号已锁定，请与管理员联系！".equals(latestDialogMessage())));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.llStudyDiagnosis).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, StubServer.lastCall("exams"));
    }

    private static String latestDialogMessage() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null) {
            return null;
        }
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }
}
