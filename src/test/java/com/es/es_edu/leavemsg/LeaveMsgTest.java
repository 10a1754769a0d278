/*
 * Drives the leave-message, question and suggestion screens end to end under Robolectric, with
 * JUnit, then checks both what the screens show and the rows the stub server holds. The helpers
 * log a user in and open a host from the grid or Home list entry that starts it. They pull each
 * started screen's intent off the application's started-activity queue and build the screen from
 * it. Because screens load their data asynchronously, every check polls adapter counts, toasts or
 * stub tables. Order matters: a login must come before any host is opened, and each next() call
 * takes entries off the shared queue for good.
 */
package com.es.es_edu.leavemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.es.es_edu.db.DBHelper;
import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.entity.HomeMsg_Entity;
import com.es.es_edu.entity.ReceiverInfo_Entity;
import com.es.es_edu.entity.Suggest_Entity;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.MainHomeActivity;
import com.es.es_edu.ui.MainMessageActivity;
import com.es.es_edu.ui.MainStudyActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myleavemsg.Add_MyLeaveMsg_Activity;
import com.es.es_edu.ui.myleavemsg.Main_MyLeaveMsgActivity;
import com.es.es_edu.ui.myleavemsg.MyReceiveMsgActivity;
import com.es.es_edu.ui.myleavemsg.MySendLeaveMg_Activity;
import com.es.es_edu.ui.myleavemsg.MySendLeaveMsgDetailActivity;
import com.es.es_edu.ui.myquestion.Add_MyQuestion_Activity;
import com.es.es_edu.ui.myquestion.MainSendMyQuestion_Activity;
import com.es.es_edu.ui.myquestion.Main_MyQuestionActivity;
import com.es.es_edu.ui.myquestion.MyReceiveQuestionActivity;
import com.es.es_edu.ui.myquestion.MySendQuestionDetailActivity;
import com.es.es_edu.ui.mysuggest.Add_MySuggest_Activity;
import com.es.es_edu.ui.mysuggest.MainMySuggest_Activity;
import com.es.es_edu.ui.mysuggest.MainSendMySuggest_Activity;
import com.es.es_edu.ui.mysuggest.MyReceiveSuggestActivity;
import com.es.es_edu.ui.mysuggest.MySuggestDetailActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import stubserver.StubServer;
import stubserver.User;

/**
 * Leave messages, questions and suggestions, as users go: the launcher and the login
 * screen, then the Message, Study or Home tab opens the host; its send and receive tabs, the add
 * screens and the detail screens, against the stub server. Robolectric's TabHost keeps the tabs'
 * intents without starting them, so each tab screen is opened from its tab's intent. The detail
 * screens, which nothing in the app starts, are opened with the extras they read (selectedId,
 * methodType).
 */
public class LeaveMsgTest extends AppTest {

    // ---- helpers ----

    /**
     * Logs in through the launcher and the login screen (the stored user wiped first, as a logout
     * does); students and parents as paid users, who pass the renewal gate.
     */
    private MainFrameActivity login(String account) {
        // The first stub user with this login is used; get(0) throws when there is none.
        User u = StubServer.state().usersByLogin(account).get(0);
        if (u.is("3") || u.is("4")) {
            StubServer.setPaid(account, true, "2099-12-31");
        }
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        db.delete("user_info", null, null);
        db.close();
        // Starts the launcher as the system would, with the MAIN action and LAUNCHER category;
        // setup() runs it through create, start and resume.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Lets 5000 ms pass so that the launcher has started the login screen before next() looks
        // for it.
        idleFor(5000);
        // Building the screen from the launcher's own intent means any extras the launcher added
        // reach the login screen.
        LoginActivity login = start(LoginActivity.class, next(LoginActivity.class));
        setText(login, R.id.activity_login_editTxtName, account);
        setText(login, R.id.activity_login_editTxtPassword, u.password);
        click(login, R.id.activity_login_btnLogin);
        // The successful login starts the tab frame, which callers use to reach the Home, Message
        // or Study tabs.
        return start(MainFrameActivity.class, next(MainFrameActivity.class));
    }

