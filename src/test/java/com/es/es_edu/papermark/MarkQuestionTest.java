/*
 * Marks question 13's answer sheets through the marking screen, checking each step against the
 * sheet rows that sheet() reads and, in places, against direct post() calls to the server.
 * openQuestion13 opens the first task and waits for the score buttons and the title, and tapScore
 * presses a score button by its label. Each test then scores, reports an exception sheet, or races
 * a second marker. It checks S1303 moving from picked to marked or exception, and S1304 being
 * picked next.
 */
package com.es.es_edu.papermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.papermark.LoadQuestionMarkActivity;
import com.es.es_edu.ui.study.papermark.MarkPermissonActivity;
import com.es.es_edu.ui.study.papermark.MarkScoreSetActivity;
import com.es.es_edu.ui.study.papermark.set.MarkExceptionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Marking a question: score the answer sheet, submit, the next one comes; an exception sheet leaves the queue. */
public class MarkQuestionTest extends PaperMarkTestBase {

    /** From the task list, 第13题 (two sub-questions, 4 and 6 points): the first queued sheet is loaded. */
    private LoadQuestionMarkActivity openQuestion13() throws Exception {
        // The first row of the task list is question 13.
        MarkPermissonActivity tasks = openTasks();
        ListView list = tasks.findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        LoadQuestionMarkActivity mark = next(tasks, LoadQuestionMarkActivity.class);
        ViewGroup scores = mark.findViewById(R.id.llOptMarkScore);
        // Five buttons cover scores 0 to 4 for the first sub-question, worth 4 points. The title's
        // count of 2 is the number of sheets read before this one.
        assertTrue("score buttons", waitFor(() -> scores.getChildCount() == 5));
        assertTrue("title", waitFor(() -> "解答题13-已阅2份".equals(((TextView) mark.findViewById(R.id.txtTitle)).getText().toString())));
        return mark;
    }

    private void tapScore(LoadQuestionMarkActivity mark, String score) {
        View b = child(mark.findViewById(R.id.llOptMarkScore), score);
        assertNotNull("score " + score, b);
        b.performClick();
        idle();
    }

