/*
 * Walks a head teacher through publishing a school notice from the Message tab, then checks the
 * stub server's notice and attachment tables. Helpers open the add page, pick receivers in the
 * receiver picker, record audio in the recorder screen and publish through a confirm dialog. The
 * add-page helper can also return the list screen through a one-element array. Each child screen's
 * result is handed back by receiveResult or returnResult. The tests cover a notice with a photo
 * and audio sent to a class's parents, a parent playing that audio, a refusal for another grade's
 * class, and cancelling a draft, which removes its attachment and uploaded file.
 */
package com.es.es_edu.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.es.es_edu.entity.SchoolNotice_Entity;
import com.es.es_edu.testing.Gallery;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.AudioRecordActivity;
import com.es.es_edu.ui.schoolnotice.AddSchoolNotice;
import com.es.es_edu.ui.schoolnotice.Main_SchoolNotice_Activity;
import com.es.es_edu.ui.schoolnotice.MtpUpNtcImgActivity;
import com.es.es_edu.ui.schoolnotice.OpenLocalAlbumActivity;
import com.es.es_edu.ui.schoolnotice.SchoolNoticeDetailActivity;
import com.es.es_edu.ui.schoolnotice.group.ChsWitchUserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;
import stubserver.handlers.NoticeHandlers;

/** A head teacher publishes a school notice (Message tab -> notices -> add). */
public class NoticePublishTest extends NoticeTestBase {

    /**
     * listOut is an out-parameter: when non-null, its first slot receives the list screen so a
     * test can later return the add page's result to it.
     */
    private AddSchoolNotice openAddPage(Main_SchoolNotice_Activity[] listOut) {
        login("t001", "123456");
        Main_SchoolNotice_Activity list = openFromMessageTab("notice", Main_SchoolNotice_Activity.class);
        View add = list.findViewById(R.id.btnAdd);
        assertTrue("the add button shows for a head teacher", waitFor(() -> add.getVisibility() == View.VISIBLE));
        add.performClick();
        AddSchoolNotice page = startNext(AddSchoolNotice.class);
        // Waits for the upload-port request and for background work before any file is attached.
        assertTrue(waitForCall("GetUpLoadPort"));
        waitForBackground();
        if (listOut != null) {
            listOut[0] = list;
        }
        return page;
    }

    /** Receivers: grade row `grade`, then on class row `cls` the box `box` (cbTeacher / cbSelect = parents). */
    private void chooseReceivers(AddSchoolNotice page, int grade, int cls, int box) {
        page.findViewById(R.id.btnOther).performClick();
        ChsWitchUserActivity chs = startNext(ChsWitchUserActivity.class);
        ListView grades = chs.findViewById(R.id.listViewGrade);
        // The picker must show two grades before a row is ticked; the grade index argument follows
        // that order.
        assertTrue("grades load", waitFor(() -> grades.getAdapter() != null && grades.getAdapter().getCount() == 2));
        // The checkbox comes from a newly built row view, not the on-screen row, and is clicked
        // directly.
        rowView(grades, grade).findViewById(R.id.cbSelect).performClick();
        // Lets the ticked grade's class list load before its row is used.
        idle();
        ListView classes = chs.findViewById(R.id.listViewClass);
        rowView(classes, cls).findViewById(box).performClick();
        chs.findViewById(R.id.btnSave).performClick();
        assertTrue(chs.isFinishing());
        // The picker's start intent was not taken off a queue here, so a new intent naming the
        // picker is passed along with its result.
        shadowOf(page).receiveResult(new Intent(page, ChsWitchUserActivity.class), shadowOf(chs).getResultCode(),
                shadowOf(chs).getResultIntent());
        idle();
    }

    private static View rowView(ListView lv, int pos) {
        ListAdapter a = lv.getAdapter();
        return a.getView(pos, null, lv);
    }

    /** Taps the audio button; in the recorder it opens: record 3.5 s, stop, play back, use it. */
    private void recordAudio(AddSchoolNotice page, byte[] sound) throws Exception {
        page.findViewById(R.id.ivAudio).performClick();
        AudioRecordActivity rec = shown(start(AudioRecordActivity.class, takeStarted(page)));
        click(rec, R.id.btnStartRec);
        // no microphone here: the recorder stand-in only creates its file, the test speaks into it
        File[] made = new File(Environment.getExternalStorageDirectory(), "Record/Mp3").listFiles();
        assertEquals(1, made.length);
        Files.write(made[0].toPath(), sound);
        // 3.5 seconds of recording is shown as 00:03 after stop, since the display drops the half
        // second.
        idleFor(3500);
        click(rec, R.id.btnStop);
        idle();
        assertEquals("录音完毕：00:03", text(rec, R.id.txtState));
        click(rec, R.id.btnPlay);
        AnimationDrawable speaker = (AnimationDrawable) rec.findViewById(R.id.imgViewSpeaker).getBackground();
        assertTrue("the speaker animates while it plays back", speaker.isRunning());
        // 2.5 seconds is enough for playback to end, after which the speaker animation stops and
        // the state shows the end text.
        idleFor(2500);
        assertFalse("and stops when it ends", speaker.isRunning());
        assertEquals("播放结束", text(rec, R.id.txtState));
        click(rec, R.id.btnSave);
        returnResult(page, rec);
    }