    /** Logs in and opens a host from the tab page that holds it: questions on Study, the others on Message. */
    private <H extends Activity> H open(String account, Class<H> host) {
        MainFrameActivity frame = login(account);
        // Any host other than the question or suggestion host falls through to the leave-message
        // tag.
        boolean question = host == Main_MyQuestionActivity.class;
        String tags = question ? "myquestion" : host == MainMySuggest_Activity.class ? "mysuggest" : "myleavemsg";
        Activity page = question ? start(MainStudyActivity.class, tabIntent(frame, "main_study"))
                : start(MainMessageActivity.class, tabIntent(frame, "main_msg"));
        AdapterView<?> grid = page.findViewById(R.id.gridView);
        // Lambdas can only capture effectively final locals, so the matching position leaves the
        // polling lambda through a one-element array.
        int[] pos = {-1};
        // The grid fills from server data after the page starts, so this polls until some entry
        // carries the tag; the tag is the failure message.
        assertTrue(tags, waitFor(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                // The entity's tag is trimmed before comparing, so padding around it still
                // matches.
                if (((FctEntity) grid.getAdapter().getItem(i)).getTags().trim().equals(tags)) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        }));
        // The position doubles as the row id, and no row view is passed; the click goes straight
        // to the grid's item listener, which starts the host.
        grid.performItemClick(null, pos[0], pos[0]);
        return start(host, next(host));
    }

    /** Taps the Home tab's entry {@code tags}; the host it opens is started. */
    private <H extends Activity> H openFromHome(MainHomeActivity home, String tags, Class<H> host) {
        ListView list = home.findViewById(R.id.listView1);
        int[] pos = {-1};
        // The assignment inside the lambda keeps the found row while the lambda reports whether
        // one exists.
        assertTrue(tags, waitFor(() -> (pos[0] = homeRow(list, tags)) >= 0));
        list.performItemClick(null, pos[0], pos[0]);
        return start(host, next(host));
    }

    /** Position of the Home entry {@code tags}, or -1. */
    private static int homeRow(ListView list, String tags) {
        // A list whose adapter is not set yet ends the loop at once and yields -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (tags.equals(((HomeMsg_Entity) list.getAdapter().getItem(i)).getTagName())) {
                return i;
            }
        }
        return -1;
    }

    /** The unread count the Home entry {@code tags} shows ("" when none). */
    private static String homeUnread(MainHomeActivity home, String tags) {
        ListView list = home.findViewById(R.id.listView1);
        int i = homeRow(list, tags);
        // getView with no view to reuse inflates a fresh row, so the badge reflects the adapter's
        // current data even when the list is not laid out.
        TextView t = i < 0 ? null : list.getAdapter().getView(i, null, list).findViewById(R.id.txt_unread);
        // A hidden badge reads as "", so callers can compare plain strings, for example "2" for
        // two unread items.
        return t == null || t.getVisibility() != View.VISIBLE ? "" : t.getText().toString();
    }

    /** A host opened again in the same session, as its tab starts it (a plain intent). */
    private <H extends Activity> H reopen(Class<H> host) {
        // No login and no tab click happen here; the host relies on the session left by the last
        // login.
        return start(host, new Intent(app, host));
    }

    /** The next started activity of class {@code cls} (others started meanwhile are passed over). */
    private Intent next(Class<?> cls) {
        Intent[] found = new Intent[1];
        // Each poll drains the queue, and intents for other classes are thrown away, so a screen
        // started earlier and not collected cannot be found later.
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents without a component are skipped, since they name no class to match.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // waitFor's own result is ignored; this assertion reports the timeout, naming the class
        // that never started.
        assertNotNull(cls.getSimpleName() + " started", found[0]);
        return found[0];
    }

    private static Intent tabIntent(android.app.TabActivity host, String tag) {
        // The TabHost shadow looks the spec up by tag, and the spec's own shadow yields the intent
        // the host set as its content.
        ShadowTabHost tabs = shadowOf(host.getTabHost());
        return org.robolectric.shadow.api.Shadow.<ShadowTabHost.ShadowTabSpec>extract(tabs.getSpecByTag(tag))
                .getContentAsIntent();
    }

    /** Opens a host's send or receive tab; waits until its list shows {@code rows} rows. */
    private <T extends Activity> T openTab(android.app.TabActivity host, String tag, Class<T> cls, int rows) {
        // The tab screen starts from the exact intent its tab holds, and then the row wait
        // follows.
        T list = start(cls, tabIntent(host, tag));
        waitForRows(list, rows);
        return list;
    }

    private ListView waitForRows(Activity list, int rows) {
        ListView lv = list.findViewById(R.id.suggest_list_listView);
        // An empty list cannot be told apart from one still loading by its count, so zero rows
        // waits for the screen's no-records toast.
        if (rows == 0) {
            assertTrue("no rows", waitForToast("无记录！"));
            return lv;
        }
        // The count must match exactly; a list that settles above or below rows fails once the
        // wait times out.
        assertTrue(rows + " rows", waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows));
        return lv;
    }

    /** Taps "+" on a list, picks {@code receiver} on the add screen and sends {@code text}; returns the add screen. */
    private <A extends Activity> A add(Activity list, Class<A> addCls, String receiver, String text) {
        // The "+" button starts the add screen for a result; ShadowActivityResult takes that
        // pending start and checks its request code.
        click(list, R.id.addBtn);
        ShadowActivityResult started = new ShadowActivityResult(list);
        A add = start(addCls, started.intent);
        ListView receivers = add.findViewById(R.id.listViewReceiver);
        int[] pos = {-1};
        // The receiver list loads after the screen starts; a receiver is matched by exact name.
        assertTrue("receiver " + receiver, waitFor(() -> {
            for (int i = 0; receivers.getAdapter() != null && i < receivers.getAdapter().getCount(); i++) {
                if (((ReceiverInfo_Entity) receivers.getAdapter().getItem(i)).getName().equals(receiver)) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        }));
        // Picking a receiver opens the send popup, and the header check makes sure the popup
        // belongs to that receiver.
        receivers.performItemClick(null, pos[0], pos[0]);
        View pop = latestPopup();
        assertEquals("发送给： " + receiver, ((TextView) pop.findViewById(R.id.txtSendTo)).getText().toString());
        ((EditText) pop.findViewById(R.id.editTxt)).setText(text);
        // Sending finishes in the background, so callers wait for the success toast and then hand
        // the add screen's result back with deliverResult.
        pop.findViewById(R.id.btn_send).performClick();
        return add;
    }

    /** What the list screen got from startActivityForResult. */
    private static final class ShadowActivityResult {
        /**
         * The intent the list used to start the add screen; it is used to build that screen.
         */
        final Intent intent;

        /**
         * Taking the pending start removes it from the shadow, so a second instance for the same
         * click fails the not-null check.
         */
        ShadowActivityResult(Activity a) {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            assertNotNull("started for a result", r);
            // Request code 1 is also what deliverResult replays, so the list's onActivityResult
            // sees the code it asked with.
            assertEquals(1, r.requestCode);
            intent = r.intent;
        }
    }

    /** The add screen's answer handed back to the list, as Android does when it finishes. */
    private static void deliverResult(Activity list, Activity add) {
        // The add screen must have called finish; its stored result code and data are then passed
        // to the list as if Android delivered them.
        assertTrue(add.isFinishing());
        shadowOf(list).callOnActivityResult(1, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private View latestPopup() {
        // Only the most recent popup is checked, and it must still be showing, so a dismissed
        // popup fails here.
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertNotNull(p);
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /** Row {@code i} of a list, laid out. */
    private static View row(ListView lv, int i) {
        // populateItems lays out the list's children so getChildAt works; child indexes count from
        // the first visible row, so i equals the adapter position only while the list shows its
        // top.
        shadowOf(lv).populateItems();
        return lv.getChildAt(i);
    }

    /** Replies {@code text} to row {@code i} of a send or receive list through the row's reply popup. */
    private void replyInList(ListView lv, int i, String text) {
        // The comment icon opens the row's reply popup; idling lets the popup show before it is
        // read.
        row(lv, i).findViewById(R.id.img_comment).performClick();
        idle();
        View pop = latestPopup();
        ((EditText) pop.findViewById(R.id.editTxt)).setText(text);
        pop.findViewById(R.id.btn_send).performClick();
        // Idling runs the posted send work, but the server's answer can come later, so callers
        // still wait for a toast.
        idle();
    }

    /** Text of comment {@code c} under row {@code i}. */
    private static String comment(ListView lv, int i, int c) {
        // Each row holds its own list of comments, which is laid out the same way as the outer
        // list.
        ListView comments = row(lv, i).findViewById(R.id.listView_comment);
        View r = row(comments, c);
        // A missing comment row reads as "", so pollers can compare strings without null checks.
        return r == null ? "" : ((TextView) r.findViewById(R.id.txtContent)).getText().toString();
    }

    private static Suggest_Entity item(ListView lv, int i) {
        return (Suggest_Entity) lv.getAdapter().getItem(i);
    }

    /**
     * Returns the first stub row whose title matches, or null when none does; tests use null to
     * confirm a deletion.
     */
    private static JSONObject rowOf(String table, String title) throws Exception {
        for (JSONObject r : rows(table)) {
            if (r.optString("title").equals(title)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Replies live in a companion table whose name is the main table's name plus "Reply", and are
     * matched by msgId.
     */
    private static int repliesOf(String table, String msgId) {
        try {
            int n = 0;
            for (JSONObject r : rows(table + "Reply")) {
                n += r.optString("msgId").equals(msgId) ? 1 : 0;
            }
            return n;
        } catch (Exception e) {
            // The checked exception from rows() is wrapped, so this method can be called inside
            // waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    private static String pref(String key) {
        // Mode 0 is private mode; a missing key reads as "".
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", 0).getString(key, "");
    }

    // ---- jobs ----

    @Test
    public void leaveMessage_parentToTeacher_teacherReplies_parentSeesReplyInDetail_bothDelete() throws Exception {
        // Before anything is sent, the parent's send tab is expected to show exactly one message.
        Main_MyLeaveMsgActivity host = open("p001", Main_MyLeaveMsgActivity.class);
        MySendLeaveMg_Activity sent = openTab(host, "send", MySendLeaveMg_Activity.class, 1);

        Add_MyLeaveMsg_Activity add = add(sent, Add_MyLeaveMsg_Activity.class, "张伟", "孩子今天请假");
        assertTrue(waitForToast("留言成功！"));
        // The message is found by a title equal to the text just sent; its recipient id then shows
        // which user the chosen receiver maps to.
        JSONObject msg = rowOf("leavemsg", "孩子今天请假");
        assertEquals("20001", msg.getString("toUserId"));
        // Replaying the add screen's result makes the sent list reload, and it must then show two
        // rows with the new one first.
        deliverResult(sent, add);
        ListView sentList = waitForRows(sent, 2);
        assertEquals("孩子今天请假", item(sentList, 0).getContent());
        assertEquals("张伟", ((TextView) row(sentList, 0).findViewById(R.id.txt_name)).getText().toString());

        // the teacher: an unread count on Home; the Home entry opens the host and clears it; a reply
        MainHomeActivity home = start(MainHomeActivity.class, tabIntent(login("t001"), "main_home"));
        startHomePoll();
        assertTrue("the seeded message and the new one", waitFor(() -> homeUnread(home, "myleavemsg").equals("2")));
        host = openFromHome(home, "myleavemsg", Main_MyLeaveMsgActivity.class);
        // Opening the host from Home must make a clear-unread call that the stub answers with
        // "success"; after that the message's stored unread field is "0".
        assertEquals("success", StubServer.awaitCall("clearUndreadLeaveMsg", TIMEOUT_MS).reply);
        assertEquals("0", rowOf("leavemsg", "孩子今天请假").optString("unread"));
        // The teacher's receive tab shows both messages, with the parent's name on the top row.
        MyReceiveMsgActivity received = openTab(host, "receive", MyReceiveMsgActivity.class, 2);
        ListView recvList = received.findViewById(R.id.suggest_list_listView);
        assertEquals("王建国", ((TextView) row(recvList, 0).findViewById(R.id.txt_name)).getText().toString());
        replyInList(recvList, 0, "好的，注意休息");
        assertTrue(waitForToast("回复成功！"));
        // The reply is stored against the new message's id, and the row's comment list then shows
        // it in the sender-at-recipient form.
        assertEquals(1, repliesOf("leavemsg", msg.getString("id")));
        assertTrue(waitFor(() -> comment(recvList, 0, 0).equals("张伟 @ 王建国: 好的，注意休息")));

        // the parent: the reply in the detail, then deletes it, then the message
        login("p001");
        // The detail screen is opened with the extras it reads: the message id and the "send"
        // direction.
        MySendLeaveMsgDetailActivity detail = start(MySendLeaveMsgDetailActivity.class,
                new Intent(app, MySendLeaveMsgDetailActivity.class).putExtra("selectedId", msg.getString("id"))
                        .putExtra("methodType", "send"));
        ListView replies = detail.findViewById(R.id.activity_my_leavemsg_detail_listView);
        // The detail list holds two rows, with the teacher's reply at index 1 in the "replied to
        // me" form.
        assertTrue(waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2));
        assertEquals("孩子今天请假", text(detail, R.id.activity_my_leavemsg_detail_txtContent));
        assertEquals("王建国", text(detail, R.id.activity_my_leavemsg_detail_AddUserName));
        assertEquals("张伟 回复 我： 好的，注意休息",
                ((TextView) row(replies, 1).findViewById(R.id.list_item_txt_textView1)).getText().toString());
        // Tapping the reply row opens a popup whose delete button removes the reply on the server;
        // the call's path and the shrinking list are both checked.
        replies.performItemClick(row(replies, 1), 1, 1);
        latestPopup().findViewById(R.id.btn_del).performClick();
        assertTrue(waitFor(() -> repliesOf("leavemsg", msg.optString("id")) == 0));
        assertEquals("/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx",
                StubServer.lastCall("delReplyMyLeaveMsgAction").path);
        assertTrue(waitFor(() -> replies.getAdapter().getCount() == 1));

        // The host is reopened in the parent's session and its send tab is built again, still
        // showing two rows.
        sent = start(MySendLeaveMg_Activity.class, tabIntent(reopen(Main_MyLeaveMsgActivity.class), "send"));
        sentList = waitForRows(sent, 2);
        // The sent row's delete control opens a confirm dialog; its positive button deletes the
        // message.
        row(sentList, 0).findViewById(R.id.txtIsDid).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForToast("删除成功！"));
        // After deletion the stub table no longer holds the message, and the list drops back to
        // one row.
        assertNull(rowOf("leavemsg", "孩子今天请假"));
        waitForRows(sent, 1);
    }

    @Test
    public void question_studentAsksTeacher_teacherAnswers_studentFollowsUpInDetail_teacherDeletesIt() throws Exception {
        Main_MyQuestionActivity host = open("s2023002", Main_MyQuestionActivity.class);
        // This student has sent no questions, so the send tab waits for the no-records toast.
        MainSendMyQuestion_Activity sent = openTab(host, "send", MainSendMyQuestion_Activity.class, 0);
        Add_MyQuestion_Activity add = add(sent, Add_MyQuestion_Activity.class, "刘芳", "这首诗的中心思想是什么？");
        assertTrue(waitForToast("留言成功！"));
        // The stored title is expected to be the first ten characters of the question text, so the
        // lookup uses that shorter form.
        JSONObject q = rowOf("question", "这首诗的中心思想是什");
        assertEquals("20002", q.getString("toUserId"));
        deliverResult(sent, add);
        waitForRows(sent, 1);

        // The teacher logs in fresh through open(), which also opens the question host from the
        // Study tab.
        host = open("t002", Main_MyQuestionActivity.class);
        MyReceiveQuestionActivity received = openTab(host, "receive", MyReceiveQuestionActivity.class, 1);
        ListView recvList = received.findViewById(R.id.suggest_list_listView);
        replyInList(recvList, 0, "思乡之情");
        assertTrue(waitForToast("回复成功！"));

        login("s2023002");
        MySendQuestionDetailActivity detail = start(MySendQuestionDetailActivity.class,
                new Intent(app, MySendQuestionDetailActivity.class).putExtra("selectedId", q.getString("id"))
                        .putExtra("methodType", "send"));
        ListView replies = detail.findViewById(R.id.activity_my_question_detail_listView);
        assertTrue(waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2));
        assertEquals("刘芳 回复 我： 思乡之情",
                ((TextView) row(replies, 1).findViewById(R.id.list_item_txt_textView1)).getText().toString());
        // The detail screen's reply button opens a popup with its own text field and send button.
        click(detail, R.id.btnShowReply);
        View pop = latestPopup();
        ((EditText) pop.findViewById(R.id.editTxtRespond)).setText("谢谢老师");
        pop.findViewById(R.id.btnRespond).performClick();
        assertTrue(waitForToast("回复成功！"));
        // The student's follow-up adds a third detail row, and the server then holds two replies
        // to the question.
        assertTrue(waitFor(() -> replies.getAdapter().getCount() == 3));
        assertEquals(2, repliesOf("question", q.getString("id")));

        // the teacher deletes the student's follow-up under the question
        received = start(MyReceiveQuestionActivity.class, tabIntent(open("t002", Main_MyQuestionActivity.class), "receive"));
        ListView list = waitForRows(received, 1);
        ListView comments = row(list, 0).findViewById(R.id.listView_comment);
        assertEquals(2, comments.getAdapter().getCount());
        // The first comment's delete control is hidden, and deleting through the second leaves
        // exactly one reply on the server.
        assertEquals(View.GONE, row(comments, 0).findViewById(R.id.txtDelComment).getVisibility());
        row(comments, 1).findViewById(R.id.txtDelComment).performClick();
        assertTrue(waitForToast("删除成功！"));
        assertEquals(1, repliesOf("question", q.getString("id")));
    }

    @Test
    public void suggestion_parentToSchool_adminReplies_parentRepliesInDetail_thenDeletesIt() throws Exception {
        MainMySuggest_Activity host = open("p001", MainMySuggest_Activity.class);
        // The parent has sent no suggestions, so the send tab starts empty.
        MainSendMySuggest_Activity sent = openTab(host, "send", MainSendMySuggest_Activity.class, 0);
        Add_MySuggest_Activity add = add(sent, Add_MySuggest_Activity.class, "周明远", "建议食堂增加水果");
        assertTrue(waitForToast("留言成功！"));
        JSONObject s = rowOf("suggest", "建议食堂增加水果");
        // The chosen receiver maps to recipient id 10001 in the stored suggestion.
        assertEquals("10001", s.getString("toUserId"));
        deliverResult(sent, add);
        waitForRows(sent, 1);

        host = open("admin", MainMySuggest_Activity.class);
        // The admin's receive tab shows two suggestions, with the new one on top.
        MyReceiveSuggestActivity received = openTab(host, "receive", MyReceiveSuggestActivity.class, 2);
        ListView recvList = received.findViewById(R.id.suggest_list_listView);
        assertEquals("建议食堂增加水果", item(recvList, 0).getContent());
        replyInList(recvList, 0, "已转交后勤处");
        assertTrue(waitForToast("回复成功！"));

        login("p001");
        MySuggestDetailActivity detail = start(MySuggestDetailActivity.class,
                new Intent(app, MySuggestDetailActivity.class).putExtra("selectedId", s.getString("id"))
                        .putExtra("methodType", "send"));
        ListView replies = detail.findViewById(R.id.activity_my_seggest_detail_listView);
        assertTrue(waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2));
        click(detail, R.id.btnShowReply);
        View pop = latestPopup();
        ((EditText) pop.findViewById(R.id.editTxtRespond)).setText("谢谢");
        pop.findViewById(R.id.btnRespond).performClick();
        assertTrue(waitForToast("回复成功！"));
        assertTrue(waitFor(() -> replies.getAdapter().getCount() == 3));
        // The expected text keeps the screen's exact spacing, and the parent's reply is the third
        // detail row.
        assertEquals("我  回复   周明远:谢谢", ((TextView) row(replies, 2).findViewById(R.id.list_item_txt_textView1))
                .getText().toString());

        sent = start(MainSendMySuggest_Activity.class, tabIntent(reopen(MainMySuggest_Activity.class), "send"));
        ListView sentList = waitForRows(sent, 1);
        // The sent row's comment list shows both the admin's reply and the parent's reply.
        assertEquals(2, ((ListView) row(sentList, 0).findViewById(R.id.listView_comment)).getAdapter().getCount());
        row(sentList, 0).findViewById(R.id.txtIsDid).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForToast("删除成功！"));
        assertNull(rowOf("suggest", "建议食堂增加水果"));
        // Deleting a suggestion also removes every reply stored against it.
        assertEquals(0, repliesOf("suggest", s.getString("id")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void replyAfterPaging_keepsTheRowsShown_inAllThreeKindsSentAndReceived() throws Exception {
        String[] tables = {"leavemsg", "question", "suggest"};
        for (String table : tables) {
            // i runs from 10 to 20, so each table gets 11 incoming and 11 outgoing rows for user
            // 20001, with ids such as 110 and 210 and one day per i.
            for (int i = 10; i < 21; i++) {
                String date = "'2025-11-" + i + " 08:00:00'";
                addRow(table, "{id: '1" + i + "', title: '来信" + i + "', content: '来信" + i + "', addDate: " + date
                        + ", authorId: '40001', toUserId: '20001'}");
                addRow(table, "{id: '2" + i + "', title: '去信" + i + "', content: '去信" + i + "', addDate: " + date
                        + ", authorId: '20001', toUserId: '40001'}");
            }
        }
        // One login as the teacher; the question and suggestion hosts are then reopened in that
        // same session.
        android.app.TabActivity[] hosts = {open("t001", Main_MyLeaveMsgActivity.class),
                reopen(Main_MyQuestionActivity.class), reopen(MainMySuggest_Activity.class)};
        Class<?>[][] tabs = {{MySendLeaveMg_Activity.class, MyReceiveMsgActivity.class},
                {MainSendMyQuestion_Activity.class, MyReceiveQuestionActivity.class},
                {MainSendMySuggest_Activity.class, MyReceiveSuggestActivity.class}};
        for (int k = 0; k < 3; k++) {
            for (int t = 0; t < 2; t++) {
                // a page of 10, then the pull-up shows the rest
                String table = tables[k];
                // The expected total is every stub row where user 20001 is author (send tab) or
                // recipient (receive tab), which is more than one page of 10.
                int shown = rows(table, t == 0 ? "authorId" : "toUserId", "20001").size();
                Activity list = openTab(hosts[k], t == 0 ? "send" : "receive", (Class<Activity>) tabs[k][t], 10);
                ((com.es.es_edu.customview.PullToRefreshView.OnFooterRefreshListener) list)
                        .onFooterRefresh(list.findViewById(R.id.suggest_list_pull_refresh_view));
                ListView lv = waitForRows(list, shown);
                // The reply text is unique per kind and tab; for example k=1, t=0 gives "已阅10".
                String id = item(lv, 0).getId(), text = "已阅" + k + t;
                // Clearing toasts stops the success toast from the last pass from satisfying this
                // pass's wait.
                org.robolectric.shadows.ShadowToast.reset();
                replyInList(lv, 0, text);
                assertTrue(waitForToast("回复成功！"));
                assertEquals(1, repliesOf(table, id));
                // After the reply the list must still hold every row loaded by paging, not just a
                // first page, and row 0's first comment must end with the new text.
                assertTrue(table + " " + t + " keeps " + shown + " rows",
                        waitFor(() -> lv.getAdapter().getCount() == shown && comment(lv, 0, 0).endsWith(text)));
            }
        }
    }

    @Test
    public void sentSuggestion_showsItsInlineImageOnceLoaded() {
        // The suggestion's content carries an img tag with a server-relative path, which the row
        // turns into an image span.
        addRow("suggest", "{id: '301', title: '附图', content: '附图<img src=\"/TikuFiles/q301.png\">',"
                + " addDate: '2025-11-30 08:00:00', authorId: '40001', toUserId: '10001'}");
        MainSendMySuggest_Activity sent = openTab(open("p001", MainMySuggest_Activity.class), "send",
                MainSendMySuggest_Activity.class, 1);
        ListView list = sent.findViewById(R.id.suggest_list_listView);
        // the served image is 8 x 8; the placeholder Html shows until then is not
        assertTrue(waitFor(() -> {
            idleFor(50);
            CharSequence t = ((TextView) row(list, 0).findViewById(R.id.txt_content)).getText();
            return t instanceof android.text.Spanned && ((android.text.Spanned) t).getSpans(0, t.length(),
                    android.text.style.ImageSpan.class)[0].getDrawable().getBounds().width() == 8;
        }));
    }

    // ---- rules and error paths ----

    @Test
    public void emptyContent_showsTheScreensError_andSendsNothing() {
        Main_MyLeaveMsgActivity host = open("p001", Main_MyLeaveMsgActivity.class);
        MySendLeaveMg_Activity sent = openTab(host, "send", MySendLeaveMg_Activity.class, 1);

        // An empty reply is rejected at once, so the error toast is read without waiting.
        replyInList(sent.findViewById(R.id.suggest_list_listView), 0, "");
        assertEquals("回复内容不能为空！", latestToast());

        // Text made only of spaces counts as empty on the add screen too.
        add(sent, Add_MyLeaveMsg_Activity.class, "张伟", "   ");
        assertEquals("留言内容不能为空！", latestToast());
        // Letting background work finish means the missing stub calls show that nothing was sent,
        // not that it was still pending.
        waitForBackground();
        assertNull(StubServer.lastCall("addMyLeaveMsgAction"));
        assertNull(StubServer.lastCall("replyMyLeaveMsgAction"));
    }

    @Test
    public void receiverChooser_filtersByRoleAndKeyword() {
        Main_MyLeaveMsgActivity host = open("t001", Main_MyLeaveMsgActivity.class);
        MySendLeaveMg_Activity sent = start(MySendLeaveMg_Activity.class, tabIntent(host, "send"));
        // This teacher has no sent messages, so the send tab shows the no-records toast.
        assertTrue(waitForToast("无记录！"));
        click(sent, R.id.addBtn);
        Add_MyLeaveMsg_Activity add = start(Add_MyLeaveMsg_Activity.class, new ShadowActivityResult(sent).intent);
        ListView receivers = add.findViewById(R.id.listViewReceiver);
        // The receiver chooser's first page holds 10 entries.
        assertTrue(waitFor(() -> receivers.getAdapter() != null && receivers.getAdapter().getCount() == 10));

        android.widget.Spinner roles = add.findViewById(R.id.spinnerReceiver);
        assertEquals("所有", roles.getAdapter().getItem(0).toString());
        // Keeps the last index whose label is the parent role, or -1 when no label matches.
        int parents = -1;
        for (int i = 0; i < roles.getAdapter().getCount(); i++) {
            parents = roles.getAdapter().getItem(i).toString().equals("家长") ? i : parents;
        }
        roles.setSelection(parents);
        idle();
        // Choosing the parent role narrows the list to three parents, in the fixed order checked
        // below.
        assertTrue(waitFor(() -> receivers.getAdapter().getCount() == 3));
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < receivers.getAdapter().getCount(); i++) {
            names.add(((ReceiverInfo_Entity) receivers.getAdapter().getItem(i)).getName());
        }
        assertEquals(List.of("王建国", "李卫东", "演示家长"), names);

        // The keyword search then works within the chosen role, leaving a single match.
        setText(add, R.id.editTxt, "李");
        click(add, R.id.btnSearch);
        assertTrue(waitFor(() -> receivers.getAdapter().getCount() == 1));
        assertEquals("李卫东", ((ReceiverInfo_Entity) receivers.getAdapter().getItem(0)).getName());
    }

    @Test
    public void receivedList_cannotDeleteTheMessage_andServerRefusesOthers() throws Exception {
        Main_MyLeaveMsgActivity host = open("t001", Main_MyLeaveMsgActivity.class);
        MyReceiveMsgActivity received = openTab(host, "receive", MyReceiveMsgActivity.class, 1);
        ListView list = received.findViewById(R.id.suggest_list_listView);
        // Rows on the received tab hide the delete control.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.txtIsDid).getVisibility());

        // The delete request is posted directly with the session key from shared preferences,
        // without the UI; the stub must answer NO_RIGHT.
        JSONObject keys = new JSONObject().put("tokenKey", pref("seskey")).put("delId", "1").put("operation", "del");
        assertEquals("NO_RIGHT", com.es.es_edu.utils.NetUtils.PostDataToServer(
                serverBase() + "/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx", "delMyLeaveMsgAction", keys,
                "Children"));
        // The seeded received message is still in the table after the refused delete.
        assertNotNull(rowOf("leavemsg", "孩子这周身体不适"));
    }

    @Test
    public void receiverChooser_searchAfterPaging_showsTheFirstMatches() {
        Main_MyLeaveMsgActivity host = open("t001", Main_MyLeaveMsgActivity.class);
        MySendLeaveMg_Activity sent = start(MySendLeaveMg_Activity.class, tabIntent(host, "send"));
        assertTrue(waitForToast("无记录！"));
        click(sent, R.id.addBtn);
        Add_MyLeaveMsg_Activity add = start(Add_MyLeaveMsg_Activity.class, new ShadowActivityResult(sent).intent);
        ListView receivers = add.findViewById(R.id.listViewReceiver);
        assertTrue(waitFor(() -> receivers.getAdapter() != null && receivers.getAdapter().getCount() == 10));
        // Loading the next page directly; the toast shows the chooser has no further entries.
        add.onFooterRefresh(add.findViewById(R.id.pull_refresh_view));
        assertTrue(waitForToast("没有更多的数据了！"));

        setText(add, R.id.editTxt, "李");
        click(add, R.id.btnSearch);
        // A search after paging must replace the paged list with matches from the start: two
        // entries, with the expected name first.
        assertTrue(waitFor(() -> receivers.getAdapter().getCount() == 2));
        assertEquals("李明", ((ReceiverInfo_Entity) receivers.getAdapter().getItem(0)).getName());
    }

    @Test
    public void detailOfADeletedMessage_replyShowsNoData_andSendsNothing() {
        login("p001");
        // Id 999 matches no stored message, so the detail screen shows its no-data toast.
        MySendLeaveMsgDetailActivity detail = start(MySendLeaveMsgDetailActivity.class,
                new Intent(app, MySendLeaveMsgDetailActivity.class).putExtra("selectedId", "999")
                        .putExtra("methodType", "send"));
        assertTrue(waitForToast("无数据"));
        // Clearing toasts makes sure the toast read after the reply attempt comes from that
        // attempt.
        org.robolectric.shadows.ShadowToast.reset();
        click(detail, R.id.btnShowReply);
        View pop = latestPopup();
        ((EditText) pop.findViewById(R.id.editTxtRespond)).setText("收到了吗");
        pop.findViewById(R.id.btnRespond).performClick();
        // With no message loaded, the reply is refused on the device, and waiting for background
        // work then confirms that no reply call reached the stub.
        assertEquals("无数据", latestToast());
        waitForBackground();
        assertNull(StubServer.lastCall("replyMyLeaveMsgAction"));
    }
}
