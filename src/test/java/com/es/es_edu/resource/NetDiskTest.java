/*
 * Tests the personal net disk from listing through upload, rename, download and delete, and its
 * capacity rules. used sums the size of every stored file of user 20001 on the server. bar turns
 * that sum into the exact capacity text the screen should show, so screen and server can be
 * compared after each change. Further tests cover renaming after a second page has loaded and
 * refusing uploads on a full disk, then taking them again after a delete. Others check that a file
 * is required before upload and that the upload button turns off during a request.
 */
package com.es.es_edu.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.es.es_edu.entity.NetDiskEntity;
import com.es.es_edu.ui.MainMeActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.fileexplorer.ExDialogActivity;
import com.es.es_edu.ui.me.MyZoneActivity;
import com.es.es_edu.ui.netdisk.AddMyNetDiskActivity;
import com.es.es_edu.ui.netdisk.MyNetDiskActivity;
import com.es.es_edu.ui.netdisk.MyNetDiskDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** My net disk (Me -> my zone -> net disk): capacity bar, list, upload, rename, detail and download, delete; a rename after paging. */
public class NetDiskTest extends ResourceTestBase {

    /** Used bytes of t001's files on the server. */
    private static long used() {
        // Size is taken from base64 data when present, else from fileSize, else from the content
        // text's byte length in the platform charset; a row with only fileSize, like the large
        // video below, counts its declared size.
        long n = 0;
        for (JSONObject o : rows("netdisk", "userId", "20001")) {
            n += o.has("data") ? Base64.getDecoder().decode(o.optString("data")).length
                    : o.has("fileSize") ? o.optLong("fileSize") : o.optString("content").getBytes().length;
        }
        return n;
    }

    /**
     * Gives megabytes and the percentage of 1024 MB, both to two decimals: 1572864 bytes is 1.50M,
     * and 1.5 / 1024 * 100 ≈ 0.146 shows as 0.15%.
     */
    private static String bar(long usedBytes) {
        double m = usedBytes / 1024.0 / 1024.0;
        return "网盘容量 (" + String.format("%.2f", m) + "M/1.0G " + String.format("%.2f", m / 1024 * 100) + "%)";
    }

    private static NetDiskEntity item(ListView list, int row) {
        return (NetDiskEntity) list.getAdapter().getItem(row);
    }

