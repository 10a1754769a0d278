package com.es.es_edu.lifeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.EditStudentInfoActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The student record (EditStudentInfoActivity, started by the host) from the unified login server. */
public class StudentRecordTest extends LifePlanTestBase {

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
        shadowOf(pick).clickOnItem(4);
        ok(pick);
        assertEquals("AB型", text(form, R.id.txtBloodType));
        click(form, R.id.btnSave);
        ok(waitForDialog("保存成功"));
        assertTrue(form.isFinishing());

        JSONArray saved = last("studentrecords").getJSONArray("values");
        assertEquals("13912345678", saved.getString(15));
        assertEquals("4", saved.getString(9));
        EditStudentInfoActivity reload = open();
        assertEquals("13912345678", text(reload, R.id.editPhone));
        assertEquals("昆明市盘龙区北京路2号", text(reload, R.id.editNowAddress));
        assertEquals("AB型", text(reload, R.id.txtBloodType));
    }

    @Test
    public void not_a_student_of_the_school_is_refused() {
        login("t001", "123456");
        EditStudentInfoActivity form = start(EditStudentInfoActivity.class);
        ok(waitForDialog("验证错误，请稍后再试!"));
        assertTrue(form.isFinishing());
    }
}
