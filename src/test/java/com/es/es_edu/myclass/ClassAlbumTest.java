/*
 * Exercises class albums end to end against the stub server. A teacher creates an album and
 * uploads from a faked gallery and camera, then sets a cover, deletes and moves photos, and edits
 * and deletes the album; a paid student browses and saves a photo. Set-up data is made the way the
 * app makes it, by calling the server's handlers and its upload socket. Outcomes are checked in
 * the server's "albums" and "photos" rows as well as on screen. Screens are chained by taking the
 * intent an activity started and starting its target with it, so each step sees exactly the extras
 * the app passed.
 */
package com.es.es_edu.myclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.testing.Gallery;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.EditAlbumActivity;
import com.es.es_edu.ui.me.ManagePhotoActivity;
import com.es.es_edu.ui.me.MovePhotosActivity;
import com.es.es_edu.ui.me.MtpUpImgActivity;
import com.es.es_edu.ui.myclass.ClassAlbumList_Activity;
import com.es.es_edu.ui.myclass.ClassAlbumPhotosActivity;
import com.es.es_edu.ui.myclass.CreateClassAlbumActivity;
import com.es.es_edu.ui.myclass.DisplayPhotoActivity;
import com.es.es_edu.ui.myclass.LocalAlbumGridActivity;
import com.es.es_edu.ui.myclass.SelectedImgPreviewActivity;
import com.es.es_edu.utils.AlbumHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Class albums: create, upload from the gallery and the camera, cover, delete, move, edit; a student saves a photo. */
public class ClassAlbumTest extends MyClassTestBase {

