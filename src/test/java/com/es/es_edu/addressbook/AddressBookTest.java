/*
 * Drives the address-book and chat screens through Robolectric against StubServer, then checks
 * both what the screens show and what the server stored (addrbook and chat rows, uploaded files).
 * The helpers log in, open the Resource tab's address-list entry, wait for a list to reach an
 * exact size and lay out ListView rows before reading them. postAs plays the other side of a chat
 * by calling the server directly under a session of its own. The job tests each follow one role or
 * one chat screen, and the rule tests check refusals and de-duplication on the server.
 */
package com.es.es_edu.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.es.es_edu.adapter.ChatAdapter;
import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.entity.msg.MessageEntity;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.MainResourceActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.addressbook.AddressBookActivity;
import com.es.es_edu.ui.addressbook.AddressBookDetailActivity;
import com.es.es_edu.ui.addressbook.ContactServiceActivity;
import com.es.es_edu.ui.addressbook.SendMsgActivity;
import com.es.es_edu.ui.addressbook.TchAdsBookActivity;
import com.es.es_edu.ui.addressbook.tch.ChsWchAddBkActivity;
import com.es.es_edu.ui.addressbook.tch.ComTchActivity;
import com.es.es_edu.ui.addressbook.tch.TchResearchActivity;
import com.es.es_edu.ui.addressbook.tch.TchinfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;
import stubserver.User;

/**
 * Address books and one-to-one chat, from the Resource tab's 通讯录 entry against the stub
 * server (AddressBook.ashx, AddBkYnSdjjy.ashx, ContactChat.ashx and the upload socket).
 */
public class AddressBookTest extends AppTest {

    // ---- helpers ----

    private static User user(String login) {
        // Takes the first server user with that login, and get(0) throws when there is none.
        return StubServer.state().usersByLogin(login).get(0);
    }

    /** Logs in through the launcher and the login screen; the screens it opens are dropped. */
    private void login(String account) {
        // Signs in with the password the server holds for that account.
        loginOn(loginScreen(), account, user(account).password);
    }

