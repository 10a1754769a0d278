package com.es.es_edu.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.ui.MainStudyActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.analysisreport.AnalysisReportActivity;
import com.es.es_edu.ui.study.XdclActivity;
import com.es.es_edu.ui.study.colligate_evaluation.ColligateEvaluationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** 学情统计, 综合评价 and 现代测量: pages of the server, opened from the Study tab. */
public class StudyPagesTest extends StudyTestBase {

    private String loaded(Activity a, int webViewId) {
        WebView w = a.findViewById(webViewId);
        assertTrue("page loads", waitFor(() -> shadowOf(w).getLastLoadedUrl() != null));
        return shadowOf(w).getLastLoadedUrl();
    }

    @Test
    public void paidStudentOpensThePages() throws Exception {
        StubServer.setPaid("s2023001", true, "2099-12-31");
        login("s2023001", "123456");

        String report = fetch(loaded(openFromStudyTab("analysisreport", AnalysisReportActivity.class), R.id.webView));
        assertTrue(report, report.contains("学情统计") && report.contains("李明") && report.contains("期中考试: 206"));

        String eval = fetch(loaded(openFromStudyTab("comprehensivequality", ColligateEvaluationActivity.class), R.id.webView));
        assertTrue(eval, eval.contains("综合评价") && eval.contains("十月月考: 238"));

        XdclActivity measure = openFromStudyTab("modern_measure", XdclActivity.class);
        String page = fetch(loaded(measure, R.id.webView1));
        assertEquals("现代测量", text(measure, R.id.txt_title));
        assertTrue(page, page.contains("现代测量") && page.contains("李明"));
    }

    @Test
    public void closingThePage_destroysItsWebView() {
        StubServer.setPaid("s2023001", true, "2099-12-31");
        login("s2023001", "123456");
        ActivityController<XdclActivity> c = Robolectric.buildActivity(XdclActivity.class,
                new Intent(app, XdclActivity.class).putExtra("selectedType", "modern_measure")).setup();
        loaded(c.get(), R.id.webView1);
        WebView w = c.get().findViewById(R.id.webView1);
        c.pause().stop().destroy();
        assertTrue(shadowOf(w).wasDestroyCalled());
    }

    @Test
    public void unpaidStudentIsAskedToRenew() {
        login("s2023001", "123456");
        // what the home poll stores for an unpaid student (ShellHandlers' payInfo)
        app.getSharedPreferences("use_status", 0).edit().putString("is_open_pay", "true")
                .putString("pay_status", "needToPay").commit();
        Activity page = start(MainStudyActivity.class);
        AdapterView<?> grid = page.findViewById(R.id.gridView);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FctEntity) grid.getAdapter().getItem(i)).getTags().equals("modern_measure")) {
                grid.performItemClick(null, i, i);
            }
        }
        assertTrue(waitForToast("请续费才能使用！"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
