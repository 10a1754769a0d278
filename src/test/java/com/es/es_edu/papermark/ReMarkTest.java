/*
 * Exercises re-marking of sheets that are already marked. Each test opens the second task row, the
 * 查卷回评 variant, and reads the paper's score boxes through boxes. The tests move between sheets by
 * the sheet list screen, the spinner and the next button. They then read the stored sheet back
 * through sheet for the total, per-sub-question marks, remark count and status, or check that
 * nothing was submitted.
 */
package com.es.es_edu.papermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.es.es_edu.entity.mark.PaperEntity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.papermark.LoadBackMarkActivity;
import com.es.es_edu.ui.study.papermark.MarkPermissonActivity;
import com.es.es_edu.ui.study.papermark.ShowAllBakMarkListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Re-marking: the marked sheets, pick one, change a score, submit. */
public class ReMarkTest extends PaperMarkTestBase {

    /** The score boxes on the paper, in sub-question order. */
    private static List<String> boxes(LoadBackMarkActivity a) {
        // Only EditText children of the board count and other views are skipped, so the list holds
        // one entry per sub-question box, in child order.
        ViewGroup board = a.findViewById(R.id.rlPaperMarkBoard);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) {
            if (board.getChildAt(i) instanceof EditText) {
                l.add(((EditText) board.getChildAt(i)).getText().toString());
            }
        }
        return l;
    }

    @Test
    public void pickAMarkedSheetAndChangeItsScore() throws Exception {
        MarkPermissonActivity tasks = openTasks();
        ListView list = tasks.findViewById(R.id.listView);
        assertEquals("第13题(查卷回评)", rowText(list, 1, R.id.txtName));
        list.performItemClick(null, 1, 1);
        LoadBackMarkActivity back = next(tasks, LoadBackMarkActivity.class);
        // The first marked sheet shows 3 and 4; the spinner lists both marked sheets.
        assertTrue("first marked sheet shown", waitFor(() -> boxes(back).equals(List.of("3", "4"))));
        assertEquals(2, ((Spinner) back.findViewById(R.id.spinnerQtIndex)).getAdapter().getCount());

        back.findViewById(R.id.btnShowAllPaper).performClick();
        ShowAllBakMarkListActivity all = next(back, ShowAllBakMarkListActivity.class);
        GridView grid = all.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Picking position 1 and returning the grid's result to the re-marking screen loads the
        // second sheet, fetched by pickupBackPaperA for S1302.
        grid.performItemClick(null, 1, 1);
        returnResult(back, all);
        assertTrue("second sheet shown", waitFor(() -> boxes(back).equals(List.of("4", "6"))));
        assertEquals("S1302", sent("pickupBackPaperA").getString("sid"));

        ViewGroup scores = back.findViewById(R.id.llOptMarkScore);
        // Score button 2 overwrites only the first box (4 becomes 2, 6 stays), so the stored total
        // is 2 + 6 = 8 and scoreMark lists each sub-question as 13-n:score followed by a bar.
        child(scores, "2").performClick();
        assertEquals(List.of("2", "6"), boxes(back));
        back.findViewById(R.id.btnSubmitBackMark).performClick();

        // remarkCount reaching 1 shows that the submit was stored; the sheet is then read again
        // for the other fields.
        assertTrue("stored", waitFor(() -> sheet("S1302").optInt("remarkCount") == 1));
        JSONObject s = sheet("S1302");
        assertEquals("8", s.getString("score"));
        assertEquals("13-1:2|13-2:6|", s.getString("scoreMark"));
        assertEquals("marked", s.getString("status"));
    }

    @Test
    public void choosingAnotherSheetInTheSpinnerKeepsEachSheetsScore() throws Exception {
        MarkPermissonActivity tasks = openTasks();
        ((ListView) tasks.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        LoadBackMarkActivity back = next(tasks, LoadBackMarkActivity.class);
        assertTrue(waitFor(() -> boxes(back).equals(List.of("3", "4"))));

        Spinner sheets = back.findViewById(R.id.spinnerQtIndex);
        sheets.setSelection(1);
        assertTrue("second sheet shown", waitFor(() -> boxes(back).equals(List.of("4", "6"))));
        // The spinner item is the PaperEntity itself; the second sheet's total is 4 + 6 = 10.
        assertEquals("10", ((PaperEntity) sheets.getItemAtPosition(1)).getScore());

        child(back.findViewById(R.id.llOptMarkScore), "2").performClick();
        back.findViewById(R.id.btnSubmitBackMark).performClick();
        assertTrue("stored", waitFor(() -> sheet("S1302").optInt("remarkCount") == 1));
        // After a spinner switch, the stored scoreJson of S1302 must not hold the first sheet's
        // mark.
        assertFalse("no mark of the first sheet", sheet("S1302").getString("scoreJson").contains("\"t\":\"t\""));
    }

    @Test
    public void unchangedSheetIsNotSubmitted() throws Exception {
        MarkPermissonActivity tasks = openTasks();
        ((ListView) tasks.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        LoadBackMarkActivity back = next(tasks, LoadBackMarkActivity.class);
        assertTrue(waitFor(() -> boxes(back).equals(List.of("3", "4"))));

        // Moving on without touching a score must send no submitBackMarkScore call, and S1301
        // keeps remarkCount 0 (optInt also gives 0 if the field is absent).
        back.findViewById(R.id.btnPickNextQt).performClick();
        assertTrue("next sheet shown", waitFor(() -> boxes(back).equals(List.of("4", "6"))));
        for (stubserver.StubServer.Call c : stubserver.StubServer.calls()) {
            assertTrue(!c.path.endsWith("submitBackMarkScore.edu"));
        }
        assertEquals(0, sheet("S1301").optInt("remarkCount"));
    }
}
