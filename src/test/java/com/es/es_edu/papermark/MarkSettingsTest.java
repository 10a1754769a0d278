/*
 * Drives the marking settings screens and checks that the chosen values persist. openSettings
 * walks from the task list into the first task's marking screen, waits for its score bar, then
 * opens the settings grid. It hands the marking activity back through a one-element array so a
 * test can later feed a result back to it. tapItem picks a grid cell by its entity name, and texts
 * flattens a group's labels into a comma list for the assertions. Each test checks both the stored
 * value (ScoreStore or the server's calls) and what a freshly started screen shows.
 */
package com.es.es_edu.papermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.papermark.LoadQuestionMarkActivity;
import com.es.es_edu.ui.study.papermark.MarkPermissonActivity;
import com.es.es_edu.ui.study.papermark.MarkScoreSetActivity;
import com.es.es_edu.ui.study.papermark.set.MarkSettingActivity;
import com.es.es_edu.ui.study.papermark.set.MarkToolSetActivity;
import com.es.es_edu.ui.study.papermark.set.SetDirectHVActivity;
import com.es.es_edu.ui.study.papermark.set.ViewPaperAnswerActivity;
import com.es.es_edu.ui.study.papermark.set.ViewPaperInfoActivity;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import common.ScoreStore;

import org.junit.Test;

/** The marking settings: score steps and common scores, direction, tools, reference answer, paper info. */
public class MarkSettingsTest extends PaperMarkTestBase {

