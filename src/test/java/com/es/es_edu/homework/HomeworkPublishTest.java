/*
 * Drives the teacher's homework-publishing screens under Robolectric against a stub server, then
 * checks what the server stored. Each publish test opens a screen through openPublish and fills
 * it. It sets a deadline and a class through the shared pickers, publishes, and reads the server's
 * homework and hwattach rows. newest takes the last homework row as the one just published. The
 * list field is set by openPublish, and the normal-homework test hands the add screen's result
 * back to it. Attachment tests feed images through the camera or a direct album result, then wait
 * for both the attachment row and the uploaded file. The last test holds an upload open on the
 * stub's socket to check when the upload screen closes.
 */
package com.es.es_edu.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.tools.uploadtools.UploadLogService;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.ChsClsStdtActivity;
import com.es.es_edu.ui.myhomework.HwChooseTikuActivity;
import com.es.es_edu.ui.myhomework.HwTikuDetailActivity;
import com.es.es_edu.ui.myhomework.Main_AddMyHomeWork_Activity;
import com.es.es_edu.ui.myhomework.Main_HomeWorkManage_Activity;
import com.es.es_edu.ui.myhomework.SetRightAswActivity;
import com.es.es_edu.ui.myhomework.UpLoadHWActivity;
import com.es.es_edu.ui.myhomework.corrent.AutoCorrentHwActivity;
import com.es.es_edu.ui.myhomework.corrent.ChooseTimeActivity;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** A teacher publishes normal, objective and question-bank homework. */
public class HomeworkPublishTest extends HomeworkTestBase {

    /**
     * Set by each openPublish call; only the normal-homework test later returns the add screen's
     * result to it and reads its first title.
     */
    private Main_HomeWorkManage_Activity list;

    /** t001's list, + , one of the publish kinds. */
    private <T extends Activity> T openPublish(int popupButton, Class<T> screen) {
        // Every publish test starts here: login, list, the + popup, then the popup button that
        // decides which screen startNext must see.
        login("t001", "123456");
        list = openHomework();
        list.findViewById(R.id.activity_main_home_work_manage_BtnAdd).performClick();
        popupView(popupButton).performClick();
        T page = startNext(screen);
        // Waits for the new screen's startup background work, so the upload-port check in the
        // normal test and later widget reads see it done.
        waitForBackground();
        return page;
    }

    /** The deadline picker: 2099-12-31. */
    private void chooseDeadline(Activity page, int button) {
        page.findViewById(button).performClick();
        // DatePicker months count from zero, so 11 picks the twelfth month; the normal test checks
        // only the first ten characters of the stored deadline.
        ChooseTimeActivity t = startNext(ChooseTimeActivity.class);
        ((DatePicker) t.findViewById(R.id.datePicker)).updateDate(2099, 11, 31);
        // idle comes between setting the date and confirming, so the confirm sees the picked date.
        idle();
        t.findViewById(R.id.btnConfig).performClick();
        // Handing the picker's result back is how the deadline reaches the publishing screen;
        // without it publishing stops at the deadline toast, as the no-deadline test shows.
        returnResult(page, t, ChooseTimeActivity.class);
    }

    /** The class/student picker: 七年级(1)班. */
    private void chooseClass701(Activity page, int button) {
        page.findViewById(button).performClick();
        ChsClsStdtActivity c = startNext(ChsClsStdtActivity.class);
        GridView grid = c.findViewById(R.id.gridCls);
        // The grid fills after a server reply and must hold exactly two classes; the first, index
        // 0, is checked, and the publish tests expect classId 701 from it.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        ((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.ckName)).setChecked(true);
        c.findViewById(R.id.btnPublish).performClick();
        returnResult(page, c, ChsClsStdtActivity.class);
    }

    /**
     * Returns the last row that rows gives for the homework table; null when it is empty, and then
     * the callers' getString fails with a NullPointerException.
     */
    private JSONObject newest() {
        JSONObject last = null;
        for (JSONObject r : rows("homework")) {
            last = r;
        }
        return last;
    }

