/*
 * Drives the usage-statistics screens as a logged-in user against the stub server and checks what
 * each one shows. The manager test opens the summary from the Me page and taps through one user's
 * login list to a single login's detail. It then opens the online-user list and the per-type list
 * from that same summary activity. Each follow-on screen is fetched with next(...) from the
 * activity that launched it. A second test starts the per-school online list directly with the
 * extras it reads, and a third checks that the server answers a teacher's requests with NONE_DATA.
 */
package com.es.es_edu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.es.es_edu.entity.StatisticsEntity;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.statistics.OnLineListActivity;
import com.es.es_edu.ui.me.statistics.OnLinePersonActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.es.es_edu.ui.me.statistics.PersonStatistcsActivity;
import com.es.es_edu.ui.me.statistics.StatistcsDtlActivity;
import com.es.es_edu.ui.me.statistics.StatistcsPsnInfoActivity;
import com.es.es_edu.ui.me.statistics.StatisticsActivity;

import org.junit.Test;

import stubserver.StubServer;

/** Usage statistics (Me -> 统计, managers): counts, users by online time, one user's logins, online users, users per type. */
public class StatisticsTest extends MeTestBase {

    @Test
    public void manager_reads_the_usage_statistics() {
        // The account matters because the stub server answers by who is logged in: the third test
        // gets NONE_DATA for a teacher, and the admin is counted among the online users here.
        login("admin", "admin123");
        StatisticsActivity stat = openFromMe("statistics", StatisticsActivity.class);
        // online: 张伟 and 李卫东 (open logins) and the admin himself; logged in: those with logins and the admin
        assertTrue(waitFor(() -> text(stat, R.id.tvOnLineNum).equals("3 人")));
        assertTrue(waitFor(() -> text(stat, R.id.tvLoginedNum).equals("4 人")));
        ListView users = stat.findViewById(R.id.listView);
        // The rows come from a background request, so the test waits for all three before it reads
        // adapter items, which would not exist yet.
        waitForRows(users, 3);
        // Row order comes from the server reply, so the test pins the first two rows by name
        // rather than by count.
        StatisticsEntity top = (StatisticsEntity) users.getAdapter().getItem(0);
        assertEquals("李明", top.getUserName());
        StatisticsEntity zhang = (StatisticsEntity) users.getAdapter().getItem(1);
        assertEquals("张伟", zhang.getUserName());
        assertEquals("2", zhang.getLoginCount());
        // Online time reaches the entity as a formatted hours-and-minutes string, so it is
        // compared as text, not as a number.
        assertEquals("2小时15分钟", zhang.getOnLineTime());

        // 张伟's logins, then one login's detail
        tapRow(users, 1);
        // Tapping row 1 makes the summary start the detail screen, and next() returns that started
        // activity so it is running for the checks below.
        StatistcsDtlActivity dtl = next(stat, StatistcsDtlActivity.class);
        ListView logins = dtl.findViewById(R.id.listView);
        waitForRows(logins, 2);
        // Row index 1 is this user's second login, and the values checked below belong to that one
        // login only.
        tapRow(logins, 1);
        StatistcsPsnInfoActivity one = next(dtl, StatistcsPsnInfoActivity.class);
        assertEquals("张伟", text(one, R.id.tvName));
        assertEquals("2025-10-19 20:00:00", text(one, R.id.tvLoginTime));
        assertEquals("45分钟", text(one, R.id.tvOnLineTime));
        assertEquals("Android 13", text(one, R.id.tvDevice));
        // The IP field holds the screen's "unknown" text for this login.
        assertEquals("未知", text(one, R.id.tvIP));

        // who is online now
        click(stat, R.id.llViewOnline);
        // The online list is launched from the summary, not from the detail screens, so next() is
        // given stat as the launcher.
        OnLinePersonActivity online = next(stat, OnLinePersonActivity.class);
        ListView on = online.findViewById(R.id.listView);
        waitForRows(on, 3);
        assertEquals("周明远", ((UserInfo_Entity) on.getAdapter().getItem(0)).getName());

        // accounts per user type
        click(stat, R.id.llViewSysUser);
        PersonStatistcsActivity types = next(stat, PersonStatistcsActivity.class);
        ListView perType = types.findViewById(R.id.listView);
        // Five user types come back, and index 2 is the student type with five accounts.
        waitForRows(perType, 5);
        UserInfo_Entity students = (UserInfo_Entity) perType.getAdapter().getItem(2);
        assertEquals("学生", students.getUserType());
        assertEquals("5", students.getCount());
    }

    @Test
    public void online_list_by_school() {
        login("admin", "admin123");
        // nothing in the app starts it: the host does, with the extras it reads
        OnLineListActivity online = start(OnLineListActivity.class, new Intent(app, OnLineListActivity.class)
                .putExtra("s_key", "k1").putExtra("school_id", "1001"));
        // PullToRefreshListView wraps a plain ListView, and getRefreshableView returns that inner
        // list, whose adapter holds the StatisticsEntity rows.
        ListView list = ((PullToRefreshListView) online.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitForRows(list, 3);
        assertEquals("周明远", ((StatisticsEntity) list.getAdapter().getItem(0)).getUserName());
        assertEquals("2", ((StatisticsEntity) list.getAdapter().getItem(1)).getLoginCount());
    }

    @Test
    public void statistics_are_for_managers_only() {
        login("t001", "123456");
        start(StatisticsActivity.class); // a teacher has no statistics tile: the screen started directly
        // lastCall stays null until the screen's request reaches the stub, so the test waits for
        // it before reading the reply.
        assertTrue(waitFor(() -> StubServer.lastCall("OnLineTimeList") != null));
        assertEquals("NONE_DATA", StubServer.lastCall("OnLineTimeList").reply);
        // The school-list request is refused as well, so both of the screen's data sources return
        // NONE_DATA for a teacher.
        assertEquals("NONE_DATA", StubServer.lastCall("getSchoolList").reply);
    }
}
