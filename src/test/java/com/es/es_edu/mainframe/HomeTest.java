/*
 * Robolectric tests of the home tab, driven against the stub server. Each test seeds rows with
 * FrameHandlers.addRow, logs in through loginToFrame and creates the home poll service by hand. It
 * then checks what the getHomeMsg replies produce: the list entry's unread count and title, the
 * frame's Home badge, and a posted notification. Further tests cover clearing the count by opening
 * the entry, reloading the list when the server's functions change, releasing a destroyed home
 * screen from HomeMsgService, adding up chat counts, and deleting a chat. The entry and position
 * helpers look up adapter items for these checks.
 */
package com.es.es_edu.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.es.es_edu.entity.HomeMsg_Entity;
import com.es.es_edu.main.msgthread.HomeMsgService;
import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.MainHomeActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.schoolnotice.Main_SchoolNotice_Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.Times;
import stubserver.User;
import stubserver.handlers.FrameHandlers;

/** Home: the poll's unread counts on the entry, the Home badge and a notification; open clears; delete a chat. */
public class HomeTest extends MainFrameTestBase {

    /**
     * Scans the adapter from the top and returns the first item whose tag name equals tag or whose
     * friend ID equals friendId, or null if none matches. Because && binds tighter than ||, each
     * null-guarded test is grouped on its own, so passing null for one argument matches on the
     * other alone.
     */
    private static HomeMsg_Entity entry(ListView list, String tag, String friendId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            HomeMsg_Entity e = (HomeMsg_Entity) list.getAdapter().getItem(i);
            if (tag != null && tag.equals(e.getTagName()) || friendId != null && friendId.equals(e.getFriendID())) {
                return e;
            }
        }
        return null;
    }

    /**
     * Compares by identity (==), so it finds only the very entity object that entry returned, not
     * an equal copy; returns -1 when that object is no longer in the adapter.
     */
    private int position(ListView list, HomeMsg_Entity e) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == e) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void newNotice_showsCountBadgeAndNotification_openingClearsIt() throws Exception {
        User t = login("t001");
        FrameHandlers.addRow("notice", new JSONObject().put("id", "900").put("title", "运动会通知")
                .put("addDate", Times.now()).put("authorId", "10001").toString());
        MainFrameActivity frame = loginToFrame(t);
        MainHomeActivity home = homeWithPoll(frame);

        // Reads the unread count from the raw poll reply rather than from the UI, using the
        // sysFunction item whose id is "1". If no item matches, the count stays 0 and the
        // assertion below fails.
        JSONArray sys = new JSONObject(StubServer.lastCall("getHomeMsg").reply).getJSONArray("sysFunction");
        int noticeUnread = 0;
        for (int i = 0; i < sys.length(); i++) {
            if (sys.getJSONObject(i).getString("id").equals("1")) {
                noticeUnread = sys.getJSONObject(i).getInt("unReadCount");
            }
        }
        assertTrue(noticeUnread >= 1);
        ListView list = home.findViewById(R.id.listView1);
        HomeMsg_Entity notice = entry(list, "notice", null);
        assertNotNull(notice);
        // noticeUnread is reassigned inside the loop, so it is not effectively final; the lambda
        // needs this final copy. The entity keeps its count as a String, hence String.valueOf.
        int shown = noticeUnread;
        assertTrue(waitFor(() -> String.valueOf(shown).equals(notice.getUnReadCount())));
        assertEquals("运动会通知", notice.getTitle());

        TextView badge = frame.findViewById(R.id.txt_home_unread);
        assertTrue("Home badge", waitFor(() -> badge.getVisibility() == View.VISIBLE));
        // The badge can also count unread items from other entries, so it only has to be at least
        // the notice's count.
        int before = Integer.parseInt(badge.getText().toString());
        assertTrue(before >= noticeUnread);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean posted = false;
        // Passes only if some notification both carries the notice title as its text and names a
        // channel the manager knows; |= keeps a match once one is found.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            posted |= "运动会通知".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                    && nm.getNotificationChannel(n.getChannelId()) != null;
        }
        assertTrue("notification on a channel", posted);

        // open the entry: its count goes, the badge drops by it, the notice list opens
        int pos = position(list, notice);
        // Empties the started-activity queue so that getNextStartedActivity below returns the
        // screen this click opened.
        shadowOf(app).clearNextStartedActivities();
        // Builds the row view with no convertView and passes the position as the item id too, as a
        // real tap would.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
        assertEquals("0", notice.getUnReadCount());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Main_SchoolNotice_Activity.class.getName(), opened.getComponent().getClassName());
        // Opening the entry should lower the badge by the notice count. For example, before 3 and
        // noticeUnread 1 give after 2, so the badge must read "2"; if before equals noticeUnread,
        // after is 0 and the badge must be GONE.
        int after = before - noticeUnread;
        assertTrue(waitFor(() -> after == 0 ? badge.getVisibility() == View.GONE
                : badge.getText().toString().equals(String.valueOf(after))));
    }

    @Test
    public void newFunctionOnServer_reloadsHome_withoutASecondPollThread() throws Exception {
        MainFrameActivity frame = loginToFrame(login("t001"));
        // Built through an ActivityController instead of startTab so the test can pause and resume
        // the same home screen later.
        org.robolectric.android.controller.ActivityController<MainHomeActivity> c =
                org.robolectric.Robolectric.buildActivity(MainHomeActivity.class, tabIntent(frame, "main_home")).setup();
        MainHomeActivity home = c.get();
        ListView list = home.findViewById(R.id.listView1);
        waitForItems(list);

        // a function added on the server: a later poll's function count differs, the next resume reloads
        FrameHandlers.addRow("functions", "{\"id\":\"190\",\"page\":1,\"position\":9,\"name\":\"学校新闻\","
                + "\"tags\":\"news\",\"userTypes\":\"2\",\"guestShow\":true}");
        // The token from the first function load picks out this session's getHomeMsg calls from
        // any others in the call log.
        String token = new JSONObject(StubServer.awaitCall("getAppFunction", TIMEOUT_MS).sent).getString("tokenKey");
        startHomePoll();
        // two poll passes (20 s apart): the first one only takes the page's time
        assertTrue("two polls", waitFor(() -> StubServer.calls().stream()
                .filter(k -> k.action.equals("getHomeMsg") && k.sent.contains(token)).count() >= 2, 30_000));
        // Lets the background work from the second poll finish before the call count is taken, so
        // that count excludes anything that poll triggered.
        waitForBackground();
        // A snapshot of the function loads so far; the reload is proven only by a strictly higher
        // count after resume.
        long loads = StubServer.calls().stream().filter(k -> k.action.equals("getAppFunction")).count();
        c.pause().resume();
        assertTrue("reloaded", waitFor(() -> StubServer.calls().stream()
                .filter(k -> k.action.equals("getAppFunction")).count() > loads));
        waitForBackground();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((HomeMsg_Entity) list.getAdapter().getItem(i)).getFunctionName());
        }
        assertTrue(names.toString(), names.contains("学校新闻") && names.contains("通知公告"));
        // A null next started service means the reload did not ask for another poll service to
        // start.
        assertEquals("one poll per home screen", null, shadowOf(app).getNextStartedService());
    }

    /**
     * Checks that destroying the home screen clears the static reference HomeMsgService holds to
     * it.
     */
    @Test
    public void finishedHomeScreen_isNotKeptByThePollService() throws Exception {
        MainFrameActivity frame = loginToFrame(login("t001"));
        org.robolectric.android.controller.ActivityController<MainHomeActivity> c =
                org.robolectric.Robolectric.buildActivity(MainHomeActivity.class, tabIntent(frame, "main_home")).setup();
        startHomePoll();
        assertNotNull("getHomeMsg answered", StubServer.awaitCall("getHomeMsg", TIMEOUT_MS));
        c.pause().stop().destroy();
        // The field is static, so reflection reads it with a null receiver; it must be null once
        // the activity is destroyed.
        java.lang.reflect.Field home = HomeMsgService.class.getDeclaredField("mainActivity");
        home.setAccessible(true);
        assertNull(home.get(null));
    }

    @Test
    public void chatEntry_anotherMessageFromTheSameParent_addsToItsUnreadCount() throws Exception {
        User t = login("t001");
        User parent = login("p001");
        MainHomeActivity home = homeWithPoll(loginToFrame(t));
        ListView list = home.findViewById(R.id.listView1);
        // The chat entry appears only after a poll reply lists the parent's seeded unread message,
        // matched by friend ID.
        assertTrue(waitFor(() -> entry(list, null, parent.id) != null));
        HomeMsg_Entity chat = entry(list, null, parent.id);
        assertEquals("1", chat.getUnReadCount());

        // one more message after this poll: the next poll (20 s later) brings it with a count of 1
        FrameHandlers.addRow("chat", new JSONObject().put("id", "900").put("fromId", parent.id).put("toId", t.id)
                .put("content", "张老师，明天见。").put("typeId", "1").put("isRead", false)
                .put("addDate", Times.format(new java.util.Date(System.currentTimeMillis() + 1000))).toString());
        // The 30 s wait covers the next 20 s poll. The new message is dated one second ahead so it
        // counts as newer than the last poll. The seeded 1 plus this message gives "2", and the
        // title becomes the latest content.
        assertTrue("2 unread", waitFor(() -> "2".equals(chat.getUnReadCount()), 30_000));
        assertEquals("张老师，明天见。", chat.getTitle());
    }

    @Test
    public void chatEntry_longPressDeletes() throws Exception {
        User t = login("t001");
        User parent = login("p001");
        MainHomeActivity home = homeWithPoll(loginToFrame(t));
        ListView list = home.findViewById(R.id.listView1);
        assertTrue(waitFor(() -> entry(list, null, parent.id) != null));
        HomeMsg_Entity chat = entry(list, null, parent.id);
        assertEquals("1", chat.getUnReadCount());
        assertEquals(parent.name, chat.getFunctionName());

        int pos = position(list, chat);
        // Without populateItems the shadow ListView has no child views, so getChildAt would return
        // null.
        shadowOf(list).populateItems();
        // Child views are indexed from the first visible row, so the adapter position is shifted
        // by getFirstVisiblePosition.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // waitFor returns false if the entry stays absent for the whole second, so assertFalse
        // passes only when the chat is gone.
        assertFalse(waitFor(() -> entry(list, null, parent.id) != null, 1000));
    }
}
