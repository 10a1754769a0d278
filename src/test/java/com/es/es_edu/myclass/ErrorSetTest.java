/*
 * Covers the error-question screens of class 701. The first tests cover the teacher's homework
 * error list and its detail, and the student's path from subject to paper to wrong questions to a
 * full-size image. Others cover a one-question view with answer toggle, last-question toast and
 * recommendation, and the server's message when nothing is wrong. A last test covers paging of the
 * paper list. Screens are reached by clicking rows and starting the queued next activity.
 * Pull-to-refresh lists are read through their inner ListView, and the stub server's tables are
 * changed directly where a test needs other data.
 */
package com.es.es_edu.myclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.MyErExmDetailActivity;
import com.es.es_edu.ui.myclass.ClassErrExmActivity;
import com.es.es_edu.ui.myclass.errexam.DisplayExamImgActivity;
import com.es.es_edu.ui.myclass.errexam.ExamDetailActivity;
import com.es.es_edu.ui.myclass.errexam.ExamDtlSingleActivity;
import com.es.es_edu.ui.myclass.errexam.ExamErroListActivity;
import com.es.es_edu.ui.myclass.errexam.ExamSubjectActivity;
import com.es.es_edu.ui.resource.RecommendTikuActivity;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import stubserver.StubServer;

/** Homework error set of a class and exam error questions. */
public class ErrorSetTest extends MyClassTestBase {

