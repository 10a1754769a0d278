/*
 * Checks the pay-slip screen for a teacher. On opening, it loads the latest month's base pay as
 * HTML into a WebView. A search built from three spinners then loads the slip for a chosen year,
 * month and type. pick sets a spinner and calls its listener itself, and page reads back the last
 * HTML the web view was given.
 */
package com.es.es_edu.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Spinner;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.WagesActivity;

import java.util.Calendar;

import org.junit.Test;

/** A teacher reads his pay slip for a year, month and type (Me -> 工资查询). */
public class WagesTest extends MeTestBase {

    /**
     * After setSelection this calls the spinner's listener directly so the activity records the
     * choice at once; the position doubles as the row id. A spinner with no listener would throw a
     * NullPointerException here.
     */
    private static void pick(Spinner s, int position) {
        s.setSelection(position);
        s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
    }

    private static String page(WebView web) {
        // Returns "" until the first loadDataWithBaseURL call, so contains() checks can be polled
        // inside waitFor without a null.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void teacher_reads_last_years_may_performance_pay() {
        login("t001", "123456");
        WagesActivity wages = openFromMe("wages", WagesActivity.class);
        WebView web = wages.findViewById(R.id.webView);
        // first the last month's base pay: 3200 + 1850 - 404 - 606
        assertTrue(waitFor(() -> page(web).contains("基本工资")));
        assertTrue(page(web).contains("实发工资</td><td>4040.00"));

        // The expected year is one less than the current one, read at test time, matching spinner
        // position 2 that follows the prompt and this year.
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        pick(wages.findViewById(R.id.spinnerYear), 2); // 选择年, this year, last year, ...
        // Position 5 is May, because position 0 of the month spinner is the prompt, just as in the
        // year spinner.
        pick(wages.findViewById(R.id.spinnerMonth), 5);
        pick(wages.findViewById(R.id.spinnerType), 2); // 绩效工资
        click(wages, R.id.btnSearch);
        assertTrue(waitFor(() -> page(web).contains(lastYear + "年5月 绩效工资")));
        // 1600 + 900 - 45
        assertTrue(page(web).contains("实发工资</td><td>2455.00"));
    }

    @Test
    public void search_needs_year_month_and_type() {
        login("t001", "123456");
        WagesActivity wages = openFromMe("wages", WagesActivity.class);
        WebView web = wages.findViewById(R.id.webView);
        assertTrue(waitFor(() -> page(web).contains("基本工资")));
        // Only the year is chosen; the month stays at its prompt, so the search stops with the
        // month toast.
        pick(wages.findViewById(R.id.spinnerYear), 1);
        click(wages, R.id.btnSearch);
        assertTrue(waitForToast("请选择月!"));
    }
}
