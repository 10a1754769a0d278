/*
 * Checks the class activity-video screen for both roles. The teacher test records through the
 * recorder screen and writes a known byte pattern into the file the recorder was given, read from
 * its private field by reflection. It then saves, titles the video in a dialog and uploads it.
 * Afterwards it checks the stored bytes and the reported duration, and that tapping the new row
 * starts the movie player with the title and URL. The student test only checks that the record
 * button stays hidden.
 */
package com.es.es_edu.myclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.es.es_edu.movieplayer.MoviePlayerActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myclass.exercise.ClsExerciseActivity;
import com.es.es_edu.ui.myclass.exercise.RecClsEcsVidActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Class activity videos: a teacher records, titles and uploads a video; it is listed and plays. */
public class ClassVideoTest extends MyClassTestBase {

    @Test
    public void teacherRecordsTitlesUploads_thenItPlays() throws Exception {
        login("t001");
        ClsExerciseActivity list = start(ClsExerciseActivity.class, new Intent(app, ClsExerciseActivity.class)
                .putExtra("classID", "701"));
        ListView lv = list.findViewById(R.id.video_listView);
        assertTrue(listHas(lv, 1));
        // Waits for the upload-port request and for background work before tapping record, so the
        // button's state and the port are settled.
        assertTrue(waitForCall("GetUpLoadPort"));
        waitForBackground();
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnRecVideo).getVisibility());

        click(list, R.id.btnRecVideo);
        Intent rec = takeStarted(list);
        assertEquals(RecClsEcsVidActivity.class.getName(), rec.getComponent().getClassName());
        RecClsEcsVidActivity recorder = start(RecClsEcsVidActivity.class, rec);
        click(recorder, R.id.btnStartRec);
        // About three seconds pass between start and stop; the timeCount check below expects at
        // least 2 from this.
        idleFor(3000);
        click(recorder, R.id.btnStop);
        // The device's recorder writes the take to the file it was given.
        java.lang.reflect.Field path = RecClsEcsVidActivity.class.getDeclaredField("videoFilePath");
        path.setAccessible(true);
        File f = new File((String) path.get(recorder));
        // 3000 bytes counting up and wrapping every 256, so a truncated or reordered upload would
        // not match.
        byte[] video = new byte[3000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        Files.write(f.toPath(), video);
        click(recorder, R.id.btnSave);
        assertTrue(recorder.isFinishing());
        // Hands the recorder's result to the list, which then shows the title dialog used next.
        shadowOf(list).receiveResult(rec, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_Title);
        ((android.widget.EditText) dialog).setText("班会课");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_UpLoad).performClick();
        assertTrue(waitForToast("数据保存完毕!"));
        // fileName from the saveClsExerciseFile request names the stored upload; the same name
        // must end the play URL below.
        String name = sent("saveClsExerciseFile").getString("fileName");
        assertArrayEquals(video, StubServer.uploads().file(name));
        assertTrue(Integer.parseInt(sent("saveClsExerciseFile").getString("timeCount")) >= 2);
        // Two rows: the one already present plus the new video.
        assertTrue("listed", waitFor(() -> lv.getAdapter().getCount() == 2));

        clickRow(lv, 0);
        // The row click's intent is read from the application-wide start queue.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("班会课", play.getStringExtra("video_title"));
        assertTrue(play.getStringExtra("video_url").endsWith("/" + name));
        // Starting the player checks only that it launches with this intent.
        start(MoviePlayerActivity.class, play);
    }

    @Test
    public void student_seesVideosWithoutRecordButton() {
        StubServer.setPaid("s2023001", true, "2099-12-31");
        login("s2023001");
        ClsExerciseActivity list = start(ClsExerciseActivity.class, new Intent(app, ClsExerciseActivity.class)
                .putExtra("classID", "701"));
        ListView lv = list.findViewById(R.id.video_listView);
        assertTrue(listHas(lv, 1));
        // Background work is drained first, so any work that sets the button's visibility has run
        // before the check.
        waitForBackground();
        assertEquals(View.GONE, list.findViewById(R.id.btnRecVideo).getVisibility());
    }
}
