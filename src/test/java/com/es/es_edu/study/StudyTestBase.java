package com.es.es_edu.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.MainStudyActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.XyzdActivity;

import stubserver.StubServer;

import org.robolectric.Robolectric;

/** Issue 14: log in through the app's screens and open the score-analysis functions of the Study tab. */
abstract class StudyTestBase extends AppTest {

    /** Splash, login screen, typed account. */
    protected void login(String account, String password) {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idleFor(5000);
        LoginActivity login = start(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.activity_login_editTxtName)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).setText(password);
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        assertTrue("logged in", waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals("登录成功！", latestToast());
        shadowOf(app).clearNextStartedActivities();
    }

    /** Study tab, tapped on the function with these tags; returns the screen it opens. */
    protected <T extends Activity> T openFromStudyTab(String tags, Class<T> screen) {
        Activity page = start(MainStudyActivity.class);
        AdapterView<?> grid = page.findViewById(R.id.gridView);
        assertTrue("tab loads", waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FctEntity) grid.getAdapter().getItem(i)).getTags().trim().equals(tags)) {
                grid.performItemClick(null, i, i);
                return next(page, screen);
            }
        }
        throw new AssertionError("no " + tags + " on the Study tab");
    }

    /** Starts the screen {@code from} started last (taken off the queue). */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        assertTrue(screen.getSimpleName() + " started", waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return start(screen, i);
    }

    /** A paid student's own study page (学业诊断 on the Study tab), once his course scores are shown. */
    protected XyzdActivity openOwnStudy(String account) {
        StubServer.setPaid(account, true, "2099-12-31");
        login(account, "123456");
        XyzdActivity a = openFromStudyTab("study_diagnosis", XyzdActivity.class);
        assertTrue("scores load", waitFor(() -> ((ViewGroup) a.findViewById(R.id.llStuCourseScores)).getChildCount() == 3));
        return a;
    }
}
