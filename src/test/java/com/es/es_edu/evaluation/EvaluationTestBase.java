package com.es.es_edu.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.MainStudyActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.edu_evaluation.EduEvalQTListActivity;
import com.es.es_edu.ui.study.question_survey.QuestionSurveyQTListActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Issue 13: log in through the app's screens, open 教育质量 / 问卷调查 from the Study tab and go on as a user does. */
abstract class EvaluationTestBase extends AppTest {

    @Before
    public void clearSharedAnswers() {
        // The question lists keep the answers in statics that outlive a screen left unfinished.
        EduEvalQTListActivity.mapSingle.clear();
        EduEvalQTListActivity.mulOpts.clear();
        EduEvalQTListActivity.mapEssay.clear();
        EduEvalQTListActivity.chsResults.clear();
        QuestionSurveyQTListActivity.mapSingle.clear();
        QuestionSurveyQTListActivity.mulOpts.clear();
        QuestionSurveyQTListActivity.mapEssay.clear();
        QuestionSurveyQTListActivity.chsResults.clear();
    }

    /** Splash, login screen, typed account. Students and parents are made paid first (the tab's payment gate). */
    protected void login(String account, String password) {
        if (account.startsWith("s") || account.startsWith("p")) {
            StubServer.setPaid(account, true, "2099-12-31");
        }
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

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void returnResult(Activity from, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits until the list holds {@code n} rows. */
    protected void waitForRows(ListView list, int n) {
        assertTrue(n + " rows", waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n));
    }

    /** Text of a view of row {@code pos}, as the list's adapter draws it. */
    protected static String rowText(ListView list, int pos, int id) {
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static void tapRow(ListView list, int pos) {
        list.performItemClick(null, pos, pos);
    }

    /** Waits until the question shown reads {@code question}. */
    protected void waitForQuestion(Activity a, String question) {
        assertTrue("shows " + question, waitFor(() -> question.equals(text(a, R.id.txtContent))));
    }

    /** Ticks the radio button or check box of an answer. */
    protected static void choose(Activity a, String answer) {
        for (int id : new int[] {R.id.radioGroupAnswer, R.id.llMultiple}) {
            ViewGroup g = a.findViewById(id);
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = g.getChildAt(i);
                if (v instanceof CompoundButton && ((CompoundButton) v).getText().toString().equals(answer)) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no answer " + answer);
    }

    /** Types the answer of a text question. */
    protected void write(Activity a, String text) {
        ViewGroup g = a.findViewById(R.id.llMultiple);
        assertTrue("a text box", waitFor(() -> g.getChildCount() == 1 && g.getChildAt(0) instanceof EditText));
        ((EditText) g.getChildAt(0)).setText(text);
        idle();
    }

    // ---- the server's state (read as text: the server's org.json is not the sandbox's) ----

    /** The answer rows a user stored for a form: "qtId=answerId" each. */
    protected static List<String> answers(String table, String userId, String formId) {
        List<String> texts = new ArrayList<>();
        StubServer.withState(s -> ((List<?>) s.table(table)).forEach(o -> texts.add(String.valueOf(o))));
        List<String> l = new ArrayList<>();
        for (String t : texts) {
            try {
                JSONObject o = new JSONObject(t);
                if (o.getString("userId").equals(userId) && o.getString("formId").equals(formId)) {
                    l.add(o.getString("qtId") + "=" + o.getString("answerId"));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return l;
    }

    /** Sets a value of a stored row (a change made meanwhile by others). */
    protected static void setOnServer(String table, String id, String key, Object value) {
        StubServer.withState(s -> {
            for (Object row : (List<?>) s.table(table)) {
                try {
                    if (id.equals(row.getClass().getMethod("optString", String.class).invoke(row, "id"))) {
                        row.getClass().getMethod("put", String.class, Object.class).invoke(row, key, value);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** GET of a page the app shows in a WebView. */
    protected static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