    private void publish(AddSchoolNotice page, String title, String content) {
        setText(page, R.id.editTitle, title);
        setText(page, R.id.editContent, content);
        // Publishing asks for confirmation, which confirmDialog accepts.
        page.findViewById(R.id.btnPblsh).performClick();
        confirmDialog();
    }

    private int attachRows() {
        // Counts attachment rows in the stub server; the count grows as each upload registers.
        return rows("noticeAttach").size();
    }

    @Test
    public void headTeacherPublishes_toParentsOfHisClass_withPhotoAndAudio() throws Exception {
        Main_SchoolNotice_Activity[] list = new Main_SchoolNotice_Activity[1];
        AddSchoolNotice page = openAddPage(list);
        // Grade row 0, class row 0, parents box: the summary then counts three parents and zero in
        // every other group.
        chooseReceivers(page, 0, 0, R.id.cbSelect);
        String summary = ((android.widget.TextView) page.findViewById(R.id.editTel)).getText().toString();
        assertEquals("教师(0) 学生(0) 家长(3) 分组(0) 自定义(0) 其他(0)", summary);

        // one photo from the album: the album screen, then the upload screen it opens
        File photo = new File(app.getExternalFilesDir(null), "sports.jpg");
        // A 40 by 30 bitmap saved as JPEG at quality 90 gives the album a real image file to list.
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Gallery.paths is static, so it is cleared before the one photo is added and the provider
        // is registered under MediaStore's authority.
        Gallery.paths.clear();
        Gallery.paths.add(photo.getAbsolutePath());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        page.findViewById(R.id.ivPic).performClick();
        // The picture button opens a popup; its album button starts the album screen.
        popupView(R.id.btnOpenAlbum).performClick();
        OpenLocalAlbumActivity album = startNext(OpenLocalAlbumActivity.class);
        GridView buckets = album.findViewById(R.id.activity_local_album_grid_gridviewAlbumList);
        assertEquals(1, buckets.getAdapter().getCount());
        // The single bucket is opened, its first photo selected and confirmed, which starts the
        // upload screen.
        buckets.performItemClick(null, 0, 0);
        GridView photos = album.findViewById(R.id.activity_local_album_grid_gridviewImgList);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.local_image_list_item_imagePreview).performClick();
        album.findViewById(R.id.activity_local_album_grid_btnConfig).performClick();
        MtpUpNtcImgActivity upload = startNext(MtpUpNtcImgActivity.class);
        // The upload screen must both finish and have registered one attachment row before the
        // result is passed on.
        assertTrue("photo uploaded and registered", waitFor(() -> attachRows() == 1 && upload.isFinishing()));
        // Results flow back in order: upload screen to album, then the now-finished album to the
        // add page.
        shadowOf(album).receiveResult(new Intent(album, MtpUpNtcImgActivity.class), shadowOf(upload).getResultCode(),
                shadowOf(upload).getResultIntent());
        assertTrue(album.isFinishing());
        shadowOf(page).receiveResult(new Intent(page, OpenLocalAlbumActivity.class), shadowOf(album).getResultCode(),
                shadowOf(album).getResultIntent());
        idle();

        // 2500 bytes counting up and wrapping at 256; the stored file is later checked to be 2500
        // bytes long.
        byte[] audio = new byte[2500];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        recordAudio(page, audio);
        // Photo plus audio make two attachment rows.
        assertTrue("audio uploaded and registered", waitFor(() -> attachRows() == 2));
        waitForBackground();

        publish(page, "运动会", "周五举行");
        assertTrue(waitForToast("添加成功！"));
        assertTrue(page.isFinishing());

