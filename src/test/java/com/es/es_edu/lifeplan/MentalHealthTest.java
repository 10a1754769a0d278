/*
 * Tests the mental-health self test: the list of tests, the question screen started with a test id
 * and a user id, and what the stub server stores from a submit. Answers are given by tapping rows
 * of the option RecyclerView, and the test waits for the screen to advance by itself. Submit
 * appears after the last question. The tests cover jumping back by question number, the rules that
 * refuse a submit, the confirmation before leaving the list, and answers kept on the device after
 * a failed submit and sent when the test is opened again.
 */
package com.es.es_edu.lifeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.health.HeartHealthActivity;
import com.es.es_edu.ui.me.health.HeartHealthQtActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cache.SubmitCache;
import stubserver.StubServer;

/** The mental-health self test (HeartHealthActivity, started by the host): list, answer, submit. */
public class MentalHealthTest extends LifePlanTestBase {

    /**
     * The user id sent with each question screen is the first entry of the activity's own
     * TEST_IDS.
     */
    private static final String ACCOUNT = HeartHealthActivity.TEST_IDS[0];

    /**
     * Skips the list and opens a test by id, the way the host would, then waits until question 1
     * has loaded.
     */
    private HeartHealthQtActivity openTest(String testId) {
        HeartHealthQtActivity qt = start(HeartHealthQtActivity.class, new Intent(app, HeartHealthQtActivity.class)
                .putExtra("test_id", testId).putExtra("user_id", ACCOUNT));
        assertTrue("first question", waitFor(() -> text(qt, R.id.txtQtIndex).equals("1")));
        return qt;
    }

    /** Taps option {@code pos} (MHT: 0 是, 1 否) and waits for the screen to move on by itself. */
    private void answer(HeartHealthQtActivity qt, int pos) {
        String before = text(qt, R.id.txtQtIndex);
        row(qt.findViewById(R.id.recyclerOption), pos).performClick();
        // On the last question the index does not advance, so the submit button becoming visible
        // also counts as moving on.
        assertTrue("moves on", waitFor(() -> !text(qt, R.id.txtQtIndex).equals(before)
                || qt.findViewById(R.id.btnSubmit).getVisibility() == View.VISIBLE));
    }

    /**
     * The submit button must be visible after the last answer, so the count of positions has to
     * match the test's six questions.
     */
    private void answerAll(HeartHealthQtActivity qt, int... positions) {
        for (int p : positions) {
            answer(qt, p);
        }
        assertEquals(View.VISIBLE, qt.findViewById(R.id.btnSubmit).getVisibility());
    }

    @Test
    public void list_answer_jump_and_submit() throws Exception {
        login("s2023001", "123456");
        HeartHealthActivity list = start(HeartHealthActivity.class);
        RecyclerView tests = list.findViewById(R.id.recycler);
        assertTrue(waitFor(() -> tests.getAdapter() != null && tests.getAdapter().getItemCount() == 2));
        assertEquals("心理健康诊断测验(MHT)", rowText(row(tests, 0), R.id.txtTestName));
        row(tests, 1).performClick();
        // The second test is refused until the first one is done, and the dialog is dismissed
        // before the first test is opened.
        ok(waitForDialog("请按顺序完成上面的量表!"));
        row(tests, 0).performClick();
        HeartHealthQtActivity qt = next(list, HeartHealthQtActivity.class);
        assertTrue(waitFor(() -> text(qt, R.id.txtQtIndex).equals("1")));
        assertEquals("你夜里睡觉时，是否总想着明天的功课？", text(qt, R.id.txtQt));

        // Traced as 是 = 1 and 否 = 0, and with question 3 changed to 是 below, these answers give
        // datalist1 "1,0,1,0,0,1".
        answerAll(qt, 0, 1, 1, 1, 1, 0);
        // jump back to question 3 by its number and change the answer to 是
        click(qt, R.id.btnViewQt);
        // The question-index dialog lists the questions by number, and its row 2 jumps to question
        // 3.
        AlertDialog index = ShadowAlertDialog.getLatestAlertDialog();
        row(index.findViewById(R.id.recyclerViewDialog), 2).performClick();
        assertEquals("3", text(qt, R.id.txtQtIndex));
        answer(qt, 0);
        click(qt, R.id.btnSubmit);

        // A successful submit closes the question screen by itself.
        assertTrue(waitFor(qt::isFinishing));
        JSONObject sent = last("mhtanswers");
        assertEquals("1,0,1,0,0,1", sent.getString("datalist1"));
        // datalist holds one score|flag entry for each scale, built from the same answers.
        assertEquals("2|no,0|no,1|no", sent.getString("datalist"));
        // The list reloads only when the closed screen's result is passed back to it; after that
        // the first test shows as done.
        returnResult(list, qt);
        assertTrue(waitForToast("提交成功"));
        assertEquals("已完成", rowText(row(tests, 0), R.id.txtState));
    }

