/*
 * Checks the error-exercise book in the zone screen. A student opens the two-row list, in a fixed
 * order, and then one exercise's title, content, method and answer. A teacher does not get the
 * button at all.
 */
package com.es.es_edu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.es.es_edu.entity.HomeWork_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.MyErExmDetailActivity;
import com.es.es_edu.ui.me.MyErExmListActivity;
import com.es.es_edu.ui.me.MyZoneActivity;

import org.junit.Test;

/** A student's own error exercises (Me -> my zone -> 错题库): the list, one exercise's question, analysis and answer. */
public class ErrorExerciseTest extends MeTestBase {

    @Test
    public void student_opens_an_error_exercise() {
        login("s2023001", "123456");
        MyZoneActivity zone = openFromMe("myzone", MyZoneActivity.class);
        click(zone, R.id.btnErrorExam);
        MyErExmListActivity list = next(zone, MyErExmListActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        // The list loads in the background, so the test waits for both rows before reading their
        // order.
        waitForRows(rows, 2);
        assertEquals("语文：背诵《春》第一段", ((HomeWork_Entity) rows.getAdapter().getItem(0)).getTitle());
        assertEquals("数学：一元一次方程练习", ((HomeWork_Entity) rows.getAdapter().getItem(1)).getTitle());

        tapRow(rows, 1);
        MyErExmDetailActivity detail = next(list, MyErExmDetailActivity.class);
        // The answer field is awaited first because the detail loads in the background, and the
        // other fields are then read without waiting.
        assertTrue(waitFor(() -> text(detail, R.id.txtAnswer).equals("第1题 x=3；第2题 x=-2。")));
        assertEquals("数学：一元一次方程练习", text(detail, R.id.txtTitle));
        assertEquals("课本第45页1-10题。", text(detail, R.id.txtContent));
        assertEquals("移项后合并同类项，再把系数化为1。", text(detail, R.id.txtMethod));
    }

    @Test
    public void the_error_book_is_for_students_only() {
        login("t001", "123456");
        MyZoneActivity zone = openFromMe("myzone", MyZoneActivity.class);
        // The button is GONE rather than disabled, so it takes no room on a teacher's screen.
        assertEquals(View.GONE, zone.findViewById(R.id.btnErrorExam).getVisibility());
    }
}
