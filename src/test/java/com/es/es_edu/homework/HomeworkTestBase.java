package com.es.es_edu.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.es.es_edu.entity.HomeWork_Entity;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.Main_HomeWorkManage_Activity;
import com.es.es_edu.ui.myhomework.MyHomeWorkDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer;

/** Log in through the app's own screens and open homework from the Study tab, as a user does. */
abstract class HomeworkTestBase extends AppTest {

    /** A deadline far ahead, in the form ChooseTimeActivity gives. */
    static final String LATER = "2099-12-31 23:59:00";

    /** The device has its SD card (the attachment buttons check it). */
    @org.junit.Before
    public void mountSdCard() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** Splash, login screen, typed account: waits for the next screen. Students and parents are made paid first (payment gate). */
    protected void login(String account, String password) {
        if (account.startsWith("s") || account.startsWith("p")) {
            StubServer.setPaid(account, true, "2099-12-31");
        }
        super.login(account, password);
    }

    /** Study tab -> 我的作业: the homework list, loaded. */
    protected Main_HomeWorkManage_Activity openHomework() {
        Main_HomeWorkManage_Activity list = openFromStudyTab("myhomework", Main_HomeWorkManage_Activity.class);
        assertTrue("list loads", waitForCall("getHomeWorkListAction"));
        waitForBackground();
        return list;
    }

    protected static ListView listOf(Main_HomeWorkManage_Activity list) {
        return list.findViewById(R.id.activity_main_home_work_manage_List);
    }

    protected static String titleAt(Main_HomeWorkManage_Activity list, int pos) {
        return ((HomeWork_Entity) listOf(list).getAdapter().getItem(pos)).getTitle();
    }

    /** Taps the row of the homework with this id; returns the detail screen, loaded. */
    protected MyHomeWorkDetailActivity openDetail(Main_HomeWorkManage_Activity list, String homeworkId) {
        ListView lv = listOf(list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((HomeWork_Entity) lv.getAdapter().getItem(i)).getId().equals(homeworkId)) {
                lv.performItemClick(null, i, i);
                MyHomeWorkDetailActivity d = startNext(MyHomeWorkDetailActivity.class);
                assertTrue(waitForCall("getHWDetailtAllInfo"));
                waitForBackground();
                return d;
            }
        }
        throw new AssertionError("homework " + homeworkId + " not listed");
    }

    /** The detail's 操作 menu, then one of its buttons. */
    protected void operate(MyHomeWorkDetailActivity d, int button) {
        d.findViewById(R.id.btnOperate).performClick();
        popupView(button).performClick();
        idle();
    }

    /** Hands a finished child's result back to the screen that started it. */
    protected void returnResult(Activity parent, Activity child, Class<?> childClass) {
        assertTrue(childClass.getSimpleName() + " finished", child.isFinishing());
        shadowOf(parent).receiveResult(new Intent(parent, childClass), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** The camera answers a capture intent: writes a small JPEG where the app asked, RESULT_OK. */
    protected void takePhoto(Activity screen) throws Exception {
        Intent cam = takeStarted(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        File photo = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(screen).receiveResult(cam, Activity.RESULT_OK, null);
    }

    protected static byte[] jpeg() throws Exception {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, b);
        return b.toByteArray();
    }

    /** Small JPEG files under these names, as the album picker hands back their paths. */
    protected java.util.ArrayList<String> jpegFiles(String... names) throws Exception {
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        for (String n : names) {
            File f = new File(app.getFilesDir(), n);
            java.nio.file.Files.write(f.toPath(), jpeg());
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    /** Sends a file through the upload socket as the app does; returns once the server holds it. */
    protected void upload(String newName, byte[] bytes) throws Exception {
        try (Socket s = new Socket("127.0.0.1", StubServer.uploads().port())) {
            OutputStream out = s.getOutputStream();
            out.write(("Content-Length=" + bytes.length + ";filename=" + newName + ";classid=answer;newname=" + newName
                    + ";sourceid=\r\n").getBytes(StandardCharsets.UTF_8));
            InputStream in = s.getInputStream();
            while (in.read() != '\n') {
                // the reply line x=..;y=0
            }
            out.write(bytes);
            out.flush();
            assertTrue(waitFor(() -> StubServer.uploads().file(newName) != null));
        }
    }

    // ---- rows the server holds (preconditions and checks) ----

    protected static void withState(Consumer<stubserver.State> c) {
        StubServer.withState(c);
    }

    protected static int count(String table) {
        return rows(table).size();
    }

    /** Adds a homework of 七年级(1)班 by 张伟 (t001), open until {@link #LATER}; more keys as key, value pairs. */
    protected static JSONObject addHomework(String id, String title, String... more) {
        JSONObject hw = new JSONObject();
        try {
            hw.put("id", id).put("title", title).put("content", title + "：内容").put("method", "").put("answer", "参考答案")
                    .put("addDate", "2026-01-0" + (id.length() % 9 + 1) + " 08:00:00").put("authorId", "20001")
                    .put("classId", "701").put("subjectId", "2").put("endAswTime", LATER).put("isAutoCorrent", "false");
            for (int i = 0; i + 1 < more.length; i += 2) {
                hw.put(more[i], more[i + 1]);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        addRow("homework", hw);
        return hw;
    }

    /** Adds a row to a server table (made with the server's own JSON class). */
    protected static void addRow(String table, JSONObject r) {
        addRow(table, r.toString());
    }

    protected static void signAs(String userId, String homeworkId) throws Exception {
        addRow("signs", new JSONObject().put("id", "9" + userId).put("tags", "homework").put("replyId", homeworkId)
                .put("userId", userId).put("addDate", "2026-01-02 08:00:00"));
    }

    protected static JSONArray ids(String... ids) {
        return new JSONArray(java.util.Arrays.asList(ids));
    }
}
