/*
 * Drives the four career tests on the life-plan list through their real screens against the stub
 * server, then checks each report. openLifePlan logs in and waits for the four-row list, and
 * openTest taps a row and waits until the quiz shows question 1. Answers are clicked by view id,
 * or by resource name through pick. report follows the screen the quiz started, downloads the URL
 * its WebView loaded and checks both that page and the newest stored careerresults row. The last
 * two tests tap a quiz that has no questions and close a report before its URL arrives.
 */
package com.es.es_edu.lifeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.es.es_edu.ui.MainMeActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.LifePlanActivity;
import com.es.es_edu.ui.me.lifeplan.CareerTestResListActivity;
import com.es.es_edu.ui.me.lifeplan.LifePlanReportActivity;
import com.es.es_edu.ui.me.lifeplan.LoadHldCQtActivity;
import com.es.es_edu.ui.me.lifeplan.LoadHldSQtActivity;
import com.es.es_edu.ui.me.lifeplan.LoadHldTabActivity;
import com.es.es_edu.ui.me.lifeplan.LoadMBTICQtActivity;
import com.es.es_edu.ui.me.lifeplan.LoadMBTISQtActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Career tests (Me -> 生涯规划): Holland and MBTI, both forms each; the report shows the type the server computed. */
public class CareerTestTest extends LifePlanTestBase {

    /**
     * Every test that uses the list starts here, so each one logs in the same student first.
     */
    private LifePlanActivity openLifePlan() {
        login("s2023001", "123456");
        LifePlanActivity plan = openFromTab(MainMeActivity.class, "lifeplan", LifePlanActivity.class);
        ListView list = plan.findViewById(R.id.listView);
        // The row order is fixed by the later calls: 0 is the Holland full form, 1 the Holland
        // short form, 2 the MBTI scales and 3 the MBTI two-option form.
        assertTrue("four tests", waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        return plan;
    }

    /**
     * Returns the quiz screen the row opened, typed as the caller asks, so a wrong row fails in
     * next rather than later.
     */
    private <T extends Activity> T openTest(LifePlanActivity plan, int row, Class<T> screen) {
        ListView list = plan.findViewById(R.id.listView);
        // A null view is passed because only the position (and the id, set to the same value)
        // reaches the item listener.
        list.performItemClick(null, row, row);
        T quiz = next(plan, screen);
        // The index reads "1" only once the questions have come back from the server, so the
        // caller may start answering right away.
        assertTrue("questions shown", waitFor(() -> text(quiz, R.id.txtIndex).equals("1")));
        return quiz;
    }

    /** The report screen the quiz opened: loads the URL the server answered; that page names the type. */
    private String report(Activity quiz, String type) throws Exception {
        // The report is the screen the quiz started, so it must be called after the quiz's last
        // answer or submit.
        LifePlanReportActivity report = next(quiz, LifePlanReportActivity.class);
        WebView web = report.findViewById(R.id.webView1);
        // The URL is set only after the server replies, so the wait polls the shadow's last loaded
        // URL.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        // Robolectric's WebView renders nothing, so the page is downloaded separately to read the
        // type it names.
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("测试结果：" + type));
        // The newest careerresults row must hold the same type, which shows the page reflects what
        // was saved.
        assertEquals(type, last("careerresults").getString("type"));
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Looks ids up by resource name, so the caller can build names such as "rbAR1" (table A,
     * letter R, rating 1).
     */
    private void pick(Activity a, String... ids) {
        for (String id : ids) {
            ((RadioButton) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).performClick();
        }
    }

    @Test
    public void holland_both_forms_then_my_results() throws Exception {
        LifePlanActivity plan = openLifePlan();

        // part 1: 是 for 做科学实验 (I), 帮助同学 (S); 否 for the rest
        LoadHldCQtActivity quiz = openTest(plan, 0, LoadHldCQtActivity.class);
        assertEquals("您是否感兴趣:修理自行车或电器", text(quiz, R.id.txtTitle));
        // radioA is 是 and radioB is 否, so the second (I) and fifth (S) questions get 是.
        for (int id : new int[] {R.id.radioB, R.id.radioA, R.id.radioB, R.id.radioA, R.id.radioB, R.id.radioB}) {
            click(quiz, id);
        }
        LoadHldTabActivity tables = next(quiz, LoadHldTabActivity.class);
        // The single 是 to the S question arrives at the tables screen as qtS_Score 1 through the
        // intent.
        assertEquals(1, tables.getIntent().getIntExtra("qtS_Score", 0));
        // self-rating tables: A  R1 I6 A3 S5 E2 C1, B  R1 I5 A2 S6 E2 C1 -> I 12, S 12, A 5: "ISA"
        pick(tables, "rbAR1", "rbAI6", "rbAA3", "rbAS5", "rbAE2", "rbAC1", "rbBR1", "rbBI5", "rbBA2", "rbBS6", "rbBE2");
        click(tables, R.id.btnSubmit);
        // The first submit leaves B's C row unset and is refused with a toast that names the
        // missing cell; it then succeeds once that cell is picked.
        assertTrue(waitForToast("B表C项未选择"));
        pick(tables, "rbBC1");
        click(tables, R.id.btnSubmit);
        report(tables, "ISA");

        // the short form: 是 for R, E, C
        LoadHldSQtActivity simple = openTest(plan, 1, LoadHldSQtActivity.class);
        // 是 on the first, fifth and sixth questions gives R, E and C.
        for (int id : new int[] {R.id.radioA, R.id.radioB, R.id.radioB, R.id.radioB, R.id.radioA, R.id.radioA}) {
            click(simple, id);
        }
        report(simple, "REC");

        // 我的测试结果: both, newest first, each with its type
        click(plan, R.id.btnResult);
        CareerTestResListActivity results = next(plan, CareerTestResListActivity.class);
        ListView list = ((PullToRefreshListView) results.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The pull-to-refresh list wraps its adapter with header and footer views, so these are
        // subtracted to count only the two results.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
        // Data rows start after the headers, so this is the adapter position of the newest result.
        int first = list.getHeaderViewsCount();
        TextView info = list.getAdapter().getView(first, null, list).findViewById(R.id.txtInfo);
        // The newest result, the short form's REC, comes first.
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("测试结果：REC"));
        // The row after it is the older Holland result, whose report is reloaded from the saved
        // row and must still name ISA.
        list.performItemClick(null, first + 1, first + 1);
        LifePlanReportActivity old = next(results, LifePlanReportActivity.class);
        WebView web = old.findViewById(R.id.webView1);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("测试结果：ISA"));
    }

