/*
 * Covers the own-profile screens and the password change. Profile edits are checked on screen, in
 * the stub server's user record and, after a refused save, in the locally stored name. The
 * password test first tries a wrong old password, then the right one. It then checks that the
 * login screen rejects the old password and accepts the new one.
 */
package com.es.es_edu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.EditUserInfoActivity;
import com.es.es_edu.ui.me.ModifyPWActivity;
import com.es.es_edu.ui.me.UserInfoActivity;
import com.es.es_edu.db.GetUserInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Own profile (view, edit phone and signature, a phone taken by another user) and the password. */
public class ProfileTest extends MeTestBase {

    /**
     * Waits for the expected display name, because the profile fills in after a background load.
     */
    private UserInfoActivity openProfile(String name) {
        UserInfoActivity info = openFromMe("personalinfo", UserInfoActivity.class);
        assertTrue(waitFor(() -> text(info, R.id.txt_userName).equals(name)));
        return info;
    }

    @Test
    public void profile_view_and_edit_phone_and_signature() {
        login("teacher1", "DEMO_PASSWORD");
        UserInfoActivity info = openProfile("演示老师");
        assertEquals("teacher1", text(info, R.id.txt_loginName));
        assertEquals("女", text(info, R.id.txt_sex));
        assertEquals("13800000013", text(info, R.id.txt_tel));

        click(info, R.id.btnEdit);
        EditUserInfoActivity edit = next(info, EditUserInfoActivity.class);
        assertEquals("13800000013", text(edit, R.id.editTel));
        setText(edit, R.id.editTel, "13912345678");
        setText(edit, R.id.editSigned, "教书育人");
        click(edit, R.id.btnSave);
        assertTrue(waitForToast("修改成功！"));
        // A successful save closes the editor.
        assertTrue(edit.isFinishing());
        assertEquals("13912345678", StubServer.state().usersByLogin("teacher1").get(0).tel);

        // The profile opened anew must show the saved values, so the server copy is read back and
        // not only the form.
        UserInfoActivity again = openProfile("演示老师");
        assertEquals("13912345678", text(again, R.id.txt_tel));
        assertEquals("教书育人", text(again, R.id.txt_personSigned));
    }

    @Test
    public void phone_of_another_user_is_refused_in_red() {
        login("teacher1", "DEMO_PASSWORD");
        UserInfoActivity info = openProfile("演示老师");
        click(info, R.id.btnEdit);
        EditUserInfoActivity edit = next(info, EditUserInfoActivity.class);
        setText(edit, R.id.editTel, "13800000011"); // 张伟's
        click(edit, R.id.btnSave);
        EditText tel = edit.findViewById(R.id.editTel);
        assertTrue(waitFor(() -> tel.getError() != null));
        // The refusal is shown as an error on the phone field, and its text starts with the
        // taken-number message.
        assertTrue(tel.getError().toString().startsWith("该电话已被占用"));
        assertFalse(edit.isFinishing());
        // The server keeps the original number.
        assertEquals("13800000013", StubServer.state().usersByLogin("teacher1").get(0).tel);
    }

    @Test
    public void refused_edit_keeps_the_name_stored_on_the_phone() {
        login("teacher1", "DEMO_PASSWORD");
        UserInfoActivity info = openProfile("演示老师");
        click(info, R.id.btnEdit);
        EditUserInfoActivity edit = next(info, EditUserInfoActivity.class);
        setText(edit, R.id.editName, "王老师");
        setText(edit, R.id.editTel, "13800000011"); // 张伟's
        click(edit, R.id.btnSave);
        EditText tel = edit.findViewById(R.id.editTel);
        assertTrue(waitFor(() -> tel.getError() != null));
        assertEquals("演示老师", StubServer.state().usersByLogin("teacher1").get(0).name);
        // The name stored on the phone stays the old one as well, so a refused save writes nothing
        // locally.
        assertEquals("演示老师", new GetUserInfo(edit).getName());
    }

    @Test
    public void change_password_then_login_needs_the_new_one() {
        login("t001", "123456");
        UserInfoActivity info = openProfile("张伟");
        click(info, R.id.layout_modifyPW);
        ModifyPWActivity pw = next(info, ModifyPWActivity.class);
        // A wrong old password is tried first, and the screen must stay open after it.
        setText(pw, R.id.editTxt_OldPW, "654321");
        setText(pw, R.id.editTxtNewPW, "abc12345");
        setText(pw, R.id.editTxtConfigPW, "abc12345");
        click(pw, R.id.btnModifyPW);
        assertTrue(waitForToast("原始密码错误，请重新输入！"));
        assertFalse(pw.isFinishing());

        // Only the old-password field is corrected, and the new and confirm fields keep their
        // values from before.
        setText(pw, R.id.editTxt_OldPW, "123456");
        click(pw, R.id.btnModifyPW);
        assertTrue(waitForToast("修改密码成功！"));
        assertTrue(pw.isFinishing());

        LoginActivity old = loginScreen();
        setText(old, R.id.activity_login_editTxtName, "t001");
        setText(old, R.id.activity_login_editTxtPassword, "123456");
        click(old, R.id.activity_login_btnLogin);
        // The old password is now rejected, and no activity is started.
        assertTrue(waitForToast("帐号或密码错误，请重新输入！"));
        assertEquals(null, shadowOf(old).peekNextStartedActivity());
        // The stub holds the new password, so the rejection comes from the server change.
        assertEquals("abc12345", StubServer.state().usersByLogin("t001").get(0).password);
        LoginActivity again = loginScreen();
        setText(again, R.id.activity_login_editTxtName, "t001");
        setText(again, R.id.activity_login_editTxtPassword, "abc12345");
        click(again, R.id.activity_login_btnLogin);
        // accepted: the user (still known on this phone) goes on to the main frame
        assertTrue(waitFor(() -> shadowOf(again).peekNextStartedActivity() != null));
        // The new password leads to the main frame and not to another screen.
        assertEquals(MainFrameActivity.class.getName(), shadowOf(again).peekNextStartedActivity().getComponent().getClassName());
    }
}
