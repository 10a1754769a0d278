/*
 * Drives questionnaires through the same path as the education evaluations: list from the Study
 * tab, progress screen, then either a question list with a detail screen or a jump screen, each
 * handing its result back to its opener. The fields list, rows and progress are set by percent and
 * orderUniform and read by later assertions and returnResult calls, so those helpers must run
 * first. Stored answers are checked in the qtsurveyanswers table.
 */
package com.es.es_edu.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.question_survey.QTSurveyJumpDetailActivity;
import com.es.es_edu.ui.study.question_survey.QuestionSurveyActivity;
import com.es.es_edu.ui.study.question_survey.QuestionSurveyDetailActivity;
import com.es.es_edu.ui.study.question_survey.QuestionSurveyPercentActivity;
import com.es.es_edu.ui.study.question_survey.QuestionSurveyQTListActivity;
import com.es.es_edu.ui.study.question_survey.QuestionSurveyResultActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Questionnaires (问卷调查 on the Study tab): take one, one with jumps, its result page. */
public class QuestionSurveyTest extends EvaluationTestBase {

    private static final String ANSWERS = "qtsurveyanswers";

    private QuestionSurveyActivity list;
    private ListView rows;
    private QuestionSurveyPercentActivity progress;

    /**
     * Opens the list anew each time; n is the row count this user must see, one for the teacher
     * and two for the student.
     */
    private QuestionSurveyPercentActivity percent(int n, int pos) {
        list = openFromStudyTab("questionsurvey", QuestionSurveyActivity.class);
        rows = list.findViewById(R.id.listExam);
        waitForRows(rows, n);
        tapRow(rows, pos);
        QuestionSurveyPercentActivity p = next(list, QuestionSurveyPercentActivity.class);
        assertTrue("progress loads", waitFor(() -> p.findViewById(R.id.btnEval).getVisibility() == View.VISIBLE));
        return p;
    }

    /** A student opens the jump questionnaire and answers 需要: it goes on to the size question. */
    private QTSurveyJumpDetailActivity orderUniform() {
        login("s2023001", "123456");
        progress = percent(2, 1);
        click(progress, R.id.btnEval);
        QTSurveyJumpDetailActivity j = next(progress, QTSurveyJumpDetailActivity.class);
        waitForQuestion(j, "你是否需要订购新校服？");
        choose(j, "需要");
        click(j, R.id.btnNext);
        waitForQuestion(j, "你需要哪种尺码？");
        return j;
    }

    @Test
    public void teacher_answers_three_questions_one_at_a_time_and_submits() {
        login("t001", "123456");
        QuestionSurveyPercentActivity p = percent(1, 0);
        // The list stays open behind the progress screen, so its first row can still be read and
        // reads not submitted.
        assertEquals("[未提交]", rowText(rows, 0, R.id.txtState));
        click(p, R.id.btnEval);
        QuestionSurveyQTListActivity qts = next(p, QuestionSurveyQTListActivity.class);
        waitForRows(qts.findViewById(R.id.listViewQT), 3);
        tapRow(qts.findViewById(R.id.listViewQT), 0);
        QuestionSurveyDetailActivity d = next(qts, QuestionSurveyDetailActivity.class);

        answerAndSubmit(d, "你对食堂饭菜的口味满意吗？", "不满意", "你希望食堂增加哪些菜品？（可多选）", "汤类", "你对食堂还有什么意见？", "饭菜太咸");

        returnResult(qts, d);
        returnResult(p, qts);
        returnResult(list, p);
        assertTrue("list shows it done", waitFor(() -> "[已提交]".equals(rowText(rows, 0, R.id.txtState))));
        // Stored under the teacher's user id 20001 and form 201: two option ids, then the typed
        // text.
        assertEquals(Arrays.asList("q2011=o20113", "q2012=o20122", "q2013=饭菜太咸"), answers(ANSWERS, "20001", "201"));
    }

    @Test
    public void an_answer_of_a_jump_questionnaire_can_end_it() {
        QTSurveyJumpDetailActivity j = orderUniform();
        choose(j, "M");
        // M is ticked but not submitted; previous goes back to the first question with that choice
        // still unsent.
        click(j, R.id.btnPre);
        waitForQuestion(j, "你是否需要订购新校服？");
        choose(j, "不需要");
        click(j, R.id.btnNext);
        // Choosing 不需要 ends the questionnaire: next toasts the last-question notice and the first
        // question stays on screen.
        assertTrue(waitForToast("已至最后一题！"));
        assertEquals("你是否需要订购新校服？", text(j, R.id.txtContent));
        click(j, R.id.btnSubmit);
        assertTrue(waitForToast("提交成功！"));

        returnResult(progress, j);
        returnResult(list, progress);
        assertTrue("list shows it done", waitFor(() -> "[已提交]".equals(rowText(rows, 1, R.id.txtState))));
        // Only the first answer is stored; the size M picked before going back is dropped.
        assertEquals(Collections.singletonList("q2021=o20212"), answers(ANSWERS, "30001", "202"));
    }

    @Test
    public void a_jump_questionnaire_ending_on_a_text_question_keeps_the_text_with_its_type() throws Exception {
        QTSurveyJumpDetailActivity j = orderUniform();
        // answerAndSubmit starts from the size question that orderUniform already reached.
        answerAndSubmit(j, "你需要哪种尺码？", "L", "你喜欢哪种校服款式？", "运动款", "你对校服还有什么建议？", "希望面料透气");

        // Four rows: the first question's 需要 answered in orderUniform, two choices, and the typed
        // text.
        assertEquals(Arrays.asList("q2021=o20211", "q2022=o20223", "q2023=o20231", "q2024=希望面料透气"),
                sorted(answers(ANSWERS, "30001", "202")));
        // The text question's row keeps its type essay.
        assertEquals("essay", rows(ANSWERS, "qtId", "q2024").get(0).getString("qtType"));
    }

    @Test
    public void result_page_shows_what_the_server_counted() throws Exception {
        login("t001", "123456");
        QuestionSurveyPercentActivity p = percent(1, 0);
        click(p, R.id.btnViewResult);
        QuestionSurveyResultActivity r = next(p, QuestionSurveyResultActivity.class);
        String url = shadowOf((WebView) r.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains(SysSetAndRequestUrl.QUESTION_SURVEY_RESULT + "?tokenKey="));
        // Row 0 is questionnaire 201, so the page is requested for that form.
        assertTrue(url, url.endsWith("&examId=201"));
        String page = fetch(url);
        // One participant out of a limit of one hundred; the lone 面食 vote counts as 100%.
        assertTrue(page, page.contains("参与人数：1 / 100"));
        assertTrue(page, page.contains("<td>面食</td><td>1</td><td>100%</td>"));
        assertTrue(page, page.contains("<li>希望价格再实惠一些</li>"));
    }
}
