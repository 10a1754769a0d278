package com.es.es_edu.evaluation;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.edu_evaluation.EduEvalQTListActivity;
import com.es.es_edu.ui.study.question_survey.QuestionSurveyQTListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;

import stubserver.StubServer;

/** Log in through the app's screens, open 教育质量 / 问卷调查 from the Study tab and go on as a user does. */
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
        super.login(account, password);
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

    /** Answers a form of a choice, a multiple choice and a text question, then submits it. */
    protected void answerAndSubmit(Activity d, String q1, String a1, String q2, String a2, String q3, String text) {
        waitForQuestion(d, q1);
        choose(d, a1);
        click(d, R.id.btnNext);
        waitForQuestion(d, q2);
        choose(d, a2);
        click(d, R.id.btnNext);
        waitForQuestion(d, q3);
        write(d, text);
        click(d, R.id.btnSubmit);
        assertTrue(waitForToast("提交成功！"));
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

    protected static List<String> sorted(List<String> l) {
        java.util.Collections.sort(l);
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

}
