/*
 * Changes the avatar end to end against the stub server. The first test runs the chain from the Me
 * tab through the gallery pick, the crop and the save. It then checks the toast, the local
 * head.jpg, the stored avatar row, the user's memo address and the Me tab's later reply. The
 * second test saves with nothing picked and expects a prompt and no row. The third seeds a server
 * avatar, deletes the local file and expects the screen to download it. Every test shares the stub
 * server's rows and call log.
 */
package com.es.es_edu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.es.es_edu.provider.AppFilePath;
import com.es.es_edu.ui.MainMeActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.ChangeHeadImgActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import stubserver.StubServer;

/** Change the avatar (Me tab -> avatar): pick an image, crop it, upload it; the Me tab shows it. */
public class AvatarTest extends MeTestBase {

    @Test
    public void pick_crop_upload_and_the_me_tab_shows_it() throws Exception {
        login("t001", "123456");
        ActivityController<MainMeActivity> tab = controller(MainMeActivity.class).setup();
        MainMeActivity me = tab.get();
        waitForBackground();
        click(me, R.id.cover_user_photo);
        ChangeHeadImgActivity head = next(me, ChangeHeadImgActivity.class);
        // The Me tab goes through a real pause here, so the resume near the end is a genuine
        // return to it. The final wait on its request relies on that resume.
        tab.pause();

        // the gallery answers with an image, the cropper with its 150x150 bitmap
        click(head, R.id.btnOpenAlbum);
        // The pick intent must be answered before the crop intent exists, because the activity
        // starts the crop only after it gets the picked image's address.
        Intent pick = takeStarted(head);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = takeStarted(head);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is asked for 150 pixels wide, which matches the 150x150 bitmap handed back as
        // its result.
        assertEquals(150, crop.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.rgb(30, 144, 255));
        // The cropped image comes back as a Bitmap under the "data" extra, with no file address.
        shadowOf(head).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        click(head, R.id.BtnSave);
        assertTrue(waitForToast("上传成功！"));
        // A non-empty head.jpg shows that the crop result was written to the app's head-image
        // directory before the upload.
        assertTrue(new File(AppFilePath.HeadImgDir(app) + "head.jpg").length() > 0);
        JSONObject avatar = row("avatar", "20001");
        assertNotNull(avatar);
        assertEquals("jpg", avatar.getString("extension"));
        // The stub keeps the avatar address in the user's memo field, and 20001 is the id that
        // login t001 maps to, as the avatar row key shows.
        String url = StubServer.state().usersByLogin("t001").get(0).memo;
        assertTrue(url.contains("/MyZone/HeadImg/20001_"));

        // back on the Me tab: its avatar request now answers the new image's address
        returnResult(me, head);
        tab.resume();
        // The reply is JSON text, so the slash before 20001_ is escaped. The Java literal
        // therefore holds a backslash before it.
        assertTrue(waitFor(() -> StubServer.lastCall("getServerPayInfo") != null
                && StubServer.lastCall("getServerPayInfo").reply.contains("HeadImg\\/20001_")));
    }

    @Test
    public void no_image_picked_nothing_is_sent() {
        login("t001", "123456");
        MainMeActivity me = start(MainMeActivity.class);
        click(me, R.id.cover_user_photo);
        ChangeHeadImgActivity head = next(me, ChangeHeadImgActivity.class);
        click(head, R.id.BtnSave);
        assertEquals("请先选择图片", latestToast());
        // Without a picked image the save stops at the prompt, so no avatar row is created for
        // user 20001.
        assertEquals(null, row("avatar", "20001"));
    }

    @Test
    public void none_on_the_phone_the_server_avatar_shows() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: a missing file decodes to null
        Bitmap saved = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        saved.eraseColor(Color.rgb(30, 144, 255));
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        saved.compress(Bitmap.CompressFormat.JPEG, 80, jpg);
        // The seeded row holds the JPEG as base64, so a faithful download writes exactly
        // jpg.size() bytes.
        addRow("avatar", "{\"id\":\"20001\",\"extension\":\"jpg\",\"data\":\"" + Base64.getEncoder().encodeToString(jpg.toByteArray()) + "\"}");
        StubServer.withState(s -> s.user("20001").memo = serverBase() + "/ESEduMobileURL/MyZone/HeadImg/20001_1.jpg");
        login("t001", "123456");
        File local = new File(AppFilePath.HeadImgDir(app) + "head.jpg");
        // Removing the local copy leaves the server avatar named in the memo as the only source
        // for the screen.
        local.delete();
        ChangeHeadImgActivity head = start(ChangeHeadImgActivity.class);
        ImageView shown = head.findViewById(R.id.img_head);
        assertTrue("the downloaded avatar shows", waitFor(() -> shown.getDrawable() != null));
        // An equal byte count shows that the downloaded image, not a re-encoded one, was saved as
        // head.jpg.
        assertEquals(jpg.size(), local.length());
    }
}
