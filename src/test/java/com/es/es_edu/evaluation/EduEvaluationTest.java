/*
 * Drives education evaluations through the app's own screens: a logged-in user opens the
 * evaluation list from the Study tab, taps a row to reach its progress screen, and from there
 * either the question list with its detail screen or the jump screen. Each screen's result is
 * handed back to the one that opened it. The test then checks the list row's state, the toasts
 * shown, and the answer rows the stub server stored. The list and rows fields are shared, so
 * openList must run before percent or rowText. Choices are stored as option ids and text answers
 * as typed.
 */
package com.es.es_edu.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.edu_evaluation.EduEvalJumpActivity;
import com.es.es_edu.ui.study.edu_evaluation.EduEvalPercentActivity;
import com.es.es_edu.ui.study.edu_evaluation.EduEvalQTDetailActivity;
import com.es.es_edu.ui.study.edu_evaluation.EduEvalQTListActivity;
import com.es.es_edu.ui.study.edu_evaluation.EduEvaluationActivity;
import com.es.es_edu.ui.study.edu_evaluation.EduEvaluationResultActivity;

import java.util.Arrays;

import org.junit.Test;

import stubserver.StubServer;

/** Education evaluations (教育质量 on the Study tab): take one, one with jumps, its result page; the rules. */
public class EduEvaluationTest extends EvaluationTestBase {

    /**
     * Name of the stub server's table of submitted answers, filtered by user and form through
     * answers() and rows().
     */
    private static final String ANSWERS = "eduevalanswers";

    /**
     * Set by openList; percent opens its next screen from this list, and returnResult later hands
     * results back to it.
     */
    private EduEvaluationActivity list;
    private ListView rows;

    /** The evaluation list of a logged-in user, loaded with {@code n} rows. */
    private void openList(int n) {
        list = openFromStudyTab("eduquality", EduEvaluationActivity.class);
        rows = list.findViewById(R.id.listExam);
        // Fails unless the adapter reaches exactly n rows, so a changed count of forms on the stub
        // server breaks every test here.
        waitForRows(rows, n);
    }

    /** Row {@code pos} tapped: its progress screen, loaded. */
    private EduEvalPercentActivity percent(int pos) {
        tapRow(rows, pos);
        EduEvalPercentActivity p = next(list, EduEvalPercentActivity.class);
        // The progress screen counts as loaded once its evaluate button turns visible; until then
        // its counts and state may still be empty.
        assertTrue("progress loads", waitFor(() -> p.findViewById(R.id.btnEval).getVisibility() == View.VISIBLE));
        return p;
    }

    @Test
    public void student_answers_three_questions_one_at_a_time_and_submits() {
        login("s2023001", "123456");
        openList(5);
        assertEquals("[未提交]", rowText(rows, 0, R.id.txtState));
        EduEvalPercentActivity p = percent(0);
        // Shows one participant of fifty before this student answers, so the count comes from
        // answers the server already holds.
        assertEquals("( 1 人  / 50 人)", text(p, R.id.txtInfo));
        click(p, R.id.btnEval);
        EduEvalQTListActivity qts = next(p, EduEvalQTListActivity.class);
        ListView ql = qts.findViewById(R.id.listViewQT);
        waitForRows(ql, 3);
        tapRow(ql, 0);
        EduEvalQTDetailActivity d = next(qts, EduEvalQTDetailActivity.class);

        answerAndSubmit(d, "你对本学期数学课堂教学的总体评价是？", "满意", "你认为哪些方面还需要改进？（可多选）", "课堂互动", "你对老师还有什么建议？", "多布置实践作业");

        // Results go back from the innermost screen outward, detail to question list to progress
        // to list; the row only turns submitted after the whole chain reaches the list.
        returnResult(qts, d);
        returnResult(p, qts);
        returnResult(list, p);
        assertTrue("list shows it done", waitFor(() -> "[已提交]".equals(rowText(rows, 0, R.id.txtState))));
        // Expects three rows under user 30001 and form 101, in question order: two option ids for
        // the choices and the typed suggestion kept verbatim.
        assertEquals(Arrays.asList("q1011=o10112", "q1012=o10122", "q1013=多布置实践作业"), answers(ANSWERS, "30001", "101"));
    }

    @Test
    public void each_answer_of_a_jump_evaluation_decides_the_next_question_and_a_text_answer_ends_it() throws Exception {
        login("s2023001", "123456");
        openList(5);
        EduEvalPercentActivity p = percent(1);
        click(p, R.id.btnEval);
        EduEvalJumpActivity j = next(p, EduEvalJumpActivity.class);

        waitForQuestion(j, "你是否参加了学校的课后服务？");
        // Answering no skips questions: the stored ids jump from q1021 to q1024, so q1022 and
        // q1023 are never shown.
        choose(j, "否");
        click(j, R.id.btnNext);
        waitForQuestion(j, "你没有参加课后服务的主要原因是？");
        choose(j, "不感兴趣");
        click(j, R.id.btnNext);
        waitForQuestion(j, "你希望课后服务做出哪些改变？");
        write(j, "增加社团活动");
        // Pressing next on the text question leaves it in place and only toasts that it is the
        // last one, so the text answer ends this path.
        click(j, R.id.btnNext);
        assertTrue(waitForToast("已至最后一题！"));
        click(j, R.id.btnSubmit);
        assertTrue(waitForToast("提交成功！"));

        returnResult(p, j);
        returnResult(list, p);
        assertTrue("list shows it done", waitFor(() -> "[已提交]".equals(rowText(rows, 1, R.id.txtState))));
        // Sorted so the check does not depend on the order the server stored the rows in.
        assertEquals(Arrays.asList("q1021=o10212", "q1024=o10243", "q1025=增加社团活动"), sorted(answers(ANSWERS, "30001", "102")));
        // The text answer's row carries the type essay, which keeps it apart from the option-id
        // answers.
        assertEquals("essay", rows(ANSWERS, "qtId", "q1025").get(0).getString("qtType"));
    }