    /** Taps 通讯录 on the Resource tab; returns the screen it starts. */
    private Intent openAddressListFromResourceTab() {
        MainResourceActivity res = start(MainResourceActivity.class, new Intent(app, MainResourceActivity.class));
        AdapterView<?> grid = res.findViewById(R.id.gridView);
        // The grid's items arrive in the background, so the wait lasts until the adapter has at
        // least one item.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The entry is found by its trimmed tag "addresslist", not by position. Which screen
            // it starts depends on the logged-in role, so the started intent is returned for the
            // caller to check.
            if (((FctEntity) grid.getAdapter().getItem(i)).getTags().trim().equals("addresslist")) {
                grid.performItemClick(null, i, i);
                return waitForStartedActivity();
            }
        }
        throw new AssertionError("no 通讯录 on the Resource tab");
    }

    private boolean listHas(ListView list, int count) {
        // Waits for this exact count, so a list still loading or holding extra rows fails the
        // wait.
        return waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** Row {@code pos} of a list, laid out. */
    private static View row(ListView list, int pos) {
        // Without populateItems the ListView has no laid-out children, and getChildAt would return
        // null.
        shadowOf(list).populateItems();
        return list.getChildAt(pos);
    }

    private static String rowText(ListView list, int pos, int id) {
        return ((TextView) row(list, pos).findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView list, int pos) {
        // Passing the real row view lets the item listener read views inside it.
        list.performItemClick(row(list, pos), pos, pos);
    }

    private <T extends Activity> T next(Class<T> cls) {
        // Waits until the current screen has started another, then builds that one as cls.
        waitForStartedActivity();
        return startNext(cls);
    }

    private static List<JSONObject> chat(String fromId, String toId) {
        List<JSONObject> l = new ArrayList<>();
        // Keeps only the server's chat rows from fromId to toId, in stored order.
        for (JSONObject m : rows("chat")) {
            if (m.optString("fromId").equals(fromId) && m.optString("toId").equals(toId)) {
                l.add(m);
            }
        }
        return l;
    }

    /** A call of the school server made as another user (the other side of a chat). */
    private String postAs(User u, String path, String action, JSONObject children) throws Exception {
        // Opens a server session under the token "other-<id>", so this request counts as that user
        // and the app's own session is left as it is.
        String token = "other-" + u.id;
        StubServer.withState(s -> s.openSession(token, u));
        children.put("tokenKey", token);
        HttpURLConnection c = (HttpURLConnection) new URL(serverBase() + path + "?action=" + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            // The body is {"Children": {...}}, with the token added to the inner object as
            // tokenKey.
            os.write(new JSONObject().put("Children", children).toString().getBytes(StandardCharsets.UTF_8));
        }
        // For a status of 400 or more, getInputStream throws instead of returning the body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static int countWithText(ListView list, int id, String text) {
        shadowOf(list).populateItems();
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            // Counts only rows whose view with this id exists, is visible and has exactly this
            // text. A picture row with a hidden text view is not counted.
            if (t != null && t.getVisibility() == View.VISIBLE && text.equals(t.getText().toString())) {
                n++;
            }
        }
        return n;
    }

    // ---- jobs ----

    @Test
    public void student_searchesAddsOpensCardChatsAndRemoves() {
        // Marks the student as paid, with an end date of 2099-12-31, before logging in.
        StubServer.setPaid("s2023001", true, "2099-12-31");
        login("s2023001");
        Intent in = openAddressListFromResourceTab();
        AddressBookActivity book = startNext(AddressBookActivity.class);
        assertNotNull(in);
        // The student starts with no saved contacts, so opening the book shows the no-records
        // toast.
        assertTrue(waitForToast("无记录！"));

        click(book, R.id.btnContact);
        ListView contacts = book.findViewById(R.id.contactlistView);
        // All three candidates are listed, and searching "刘" narrows them to one.
        assertTrue(listHas(contacts, 3));
        setText(book, R.id.editName, "刘");
        click(book, R.id.btnSearch);
        assertTrue(listHas(contacts, 1));
        assertEquals("刘芳", rowText(contacts, 0, R.id.txtName));
        // Adding from the row stores exactly one addrbook row linking student 30001 to 刘芳 (20002).
        row(contacts, 0).findViewById(R.id.txtAdd).performClick();
        assertTrue(waitForToast("添加成功！"));
        assertEquals(1, rows("addrbook").stream()
                .filter(r -> r.optString("userId").equals("30001") && r.optString("contactId").equals("20002")).count());

        click(book, R.id.btnCommon);
        ListView common = book.findViewById(R.id.commonListView);
        assertTrue(listHas(common, 1));
        // The added person now appears in the common list, and tapping the row opens that person's
        // card.
        clickRow(common, 0);
        AddressBookDetailActivity card = startNext(AddressBookDetailActivity.class);
        assertTrue(waitFor(() -> "刘芳".equals(text(card, R.id.txtName))));
        assertEquals("13800000012", text(card, R.id.txtTelNumber));
        click(card, R.id.btnSendMsg);
        // The chat is started with the contact's id and name as extras.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(SendMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20002", chat.getStringExtra("contactID"));
        assertEquals("刘芳", chat.getStringExtra("contactName"));

        // For someone already saved, the card's add button removes them after the dialog is
        // confirmed. The card then closes and the server keeps no addrbook row for the student.
        click(card, R.id.btnAddContact);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForToast("删除成功！"));
        assertTrue(card.isFinishing());
        assertTrue(rows("addrbook").stream().noneMatch(r -> r.optString("userId").equals("30001")));
    }

    @Test
    public void teacher_groupsMembersCardAndCommonTeachers() {
        login("t001");
        // For a teacher, the address-list entry opens the group chooser.
        assertEquals(ChsWchAddBkActivity.class.getName(), openAddressListFromResourceTab().getComponent().getClassName());
        ChsWchAddBkActivity groups = startNext(ChsWchAddBkActivity.class);
        ListView gl = groups.findViewById(R.id.listView);
        assertTrue(listHas(gl, 4));
        assertEquals("教师-学生-家长", rowText(gl, 0, R.id.txtName));
        assertEquals("英语教研组", rowText(gl, 3, R.id.txtName));

        // The fourth group lists one member, whose card opens a chat with contact 20003.
        clickRow(gl, 3);
        TchResearchActivity members = startNext(TchResearchActivity.class);
        ListView ml = members.findViewById(R.id.listView);
        assertTrue(listHas(ml, 1));
        clickRow(ml, 0);
        TchinfoActivity card = startNext(TchinfoActivity.class);
        assertTrue(waitFor(() -> "演示老师".equals(text(card, R.id.txtName))));
        click(card, R.id.btnSendMsg);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(SendMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20003", chat.getStringExtra("contactID"));

        // The chooser is still alive, so its first group can be opened next.
        clickRow(gl, 0);
        ComTchActivity book = startNext(ComTchActivity.class);
        ListView common = book.findViewById(R.id.commonListView);
        assertTrue(listHas(common, 1));
        assertEquals("刘芳", rowText(common, 0, R.id.txtName));
        click(book, R.id.btnContact);
        ListView contacts = book.findViewById(R.id.contactlistView);
        assertTrue(listHas(contacts, 2));
        // The contact already in the common list is shown as added in the full contact list.
        assertEquals("已添加", rowText(contacts, 0, R.id.txtAdd));
    }

    @Test
    public void parent_seesChildsTeachersWithCallAndSms_opensOneAndChats() {
        StubServer.setPaid("p001", true, "2099-12-31");
        login("p001");
        // For a parent, the entry opens the list of the child's three teachers.
        assertEquals(TchAdsBookActivity.class.getName(), openAddressListFromResourceTab().getComponent().getClassName());
        TchAdsBookActivity book = startNext(TchAdsBookActivity.class);
        ListView list = book.findViewById(R.id.listView);
        assertTrue(listHas(list, 3));
        assertEquals("张伟", rowText(list, 0, R.id.txtName));
        assertEquals("13800000011", rowText(list, 0, R.id.txtTel));

        // Tapping SMS starts ACTION_SENDTO to smsto:<tel>. The intent is then taken off the
        // started queue, so the next wait sees the call intent.
        row(list, 0).findViewById(R.id.txtSms).performClick();
        Intent sms = waitForStartedActivity();
        shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000011", sms.getDataString());
        row(list, 0).findViewById(R.id.txtCall).performClick();
        Intent call = waitForStartedActivity();
        shadowOf(app).getNextStartedActivity();
        assertEquals("tel:13800000011", call.getDataString());

        clickRow(list, 0);
        TchinfoActivity card = startNext(TchinfoActivity.class);
        assertTrue(waitFor(() -> "张伟".equals(text(card, R.id.txtName))));
        click(card, R.id.btnSendMsg);
        // next waits for the card to start the chat, then builds it, and its title shows the
        // teacher's name.
        SendMsgActivity chat = next(SendMsgActivity.class);
        assertEquals("张伟", text(chat, R.id.txtViewTitle));
        chat.finish();
    }

    @Test
    public void chat_historySendPollAndPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("t001");
        User parent = user("p002");
        // A controller lets the test set the screen's intent before setup and tear the screen down
        // in the finally block.
        ActivityController<SendMsgActivity> c = controller(SendMsgActivity.class);
        c.get().setIntent(new Intent(app, SendMsgActivity.class)
                .putExtra("contactID", parent.id).putExtra("contactName", parent.name));
        SendMsgActivity chat = c.setup().get();
        try {
            ListView lv = chat.findViewById(R.id.lvMsg);
            // The server holds two earlier messages between teacher 20001 and the parent.
            assertTrue("history", listHas(lv, 2));
            assertEquals("请督促他完成练习册。", ((com.es.es_edu.entity.msg.MessageEntity) lv.getAdapter().getItem(1)).getContent());

            setText(chat, R.id.etMsg, "你好");
            click(chat, R.id.btnSendMsg);
            // The sent message joins the list at once, before the server's success toast.
            assertEquals(3, lv.getAdapter().getCount());
            assertEquals(1, countWithText(lv, R.id.tv_chatcontent, "你好"));
            assertTrue(waitForToast("发送成功！"));
            List<JSONObject> sent = chat("20001", parent.id);
            assertEquals("你好", sent.get(sent.size() - 1).optString("content"));

            // the other side: the Home poll's chat entry carries it, and the answer comes by polling
            JSONObject home = new JSONObject(postAs(parent, "/ESEduMobileURL/MainHome/MainHomeYnSdjjy_1.ashx",
                    "getHomeMsg", new JSONObject().put("userId", parent.id)));
            // The parent's home reply lists the teacher's newest message under friendMsg.
            JSONArray friendMsg = home.getJSONArray("friendMsg");
            assertEquals("20001", friendMsg.getJSONObject(0).getString("friendId"));
            assertEquals("你好", friendMsg.getJSONObject(0).getString("content"));
            // The parent replies as a text message (typeId 1) through the chat service.
            assertEquals("success", postAs(parent, "/ESEduMobileURL/AddressBook/ContactChat.ashx", "sendNewMsg",
                    new JSONObject().put("userId", parent.id).put("friendId", "20001").put("content", "张老师好")
                            .put("typeId", "1").put("duration", "").put("classId", "0").put("fileName", "")));
            // The reply is not pushed, so the wait allows 20000 ms for the screen's polling to add
            // it as the fourth row.
            assertTrue("the answer arrives by polling", waitFor(() -> lv.getAdapter().getCount() == 4, 20_000));
            assertEquals(1, countWithText(lv, R.id.tv_chatcontent, "张老师好"));

            // a photo from the album goes through the upload socket and shows as an image
            File photo = new File(app.getCacheDir(), "photo.jpg");
            // Writes a 3000-byte file so the uploaded size can be compared afterwards.
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[3000]);
            }
            click(chat, R.id.imgPhoto);
            Intent album = waitForStartedActivity();
            shadowOf(app).getNextStartedActivity();
            ArrayList<String> picked = new ArrayList<>();
            picked.add(photo.getAbsolutePath());
            // Hands the picked path back to the chat as the album's result, with code 200 and the
            // imgPathList extra.
            shadowOf(chat).receiveResult(album, 200, new Intent().putStringArrayListExtra("imgPathList", picked));
            // A picture message is stored with typeId 2 once its upload completes.
            assertTrue(waitFor(() -> chat("20001", parent.id).stream().anyMatch(m -> m.optString("typeId").equals("2"))));
            assertTrue(waitForToast("发送成功！"));
            JSONObject img = chat("20001", parent.id).stream().filter(m -> m.optString("typeId").equals("2")).findFirst().get();
            // The uploaded file keeps all 3000 bytes, and the message content is an address on the
            // test server.
            assertEquals(3000, StubServer.uploads().file(img.optString("fileName")).length);
            assertTrue(img.optString("content").startsWith(serverBase()));
            shadowOf(lv).populateItems();
            // The newest row shows the picture view and hides the text view.
            View last = lv.getChildAt(lv.getChildCount() - 1);
            assertEquals(View.VISIBLE, last.findViewById(R.id.iv_imgContent).getVisibility());
            assertEquals(View.GONE, last.findViewById(R.id.tv_chatcontent).getVisibility());
        } finally {
            // Runs even when an assertion fails, so the screen is always torn down.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void contactService_chatsWithServiceStaffOnTheServiceHost() {
        login("t001");
        User staff = user("admin");
        ActivityController<ContactServiceActivity> c = controller(ContactServiceActivity.class);
        c.get().setIntent(new Intent(app, ContactServiceActivity.class)
                .putExtra("contactID", staff.id).putExtra("contactName", staff.name));
        ContactServiceActivity chat = c.setup().get();
        try {
            // The service chat starts empty, so the no-records toast comes first.
            assertTrue(waitForToast("无记录！"));
            assertEquals(staff.name, text(chat, R.id.txtViewTitle));
            setText(chat, R.id.etMsg, "你好");
            click(chat, R.id.btnSendMsg);
            assertTrue(waitForToast("发送成功！"));
            List<JSONObject> sent = chat("20001", staff.id);
            assertEquals(1, sent.size());
            assertEquals("你好", sent.get(0).optString("content"));
            ListView lv = chat.findViewById(R.id.lvMsg);
            // The sent text appears in exactly one tv_chatcontentR view.
            assertEquals(1, countWithText(lv, R.id.tv_chatcontentR, "你好"));
        } finally {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void chat_pictureRowReusingAVoiceAndVideoRow_isSizedAndStyledAsAPicture() {
        List<MessageEntity> l = new ArrayList<>();
        // Builds a row for type 4, reuses it for type 3, then reuses it for a type 2 picture. The
        // reused picture view must match a fresh one in width and show no leftover alpha or
        // background.
        for (String type : new String[] {"4", "3", "2"}) {
            l.add(new MessageEntity(type, "20002", "刘芳", "20001", "张伟", "", "", "2024-01-01 10:00", "5", type, "", false, false, 0));
        }
        ChatAdapter adapter = new ChatAdapter(app, l, "20001");
        ListView parent = new ListView(app);
        ImageView fresh = adapter.getView(2, null, parent).findViewById(R.id.iv_imgContentR);
        View v = adapter.getView(0, null, parent);
        adapter.getView(1, v, parent);
        ImageView img = adapter.getView(2, v, parent).findViewById(R.id.iv_imgContentR);
        assertEquals(fresh.getLayoutParams().width, img.getLayoutParams().width);
        assertEquals(1f, img.getAlpha(), 0f);
        assertNull(img.getBackground());
    }

    // ---- rules ----

    @Test
    public void parent_teacherWithoutValidMobile_cannotBeCalled() {
        StubServer.setPaid("p001", true, "2099-12-31");
        // A five-digit number is not a valid mobile number.
        StubServer.withState(s -> s.user("20001").tel = "12345");
        login("p001");
        TchAdsBookActivity book = start(TchAdsBookActivity.class, new Intent(app, TchAdsBookActivity.class));
        ListView list = book.findViewById(R.id.listView);
        assertTrue(listHas(list, 3));
        row(list, 0).findViewById(R.id.txtCall).performClick();
        assertTrue(waitForToast("电话号码无效，无法拨打电话！"));
        // The refused call starts no activity.
        assertFalse(shadowOf(app).getNextStartedActivity() != null);
    }

    @Test
    public void addressBook_addingSomeoneOfAnotherSchoolOrTwice_isRefusedOrKeptOnce() throws Exception {
        User s = user("s2023001");
        // Adding user 99999 is refused with NONE_DATA.
        assertEquals("NONE_DATA", postAs(s, "/ESEduMobileURL/AddressBook/AddressBook.ashx", "addContactPerson",
                new JSONObject().put("userId", s.id).put("contactID", "99999")));
        // Two comma-separated ids are added twice, and the server still keeps only two rows for
        // the student.
        for (int i = 0; i < 2; i++) {
            assertEquals("success", postAs(s, "/ESEduMobileURL/AddressBook/AddressBook.ashx", "addContactPerson",
                    new JSONObject().put("userId", s.id).put("contactID", "20001,20002")));
        }
        assertEquals(2, rows("addrbook").stream().filter(r -> r.optString("userId").equals(s.id)).count());
    }
}