    @Test
    public void normalHomeworkWithAPhotoReachesTheClass() throws Exception {
        Main_AddMyHomeWork_Activity page = openPublish(R.id.pop_choose_btnNPub, Main_AddMyHomeWork_Activity.class);
        // The add screen asks for the upload port when it opens, and openPublish's background wait
        // lets this check see the call.
        assertTrue(StubServer.lastCall("GetUpLoadPort") != null);
        setText(page, R.id.editTitle, "Ch.3");
        setText(page, R.id.editContent, "习题3.1 第1-5题");
        page.findViewById(R.id.btnContentPic).performClick();
        popupView(R.id.btnTakePhoto).performClick();
        takePhoto(page);
        // One photo must give two things: an attachment row, and a file on the upload server under
        // that row's fileName.
        assertTrue("photo uploaded and registered", waitFor(() -> count("hwattach") == 1));
        String file = rows("hwattach").get(0).getString("fileName");
        assertTrue(waitFor(() -> StubServer.uploads().file(file) != null));
        // Lets the upload's background work end before the pickers start new screens.
        waitForBackground();
        chooseDeadline(page, R.id.btnSetEndDate);
        chooseClass701(page, R.id.btnSetStudent);

        page.findViewById(R.id.btnPublish).performClick();
        assertTrue(waitForToast("发布成功！"));
        JSONObject hw = newest();
        assertEquals("Ch.3", hw.getString("title"));
        assertEquals("701", hw.getString("classId"));
        assertEquals("2099-12-31", hw.getString("endAswTime").substring(0, 10));
        // The attachment made before publishing must be linked to the new homework: the first
        // entry of its homeworkIds is that homework's id.
        assertEquals(hw.getString("id"), rows("hwattach").get(0).getJSONArray("homeworkIds").getString(0));
        // Returning the add screen's result to the list makes the new homework show first there.
        returnResult(list, page, Main_AddMyHomeWork_Activity.class);
        assertTrue(waitFor(() -> titleAt(list, 0).equals("Ch.3")));

        // A student of the chosen class must then see it at the top of their own list.
        login("s2023002", "123456");
        Main_HomeWorkManage_Activity stu = openHomework();
        assertEquals("Ch.3", titleAt(stu, 0));
    }

    @Test
    public void objectiveSingleChoiceWithAnswerB() throws Exception {
        AutoCorrentHwActivity page = openPublish(R.id.pop_choose_btnObjective, AutoCorrentHwActivity.class);
        setText(page, R.id.editTitle, "选择题1");
        setText(page, R.id.editContent, "下列哪个是方程？");
        page.findViewById(R.id.btnSetHwAsw).performClick();
        // Single choice with four options; btnSetRightAsw builds the option group that is read
        // below.
        SetRightAswActivity set = startNext(SetRightAswActivity.class);
        ((RadioGroup) set.findViewById(R.id.radioGroupType)).check(R.id.rbSingle);
        setText(set, R.id.editOptCount, "4");
        set.findViewById(R.id.btnSetRightAsw).performClick();
        // The options sit as one RadioGroup, the first child of llOpts, with one child per option
        // typed above.
        RadioGroup opts = (RadioGroup) ((android.widget.LinearLayout) set.findViewById(R.id.llOpts)).getChildAt(0);
        assertEquals(4, opts.getChildCount());
        // Index 1 is the second option, which the screen names B, as the checks after returning
        // show.
        opts.check(opts.getChildAt(1).getId());
        set.findViewById(R.id.btnCofig).performClick();
        returnResult(page, set, SetRightAswActivity.class);
        assertEquals("单选题,选项数：4", text(page, R.id.txtHwType));
        assertEquals("B", text(page, R.id.txtRightAsw));
        chooseDeadline(page, R.id.btnSetEndDate);
        chooseClass701(page, R.id.btnSetStudent);

        page.findViewById(R.id.btnPublish).performClick();
        assertTrue(waitForToast("发布成功！"));
        JSONObject hw = newest();
        assertEquals("选择题1", hw.getString("title"));
        // The server keeps these as strings, so the flag and the count are compared as text:
        // auto-correct true, type single, answer B, count 4.
        assertEquals("true", hw.getString("isAutoCorrent"));
        assertEquals("single", hw.getString("hwType"));
        assertEquals("B", hw.getString("rightAsw"));
        assertEquals("4", hw.getString("choiseCount"));
    }

