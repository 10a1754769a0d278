/*
 * Tests the student-record form, which is filled from the unified login server. It changes the
 * phone, the address, the blood type and the birthday, saves them, checks the stored values array
 * and checks that a reopened form shows them again. It also checks that an account that is not a
 * student here is refused.
 */
package com.es.es_edu.lifeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.EditStudentInfoActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The student record (EditStudentInfoActivity, started by the host) from the unified login server. */
public class StudentRecordTest extends LifePlanTestBase {

    /**
     * The name field filling in marks the end of the record load, so values read after this are
     * the server's.
     */
    private EditStudentInfoActivity open() {
        EditStudentInfoActivity form = start(EditStudentInfoActivity.class);
        assertTrue(waitFor(() -> text(form, R.id.editName).equals("李明")));
        return form;
    }

    @Test
    public void change_and_save_then_reload_shows_it() throws Exception {
        login("s2023001", "123456");
        EditStudentInfoActivity form = open();
        assertEquals("A型", text(form, R.id.txtBloodType));
        assertEquals("13800000021", text(form, R.id.editPhone));

        setText(form, R.id.editPhone, "13912345678");
        setText(form, R.id.editNowAddress, "昆明市盘龙区北京路2号");
        click(form, R.id.llBloodType);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        // Item 4 is the fifth blood type, which shows as AB型 and is saved as "4" at index 9 of the
        // values array.
        shadowOf(pick).clickOnItem(4);
        ok(pick);
        assertEquals("AB型", text(form, R.id.txtBloodType));
        click(form, R.id.btnSave);
        ok(waitForDialog("保存成功"));
        assertTrue(form.isFinishing());

        // The saved values are read by position: index 15 is the phone and index 9 the blood type.
        JSONArray saved = last("studentrecords").getJSONArray("values");
        assertEquals("13912345678", saved.getString(15));
        assertEquals("4", saved.getString(9));
        EditStudentInfoActivity reload = open();
        assertEquals("13912345678", text(reload, R.id.editPhone));
        assertEquals("昆明市盘龙区北京路2号", text(reload, R.id.editNowAddress));
        assertEquals("AB型", text(reload, R.id.txtBloodType));
    }

    @Test
    public void picked_birthday_is_saved_as_a_date() throws Exception {
        login("s2023001", "123456");
        EditStudentInfoActivity form = open();
        click(form, R.id.llBirthday);
        DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 means May; the form shows 2012年5月9日 and index 8
        // stores "2012-05-09".
        pick.updateDate(2012, 4, 9);
        ok(pick);
        assertEquals("2012年5月9日", text(form, R.id.txtBirthday));
        click(form, R.id.btnSave);
        ok(waitForDialog("保存成功"));
        assertEquals("2012-05-09", last("studentrecords").getJSONArray("values").getString(8));
    }

    @Test
    public void not_a_student_of_the_school_is_refused() {
        // The teacher account t001 has no student record, so the form shows the error dialog and
        // closes.
        login("t001", "123456");
        EditStudentInfoActivity form = start(EditStudentInfoActivity.class);
        ok(waitForDialog("验证错误，请稍后再试!"));
        assertTrue(form.isFinishing());
    }
}
