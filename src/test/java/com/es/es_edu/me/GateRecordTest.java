/*
 * Checks gate in/out records seen from the study tab. A paid parent sees two records, entry before
 * exit. A teacher goes from a class list to a student list to that student's records. A teacher of
 * another class gets NONE_DATA for the student list. The last test seeds records for today and the
 * first of the month and switches the type spinner to the month view. The helper monthAsked reads
 * the stub's last getIoList request to tell when that switch took effect.
 */
package com.es.es_edu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.entity.IoEntity;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.MainStudyActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.io.ChsStudentActivity;
import com.es.es_edu.ui.me.io.IoInfoActivity;
import com.es.es_edu.ui.me.io.IoListActivity;
import com.es.es_edu.ui.myclass.ChooseClassActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** School gate in/out records: a parent sees his child's; a teacher picks a student of his class; the list by today and month. */
public class GateRecordTest extends MeTestBase {

    /**
     * Reads the entry or exit label of the IoEntity behind a list row.
     */
    private static String type(ListView list, int row) {
        return ((IoEntity) list.getAdapter().getItem(row)).getType();
    }

    @Test
    public void parent_sees_the_childs_records_oldest_first() {
        // The parent account is marked as paid with a far expiry before logging in, so the paid
        // state is in place when the session starts.
        StubServer.setPaid("p002", true, "2099-12-31");
        login("p002", "123456");
        IoInfoActivity io = openFromTab(MainStudyActivity.class, "access", IoInfoActivity.class);
        ListView list = ((PullToRefreshListView) io.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitForRows(list, 2);
        assertEquals("进校", type(list, 0));
        assertEquals("离校", type(list, 1));
        assertEquals("李明", ((IoEntity) list.getAdapter().getItem(1)).getUserName());
    }

    @Test
    public void teacher_picks_a_student_of_his_class() {
        login("t001", "123456");
        ChooseClassActivity classes = openFromTab(MainStudyActivity.class, "access", ChooseClassActivity.class);
        ListView cls = classes.findViewById(R.id.listViewClass);
        assertTrue(waitFor(() -> cls.getAdapter() != null && cls.getAdapter().getCount() > 0));
        // Finds the row of class 701 by id, because the row order of the class list is not fixed.
        int c = -1;
        for (int i = 0; i < cls.getAdapter().getCount(); i++) {
            if (((Class_Entity) cls.getAdapter().getItem(i)).getId().equals("701")) {
                c = i;
            }
        }
        tapRow(cls, c);
        ChsStudentActivity students = next(classes, ChsStudentActivity.class);
        ListView list = students.findViewById(R.id.listView);
        waitForRows(list, 3);
        int li = -1;
        // Only the first three rows are searched, which matches the three students waited for
        // above.
        for (int i = 0; i < 3; i++) {
            if (((UserInfo_Entity) list.getAdapter().getItem(i)).getName().equals("李明")) {
                li = i;
            }
        }
        tapRow(list, li);
        IoInfoActivity io = next(students, IoInfoActivity.class);
        ListView records = ((PullToRefreshListView) io.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitForRows(records, 2);
        assertEquals("离校", type(records, 1));
    }

    @Test
    public void a_teacher_of_another_class_sees_no_records() {
        login("t002", "123456"); // teaches 701 and 801, not 702
        ChsStudentActivity students = start(ChsStudentActivity.class,
                new Intent(app, ChsStudentActivity.class).putExtra("classID", "702"));
        // The call name is matched exactly as the stub server records it.
        assertTrue(waitFor(() -> StubServer.lastCall("getSutdentList") != null));
        assertEquals("NONE_DATA", StubServer.lastCall("getSutdentList").reply);
    }

    @Test
    public void records_by_today_and_month() throws Exception {
        // One record is made now and another at 00:01 on the first of the month. On the 15th, for
        // example, the today view shows 1 row and the month view 2.
        Calendar now = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        Calendar first = (Calendar) now.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 1);
        // On the first of the month both times fall on today, so the second record is skipped and
        // both views expect a single row.
        boolean otherDay = now.get(Calendar.DAY_OF_MONTH) != 1;
        addRow("access", new JSONObject().put("id", "10").put("toUserId", "30002").put("title", "王小雨 进校")
                .put("addDate", f.format(now.getTime())).put("acesstype", "进校").put("terminalno", "1号通道").toString());
        if (otherDay) {
            addRow("access", new JSONObject().put("id", "11").put("toUserId", "30001").put("title", "李明 离校")
                    .put("addDate", f.format(first.getTime())).put("acesstype", "离校").put("terminalno", "2号通道").toString());
        }
        login("t001", "123456");
        IoListActivity io = start(IoListActivity.class); // nothing in the app starts it: the host does
        ListView list = io.findViewById(R.id.listView);
        waitForRows(list, 1);
        assertEquals("王小雨", ((IoEntity) list.getAdapter().getItem(0)).getUserName());

        Spinner spn = io.findViewById(R.id.spnType);
        // Selecting the item may not reach the listener in time, so the listener is invoked
        // directly, at most twice, until a month request is seen.
        spn.setSelection(2);
        for (int tries = 0; tries < 2 && !monthAsked(); tries++) {
            spn.getOnItemSelectedListener().onItemSelected(spn, null, 2, 2);
            waitFor(GateRecordTest::monthAsked, 3000);
        }
        waitForRows(list, otherDay ? 2 : 1);
        assertTrue(monthAsked());
    }

    /**
     * A month request is recognised by the JSON fragma dateType month in the last getIoList
     * request body, and null means no request yet.
     */
    private static boolean monthAsked() {
        StubServer.Call c = StubServer.lastCall("getIoList");
        return c != null && c.sent.contains("\"dateType\":\"month\"");
    }
}