    /** The settings grid opened from the marking screen of 第13题. */
    private MarkScoreSetActivity openSettings(LoadQuestionMarkActivity[] markOut) {
        // Goes through the base class login and task list; the first row is clicked next and is
        // treated as the marking screen of 第13题.
        MarkPermissonActivity tasks = openTasks();
        ((ListView) tasks.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // next takes the activity the previous one launched, so the row click must come before it.
        LoadQuestionMarkActivity mark = next(tasks, LoadQuestionMarkActivity.class);
        ViewGroup scores = mark.findViewById(R.id.llOptMarkScore);
        // Waits until the score bar has been filled from the server; five buttons is what this
        // fixture's question shows, and the same bar is checked again after the step change.
        assertTrue(waitFor(() -> scores.getChildCount() == 5));
        // Stored before the settings open so the caller can route the settings result back into
        // this activity with returnResult.
        markOut[0] = mark;
        mark.findViewById(R.id.imgSetting).performClick();
        return next(mark, MarkScoreSetActivity.class);
    }

    /**
     * Scans the grid adapter for the MarkScoreSetEntity whose name matches and clicks that
     * position, passing it as the id too; a name that matches no cell fails the test with an
     * AssertionError instead of doing nothing.
     */
    private static void tapItem(MarkScoreSetActivity set, String name) {
        GridView grid = set.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((com.es.es_edu.entity.mark.MarkScoreSetEntity) grid.getAdapter().getItem(i)).getName().equals(name)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Step 2 on a question out of 4 makes the preview 0,2,4. Common scores are added as 2.5 then 1
     * and are expected back as 1,2.5, so the stored list is sorted. The reopened screen gets
     * current_step 1 while 2 is stored, so the highlighted button must come from storage.
     */
    @Test
    public void scoreStepAndCommonScoresAreKept() {
        LoadQuestionMarkActivity[] mark = new LoadQuestionMarkActivity[1];
        MarkScoreSetActivity set = openSettings(mark);
        tapItem(set, "打分设置");
        MarkSettingActivity setting = next(set, MarkSettingActivity.class);
        ViewGroup steps = setting.findViewById(R.id.llSetScoreStep);
        child(steps, "2").performClick();
        assertEquals("0,2,4", texts(setting.findViewById(R.id.llShowStep)));
        ((RadioButton) setting.findViewById(R.id.radioFastMark)).setChecked(true);
        ((android.widget.EditText) setting.findViewById(R.id.editTextScore)).setText("2.5");
        setting.findViewById(R.id.btnAddCommonScore).performClick();
        ((android.widget.EditText) setting.findViewById(R.id.editTextScore)).setText("1");
        setting.findViewById(R.id.btnAddCommonScore).performClick();
        setting.findViewById(R.id.btnConfigSet).performClick();
        // Results are fed back innermost first: the grid gets the settings result before the
        // marking screen gets the grid's, which makes the marking screen redraw its bar.
        returnResult(set, setting);
        returnResult(mark[0], set);

        assertEquals("2", ScoreStore.getScoreStep(app, "P1Q13"));
        assertEquals("1,2.5", ScoreStore.getCommonScores(app, "P1Q13"));
        // waitFor is needed because the bar is rebuilt only after the result arrives.
        assertTrue("score bar in steps of 2", waitFor(() -> "0,2,4".equals(texts(mark[0].findViewById(R.id.llOptMarkScore)))));

        Intent again = new Intent(app, MarkSettingActivity.class).putExtra("_pid", "P1Q13")
                .putExtra("current_max_score", "4.0").putExtra("current_step", "1");
        MarkSettingActivity reopened = start(MarkSettingActivity.class, again);
        Button chosen = (Button) child(reopened.findViewById(R.id.llSetScoreStep), "2");
        // The selected step is recognised by its dark green ColorDrawable background.
        assertEquals(app.getResources().getColor(R.color.color_dark_green), ((ColorDrawable) chosen.getBackground()).getColor());
        assertEquals("1,2.5", texts(reopened.findViewById(R.id.llCommonScore)));
    }

    /**
     * Orientation starts as landscape and tools as hidden; each is changed, confirmed, and the
     * activity is started afresh so the saved state is read back.
     */
    @Test
    public void directionAndToolsAreKept() {
        SetDirectHVActivity direct = start(SetDirectHVActivity.class);
        assertTrue(((RadioButton) direct.findViewById(R.id.radioLand)).isChecked());
        ((RadioGroup) direct.findViewById(R.id.radioGroup)).check(R.id.radioPort);
        direct.findViewById(R.id.btnConfig).performClick();
        assertEquals("port", ScoreStore.getOrientation(app));
        assertTrue(((RadioButton) start(SetDirectHVActivity.class).findViewById(R.id.radioPort)).isChecked());

        MarkToolSetActivity tools = start(MarkToolSetActivity.class);
        assertTrue(((RadioButton) tools.findViewById(R.id.radioHide)).isChecked());
        // Clicking the llShow container instead of the radio button checks that the whole row
        // selects the show option.
        tools.findViewById(R.id.llShow).performClick();
        ((CheckBox) tools.findViewById(R.id.checkBoxPreMark)).setChecked(false);
        tools.findViewById(R.id.btnConfigSet).performClick();
        MarkToolSetActivity reopened = start(MarkToolSetActivity.class);
        assertTrue(((RadioButton) reopened.findViewById(R.id.radioShow)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.checkBoxPreMark)).isChecked());
    }

    /**
     * The grid's answer item sends getPaperAnswer with flag 2, while opening paper info directly
     * sends it with flag 1; P1Q14 has no reference answer here, so the answer screen shows the
     * empty-answer toast.
     */
    @Test
    public void referenceAnswerAndPaperInfo() throws Exception {
        LoadQuestionMarkActivity[] mark = new LoadQuestionMarkActivity[1];
        MarkScoreSetActivity set = openSettings(mark);
        tapItem(set, "查看答案");
        next(set, ViewPaperAnswerActivity.class);
        assertTrue(waitForToast("成功!"));
        assertEquals("2", sent("getPaperAnswer").getString("flag"));

        Intent info = new Intent(app, ViewPaperInfoActivity.class).putExtra("_pid", "P1Q14");
        start(ViewPaperInfoActivity.class, info);
        // sent returns the latest call, which can still be the earlier flag-2 request; the lambda
        // retries until the flag-1 request appears and counts a JSON read failure as not yet.
        assertTrue(waitFor(() -> {
            try {
                return sent("getPaperAnswer").getString("flag").equals("1");
            } catch (Exception e) {
                return false;
            }
        }));
        assertTrue(waitForToast("成功!"));

        Intent answer = new Intent(app, ViewPaperAnswerActivity.class).putExtra("_pid", "P1Q14");
        start(ViewPaperAnswerActivity.class, answer);
        assertTrue("no answer for 第14题", waitForToast("暂无参考答案！"));
    }

    /**
     * Joins each child's text with commas and no trailing comma; an empty group yields an empty
     * string, and any child that is not a TextView fails the cast.
     */
    private static String texts(ViewGroup g) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(((android.widget.TextView) g.getChildAt(i)).getText());
        }
        return sb.toString();
    }
}