        // The last notice row is the one just published.
        JSONObject n = rows("notice").get(rows("notice").size() - 1);
        assertEquals("运动会", n.getString("title"));
        JSONArray to = n.getJSONArray("receiverIds");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < to.length(); i++) {
            ids.add(to.getString(i));
        }
        assertEquals(List.of("40001", "40002", "40003"), ids);
        assertEquals(2, n.getJSONArray("attachIds").length());
        // cMediaList is static on AddSchoolNotice and holds both attachments after publishing.
        assertEquals(2, AddSchoolNotice.cMediaList.size());
        JSONObject audioRow = null;
        for (JSONObject a : rows("noticeAttach")) {
            // Keeps the last attachment row whose typeId is "4"; its timeCount and stored length
            // tie it to the 3.5 s, 2500-byte recording.
            if (a.getString("typeId").equals("4")) {
                audioRow = a;
            }
        }
        assertNotNull(audioRow);
        // 3.5 seconds of recording is stored as timeCount "3".
        assertEquals("3", audioRow.getString("timeCount"));
        assertEquals(2500, StubServer.uploads().file(audioRow.getString("fileName")).length);

        // back on the list, which reloads with the new notice on top
        shadowOf(list[0]).receiveResult(new Intent(list[0], AddSchoolNotice.class), shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        ListView lv = list[0].findViewById(R.id.activity_main_school_notice_listView);
        // Four notices: the three rows already stored plus this one, which must be first.
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4
                && ((SchoolNotice_Entity) lv.getAdapter().getItem(0)).getNewsMainTitle().equals("运动会")));
    }

    @Test
    public void aParentOpensThePublishedNotice_andPlaysItsAudio() throws Exception {
        AddSchoolNotice page = openAddPage(null);
        chooseReceivers(page, 0, 0, R.id.cbSelect);
        // 1200 zero bytes, since only the file's name and playback are checked here.
        recordAudio(page, new byte[1200]);
        assertTrue(waitFor(() -> attachRows() == 1));
        waitForBackground();
        publish(page, "家长会", "请听语音");
        assertTrue(waitForToast("添加成功！"));
        // The only attachment row gives the file name the parent's player must be pointed at.
        String file = rows("noticeAttach").get(0).getString("fileName");

        login("p001", "123456");
        Main_SchoolNotice_Activity list = openFromMessageTab("notice", Main_SchoolNotice_Activity.class);
        ListView lv = list.findViewById(R.id.activity_main_school_notice_listView);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4));
        lv.performItemClick(null, 0, 0);
        SchoolNoticeDetailActivity d = shown(startNext(SchoolNoticeDetailActivity.class));
        GridView attach = d.findViewById(R.id.photo_wall);
        assertTrue(waitFor(() -> attach.getChildCount() == 1));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The create listener captures the shadow of the player the detail screen makes, so its
        // data source can be checked.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        attach.getChildAt(0).findViewById(R.id.iv_imgAudio).performClick();
        idle();
        // The player's source is the server base, then the uploaded-file path, then the stored
        // file name.
        assertEquals(DataSource.toDataSource(serverBase() + NoticeHandlers.UPLOADED_FILE + file),
                player[0].getDataSource());
        assertTrue("the speaker animates while it plays", speaker(attach).isRunning());
        idleFor(2500);
        assertFalse("and stops when it ends", speaker(attach).isRunning());
    }

    /**
     * The speaker animation is the audio icon's drawable in the first attachment cell.
     */
    private static AnimationDrawable speaker(GridView attach) {
        return (AnimationDrawable) ((ImageView) attach.getChildAt(0).findViewById(R.id.iv_imgAudio)).getDrawable();
    }

    @Test
    public void headTeacher_sendingToAClassNotHis_isRefused() {
        AddSchoolNotice page = openAddPage(null);
        // grade 八年级 (second row), its only class 八年级(1)班, parents
        chooseReceivers(page, 1, 0, R.id.cbSelect);
        publish(page, "通知", "内容");
        assertTrue(waitForToast("对不起，你无该权限！"));
        // Still three notice rows, the count before publishing, so the refused notice was not
        // stored.
        assertEquals(3, rows("notice").size());
    }

    @Test
    public void leavingWithConfirm_cancelsTheDraftOnTheServer() throws Exception {
        AddSchoolNotice page = openAddPage(null);
        recordAudio(page, new byte[1500]);
        assertTrue(waitFor(() -> attachRows() == 1));
        String file = rows("noticeAttach").get(0).getString("fileName");
        assertNotNull(StubServer.uploads().file(file));

        // Back asks for confirmation; confirming finishes the page and sends cancelPublishNotice,
        // after which the attachment row and the uploaded file are gone.
        page.findViewById(R.id.btnBack).performClick();
        confirmDialog();
        assertTrue(page.isFinishing());
        assertTrue(waitForCall("cancelPublishNotice"));
        assertEquals(0, attachRows());
        assertEquals(null, StubServer.uploads().file(file));
    }
}