    @Test
    public void changingTheQuestionTypeTakesAwayTheOptionsMadeForTheOldType() throws Exception {
        AutoCorrentHwActivity page = openPublish(R.id.pop_choose_btnObjective, AutoCorrentHwActivity.class);
        page.findViewById(R.id.btnSetHwAsw).performClick();
        SetRightAswActivity set = startNext(SetRightAswActivity.class);
        ((RadioGroup) set.findViewById(R.id.radioGroupType)).check(R.id.rbSingle);
        // Options for single choice are built first, so the switch to the judge type has something
        // to take away.
        setText(set, R.id.editOptCount, "4");
        set.findViewById(R.id.btnSetRightAsw).performClick();
        ((RadioGroup) set.findViewById(R.id.radioGroupType)).check(R.id.rbJudge);
        // After the switch the option container must hold nothing.
        assertEquals(0, ((android.widget.LinearLayout) set.findViewById(R.id.llOpts)).getChildCount());
    }

    /** An exam's detail, loaded: deadline, 七年级(1)班, 操作 -> publish; returns the homework the server holds. */
    private JSONObject publishExam(HwTikuDetailActivity detail) {
        // The detail must have loaded its exam before the deadline and class are set.
        assertTrue(waitForCall("getTkExamDetailInfo"));
        waitForBackground();
        chooseDeadline(detail, R.id.btnSetEndDate);
        chooseClass701(detail, R.id.btnSetStudent);
        // Here publishing goes through the operate button's popup, not a publish button on the
        // screen.
        detail.findViewById(R.id.btnOperate).performClick();
        popupView(R.id.btnPblshSbj).performClick();
        assertTrue(waitForToast("发布成功！"));
        // The homework just published is read as the server's last row.
        return newest();
    }

    @Test
    public void fromTheQuestionBank() throws Exception {
        HwChooseTikuActivity bank = openPublish(R.id.pop_choose_btnCPub, HwChooseTikuActivity.class);
        ListView exams = bank.findViewById(R.id.listViewTk);
        // The exam list fills only after a search; the wait needs at least one exam, and the first
        // is opened.
        bank.findViewById(R.id.btnSearch).performClick();
        assertTrue("exams found", waitFor(() -> exams.getAdapter() != null && exams.getAdapter().getCount() > 0));
        exams.performItemClick(null, 0, 0);
        JSONObject hw = publishExam(startNext(HwTikuDetailActivity.class));
        assertEquals("tk", hw.getString("typeTag"));
        // The search call must have reached the server.
        assertEquals(StubServer.lastCall("getSearchTkExamList") != null, true);
        // Question-bank homework keeps a /TikuFiles/ path in its content.
        assertTrue(hw.getString("content").contains("/TikuFiles/"));
    }

