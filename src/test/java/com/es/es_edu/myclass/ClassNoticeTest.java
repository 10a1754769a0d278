/*
 * Covers class notices against the stub server. A teacher publishes to a class and a custom group
 * and deletes one, and a student is signed on opening a notice. A teacher reviews sign state and
 * non-readers and sends SMS reminders, a 50-character message is sent whole, and a parent with two
 * children sees the chosen child's class. openList starts the list for a class and waits for its
 * request and background work, so callers can read rows at once. The SMS tests register an "isms"
 * binder and set the SIM state before pressing send.
 */
package com.es.es_edu.myclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.internal.telephony.ISms;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myclass.MtpSendSmsActivity;
import com.es.es_edu.ui.myclass.notice.AddClassNotice_Activity;
import com.es.es_edu.ui.myclass.notice.ClassNoticeDetailActivity;
import com.es.es_edu.ui.myclass.notice.ClassNotice_Activity;
import com.es.es_edu.ui.myclass.notice.UserStatusActivity;
import com.es.es_edu.ui.sign.SignStateActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import stubserver.StubServer;

/** Class notices: publish to a class and a group, delete, read and sign, chase non-readers. */
public class ClassNoticeTest extends MyClassTestBase {

    private ClassNotice_Activity openList(String classId) {
        ClassNotice_Activity list = start(ClassNotice_Activity.class, new Intent(app, ClassNotice_Activity.class)
                .putExtra("classID", classId));
        // The list request is awaited first, then the background work, so the adapter holds the
        // server's rows when the helper returns.
        assertTrue(waitForCall("getClassNoticeListAction"));
        waitForBackground();
        return list;
    }