    @Test
    public void taps_on_a_test_without_questions_are_ignored() {
        login("s2023001", "123456");
        // The screen is started directly with titleId "5", which the stub serves without
        // questions, instead of being reached through the list.
        LoadHldSQtActivity quiz = start(LoadHldSQtActivity.class, new Intent(app, LoadHldSQtActivity.class)
                .putExtra("titleId", "5").putExtra("code", "HLD"));
        // Taps are made only after the load has finished, so they land on a screen that has
        // nothing to answer.
        assertTrue(waitForBackground());
        click(quiz, R.id.radioA);
        click(quiz, R.id.radioB);
        // The busy toast shows that the failed load was reported.
        assertTrue(waitForToast("服务器繁忙,请稍后再试!"));
        // No screen is started by the taps.
        assertNull(shadowOf(quiz).peekNextStartedActivity());
    }

    @Test
    public void mbti_both_forms() throws Exception {
        LifePlanActivity plan = openLifePlan();

        // scales: E/I 4:1, S/N 1:4, T/F 2:3, J/P 5:0 -> ENFJ (B mirrors A)
        LoadMBTICQtActivity scales = openTest(plan, 2, LoadMBTICQtActivity.class);
        // Each scale page takes one choice and a submit, in the order E/I, S/N, T/F, J/P; option 4
        // gives E 4:1, and option 5 gives J 5:0.
        for (String a : new String[] {"radioA4", "radioA1", "radioA2", "radioA5"}) {
            pick(scales, a);
            click(scales, R.id.btnSubmit);
        }
        report(scales, "ENFJ");

        // two options: I, S, T, P
        LoadMBTISQtActivity simple = openTest(plan, 3, LoadMBTISQtActivity.class);
        // radioA picks the first letter of each pair and radioB the second, so B, A, A, B gives I,
        // S, T, P.
        for (int id : new int[] {R.id.radioB, R.id.radioA, R.id.radioA, R.id.radioB}) {
            click(simple, id);
        }
        report(simple, "ISTP");
    }

    @Test
    public void leaving_before_the_report_address_arrives() {
        // A stored result with id "1" gives the report's resId request something to look up.
        addRow("careerresults", "{\"id\":\"1\",\"userId\":\"30001\",\"titleId\":\"1\",\"titleName\":\"霍兰德\",\"type\":\"ISA\"}");
        login("s2023001", "123456");
        // the server answers only after the user has closed the report
        StubServer.withState(s -> Robolectric.buildActivity(LifePlanReportActivity.class,
                new Intent(app, LifePlanReportActivity.class).putExtra("resId", "1")).setup().destroy());
        // The request must have reached the server, and its background work must end, after the
        // screen was already destroyed.
        assertTrue(waitForCall("getTestResUrl"));
        assertTrue(waitForBackground());
    }
}
