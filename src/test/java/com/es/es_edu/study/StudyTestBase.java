package com.es.es_edu.study;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.JmfxActivity;
import com.es.es_edu.ui.study.XyzdActivity;

import stubserver.StubServer;

/** Log in through the app's screens and open the score-analysis functions of the Study tab. */
abstract class StudyTestBase extends AppTest {

    /** A paid student's own study page (学业诊断 on the Study tab), once his course scores are shown. */
    protected XyzdActivity openOwnStudy(String account) {
        StubServer.setPaid(account, true, "2099-12-31");
        login(account, "123456");
        XyzdActivity a = openFromStudyTab("study_diagnosis", XyzdActivity.class);
        assertTrue("scores load", waitFor(() -> ((ViewGroup) a.findViewById(R.id.llStuCourseScores)).getChildCount() == 3));
        return a;
    }

    /** MainTchStudyActivity with the analysis of t001's class loaded. */
    protected JmfxActivity loadedAnalysis() {
        login("t001", "123456");
        JmfxActivity a = openFromStudyTab("exam_analysis", JmfxActivity.class);
        RecyclerView students = a.findViewById(R.id.recyclerPowerStudent);
        assertTrue("analysis loads", waitFor(() -> students.getAdapter() != null && students.getAdapter().getItemCount() == 5));
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    /** The page laid out whole and a finger lifted on it: the bottom is in view. */
    protected static void scrollToBottom(View scroll) {
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 100_000);
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
