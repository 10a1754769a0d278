package com.es.es_edu.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.JmfxActivity;
import com.es.es_edu.ui.study.teacher.EducationDiacrisis;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** 学情诊断: a teacher's diagnosis of an exam, opened from the exam analysis; the page loads further sections as it is scrolled. */
public class ExamDiagnosisTest extends StudyTestBase {

    @Test
    public void examDiagnosis() throws Exception {
        login("t001", "123456");
        JmfxActivity a = openFromStudyTab("exam_analysis", JmfxActivity.class);
        RecyclerView students = a.findViewById(R.id.recyclerPowerStudent);
        assertTrue("analysis loads", waitFor(() -> students.getAdapter() != null && students.getAdapter().getItemCount() == 5));
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.llStudyDiagnosis).performClick();
        EducationDiacrisis d = next(a, EducationDiacrisis.class);
        assertTrue("paper questions", waitFor(() -> StubServer.lastCall("ExamQTInfo") != null));
        // 七年级(1)班's 数学 average in 十月月考 and 期中考试 (seeded results)
        JSONObject avg = new JSONObject(StubServer.lastCall("ClassAvgAnalyse").reply).getJSONObject("json");
        assertEquals("[[83.6,71.1]]", avg.getJSONArray("avgList").toString());
        String[] sections = {"CompetitiveSubject", "DiscreteSubject", "htAbilitySubject", "StudentAbSubject"};
        View scroll = d.findViewById(R.id.scrollView);
        for (String s : sections) {
            waitForBackground();
            scrollToBottom(scroll);
            assertTrue(s, waitFor(() -> StubServer.lastCall(s) != null));
        }
        // the radars of knowledge points and of cognition follow
        assertTrue("radars", waitFor(() -> StubServer.lastCall("RadarCharts") != null));
        JSONObject radar = new JSONObject(StubServer.lastCall("RadarCharts").reply).getJSONObject("json");
        assertEquals("七年级(1)班", radar.getJSONArray("classList").getString(0));
    }
}