    @Test
    public void teacher_classHomeworkErrorSet() {
        login("t001");
        ClassErrExmActivity list = start(ClassErrExmActivity.class, new Intent(app, ClassErrExmActivity.class)
                .putExtra("classID", "701"));
        ListView lv = list.findViewById(R.id.listView);
        assertTrue(listHas(lv, 2));
        assertTrue(rowText(lv, 0, R.id.txtTitle).contains("语文：背诵《春》第一段"));
        // Row 1 shows a student count containing 2; clicking it passes its id "1" as s_id.
        assertTrue(rowText(lv, 1, R.id.txtStuCount).contains("2"));
        clickRow(lv, 1);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MyErExmDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("s_id"));
        MyErExmDetailActivity detail = start(MyErExmDetailActivity.class, i);
        // The detail loads in the background, so the title check is retried through waitFor until
        // it matches.
        assertTrue(waitFor(() -> "数学：一元一次方程练习".equals(text(detail, R.id.txtTitle))));
    }

    @Test
    public void student_subjectPaperWrongQuestionsAndImages() {
        StubServer.setPaid("s2023001", true, "2099-12-31");
        login("s2023001");
        ExamSubjectActivity subjects = start(ExamSubjectActivity.class, new Intent(app, ExamSubjectActivity.class)
                .putExtra("classID", "701"));
        ListView sl = subjects.findViewById(R.id.listView);
        assertTrue(listHas(sl, 1));
        assertEquals("数学", rowText(sl, 0, R.id.txtSubject));
        clickRow(sl, 0);
        ExamErroListActivity papers = startNext(ExamErroListActivity.class);
        // PullToRefreshListView wraps the real list, so rows are read from getRefreshableView.
        ListView pl = ((com.handmark.pulltorefresh.library.PullToRefreshListView) papers.findViewById(R.id.pull_refresh_list))
                .getRefreshableView();
        assertTrue(listHas(pl, 1));
        assertEquals("七年级数学期中考试", rowText(pl, 0, R.id.txtPaperName));
        clickRow(pl, 0);
        ExamDetailActivity detail = startNext(ExamDetailActivity.class);
        assertEquals("P1", detail.getIntent().getStringExtra("pager_id"));
        ListView ql = ((com.handmark.pulltorefresh.library.PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list))
                .getRefreshableView();
        assertTrue(listHas(ql, 2));
        // Each question row holds its own image list; its first image view opens the full-size
        // image screen with a URL list.
        View q = row(ql, 0);
        ListView imgs = q.findViewById(R.id.listViewContent);
        assertEquals(1, imgs.getAdapter().getCount());
        // The image view comes from a freshly built row, not the one on screen, and is clicked
        // directly.
        imgs.getAdapter().getView(0, null, imgs).findViewById(R.id.imgView).performClick();
        idle();
        DisplayExamImgActivity show = startNext(DisplayExamImgActivity.class);
        ArrayList<String> urls = show.getIntent().getStringArrayListExtra("img_urls");
        // Only the file-name suffix is checked, so the server base in the URL does not matter.
        assertTrue(urls.get(0).endsWith("/p1-q3.png"));
    }

    @Test
    public void oneQuestionView_showHideAnswerAndRecommend() {
        login("s2023001");
        // No screen starts it: its host starts it with the paper id it reads.
        ExamDtlSingleActivity one = start(ExamDtlSingleActivity.class, new Intent(app, ExamDtlSingleActivity.class)
                .putExtra("pager_id", "P1"));
        assertTrue(waitForCall("getExamDetail"));
        waitForBackground();
        View answer = one.findViewById(R.id.webAnswer);
        // Compares with the starting state rather than a fixed value, so the check holds whichever
        // way the answer starts.
        int before = answer.getVisibility();
        click(one, R.id.btnShowAnswer);
        assertTrue(answer.getVisibility() != before);
        // Paper P1 has two wrong questions, as the paper test above shows, so the second Next tap
        // goes past the last one and brings the last-question toast.
        click(one, R.id.btnNext);
        click(one, R.id.btnNext);
        assertTrue(waitForToast("已至最后一题"));
        click(one, R.id.btnResRecommend);
        Intent rec = shadowOf(app).getNextStartedActivity();
        assertEquals(RecommendTikuActivity.class.getName(), rec.getComponent().getClassName());
        // The recommendation screen is opened with the question's keywords.
        assertEquals("有理数", rec.getStringExtra("key_words"));
    }

    @Test
    public void teacherWithNoWrongAnswers_getsTheServersMessage() {
        login("t002");
        // Clearing the examerrors table leaves nothing to list, so the screen shows the server's
        // message in its error text.
        StubServer.withState(s -> s.table("examerrors").clear());
        ExamSubjectActivity subjects = start(ExamSubjectActivity.class, new Intent(app, ExamSubjectActivity.class)
                .putExtra("classID", "701"));
        assertTrue(waitForCall("getSubject"));
        waitForBackground();
        assertTrue(waitFor(() -> text(subjects, R.id.txtViewErroMsg).contains("暂无错题")));
    }

    @Test
    public void pullUp_appendsTheOlderPaperPageBelow() {
        // Adds papers Q1 to Q11 for class 701, each with one wrong question for student 30001;
        // with the seeded paper that makes 12, two more than the first page of 10.
        for (int i = 1; i <= 11; i++) {
            addRow("exampapers", "{\"id\":\"Q" + i + "\",\"name\":\"数学周测" + i + "\",\"courseName\":\"数学\","
                    + "\"examName\":\"周测\",\"termName\":\"2025秋季学期\",\"classId\":\"701\","
                    + "\"addDate\":\"2025-09-" + (10 + i) + " 10:00:00\"}");
            addRow("examerrors", "{\"id\":\"" + (100 + i) + "\",\"paperId\":\"Q" + i + "\",\"studentId\":\"30001\","
                    + "\"name\":\"第1题\",\"imgName\":\"q.png\"}");
        }
        login("s2023001");
        ExamErroListActivity papers = start(ExamErroListActivity.class, new Intent(app, ExamErroListActivity.class)
                .putExtra("subject_name", "数学"));
        PullToRefreshListView ptr = papers.findViewById(R.id.pull_refresh_list);
        ListView pl = ptr.getRefreshableView();
        // The first page holds ten of the twelve papers.
        assertTrue(listHas(pl, 10));
        assertEquals("七年级数学期中考试", rowText(pl, 0, R.id.txtPaperName));
        idle();
        // Selecting the last row puts the list at its end, so the gesture below is read as a pull
        // from the bottom.
        pl.setSelection(9);
        idle();
        // Down, move and up events with y going from 400 to 0 drag upward by 400 pixels, which the
        // view takes as a pull-up to load more.
        ptr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        ptr.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 0, 0));
        ptr.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 0, 0));
        // Twelve rows: the older page is appended below, row 0 is unchanged and Q1 is last.
        assertTrue(listHas(pl, 12));
        assertEquals("七年级数学期中考试", rowText(pl, 0, R.id.txtPaperName));
        assertEquals("数学周测1", rowText(pl, 11, R.id.txtPaperName));
    }
}