    @Test
    public void markSheetThenNextOneComes() throws Exception {
        LoadQuestionMarkActivity mark = openQuestion13();
        assertTrue("first queued sheet picked", waitFor(() -> sheet("S1303").optString("status").equals("picked")));
        assertTrue("answer sheet shown", waitFor(() -> ((android.widget.ImageView) mark.findViewById(R.id.imgPaper)).getDrawable() != null));

        // a tick on the paper
        mark.findViewById(R.id.imgAddRightMark).performClick();
        // Works out the paper's centre inside the content view. The paper is centred vertically,
        // so it is shifted by half the spare height, never less than zero. For example, a content
        // height of 1000 and a paper height of 600 give a shift of 200 and a tap at y = 500.
        View paper = mark.findViewById(R.id.rlPaperParent);
        int contentH = mark.findViewById(R.id.rlContentView).getMeasuredHeight();
        int paperH = paper.getLayoutParams().height;
        int shift = Math.max(0, (contentH - paperH) / 2);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP with equal down and event times is enough to place the tick.
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, paper.getWidth() / 2f, shift + paperH / 2f, 0));
        idle();

        // Scoring 3 on 13-1 moves on to 13-2, whose buttons run from 0 to 6, so there are 7.
        tapScore(mark, "3");
        assertTrue("next sub-question's buttons (0..6)", waitFor(() -> ((ViewGroup) mark.findViewById(R.id.llOptMarkScore)).getChildCount() == 7));
        sleep(1100); // the marking time of a sheet may not be below 1 second
        tapScore(mark, "5");

        assertTrue("stored", waitFor(() -> sheet("S1303").optString("status").equals("marked")));
        JSONObject s = sheet("S1303");
        // The total is 3 + 5 = 8. scoreMark keeps one part per sub-question, and scoreJson begins
        // with the tick placed on the paper and ends with the last score.
        assertEquals("8", s.getString("score"));
        assertEquals("13-1:3|13-2:5|", s.getString("scoreMark"));
        JSONArray marks = new JSONArray(s.getString("scoreJson"));
        assertEquals("t", marks.getJSONObject(0).getString("t"));
        assertEquals("k", marks.getJSONObject(1).getString("t"));
        assertEquals("5", marks.getJSONObject(2).getString("s"));

        assertTrue("next sheet picked", waitFor(() -> sheet("S1304").optString("status").equals("picked")));
        // The read count in the title grows from 2 to 3 once the sheet is stored.
        assertTrue(waitFor(() -> "解答题13-已阅3份".equals(((TextView) mark.findViewById(R.id.txtTitle)).getText().toString())));
    }

    @Test
    public void exceptionSheetLeavesTheQueue() throws Exception {
        LoadQuestionMarkActivity mark = openQuestion13();
        assertTrue(waitFor(() -> sheet("S1303").optString("status").equals("picked")));

        // The settings grid's second item, 标异常卷, opens the exception form.
        mark.findViewById(R.id.imgSetting).performClick();
        MarkScoreSetActivity set = next(mark, MarkScoreSetActivity.class);
        GridView grid = set.findViewById(R.id.gridView);
        assertEquals("标异常卷", ((com.es.es_edu.entity.mark.MarkScoreSetEntity) grid.getAdapter().getItem(1)).getName());
        grid.performItemClick(null, 1, 1);
        MarkExceptionActivity exc = next(set, MarkExceptionActivity.class);
        ((RadioButton) exc.findViewById(R.id.radioBtnNotClear)).setChecked(true);
        exc.findViewById(R.id.btnSubmitExc).performClick();
        confirmDialog();
        // Results are handed back innermost first: the exception form to the settings screen, then
        // settings to the marking screen.
        returnResult(set, exc);
        returnResult(mark, set);

        assertTrue("reported", waitFor(() -> sheet("S1303").optString("status").equals("exception")));
        assertEquals("扫描不清楚", sheet("S1303").getString("reason"));
        assertTrue(waitFor(() -> "异常卷提交成功!".equals(dialogMessage())));
        assertTrue("next sheet picked", waitFor(() -> sheet("S1304").optString("status").equals("picked")));
        // The exception sheet counts toward the marker's total, which goes from the 2 already read
        // to 3.
        assertEquals("3", new JSONObject(post("markingStatistic", "{\"userId\":\"yj20001\",\"pid\":\"P1Q13\"}")).getString("data"));
    }

    @Test
    public void lastScoreWithinTheMinimumTimeIsRefused() throws Exception {
        LoadQuestionMarkActivity mark = openQuestion13();
        // Both scores are tapped with no pause, so the last one comes inside the one-second
        // minimum. The dialog refuses it and the sheet stays picked.
        tapScore(mark, "4");
        assertTrue(waitFor(() -> ((ViewGroup) mark.findViewById(R.id.llOptMarkScore)).getChildCount() == 7));
        tapScore(mark, "6");

        assertEquals("阅卷时间不能低于1秒!!!", dialogMessage());
        assertEquals("picked", sheet("S1303").getString("status"));
    }

    @Test
    public void aPickedSheetIsNotHandedToAnotherMarker() throws Exception {
        // A second marker logs in through post and picks first, taking S1303, so the app's marker
        // must be given S1304.
        post("doPhoneLogin", "{\"userId\":\"yj20002\",\"password\":\"yj654321\"}");
        String mine = new JSONObject(post("pickThePaper", "{\"userId\":\"yj20002\",\"pid\":\"P1Q13\"}")).getJSONObject("data").getString("sid");
        assertEquals("S1303", mine);

        openQuestion13();
        assertTrue(waitFor(() -> sheet("S1304").optString("status").equals("picked")));
        assertEquals("yj20001", sheet("S1304").getString("markerId"));
        assertEquals("yj20002", sheet("S1303").getString("markerId"));

        // The second marker tries to submit a score for S1304, which yj20001 holds. The server
        // answers code "false" and the sheet stays picked.
        JSONObject wrong = new JSONObject(post("submitMarkScore", "{\"userId\":\"yj20002\",\"pid\":\"P1Q13\",\"studentId\":\"S1304\","
                + "\"scoreMark\":\"13-1:1|13-2:1|\",\"scoreJson\":\"[]\"}"));
        assertEquals("false", wrong.getString("code"));
        assertEquals("picked", sheet("S1304").getString("status"));
    }
}