    @Test
    public void teacher_publishesToClassAndGroup_thenDeletesOne() throws Exception {
        login("t001");
        String group = "/ESEduMobileURL/Group/Group.ashx";
        // The custom group is built through the server's group handler before the screen opens, so
        // the add screen has one group to tick.
        assertEquals("success", call(group, "addGroup", new JSONObject().put("userId", "20001").put("groupName", "家委会")
                .put("descript", "").put("isCommon", "false")));
        // Group id 1 is the group just added; the two parents join it.
        assertEquals("success", call(group, "addUser", new JSONObject().put("userId", "20001").put("groupId", "1")
                .put("selectIds", "40001,40002")));
        ClassNotice_Activity list = openList("701");
        ListView lv = list.findViewById(R.id.activity_class_notice_list_ListView);
        // Class 701 starts with two notices, and a teacher sees the add button.
        assertTrue(listHas(lv, 2));
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnAdd).getVisibility());

        click(list, R.id.btnAdd);
        Intent started = takeStarted(list);
        AddClassNotice_Activity add = start(AddClassNotice_Activity.class, started);
        ViewGroup classes = add.findViewById(R.id.llClass);
        // The class checkboxes load asynchronously, so the test waits until both are present; each
        // label ends with a count in brackets.
        assertTrue("classes load", waitFor(() -> classes.getChildCount() == 2));
        assertEquals("[七年级]七年级(1)班(3)", ((android.widget.CheckBox) classes.getChildAt(0)).getText().toString());
        classes.getChildAt(0).performClick();
        ((ViewGroup) add.findViewById(R.id.llCustmGroup)).getChildAt(0).performClick();
        setText(add, R.id.editTitle, "期中考试安排");
        setText(add, R.id.editContent, "下周三期中考试，请做好复习。");
        click(add, R.id.btnPblsh);
        // Publishing asks for confirmation, and the screen finishes after the success toast.
        confirmDialog();
        assertTrue(waitForToast("添加成功！"));
        assertTrue(add.isFinishing());
        JSONObject sent = sent("addSmsClassNotice");
        assertEquals("701", sent.getString("classIds"));
        assertEquals("1", sent.getString("customGroupIds"));
        // The server stores two rows under the title, one for the class and one for the group,
        // which is why the reloaded list goes from 2 to 4.
        assertEquals(2, rows("classnotice", "title", "期中考试安排").size());

        returnResult(list, started, add);
        assertTrue("the list reloads with both", listHas(lv, 4));
        assertEquals("期中考试安排", rowText(lv, 0, R.id.txtTitle));

        // Row 3 is the last one, the older notice deleted below. idle() lets the click's dialog
        // appear before it is confirmed.
        row(lv, 3).findViewById(R.id.txtDel).performClick();
        idle();
        confirmDialog();
        assertTrue(waitForToast("删除成功!"));
        assertEquals(0, rows("classnotice", "title", "七(1)班家长会通知").size());
        assertTrue(listHas(lv, 3));
    }

    @Test
    public void student_opensNotice_signedOnOpen() {
        StubServer.setPaid("s2023002", true, "2099-12-31");
        login("s2023002");
        ClassNotice_Activity list = openList("701");
        ListView lv = list.findViewById(R.id.activity_class_notice_list_ListView);
        assertTrue(listHas(lv, 2));
        // A student sees neither the add button nor the per-row delete.
        assertEquals(View.GONE, list.findViewById(R.id.btnAdd).getVisibility());
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.txtDel).getVisibility());
        clickRow(lv, 1);
        ClassNoticeDetailActivity detail = startNext(ClassNoticeDetailActivity.class);
        assertTrue(waitFor(() -> "七(1)班家长会通知".equals(text(detail, R.id.notice_detail_txtTitle))));
        // Opening the detail alone makes the server store a sign row for student user 30002 with
        // replyId 1 (the notice id) and tags "classnotice".
        assertTrue("signed on open", waitFor(() -> rows("signs", "userId", "30002").stream().anyMatch(
                g -> g.optString("replyId").equals("1") && g.optString("tags").equals("classnotice"))));
        waitForBackground();
        click(detail, R.id.btnOperate);
        View sign = popupView(R.id.pop_btn_sign);
        // Because the notice is already signed, the popup's sign button reads 已签收, and tapping it
        // only gives the already-signed toast.
        assertEquals("已签收", ((android.widget.Button) sign).getText().toString());
        sign.performClick();
        assertTrue(waitForToast("已签收过了！"));
    }

    @Test
    public void teacher_seesSignStateAndNonReaders_andRemindsThemBySms() throws Exception {
        login("t001");
        ClassNoticeDetailActivity detail = start(ClassNoticeDetailActivity.class,
                new Intent(app, ClassNoticeDetailActivity.class).putExtra("classNoticeId", "1").putExtra("classID", "701"));
        assertTrue(waitFor(() -> "七(1)班家长会通知".equals(text(detail, R.id.notice_detail_txtTitle))));
        waitForBackground();

        click(detail, R.id.btnOperate);
        popupView(R.id.pop_btn_viewSign).performClick();
        SignStateActivity state = startNext(SignStateActivity.class);
        // No one has signed yet: 0 of 6.
        assertTrue(waitFor(() -> text(state, R.id.txtSate).contains("0 / 6")));

        click(detail, R.id.btnOperate);
        popupView(R.id.pop_btn_viewStatus).performClick();
        UserStatusActivity status = startNext(UserStatusActivity.class);
        ListView users = status.findViewById(R.id.listView);
        // The status list opens on parents who never logged in; spinner position 1 switches it to
        // those who logged in but did not sign.
        assertTrue("parents who never logged in", listHas(users, 2));
        assertEquals("王建国", rowText(users, 0, R.id.txtName));
        ((Spinner) status.findViewById(R.id.spinnerType)).setSelection(1);
        assertTrue("logged in, not signed", waitFor(() -> users.getAdapter().getCount() == 1
                && "李卫东".equals(rowText(users, 0, R.id.txtName))));

        // The list's send button is hidden and does nothing: the SMS screen is started by its host with its extras.
        ArrayList<UserInfo_Entity> slct = new ArrayList<>();
        slct.add(new UserInfo_Entity("40001", "王建国", "", "13900000001", "false", 0, true));
        slct.add(new UserInfo_Entity("40002", "李卫东", "", "13900000002", "false", 0, true));
        MtpSendSmsActivity sms = start(MtpSendSmsActivity.class, new Intent(app, MtpSendSmsActivity.class)
                .putExtra("slctList", slct).putExtra("class_id", "701").putExtra("isReissue", "true")
                .putExtra("msg_content", "请查看班级通知：家长会").putExtra("functionID", "1"));
        // The chosen users' names are joined with ";".
        assertEquals("王建国;李卫东", text(sms, R.id.txtUsers));
        assertEquals("请查看班级通知：家长会", text(sms, R.id.editSmsContent));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM the send stops at the 无Sim卡 toast.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(sms, R.id.btnSend);
        assertEquals("无Sim卡", latestToast());
        // The host is a phone with SMS: Robolectric's device has no SMS service and no SIM.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        click(sms, R.id.btnSend);
        // The last message goes to the second number, so one message is sent per recipient, in
        // list order.
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13900000002", last.getDestinationAddress());
        assertEquals("请查看班级通知：家长会", last.getText());
        // Android 14 refuses these to a target-34 app; Robolectric does not check.
        assertTrue(shadowOf(last.getSentIntent()).isImmutable() && shadowOf(last.getDeliveryIntent()).isImmutable());
        // Every receiver the app registered must carry RECEIVER_NOT_EXPORTED.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().allMatch(w -> (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        assertTrue(waitForToast("保存成功！"));
        // After sending, saveSendSms records both receivers, one smsrecords row each.
        assertEquals("40001,40002", sent("saveSendSms").getString("receiveUserIds"));
        assertEquals(1, rows("smsrecords", "receiverId", "40001").size());
        assertEquals(1, rows("smsrecords", "receiverId", "40002").size());
    }

    @Test
    public void teacher_sendsAnSmsOfFiftyChineseCharacters() throws Exception {
        login("t001");
        ArrayList<UserInfo_Entity> slct = new ArrayList<>();
        slct.add(new UserInfo_Entity("40001", "王建国", "", "13900000001", "false", 0, true));
        MtpSendSmsActivity sms = start(MtpSendSmsActivity.class, new Intent(app, MtpSendSmsActivity.class)
                .putExtra("slctList", slct).putExtra("class_id", "701").putExtra("isReissue", "true")
                .putExtra("msg_content", "").putExtra("functionID", "1"));
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        // These are 50 characters including punctuation; a single UCS-2 SMS holds 70, so the text
        // fits one message and arrives whole as the last text sent.
        String text = "请各位家长于本周五下午三点准时到校参加家长会，会上将通报期中考试成绩并安排下阶段复习计划，谢谢配合！";
        setText(sms, R.id.editSmsContent, text);
        click(sms, R.id.btnSend);
        assertEquals(text, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertTrue(waitForToast("保存成功！"));
    }

    @Test
    public void parentOfTwo_seesTheChosenChildsClass() {
        StubServer.setPaid("p002", true, "2099-12-31");
        login("p002");
        // Writing student_id into the "sharedata" preferences picks child 30004. The list then
        // asks for that child's notices, and the reply holds one.
        app.getSharedPreferences("sharedata", 0).edit().putString("student_id", "30004").commit();
        ClassNotice_Activity list = openList("701");
        ListView lv = list.findViewById(R.id.activity_class_notice_list_ListView);
        assertTrue(listHas(lv, 1));
        assertEquals("八(1)班春游报名", rowText(lv, 0, R.id.txtTitle));
        // The regular expression pulls the mStudentId value out of the request body the stub
        // recorded.
        assertEquals("30004", StubServer.lastCall("getClassNoticeListAction").sent.replaceAll(".*\"mStudentId\":\"(\\d+)\".*", "$1"));
    }
}