    @Test
    public void back_key_asks_before_leaving_the_list() {
        login("s2023001", "123456");
        HeartHealthActivity list = start(HeartHealthActivity.class);
        RecyclerView tests = list.findViewById(R.id.recycler);
        assertTrue(waitFor(() -> tests.getAdapter() != null && tests.getAdapter().getItemCount() == 2));
        // A down and an up event together make one back press.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse("the list stays until the leave is confirmed", list.isFinishing());
        ok(waitForDialog("确定放弃测评吗？"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void identical_answers_are_refused() {
        login("s2023001", "123456");
        HeartHealthQtActivity qt = openTest("501");
        // Six identical answers are refused before anything is sent.
        answerAll(qt, 1, 1, 1, 1, 1, 1);
        click(qt, R.id.btnSubmit);
        ok(waitForDialog("作答无效 请重新开始"));
        // After a refusal the screen restarts at question 1 with submit hidden, so a second full
        // round is needed.
        assertEquals("1", text(qt, R.id.txtQtIndex));
        assertEquals(View.GONE, qt.findViewById(R.id.btnSubmit).getVisibility());
        assertNull(StubServer.lastCall("MHT"));
    }

    @Test
    public void refused_by_the_lie_scale_then_accepted_on_the_same_screen_with_fresh_scale_scores() throws Exception {
        login("s2023001", "123456");
        HeartHealthQtActivity qt = openTest("501");
        // Answering 是 to both lie-scale questions makes the submit invalid, just as identical
        // answers do.
        answerAll(qt, 0, 1, 1, 1, 0, 0); // 是 to both questions of the lie scale (5, 6)
        click(qt, R.id.btnSubmit);
        ok(waitForDialog("作答无效 请重新开始"));

        // Only this second round reaches the server: with 1 = 是, 否 gives 0 and 是 gives 1, which
        // reads "0,1,0,0,1,0".
        answerAll(qt, 1, 0, 1, 1, 0, 1);
        click(qt, R.id.btnSubmit);
        assertTrue(waitFor(qt::isFinishing));
        JSONObject sent = last("mhtanswers");
        assertEquals("0,1,0,0,1,0", sent.getString("datalist1"));
        assertEquals("0|no,1|no,1|no", sent.getString("datalist"));
    }

    @Test
    public void failed_submit_is_kept_and_sent_later() throws Exception {
        login("s2023001", "123456");
        // Any entry in the mhtoutage table makes the stub fail MHT submits.
        StubServer.withState(s -> ((java.util.List) s.table("mhtoutage")).add("down"));
        HeartHealthQtActivity qt = openTest("501");
        answerAll(qt, 0, 1, 1, 1, 1, 0);
        click(qt, R.id.btnSubmit);
        ok(waitForDialog("提交失败，已缓存到本地,请稍后再试"));
        assertTrue(qt.isFinishing());
        // The failed submit closes the screen but stores no row on the server.
        assertEquals(0, count("mhtanswers", r -> true));

        // the service is back; ten minutes on, the kept answers can be sent as they are
        StubServer.withState(s -> s.table("mhtoutage").clear());
        // The cached submit time is set 11 minutes back, past the ten-minute mark, so the kept
        // answers can be sent.
        SubmitCache.setSubmitTime(app, "501", String.valueOf(System.currentTimeMillis() - 11 * 60 * 1000));
        HeartHealthQtActivity again = openTest("501");
        // Reopening the same test restores the kept answers, so submit is visible at once without
        // any answering.
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnSubmit).getVisibility());
        click(again, R.id.btnSubmit);
        assertTrue(waitFor(again::isFinishing));
        // The kept answers 0, 1, 1, 1, 1, 0 are sent as "1,0,0,0,0,1".
        assertEquals("1,0,0,0,0,1", last("mhtanswers").getString("datalist1"));
    }
}
