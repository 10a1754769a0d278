/*
 * Takes the main frame from a newer server version to an installed APK. With version 1.2 on the
 * server, the frame shows the update bar; accepting starts UpdateAppService, which the test then
 * runs by hand on a simulated device with mounted storage and install permission. The test checks
 * that the installer is opened for the APK, that the downloaded bytes equal the server's, and that
 * a notification reached 100%.
 */
package com.es.es_edu.mainframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import cache.AnswerCache;

import com.es.es_edu.mservice.UpdateAppService;
import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;
import stubserver.handlers.FrameHandlers;

/** The frame's version check shows the update bar; accepting downloads the APK from the server with progress. */
public class AppUpdateTest extends MainFrameTestBase {

    @Test
    public void newerVersion_showsBar_acceptDownloadsApk() throws Exception {
        // A server version above the app's makes the frame's version check show the bar.
        SettingsTest.addServerVersion("1.2");
        MainFrameActivity frame = loginToFrame(login("t001"));
        View bar = frame.findViewById(R.id.llayoutUpdateApp);
        assertTrue("update bar", waitFor(() -> bar.getVisibility() == View.VISIBLE));

        click(frame, R.id.btnMainUpdateApp);
        // The notice dialog is the newest dialog, and its positive button starts the download
        // service.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric only records started services, so the intent is taken here and the service
        // is run below.
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(UpdateAppService.class.getName(), svc.getComponent().getClassName());

        // the device: storage mounted (its root holds Android/data/<package>/), installs from this app allowed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache path lies four levels below the storage root, inside Android/data/<package>/,
        // so four parent steps reach the root.
        File appDir = new File(AnswerCache.getCachePath(app));
        ShadowEnvironment.setExternalStorageDirectory(
                appDir.getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The service gets the recorded intent with start id 1, and the download runs on the stub
        // server.
        Robolectric.buildService(UpdateAppService.class, svc).create().startCommand(0, 1);

        Intent[] install = new Intent[1];
        // Each poll removes one started activity, so any activity that is not ACTION_VIEW is
        // skipped until the installer intent shows up.
        assertTrue("installer opened", waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction())));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(AnswerCache.getCachePath(app), "EsEdu.apk");
        // The file saved in the cache directory must match the server's APK byte for byte.
        assertArrayEquals(FrameHandlers.latestApk(),
                Files.readAllBytes(apk.toPath()));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any one notification whose text reads 下载完成 100% is enough.
        boolean done = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            done |= "下载完成 100%".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue("progress notification reached 100%", done);
    }
}