    @Test
    public void netDisk_upload_rename_download_delete() throws Exception {
        login("t001", "123456");
        MyZoneActivity zone = openFromTab(MainMeActivity.class, "myzone", MyZoneActivity.class);
        click(zone, R.id.btnNetDisk);
        MyNetDiskActivity disk = startNext(MyNetDiskActivity.class);
        ListView list = disk.findViewById(R.id.listView);
        waitForRows(list, 2);
        assertTrue(waitFor(() -> bar(used()).equals(text(disk, R.id.txtPercent))));

        // upload 教案.doc (1.5 MB) titled 教案, the file picked in the file browser
        byte[] bytes = new byte[3 * 512 * 1024];
        // 3 × 512 KB = 1572864 bytes of the letter a, so the bar after upload starts with 1.50M.
        Arrays.fill(bytes, (byte) 'a');
        File doc = new File(Environment.getExternalStorageDirectory(), "教案.doc");
        Files.write(doc.toPath(), bytes);
        click(disk, R.id.addBtn);
        // The add screen is started for a result, and its intent is kept so that result can later
        // be handed back to the disk list.
        Intent addIntent = shadowOf(disk).getNextStartedActivityForResult().intent;
        AddMyNetDiskActivity add = start(AddMyNetDiskActivity.class, addIntent);
        setText(add, R.id.editTextTitle, "教案");
        click(add, R.id.btn_chooseFile);
        Intent browse = shadowOf(add).getNextStartedActivityForResult().intent;
        ExDialogActivity browser = start(ExDialogActivity.class, browse);
        ListView files = browser.findViewById(R.id.listView);
        // Clicks each entry whose text contains the file name, which picks the file written above;
        // the browser's result is then passed to the add screen by hand.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (String.valueOf(files.getAdapter().getItem(i)).contains("教案.doc")) {
                files.performItemClick(null, i, i);
            }
        }
        shadowOf(add).receiveResult(browse, shadowOf(browser).getResultCode(),
                shadowOf(browser).getResultIntent());
        assertEquals(doc.getPath(), text(add, R.id.txtView_filePath));
        click(add, R.id.btn_upload);
        assertTrue(waitForToast("上传成功！"));
        assertTrue(add.isFinishing());
        // The request files the upload under class 0, the uploaded part carries typetag nd, and
        // the stored bytes under the requested file name match the local file exactly.
        JSONObject up = new JSONObject(StubServer.lastCall("addMyNetDisk").sent);
        assertEquals("0", up.getString("classID"));
        assertEquals("nd", StubServer.uploads().uploads().get(0).header.get("typetag"));
        assertArrayEquals(bytes, StubServer.uploads().file(up.getString("fileName")));

        // Handing back the add screen's result reloads the list to three rows with the new file
        // first.
        shadowOf(disk).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitForRows(list, 3);
        assertEquals("教案.doc", item(list, 0).getTitle());
        assertTrue(waitFor(() -> bar(used()).equals(text(disk, R.id.txtPercent))));
        assertTrue(text(disk, R.id.txtPercent).startsWith("网盘容量 (1.50M/1.0G 0.15"));
        String id = item(list, 0).getId();

        // rename: the popup shows the name without its extension, the extension is kept
        rowView(list, 0).findViewById(R.id.txtRename).performClick();
        idle();
        // The popup shows the title without its extension; sending 教案终稿 stores 教案终稿.doc, so the
        // extension is added back on submit.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertEquals("教案", ((TextView) pop.getContentView().findViewById(R.id.editTxt)).getText().toString());
        ((TextView) pop.getContentView().findViewById(R.id.editTxt)).setText("教案终稿");
        pop.getContentView().findViewById(R.id.btn_send).performClick();
        assertTrue(waitForToast("修改成功！"));
        assertEquals("教案终稿.doc", row("netdisk", id).getString("title"));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 && item(list, 0).getTitle().equals("教案终稿.doc")));

        // detail and download
        tapRow(list, 0);
        // The detail shows the type taken from the extension; after download the path follows the
        // 已保存到 prefix, and the saved file must match the uploaded bytes.
        MyNetDiskDetailActivity detail = start(MyNetDiskDetailActivity.class,
                shadowOf(disk).getNextStartedActivityForResult().intent);
        assertEquals("教案终稿.doc", text(detail, R.id.txt_title));
        assertEquals("doc", text(detail, R.id.txt_fileType));
        click(detail, R.id.btn_download);
        assertTrue(waitFor(() -> text(detail, R.id.txtSavePath).startsWith("已保存到: ")));
        File saved = new File(text(detail, R.id.txtSavePath).substring("已保存到: ".length()));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

        // delete, after the confirm dialog
        rowView(list, 0).findViewById(R.id.txtIsDid).performClick();
        // The delete needs the confirm dialog's positive button; the server row goes, the list
        // drops to two and the bar follows the server total.
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForToast("删除成功！"));
        assertNull(row("netdisk", id));
        waitForRows(list, 2);
        assertTrue(waitFor(() -> bar(used()).equals(text(disk, R.id.txtPercent))));
    }

    /**
     * Ten files are added before login so the first page is full, and the footer refresh loads the
     * fixture's remaining two for twelve rows; after renaming row 0 the list must still hold
     * twelve rows with the new title first.
     */
    @Test
    public void renameAfterPaging_keepsTheRowsShown() throws Exception {
        for (int i = 10; i < 20; i++) {
            addRow("netdisk", "{id: '" + i + "', userId: '20001', title: '周练" + i + ".txt', fileName: 'w" + i
                    + ".txt', content: '练习', addDate: '2025-11-" + i + " 08:00:00'}");
        }
        login("t001", "123456");
        MyNetDiskActivity disk = start(MyNetDiskActivity.class);
        ListView list = disk.findViewById(R.id.listView);
        waitForRows(list, 10);
        disk.onFooterRefresh(disk.findViewById(R.id.refresh_view));
        waitForRows(list, 12);

        String id = item(list, 0).getId();
        rowView(list, 0).findViewById(R.id.txtRename).performClick();
        idle();
        ((TextView) popupView(R.id.editTxt)).setText("周练终稿");
        popupView(R.id.btn_send).performClick();
        assertTrue(waitForToast("修改成功！"));
        assertEquals("周练终稿.txt", row("netdisk", id).getString("title"));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 12 && item(list, 0).getTitle().equals("周练终稿.txt")));
    }

    @Test
    public void fullDisk_refusesUpload() throws Exception {
        // One 1073741824-byte file (1024 × 1024 × 1024) plus the existing files puts the bar above
        // 1024 M, and the add button then gives the full-disk toast and starts nothing.
        addRow("netdisk", "{id: '99', userId: '20001', title: '录像.mp4', fileName: 'big.mp4', fileSize: 1073741824,"
                + " addDate: '2025-10-01 08:00:00'}");
        login("t001", "123456");
        MyNetDiskActivity disk = start(MyNetDiskActivity.class);
        assertTrue(waitFor(() -> text(disk, R.id.txtPercent).startsWith("网盘容量 (1024.")));
        click(disk, R.id.addBtn);
        assertTrue(waitForToast("网盘已满，不能再添加了！"));
        assertNull(shadowOf(disk).getNextStartedActivity());
    }

    @Test
    public void upload_withoutFile_asksForOne_andSendsNothing() {
        // left_size is passed directly; uploading with no file chosen shows a toast and never asks
        // for an upload port, so no GetUpLoadPort call is made.
        login("t001", "123456");
        AddMyNetDiskActivity add = start(AddMyNetDiskActivity.class,
                new Intent(app, AddMyNetDiskActivity.class).putExtra("left_size", 1000.0));
        setText(add, R.id.editTextTitle, "教案");
        click(add, R.id.btn_upload);
        assertTrue(waitForToast("请先选择一个文件！"));
        assertNull(StubServer.lastCall("GetUpLoadPort"));
    }

    @Test
    public void fullDisk_afterADelete_takesUploadsAgain() throws Exception {
        // The large file is the newest, so it is row 0; deleting it frees space, and the add
        // button then starts the add screen for a result.
        addRow("netdisk", "{id: '99', userId: '20001', title: '录像.mp4', fileName: 'big.mp4', fileSize: 1073741824,"
                + " addDate: '2025-12-01 08:00:00'}");
        login("t001", "123456");
        MyNetDiskActivity disk = start(MyNetDiskActivity.class);
        ListView list = disk.findViewById(R.id.listView);
        waitForRows(list, 3);
        assertTrue(waitFor(() -> text(disk, R.id.txtPercent).startsWith("网盘容量 (1024.")));
        assertEquals("录像.mp4", item(list, 0).getTitle());
        rowView(list, 0).findViewById(R.id.txtIsDid).performClick();
        idle();
        confirmDialog();
        assertTrue(waitForToast("删除成功！"));
        assertTrue(waitFor(() -> bar(used()).equals(text(disk, R.id.txtPercent))));
        click(disk, R.id.addBtn);
        assertNotNull(shadowOf(disk).getNextStartedActivityForResult());
    }

    @Test
    public void upload_isOffWhileThePortIsFetched_soASecondTapAddsNothing() throws Exception {
        login("t001", "123456");
        // The file browser is skipped by returning a file_path result straight to the add screen.
        // The button must be disabled right after the click, and exactly one row titled 周记.txt
        // must end up on the server.
        File txt = new File(Environment.getExternalStorageDirectory(), "周记.txt");
        Files.write(txt.toPath(), "周记".getBytes("UTF-8"));
        AddMyNetDiskActivity add = start(AddMyNetDiskActivity.class,
                new Intent(app, AddMyNetDiskActivity.class).putExtra("left_size", 1000.0));
        setText(add, R.id.editTextTitle, "周记");
        click(add, R.id.btn_chooseFile);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().putExtra("file_path", txt.getPath()));
        View upload = add.findViewById(R.id.btn_upload);
        upload.performClick();
        assertFalse(upload.isEnabled());
        assertTrue(waitForToast("上传成功！"));
        assertEquals(1, count("netdisk", "title", "周记.txt"));
    }
}