    /**
     * Writes n bytes of a fixed pattern that differs by name length and size; they are not a real
     * image. For "a.jpg" (length 5) the bytes run 5, 12, 19, ..., and the byte cast wraps values
     * above 127 to negatives.
     */
    private File picture(String name, int n) throws Exception {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 7 + name.length());
        }
        // The file goes in the app's own files directory, so the gallery provider can hand its
        // absolute path to the app.
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), b);
        return f;
    }

    private int photoCount(String albumId) {
        // Counts the server's photo rows for the album, independent of what any screen shows.
        return rows("photos", "albumId", albumId).size();
    }

    private ClassAlbumPhotosActivity openAlbum(String title) {
        ClassAlbumList_Activity list = start(ClassAlbumList_Activity.class, new Intent(app, ClassAlbumList_Activity.class)
                .putExtra("classID", "701"));
        ListView lv = list.findViewById(R.id.activity_class_album_listView);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
        // Rows follow server order, so the loop clicks whichever row carries the wanted title
        // instead of a fixed index.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (rowText(lv, i, R.id.photo_list_items_txtAlbumTitle).equals(title)) {
                clickRow(lv, i);
            }
        }
        ClassAlbumPhotosActivity photos = startNext(ClassAlbumPhotosActivity.class);
        // Waits for the photo-list request and the background work so callers find the grid filled
        // when they get the activity.
        assertTrue(waitForCall("getClassAlbumPhotoUrl"));
        waitForBackground();
        return photos;
    }

    /** Set-up through the server's own protocol: a class album with photos sent over the upload socket. */
    private String albumWithPhotos(String title, String... names) throws Exception {
        String album = "/ESEduMobileURL/MyClass/CreateClassAlbum.ashx";
        assertEquals("seccess", call(album, "createClassAlbumAction", new JSONObject().put("title", title)
                .put("content", "").put("userID", "20001").put("classifyId", "3").put("classID", "701")));
        // The album's id is looked up by title and get(0) takes the first match, so titles must
        // differ within a test.
        String id = rows("albums", "title", title).get(0).getString("id");
        // The upload socket's port is asked from the server's disk handler rather than fixed.
        int port = Integer.parseInt(call("/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx", "GetUpLoadPort", new JSONObject()));
        for (String n : names) {
            // The uploaded body is the file name's own UTF-8 bytes, which is why the student test
            // compares the saved file with "run.jpg".getBytes.
            byte[] b = n.getBytes(StandardCharsets.UTF_8);
            try (Socket s = new Socket("127.0.0.1", port)) {
                OutputStream o = s.getOutputStream();
                // One CRLF-terminated header line gives the body length, file name, class, new
                // name, an empty sourceid and the typetag; the body follows only after the server
                // has answered.
                o.write(("Content-Length=" + b.length + ";filename=" + n + ";classid=701;newname=" + n
                        + ";sourceid=;typetag=nd\r\n").getBytes(StandardCharsets.UTF_8));
                InputStream in = s.getInputStream();
                while (in.read() != '\n') {
                    // the reply line: sourceid and offset
                }
                o.write(b);
                o.flush();
                // The file must exist on the server before UploadImg registers it into the album,
                // which is what creates the photo row.
                assertTrue(waitFor(() -> StubServer.uploads().file(n) != null));
            }
            assertEquals("success", call("/ESEduMobileURL/MyClass/UploadImg.ashx", "UploadFiles", new JSONObject()
                    .put("userId", "20001").put("albumId", id).put("classId", "701").put("fileName", n)));
        }
        return id;
    }

    @Test
    public void teacherCreatesAlbum_uploadsFromGalleryAndCamera() throws Exception {
        login("t001");
        ClassAlbumList_Activity list = start(ClassAlbumList_Activity.class, new Intent(app, ClassAlbumList_Activity.class)
                .putExtra("classID", "701"));
        // A new class has no albums, so the list shows its empty toast, and a teacher sees the add
        // button.
        assertTrue(waitForToast("无相册！"));
        View add = list.findViewById(R.id.activity_class_album_AddBtn);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        popupView(R.id.class_album_add_btnCreate).performClick();
        // The popup's create entry starts the create screen; taking that intent lets the test
        // start it by hand and later return its result to the list.
        Intent started = takeStarted(list);
        CreateClassAlbumActivity create = start(CreateClassAlbumActivity.class, started);
        // Lets the create screen finish its start-up loading before the fields are filled.
        waitForBackground();
        setText(create, R.id.activity_create_class_album_EditTxtTitle, "运动会");
        setText(create, R.id.activity_create_class_album_EditTxtContent, "秋季运动会");
        click(create, R.id.btnCreate);
        assertTrue(waitForToast("创建成功！"));
        JSONObject created = rows("albums", "title", "运动会").get(0);
        assertEquals("classAlbum", created.getString("albumType"));
        assertEquals("701", created.getString("classId"));
        String albumId = created.getString("id");

        // returnResult hands the create screen's result back to the list, which reloads with the
        // new, empty album.
        returnResult(list, started, create);
        ListView lv = list.findViewById(R.id.activity_class_album_listView);
        assertTrue(listHas(lv, 1));
        assertEquals("运动会", rowText(lv, 0, R.id.photo_list_items_txtAlbumTitle));
        assertTrue(rowText(lv, 0, R.id.photo_list_items_txtPhotoTotailCount).contains("0"));

        clickRow(lv, 0);
        ClassAlbumPhotosActivity photos = startNext(ClassAlbumPhotosActivity.class);
        // The new album has no photos, so the photo screen shows its no-records toast.
        assertTrue(waitForToast("无记录！"));

        // the gallery: the device's picker, where the user ticks two pictures
        click(photos, R.id.btnManage);
        popupView(R.id.btn_open_album).performClick();
        // Gallery.paths is static, so it is cleared before the two pictures are listed, or paths
        // from an earlier test would show up.
        Gallery.paths.clear();
        Gallery.paths.add(picture("a.jpg", 2000).getAbsolutePath());
        Gallery.paths.add(picture("b.jpg", 3000).getAbsolutePath());
        // Registering the provider under MediaStore's authority sends the app's media queries to
        // it. AlbumHelper is then initialised and asked for its bucket list before the grid
        // starts, so the grid sees both files.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        AlbumHelper.getHelper().init(app);
        AlbumHelper.getHelper().getImagesBucketList(true);
        LocalAlbumGridActivity grid = start(LocalAlbumGridActivity.class, takeStarted(photos));
        GridView buckets = grid.findViewById(R.id.activity_local_album_grid_gridviewAlbumList);
        // Both pictures sit in the same directory, which yields a single bucket.
        assertTrue(waitFor(() -> buckets.getAdapter() != null && buckets.getAdapter().getCount() == 1));
        buckets.performItemClick(null, 0, 0);
        GridView images = grid.findViewById(R.id.activity_local_album_grid_gridviewImgList);
        assertTrue(waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 2));
        for (int i = 0; i < 2; i++) {
            // Clicking the preview inside a row view built by the adapter ticks that picture, once
            // for each of the two.
            images.getAdapter().getView(i, null, images).findViewById(R.id.local_image_list_item_imagePreview).performClick();
        }
        click(grid, R.id.activity_local_album_grid_btnConfig);
        Intent up = takeStarted(grid);
        // The confirm button starts the uploader with the album id carried over from the photo
        // screen.
        assertEquals(albumId, up.getStringExtra("current_album_id"));
        start(MtpUpImgActivity.class, up);
        // The uploader runs on its own, so the test waits on the server's photo count rather than
        // on the screen.
        assertTrue("two photos uploaded", waitFor(() -> photoCount(albumId) == 2));

        // the camera: it writes its picture where the screen asked
        click(photos, R.id.btnManage);
        popupView(R.id.btn_open_camera).performClick();
        Intent cam = takeStarted(photos);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The camera intent names an output file; the test writes picture bytes there and then
        // reports RESULT_OK with no data, as a camera does when it writes to EXTRA_OUTPUT.
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), Files.readAllBytes(picture("c.jpg", 1500).toPath()));
        shadowOf(photos).receiveResult(cam, Activity.RESULT_OK, null);
        // After the result, the photo screen starts the preview with the captured picture.
        Intent pre = takeStarted(photos);
        SelectedImgPreviewActivity preview = start(SelectedImgPreviewActivity.class, pre);
        // The preview loads the album list first; the upload button is pressed only after that
        // request and its background work.
        assertTrue(waitForCall("getClassAlbumListAction"));
        waitForBackground();
        click(preview, R.id.btnToUpLoad);
        Intent up2 = takeStarted(preview);
        assertEquals(albumId, up2.getStringExtra("current_album_id"));
        start(MtpUpImgActivity.class, up2);
        // Three photos: two from the gallery plus the camera shot.
        assertTrue("the camera photo uploaded", waitFor(() -> photoCount(albumId) == 3));
        assertEquals("701", sent("UploadFiles").getString("classId"));
    }

    @Test
    public void teacherSetsCover_deletesAndMovesPhotos_editsAndDeletesAlbum() throws Exception {
        login("t001");
        // The target album is made first with one photo, so a successful move takes it from 1 to
        // 2.
        String target = albumWithPhotos("班会", "x.jpg");
        String id = albumWithPhotos("运动会", "p1.jpg", "p2.jpg", "p3.jpg");
        ClassAlbumPhotosActivity photos = openAlbum("运动会");
        GridView wall = photos.findViewById(R.id.photo_wall);
        assertTrue(waitFor(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 3));

        wall.performItemClick(null, 0, 0);
        Intent shown = takeStarted(photos);
        DisplayPhotoActivity display = start(DisplayPhotoActivity.class, shown);
        click(display, R.id.btnOperate);
        popupView(R.id.btnSetCoverImg).performClick();
        assertTrue(waitForToast("设置成功！"));
        // Which photo the first tile shows is not pinned, so the cover only has to be one of p1 to
        // p3.
        assertTrue(rows("albums", "id", id).get(0).getString("coverUrl").matches(".*/UpLoadFiles/p[123]\\.jpg"));
        click(display, R.id.btnOperate);
        // Deleting the displayed photo takes the album from 3 to 2.
        popupView(R.id.btnDelImg).performClick();
        confirmDialog();
        assertTrue(waitForToast("删除成功！"));
        assertEquals(2, photoCount(id));
        ListView lv = start(ClassAlbumList_Activity.class, new Intent(app, ClassAlbumList_Activity.class)
                .putExtra("classID", "701")).findViewById(R.id.activity_class_album_listView);
        assertTrue(listHas(lv, 2));
        // The reopened list's order is not fixed, so the album row is found by its title.
        int row = rowText(lv, 0, R.id.photo_list_items_txtAlbumTitle).equals("运动会") ? 0 : 1;
        String cover = ((ClassAlbum_Entity) lv.getAdapter().getItem(row)).getCoverImgUrl();
        // Whichever photo was deleted, the album's cover must now end with the file name of a
        // photo still in the album.
        assertTrue("the cover moves to a photo left: " + cover,
                rows("photos", "albumId", id).stream().anyMatch(p -> cover.endsWith("/" + p.optString("fileName"))));

        // The original photo screen is still open, so management is reached from it again.
        click(photos, R.id.btnManage);
        popupView(R.id.btnManagePhoto).performClick();
        ManagePhotoActivity manage = start(ManagePhotoActivity.class, takeStarted(photos));
        GridView mg = manage.findViewById(R.id.photo_wall);
        assertTrue(waitFor(() -> mg.getAdapter() != null && mg.getAdapter().getCount() == 2));
        // Ticks the first photo in the management grid; the move screen then lists both albums as
        // destinations.
        mg.getAdapter().getView(0, null, mg).findViewById(R.id.photo).performClick();
        click(manage, R.id.btnMove);
        MovePhotosActivity move = start(MovePhotosActivity.class, takeStarted(manage));
        ListView albums = move.findViewById(R.id.listViewAlbum);
        assertTrue(listHas(albums, 2));
        for (int i = 0; i < 2; i++) {
            if (rowText(albums, i, R.id.photo_list_items_txtAlbumTitle).equals("班会")) {
                clickRow(albums, i);
            }
        }
        confirmDialog();
        assertTrue(waitForToast("转移成功！"));
        // The moved photo leaves 1 here and makes 2 in the target.
        assertEquals(1, photoCount(id));
        assertEquals(2, photoCount(target));

        click(photos, R.id.btnManage);
        popupView(R.id.btnManageAlbum).performClick();
        EditAlbumActivity edit = start(EditAlbumActivity.class, takeStarted(photos));
        // The edit screen fills the name asynchronously, so the test waits for it before
        // overwriting.
        assertTrue(waitFor(() -> "运动会".equals(text(edit, R.id.editName))));
        setText(edit, R.id.editName, "秋季运动会");
        click(edit, R.id.btnSave);
        assertTrue(waitForToast("修改成功！"));
        assertEquals(1, rows("albums", "title", "秋季运动会").size());
        click(edit, R.id.btnDel);
        confirmDialog();
        assertTrue(waitForToast("删除成功！"));
        // Deleting the album removes its row and its one remaining photo.
        assertTrue(rows("albums", "id", id).isEmpty());
        assertEquals(0, photoCount(id));
    }

    @Test
    public void teacherDeletesTwoPhotosOneAfterTheOther() throws Exception {
        login("t001");
        String id = albumWithPhotos("运动会", "p1.jpg", "p2.jpg", "p3.jpg");
        ClassAlbumPhotosActivity photos = openAlbum("运动会");
        GridView wall = photos.findViewById(R.id.photo_wall);
        assertTrue(waitFor(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 3));
        wall.performItemClick(null, 0, 0);
        DisplayPhotoActivity display = start(DisplayPhotoActivity.class, takeStarted(photos));
        // Both deletes run from the same display screen, expecting 2 and then 1 photos left. The
        // toast record is reset each time so the second wait cannot match the first success toast.
        for (int left = 2; left >= 1; left--) {
            ShadowToast.reset();
            click(display, R.id.btnOperate);
            popupView(R.id.btnDelImg).performClick();
            confirmDialog();
            assertTrue("delete with " + left + " left", waitForToast("删除成功！"));
            assertEquals(left, photoCount(id));
        }
    }

    @Test
    public void studentBrowsesAlbum_andSavesAPhoto() throws Exception {
        // The album is created as the teacher; the student account is then marked paid before it
        // logs in.
        login("t001");
        albumWithPhotos("运动会", "run.jpg");
        StubServer.setPaid("s2023002", true, "2099-12-31");
        login("s2023002");
        ClassAlbumList_Activity list = start(ClassAlbumList_Activity.class, new Intent(app, ClassAlbumList_Activity.class)
                .putExtra("classID", "701"));
        ListView lv = list.findViewById(R.id.activity_class_album_listView);
        assertTrue(listHas(lv, 1));
        // For a student the add button, the album-management entry and the delete entry are all
        // hidden.
        assertEquals(View.GONE, list.findViewById(R.id.activity_class_album_AddBtn).getVisibility());
        clickRow(lv, 0);
        ClassAlbumPhotosActivity photos = startNext(ClassAlbumPhotosActivity.class);
        GridView wall = photos.findViewById(R.id.photo_wall);
        assertTrue(waitFor(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 1));
        click(photos, R.id.btnManage);
        assertEquals(View.GONE, popupView(R.id.btnManageAlbum).getVisibility());

        wall.performItemClick(null, 0, 0);
        DisplayPhotoActivity display = start(DisplayPhotoActivity.class, takeStarted(photos));
        click(display, R.id.btnOperate);
        assertEquals(View.GONE, popupView(R.id.btnDelImg).getVisibility());
        // The save entry needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
        popupView(R.id.btnSaveImg).performClick();
        assertTrue("toast: " + latestToast(), waitFor(() -> latestToast() != null && latestToast().startsWith("已保存至 ")));
        // The toast's text after its prefix is the saved file's path; name and bytes must match
        // the uploaded file.
        File saved = new File(latestToast().substring("已保存至 ".length()));
        assertEquals("run.jpg", saved.getName());
        assertArrayEquals("run.jpg".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
    }
}
