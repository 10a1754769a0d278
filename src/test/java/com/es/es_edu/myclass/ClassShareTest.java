/*
 * Drives the class-files screens from start to finish. A teacher picks plan.doc through the file
 * explorer and uploads it under a title to class 701, then a student opens that entry and
 * downloads it. The file is written to external storage first so the explorer can list it. Each
 * child screen is started from the intent its parent queued, and its result is handed back with
 * returnResult. Uploaded bytes and request fields are checked against what the stub server
 * recorded.
 */
package com.es.es_edu.myclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myclass.AddClassShare_Activity;
import com.es.es_edu.ui.myclass.ClassShareDetailActivity;
import com.es.es_edu.ui.myclass.ClassShare_Activity;
import com.es.es_edu.ui.fileexplorer.ExDialogActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import stubserver.StubServer;

/** Class files: a teacher uploads plan.doc to a class; a student opens and downloads it. */
public class ClassShareTest extends MyClassTestBase {

    /**
     * Opens the list for class 701 and returns it only after the list request has reached the
     * server and background work has drained, so callers can read the adapter straight away.
     */
    private ClassShare_Activity openList() {
        ClassShare_Activity list = start(ClassShare_Activity.class, new Intent(app, ClassShare_Activity.class)
                .putExtra("classID", "701"));
        assertTrue(waitForCall("getClassShareListAction"));
        waitForBackground();
        return list;
    }

    @Test
    public void teacherUploads_studentOpensAndDownloads() throws Exception {
        // UTF-8 bytes of a known text, so the upload and the later download can both be compared
        // byte for byte with this array.
        byte[] doc = "教学计划：第一周 有理数".getBytes(StandardCharsets.UTF_8);
        File plan = new File(Environment.getExternalStorageDirectory(), "plan.doc");
        // The explorer below lists external storage, and the test looks for this name there.
        Files.write(plan.toPath(), doc);

        login("t001");
        ClassShare_Activity list = openList();
        ListView lv = list.findViewById(R.id.classShare_listView);
        // One entry before the upload; the count rises to two once the new file is listed.
        assertTrue(listHas(lv, 1));
        assertTrue(waitFor(() -> list.findViewById(R.id.btnAdd).getVisibility() == View.VISIBLE));
        click(list, R.id.btnAdd);
        // takeStarted removes the add screen's intent from both start queues, so later
        // getNextStartedActivity calls do not return it again.
        Intent started = takeStarted(list);
        AddClassShare_Activity add = start(AddClassShare_Activity.class, started);
        assertTrue(waitForCall("getTeachClassesInfo"));
        waitForBackground();
        click(add, R.id.btn_chooseFile);
        Intent pick = takeStarted(add);
        ExDialogActivity files = start(ExDialogActivity.class, pick);
        ListView fl = files.findViewById(R.id.listView);
        // Clicks the row whose adapter item equals the file name; if no row matches, nothing is
        // clicked and the result-code assertion below is what reports it.
        for (int i = 0; i < fl.getAdapter().getCount(); i++) {
            if ("plan.doc".equals(fl.getAdapter().getItem(i))) {
                fl.performItemClick(null, i, i);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
        // Delivers the explorer's result to the add screen, which then shows the chosen path in
        // its path field.
        returnResult(add, pick, files);
        assertEquals(plan.getAbsolutePath(), text(add, R.id.txtView_filePath));
        setText(add, R.id.editTextTitle, "本学期教学计划");
        click(add, R.id.btn_upload);
        assertTrue(waitForToast("保存完毕！"));
        // The server-side file name comes from the uploadFileAction request and is then used to
        // look up the stored bytes.
        String newName = sentString("uploadFileAction", "fileName");
        assertArrayEquals(doc, StubServer.uploads().file(newName));
        // The first recorded upload must carry "cs" in its typetag header.
        assertEquals("cs", StubServer.uploads().uploads().get(0).header.get("typetag"));
        assertEquals("701", sentString("uploadFileAction", "classID"));

        // Returning the add screen's result to the list makes it reload, with the new entry at row
        // 0.
        returnResult(list, started, add);
        assertTrue("the list reloads", listHas(lv, 2));
        assertEquals("本学期教学计划", rowText(lv, 0, R.id.txtTitle));

        StubServer.setPaid("s2023001", true, "2099-12-31");
        login("s2023001");
        ClassShare_Activity mine = openList();
        ListView ml = mine.findViewById(R.id.classShare_listView);
        assertTrue(listHas(ml, 2));
        assertEquals(View.GONE, mine.findViewById(R.id.btnAdd).getVisibility());
        clickRow(ml, 0);
        ClassShareDetailActivity detail = startNext(ClassShareDetailActivity.class);
        assertEquals("本学期教学计划", text(detail, R.id.txt_title));
        assertEquals("张伟", text(detail, R.id.txt_userName));
        click(detail, R.id.btn_download);
        // The download is done once the save-path label starts with its prefix; the rest of the
        // label is the saved file's path, which is read back for the byte comparison.
        assertTrue(waitFor(() -> text(detail, R.id.txtSavePath).startsWith("已保存到: ")));
        File saved = new File(text(detail, R.id.txtSavePath).substring("已保存到: ".length()));
        assertArrayEquals(doc, Files.readAllBytes(saved.toPath()));
        click(detail, R.id.btnOpen);
        // Open hands the saved file on through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());
    }

    /**
     * Reads one string field from the request body that sent returns for the given action.
     */
    private String sentString(String action, String key) throws Exception {
        return sent(action).getString(key);
    }
}
