/*
 * Opens every grid item on the Message, Study, Resource and Me tabs, and every item in the
 * all-functions hall. For the teacher, each item must start a screen the app declares. A guest and
 * an unpaid student are blocked by a toast instead. The tabs are reached through the frame by tag,
 * the items are tapped with tap, which returns the started intent or null, and the grid size is
 * compared with what the stub server returns for the user and page.
 */
package com.es.es_edu.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.AdapterView;

import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.MainMeActivity;
import com.es.es_edu.ui.MainMessageActivity;
import com.es.es_edu.ui.MainResourceActivity;
import com.es.es_edu.ui.MainStudyActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.main.AllFunctionActivity;
import com.es.es_edu.ui.syssetting.SystemSetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.User;
import stubserver.handlers.ShellHandlers;

/** The Message/Study/Resource/Me grids and the all-functions hall open their screens, behind the guest and renewal checks. */
public class FunctionGridTest extends MainFrameTestBase {

    /**
     * TABS and SCREENS run in parallel: tab p is page p + 2 on the server, so main_msg is page 2
     * and main_me is page 5.
     */
    private static final String[] TABS = {"main_msg", "main_study", "main_res", "main_me"};
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] SCREENS = new Class[] {MainMessageActivity.class,
            MainStudyActivity.class, MainResourceActivity.class, MainMeActivity.class};

    /** Every item taps to a declared screen; returns how many opened one. */
    private int tapAll(AdapterView<?> grid) throws Exception {
        // A tap that starts nothing returns null and is not counted, so the caller compares the
        // count with the item total.
        int opened = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Intent in = tap(grid, i);
            if (in != null) {
                // getActivityInfo throws for a component the manifest does not declare, and that
                // fails the test.
                assertNotNull(app.getPackageManager().getActivityInfo(in.getComponent(), PackageManager.GET_META_DATA));
                opened++;
            }
        }
        return opened;
    }

    @Test
    public void teacher_everyGridItemAndHallItemOpensADeclaredScreen() throws Exception {
        User t = login("t001");
        MainFrameActivity frame = loginToFrame(t);
        for (int p = 0; p < TABS.length; p++) {
            Activity tab = startTab(frame, TABS[p], SCREENS[p]);
            AdapterView<?> grid = tab.findViewById(R.id.gridView);
            waitForItems(grid);
            // The grid must show exactly the items the server lists for this user and page.
            assertEquals(ShellHandlers.functionsFor(StubServer.state(), t, p + 2).size(), grid.getAdapter().getCount());
            // Every item on the teacher's grid must open a screen, so the opened count equals the
            // item count.
            assertEquals("page " + (p + 2), grid.getAdapter().getCount(), tapAll(grid));
        }
        AllFunctionActivity hall = start(AllFunctionActivity.class);
        AdapterView<?> list = hall.findViewById(R.id.listView);
        waitForItems(list);
        // The hall loads its items through getNewSysFunction.
        assertEquals("getNewSysFunction", StubServer.lastCall("getNewSysFunction").action);
        assertEquals(list.getAdapter().getCount(), tapAll(list));
    }

    @Test
    public void guest_blockedFromGuestHiddenItem() throws Exception {
        MainFrameActivity frame = loginToFrame(login("guest"));
        MainMessageActivity msg = startTab(frame, "main_msg", MainMessageActivity.class);
        AdapterView<?> grid = msg.findViewById(R.id.gridView);
        waitForItems(grid);
        // A guest's tap on a hidden item starts nothing and only shows the toast.
        assertNull(tap(grid, positionOf(grid, "myleavemsg")));
        assertEquals("游客无法使用该功能！", ShadowToast.getTextOfLatestToast());
        assertNotNull("open items still open", tap(grid, positionOf(grid, "notice")));
    }

    @Test
    public void unpaidStudent_mustRenew_onGridsAndInHall() throws Exception {
        MainFrameActivity frame = loginToFrame(login("s2023001"));
        homeWithPoll(frame); // the poll brings payStatus needToPay
        MainStudyActivity study = startTab(frame, "main_study", MainStudyActivity.class);
        AdapterView<?> grid = study.findViewById(R.id.gridView);
        waitForItems(grid);
        // Once the poll has marked the account for payment, a paid item starts nothing and asks
        // for renewal.
        assertNull(tap(grid, positionOf(grid, "myhomework")));
        assertEquals("请续费才能使用！", ShadowToast.getTextOfLatestToast());

        AllFunctionActivity hall = start(AllFunctionActivity.class);
        AdapterView<?> list = hall.findViewById(R.id.listView);
        waitForItems(list);
        // The toast is cleared so that the next check sees the hall's toast and not the one from
        // the grid.
        ShadowToast.reset();
        assertNull(tap(list, positionOf(list, "myclass")));
        assertEquals("请续费才能使用！", ShadowToast.getTextOfLatestToast());
        // The settings item still opens for an unpaid student.
        Intent set = tap(list, positionOf(list, "setting"));
        assertEquals(SystemSetActivity.class.getName(), set.getComponent().getClassName());
    }
}
