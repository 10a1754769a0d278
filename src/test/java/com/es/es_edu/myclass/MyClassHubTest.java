/*
 * Tests how the My class hub routes each role. Each test starts from the Me tab's myclass tile. A
 * student's first row goes straight to class notices for class 701, while a teacher's first row
 * opens a class picker whose second class is 801. A third test changes the teacher's password on
 * the server. It expects the picker to get ILLEGAL_LOGIN, show the re-login toast and finish, then
 * start the login screen and send a logout.
 */
package com.es.es_edu.myclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainMeActivity;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myclass.ChooseClassActivity;
import com.es.es_edu.ui.myclass.MyClassActivity;
import com.es.es_edu.ui.myclass.notice.ClassNotice_Activity;

import org.junit.Test;

import stubserver.StubServer;

/** The My class hub: students and parents go to their own class, teachers pick a class. */
public class MyClassHubTest extends MyClassTestBase {

    @Test
    public void student_goesStraightToOwnClass() {
        StubServer.setPaid("s2023002", true, "2099-12-31");
        login("s2023002");
        MyClassActivity hub = openFromMeTab();
        ListView list = hub.findViewById(R.id.activity_my_class_listView);
        // The hub lists six entries; row 0 is the notices entry for both roles.
        assertTrue(listHas(list, 6));
        clickRow(list, 0);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(ClassNotice_Activity.class.getName(), i.getComponent().getClassName());
        assertEquals("701", i.getStringExtra("classID"));
    }

    @Test
    public void teacher_picksAClassFirst() {
        login("t002");
        MyClassActivity hub = openFromMeTab();
        ListView list = hub.findViewById(R.id.activity_my_class_listView);
        assertTrue(listHas(list, 6));
        clickRow(list, 0);
        ChooseClassActivity choose = startNext(ChooseClassActivity.class);
        ListView classes = choose.findViewById(R.id.listViewClass);
        assertTrue(listHas(classes, 2));
        // Row 1 is the second of the teacher's two classes, whose id is 801.
        clickRow(classes, 1);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(ClassNotice_Activity.class.getName(), i.getComponent().getClassName());
        assertEquals("801", i.getStringExtra("classID"));
    }

    @Test
    public void classPicker_passwordChangedElsewhere_logsOut() {
        login("t002");
        // The stored password is changed after login, so the picker's getClassesInfo call is
        // answered with ILLEGAL_LOGIN, as asserted below.
        StubServer.withState(s -> s.user("20002").password = "654321");
        ChooseClassActivity choose = start(ChooseClassActivity.class, new Intent(app, ChooseClassActivity.class)
                .putExtra("selectedType", "class_notice"));
        assertTrue(waitForToast("验证信息失效请重新登录！"));
        assertEquals("ILLEGAL_LOGIN", StubServer.lastCall("getClassesInfo").reply);
        assertTrue(choose.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(waitFor(() -> StubServer.lastCall("LogoutAction") != null));
    }

    /** The Me tab's "myclass" tile. */
    private MyClassActivity openFromMeTab() {
        // Tiles are matched by their trimmed tag rather than by position, so the myclass tile is
        // found wherever it sits in the grid.
        MainMeActivity me = start(MainMeActivity.class);
        AdapterView<?> grid = me.findViewById(R.id.gridView);
        // The grid fills after start, so the loop only runs once the adapter has items.
        assertTrue("Me tab loads", waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FctEntity) grid.getAdapter().getItem(i)).getTags().trim().equals("myclass")) {
                grid.performItemClick(null, i, i);
                return startNext(MyClassActivity.class);
            }
        }
        // Reached only when no tile carries the myclass tag.
        throw new AssertionError("no myclass tile");
    }
}
