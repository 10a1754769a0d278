/*
 * Tests the online sign-up list and item screens as the host starts them: the list of three items,
 * one item's user line, sign-up count and time window, signing up and cancelling. After each
 * action the signupusers table on the stub server is counted. The shared list and rows fields are
 * set by openList, so openItem works only after it has run.
 */
package com.es.es_edu.lifeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.db.DBHelper;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.onlinesignup.OnLineSignUpDoActivity;
import com.es.es_edu.ui.me.onlinesignup.OnLineSignUpListActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import q2.UserSession;

/** Online sign-up (OnLineSignUpListActivity, started by the host): the list, one item, sign up, cancel. */
public class SignUpTest extends LifePlanTestBase {

    /**
     * Set by openList and read by openItem and the tests, so each test must call openList first.
     */
    private OnLineSignUpListActivity list;
    private RecyclerView rows;

    private void openList() {
        login("s2023001", "123456");
        list = start(OnLineSignUpListActivity.class);
        rows = list.findViewById(R.id.recycler);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3));
    }

    /**
     * Waits for the user line, which shows only once the item screen has loaded the student's
     * grade, class and name.
     */
    private OnLineSignUpDoActivity openItem(int pos) {
        row(rows, pos).performClick();
        OnLineSignUpDoActivity item = next(list, OnLineSignUpDoActivity.class);
        assertTrue(waitFor(() -> text(item, R.id.txtUserInfo).equals("用户信息：年级：七年级,班级：七年级(1)班,姓名：李明")));
        return item;
    }

    /**
     * Counts the server rows for one sign-up id, for example "1" for the item in row 1.
     */
    private static int signedUp(String signUpId) {
        return count("signupusers", r -> r.optString("signUpId").equals(signUpId));
    }

    @Test
    public void sign_up_then_cancel() {
        openList();
        assertEquals("校园科技节志愿者报名", rowText(row(rows, 1), R.id.txtTitle));
        OnLineSignUpDoActivity item = openItem(1);
        assertEquals("报名时间：不限制", text(item, R.id.txtTime));
        assertEquals("已报名：0 人", text(item, R.id.signUpCount));

        click(item, R.id.btnSignUp);
        assertTrue(waitForToast("报名成功！"));
        // A successful sign-up turns the button's label to 已报名.
        assertEquals("已报名", text(item, R.id.btnSignUp));
        assertEquals(1, signedUp("1"));
        item.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The list reloads only after the item's result is passed back; its status column then
        // reads "1".
        returnResult(list, item);
        assertTrue("list reloaded", waitFor(() -> rowText(row(rows, 1), R.id.txtStatus).equals("1")));

        OnLineSignUpDoActivity again = openItem(1);
        assertEquals("已报名：1 人", text(again, R.id.signUpCount));
        // Once signed up, the sign-up button is disabled and only cancel applies.
        assertFalse(again.findViewById(R.id.btnSignUp).isEnabled());
        click(again, R.id.btnCancel);
        assertTrue(waitForToast("取消报名成功！"));
        assertEquals(0, signedUp("1"));
    }

    @Test
    public void a_reply_lost_after_a_sign_up_is_not_taken_as_success() {
        openList();
        OnLineSignUpDoActivity item = openItem(1);
        click(item, R.id.btnSignUp);
        assertTrue(waitForToast("报名成功！"));
        // The network then fails: the screen's next request gets no reply.
        new DBHelper(app).getWritableDatabase().execSQL("update ip_address set port = '1'");
        // A fresh session is put into the screen so that its next request is built from the
        // changed address.
        ReflectionHelpers.setField(item, "session", new UserSession(item));
        click(item, R.id.btnCancel);
        assertTrue(waitForToast("服务器繁忙，请稍后再试！"));
        // A lost reply must not count as a cancel: the label stays the same and the server row is
        // still there.
        assertEquals("已报名", text(item, R.id.btnSignUp));
        assertEquals(1, signedUp("1"));
    }

    @Test
    public void closed_window_refuses() {
        openList();
        // Row 2 has a closed time window, so the sign-up is refused and no row is stored.
        OnLineSignUpDoActivity item = openItem(2);
        assertEquals("报名时间：2025-09-01 - 2025-09-20", text(item, R.id.txtTime));
        click(item, R.id.btnSignUp);
        assertTrue(waitForToast("报名失败！"));
        assertEquals(0, signedUp("3"));
    }
}
