/*
 * Walks the error book as student s2023001, starting from the own-study screen. It goes through
 * course totals, then the wrong knowledge points of a course, then the questions of one point, and
 * finally the paper and date a question came from. RecyclerView creates no view holders until it
 * has been measured and laid out, so row() lays the list out at 1080×3000 before taking a row. The
 * second test opens a point's sub-points and then starts the point screen again from its own
 * intent, to check that the questions still load.
 */
package com.es.es_edu.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.XyzdActivity;
import com.es.es_edu.ui.study.main.TotalErrorCourse;
import com.es.es_edu.ui.study.main.TotalErrorPaperInfo;
import com.es.es_edu.ui.study.main.TotalErrorPaperKlDtl;
import com.es.es_edu.ui.study.main.TotalErrorPaperList;

import org.junit.Test;

import stubserver.StubServer;

/** 错题本: a student's error counts per exam and course, wrong knowledge points, the questions of one point. */
public class ErrorBookTest extends StudyTestBase {

    /**
     * findViewHolderForAdapterPosition returns null for positions not laid out, so pos must fall
     * within the rows that fit in 3000 px; the tests use only positions 0 and 1.
     */
    static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void errorBookDownToTheQuestionsOfAPoint() {
        XyzdActivity a = openOwnStudy("s2023001");
        a.findViewById(R.id.btnStuErrorBook).performClick();
        TotalErrorCourse book = next(a, TotalErrorCourse.class);
        RecyclerView courses = book.findViewById(R.id.recyclerView);
        // The course list fills asynchronously, so the totals are read only once the adapter has
        // rows.
        assertTrue("courses", waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 0));
        // 李明, 期中考试: 3 wrong 数学 questions; none in 十月月考 (no question rows), so 3 in all and 3 more than last time
        assertEquals("3", text(book, R.id.txtCount));
        assertEquals("累计:3", text(book, R.id.txtTotalCount));
        assertEquals("较上次新增 3 题", text(book, R.id.txtLastAdd));

        row(courses, 1).performClick();
        TotalErrorPaperList points = next(book, TotalErrorPaperList.class);
        RecyclerView kl = points.findViewById(R.id.recyclerViewQt);
        // The course at position 1 must lead to exactly three wrong knowledge points.
        assertTrue("points", waitFor(() -> kl.getAdapter() != null && kl.getAdapter().getItemCount() == 3));

        row(kl, 0).performClick();
        TotalErrorPaperKlDtl dtl = next(points, TotalErrorPaperKlDtl.class);
        RecyclerView qs = dtl.findViewById(R.id.recyclerViewQt);
        assertTrue("questions", waitFor(() -> qs.getAdapter() != null && qs.getAdapter().getItemCount() == 1));
        // The point's question request must ask for its single question, Q1.
        assertTrue(StubServer.lastCall("subMisQts").sent.contains("\"qtidList\":\"Q1\""));
        // the question names the paper it came from and its date
        row(qs, 0).performClick();
        assertEquals("来源:期中考试;时间:2025-11-10", text(next(dtl, TotalErrorPaperInfo.class), R.id.txtDifficulty));
    }

    /** Opening a point's sub-points keeps its questions: the point opened again shows the same question. */
    @Test
    public void aPointOpenedAgainAfterItsSubPoints() {
        XyzdActivity a = openOwnStudy("s2023001");
        a.findViewById(R.id.btnStuErrorBook).performClick();
        TotalErrorCourse book = next(a, TotalErrorCourse.class);
        RecyclerView courses = book.findViewById(R.id.recyclerView);
        assertTrue("courses", waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 0));
        row(courses, 1).performClick();
        TotalErrorPaperList points = next(book, TotalErrorPaperList.class);
        RecyclerView kl = points.findViewById(R.id.recyclerViewQt);
        assertTrue("points", waitFor(() -> kl.getAdapter() != null && kl.getAdapter().getItemCount() == 3));
        row(kl, 0).performClick();
        TotalErrorPaperKlDtl dtl = next(points, TotalErrorPaperKlDtl.class);
        // The questions must load and be handled before the sub-points are opened, so that any
        // state the sub-point request changes applies to a point already shown.
        assertTrue("questions", waitForCall("subMisQts"));
        waitForBackground();
        // Tapping the first row of recyclerViewKl opens that point's sub-points, which issues a
        // MisKnowledge_oth request.
        row(dtl.findViewById(R.id.recyclerViewKl), 0).performClick();
        assertTrue("sub-points", waitForCall("MisKnowledge_oth"));
        waitForBackground();
        // The same intent is started again, so the new screen gets the same point's extras and
        // must still show its one question.
        TotalErrorPaperKlDtl again = start(TotalErrorPaperKlDtl.class, dtl.getIntent());
        RecyclerView qs = again.findViewById(R.id.recyclerViewQt);
        assertTrue("questions again", waitFor(() -> qs.getAdapter() != null && qs.getAdapter().getItemCount() == 1));
        row(qs, 0).performClick();
        assertEquals("来源:期中考试;时间:2025-11-10", text(next(again, TotalErrorPaperInfo.class), R.id.txtDifficulty));
    }
}
