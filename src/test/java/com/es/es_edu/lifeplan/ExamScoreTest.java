/*
 * Checks the exam-score screen opened from the Study tab for a paid student. The screen lists two
 * exams, shows the newest one's name, and shows one column of course names and one of scores;
 * tapping the second exam swaps in its scores.
 */
package com.es.es_edu.lifeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.es.es_edu.ui.MainStudyActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myexam.MyExamActivity;

import org.junit.Test;

import stubserver.StubServer;

/** Exam scores (学习 -> 我的考试): the exams with their course scores, the newest selected. */
public class ExamScoreTest extends LifePlanTestBase {

    /**
     * Joins the text of each child in order with commas, so three TextViews read "91,96,89"; a
     * child that is not a TextView fails the cast.
     */
    private static String column(LinearLayout l) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++) {
            b.append(i == 0 ? "" : ",").append(((TextView) l.getChildAt(i)).getText());
        }
        return b.toString();
    }

    @Test
    public void exams_with_course_scores_first_selected() {
        // The account is marked paid so that a renewal check does not stop the student from
        // reaching the screen.
        StubServer.setPaid("s2023001", true, "2099-12-31");
        login("s2023001", "123456");
        MyExamActivity exams = openFromTab(MainStudyActivity.class, "myexam", MyExamActivity.class);
        ListView list = exams.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals(View.VISIBLE, exams.findViewById(R.id.btnBack).getVisibility());
        assertEquals("2025秋季期中考试", text(exams, R.id.txtCurrentExamName));
        assertEquals("语文,数学,英语", column(exams.findViewById(R.id.llCourse)));
        assertEquals("91,96,89", column(exams.findViewById(R.id.llScore)));

        // Tapping row 1 replaces the name and the score column in place, while the course column
        // stays the same.
        list.performItemClick(null, 1, 1);
        assertEquals("2025秋季十月月考", text(exams, R.id.txtCurrentExamName));
        assertEquals("88,92,85", column(exams.findViewById(R.id.llScore)));
    }
}