    @Test
    public void fromFavourites_theCollectedExamOpensForPublishing() throws Exception {
        com.es.es_edu.ui.mycollection.MyCollectionActivity fav =
                openPublish(R.id.pop_choose_btnCollection, com.es.es_edu.ui.mycollection.MyCollectionActivity.class);
        // Favourites are opened in exam-only mode through the string extra isOnlyExam.
        assertEquals("true", fav.getIntent().getStringExtra("isOnlyExam"));
        ListView lv = fav.findViewById(R.id.activity_main_my_collection_listView);
        // Exactly one collected exam is expected, and its title becomes the homework title.
        assertTrue("the collected exam is listed", waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
        lv.performItemClick(null, 0, 0);
        JSONObject hw = publishExam(startNext(HwTikuDetailActivity.class));
        assertEquals("解方程 2x+3=7", hw.getString("title"));
        assertEquals("tk", hw.getString("typeTag"));
        assertEquals("701", hw.getString("classId"));
    }

    @Test
    public void everyImagePickedFromTheAlbumIsUploaded() throws Exception {
        Main_AddMyHomeWork_Activity page = openPublish(R.id.pop_choose_btnNPub, Main_AddMyHomeWork_Activity.class);
        // Two JPEG files are written to the app's files dir, and their absolute paths are what the
        // album result carries.
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        for (String n : new String[] {"p1.jpg", "p2.jpg"}) {
            java.io.File f = new java.io.File(app.getFilesDir(), n);
            java.nio.file.Files.write(f.toPath(), jpeg());
            picked.add(f.getAbsolutePath());
        }
        page.findViewById(R.id.btnContentPic).performClick();
        popupView(R.id.btnOpenAlbum).performClick();
        // The page's started intent is needed so receiveResult can route the answer back to the
        // page that asked.
        android.content.Intent album = takeStarted(page);
        // the album picker answers as it does: 200, the section and the chosen paths
        org.robolectric.Shadows.shadowOf(page).receiveResult(album, 200, new android.content.Intent()
                .putExtra("type_tag", "content").putStringArrayListExtra("imgPathList", picked));
        // Each picked image gives one attachment row and one uploaded file; the loop checks every
        // row's file.
        assertTrue("both images uploaded and registered", waitFor(() -> count("hwattach") == 2));
        for (JSONObject a : rows("hwattach")) {
            assertTrue(waitFor(() -> StubServer.uploads().file(a.optString("fileName")) != null));
        }
        // Both images also show in the content grid.
        assertEquals(2, ((GridView) page.findViewById(R.id.gridViewContent)).getAdapter().getCount());
    }

    @Test
    public void everyImagePickedFromTheAlbumIsUploaded_objectiveHomework() throws Exception {
        AutoCorrentHwActivity page = openPublish(R.id.pop_choose_btnObjective, AutoCorrentHwActivity.class);
        // The same album flow through the shared helper, on the objective screen.
        pickContentImages(page, "o1.jpg", "o2.jpg");
        assertTrue("both images uploaded and registered", waitFor(() -> count("hwattach") == 2));
        for (JSONObject a : rows("hwattach")) {
            assertTrue(waitFor(() -> StubServer.uploads().file(a.optString("fileName")) != null));
        }
    }

    @Test
    public void deletingAnAttachmentRemovesThatOne_thoughAnotherIsTappedBeforeTheReply() throws Exception {
        Main_AddMyHomeWork_Activity page = openPublish(R.id.pop_choose_btnNPub, Main_AddMyHomeWork_Activity.class);
        pickContentImages(page, "d1.jpg", "d2.jpg");
        assertTrue(waitFor(() -> count("hwattach") == 2));
        // Background work ends first so the grid holds both entities.
        waitForBackground();
        GridView grid = page.findViewById(R.id.gridViewContent);
        // The second item's id is read before any tap, because the list changes once the delete
        // reply comes.
        String kept = ((HomeWorkAttach_Entity) grid.getAdapter().getItem(1)).getId();
        // Item 0 is chosen for deletion and confirmed, then item 1 is tapped before the reply;
        // item 0 must still be the one removed, leaving the kept id as the only row on screen and
        // on the server.
        grid.performItemClick(null, 0, 0);
        popupView(R.id.btnPopMdel).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        grid.performItemClick(null, 1, 1);
        assertTrue(waitForToast("删除成功！"));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(kept, ((HomeWorkAttach_Entity) grid.getAdapter().getItem(0)).getId());
        assertEquals(kept, rows("hwattach").get(0).getString("id"));
    }

    /** 图片 of the content section, then the album, which answers with these images. */
    private void pickContentImages(android.app.Activity page, String... names) throws Exception {
        // The names become paths through jpegFiles; the result then takes the same route as in the
        // album test above.
        java.util.ArrayList<String> picked = jpegFiles(names);
        page.findViewById(R.id.btnContentPic).performClick();
        popupView(R.id.btnOpenAlbum).performClick();
        org.robolectric.Shadows.shadowOf(page).receiveResult(takeStarted(page), 200, new android.content.Intent()
                .putExtra("type_tag", "content").putStringArrayListExtra("imgPathList", picked));
    }

    @Test
    public void publishingWithoutADeadlineIsStoppedOnTheScreen() {
        Main_AddMyHomeWork_Activity page = openPublish(R.id.pop_choose_btnNPub, Main_AddMyHomeWork_Activity.class);
        setText(page, R.id.editTitle, "Ch.4");
        page.findViewById(R.id.btnPublish).performClick();
        // Only a title is set, so the screen must stop at its deadline toast and never call the
        // server's publish action.
        assertEquals("请设置作业提交截至时间！", latestToast());
        assertEquals(null, StubServer.lastCall("PublishHwAction"));
    }

    /** Two files: the screen stays open while the second still uploads, and closes once both are added. */
    @Test
    public void uploadScreenClosesOnlyWhenEveryFileIsAdded() throws Exception {
        login("t001", "123456");
        // Two attachment entities for the upload screen, one for each file jpegFiles returns.
        ArrayList<HomeWorkAttach_Entity> files = new ArrayList<>();
        for (String path : jpegFiles("hw1.amr", "hw2.amr")) {
            files.add(new HomeWorkAttach_Entity("", "4", "语音附件", path, "", false, false));
        }
        // The second file is the one whose upload is begun by hand below.
        File second = new File(files.get(1).getLocalPath());
        try (Socket s = new Socket("127.0.0.1", StubServer.uploads().port())) { // an upload of it begun earlier
            // The header line gives the file's byte size as Content-Length, then name, class, new
            // name and an empty source id, ending with CRLF.
            s.getOutputStream().write(("Content-Length=" + second.length()
                    + ";filename=hw2.amr;classid=701;newname=hw2;sourceid=\r\n").getBytes());
            // Reads the reply byte by byte up to its newline; the stub then holds this upload as
            // its first one, read next.
            while (s.getInputStream().read() != '\n') {
                // the reply line x=..;y=0
            }
        }
        stubserver.UploadSocket.Upload held = StubServer.uploads().uploads().get(0);
        // The upload log entry pairs the held upload's sourceId with the second file, and the
        // checks below rely on the screen finding it.
        new UploadLogService(app).save(held.sourceId, second);
        // The screen gets title, content, empty method and answer, class 701 and both entities as
        // extras.
        UpLoadHWActivity page = start(UpLoadHWActivity.class, new Intent(app, UpLoadHWActivity.class).putExtra("hwTitle", "Ch.4")
                .putExtra("hwContent", "朗读").putExtra("hwMethod", "").putExtra("hwAnswer", "").putExtra("classID", "701")
                .putExtra("upfileList", files));
        synchronized (held) { // the server takes no more of the second file meanwhile
            page.findViewById(R.id.btnUpload).performClick();
            // While the lock is held only the first file gets its attachment row, and the screen
            // must still be open.
            assertTrue(waitFor(() -> count("hwattach") == 1));
            waitForBackground();
            assertFalse("the second file still uploads", page.isFinishing());
        }
        // Leaving the block lets the second upload go on; its row then appears and the screen
        // finishes.
        assertTrue(waitFor(() -> count("hwattach") == 2));
        waitForBackground();
        assertTrue(page.isFinishing());
    }
}