    @Test
    public void previous_after_pressing_previous_on_the_first_question_goes_back_to_it() {
        login("s2023001", "123456");
        openList(5);
        EduEvalPercentActivity p = percent(1);
        click(p, R.id.btnEval);
        EduEvalJumpActivity j = next(p, EduEvalJumpActivity.class);

        waitForQuestion(j, "你是否参加了学校的课后服务？");
        // On the first question, previous only toasts and stays, and the screen still takes a
        // choice and moves on afterwards.
        click(j, R.id.btnPre);
        assertTrue(waitForToast("已至第一题！"));
        choose(j, "否");
        click(j, R.id.btnNext);
        waitForQuestion(j, "你没有参加课后服务的主要原因是？");
        choose(j, "不感兴趣");
        // Previous from the second question returns to the first even after a new choice was
        // ticked on the second.
        click(j, R.id.btnPre);
        waitForQuestion(j, "你是否参加了学校的课后服务？");
    }

    @Test
    public void result_page_shows_what_the_server_counted() throws Exception {
        login("s2023001", "123456");
        openList(5);
        EduEvalPercentActivity p = percent(0);
        click(p, R.id.btnViewResult);
        EduEvaluationResultActivity r = next(p, EduEvaluationResultActivity.class);
        // The result screen loads its page in a WebView; the Robolectric shadow reports the URL it
        // was asked to load without rendering it.
        String url = shadowOf((WebView) r.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains(SysSetAndRequestUrl.EDU_EVALUATION_RESULT + "?tokenKey="));
        // Row 0 is form 101, so the page is requested for that form.
        assertTrue(url, url.endsWith("&examId=101"));
        String page = fetch(url);
        // With one answer counted out of fifty, the single 非常满意 vote makes up 100% of its
        // question.
        assertTrue(page, page.contains("参与人数：1 / 50"));
        assertTrue(page, page.contains("<td>非常满意</td><td>1</td><td>100%</td>"));
        assertTrue(page, page.contains("<li>希望多上实验课</li>"));
    }

    @Test
    public void not_started_ended_and_full_evaluations_do_not_open() {
        login("s2023001", "123456");
        openList(5);
        String[] reasons = {"投票时间还未到！", "投票时间已结束！", "投票人数已达到上限！"};
        for (int i = 0; i < reasons.length; i++) {
            // Rows 2, 3 and 4 are the not-yet-open, ended and full forms, matched in order with
            // the reasons array.
            EduEvalPercentActivity p = percent(2 + i);
            assertEquals(reasons[i], text(p, R.id.txtSate));
            click(p, R.id.btnEval);
            assertEquals(reasons[i], latestToast());
            // The same reason appears as a toast, and no next screen was started.
            assertNull(shadowOf(p).peekNextStartedActivity());
        }
    }

    @Test
    public void a_student_who_submitted_cannot_evaluate_again() {
        // This account has already submitted form 101, so its row 0 reads submitted from the
        // start.
        login("s2023002", "123456");
        openList(5);
        assertEquals("[已提交]", rowText(rows, 0, R.id.txtState));
        EduEvalPercentActivity p = percent(0);
        click(p, R.id.btnEval);
        assertEquals("您已评价过了！", latestToast());
        assertNull(shadowOf(p).peekNextStartedActivity());
    }

    @Test
    public void every_question_must_be_answered_and_a_full_evaluation_refuses_the_answers() {
        login("s2023001", "123456");
        openList(5);
        EduEvalPercentActivity p = percent(0);
        click(p, R.id.btnEval);
        EduEvalQTListActivity qts = next(p, EduEvalQTListActivity.class);
        waitForRows(qts.findViewById(R.id.listViewQT), 3);
        tapRow(qts.findViewById(R.id.listViewQT), 0);
        EduEvalQTDetailActivity d = next(qts, EduEvalQTDetailActivity.class);
        waitForQuestion(d, "你对本学期数学课堂教学的总体评价是？");
        // Next with nothing chosen only toasts and stays on the question.
        click(d, R.id.btnNext);
        assertEquals("请选择您的答案！", latestToast());
        choose(d, "一般");
        click(d, R.id.btnSubmit);
        // Submitting with two questions unanswered is refused before any request; the stub server
        // logs no saveUserResults call.
        assertEquals("对不起，你还有未解答的题目！", latestToast());
        assertNull(StubServer.lastCall("saveUserResults"));

        click(d, R.id.btnNext);
        waitForQuestion(d, "你认为哪些方面还需要改进？（可多选）");
        choose(d, "作业量");
        click(d, R.id.btnNext);
        waitForQuestion(d, "你对老师还有什么建议？");
        write(d, "无");
        setOnServer("eduevals", "101", "total", 1); // someone else took the last place meanwhile
        click(d, R.id.btnSubmit);
        // The server refuses the answers after the stored total of form 101 is set to 1, and the
        // app toasts the failure.
        assertTrue(waitForToast("提交失败！"));
        // Nothing is stored for the refused submission, not even partly.
        assertTrue(answers(ANSWERS, "30001", "101").isEmpty());
    }

    @Test
    public void an_admin_has_no_evaluation_to_take() {
        login("admin", "admin123");
        EduEvaluationActivity l = openFromStudyTab("eduquality", EduEvaluationActivity.class);
        // An admin gets the no-records toast and the list never gets an adapter.
        assertTrue(waitForToast("无记录！"));
        assertNull(((ListView) l.findViewById(R.id.listExam)).getAdapter());
    }
}
