/*
 * Tests a teacher's personal album in the zone screen. The first test fills a gallery provider
 * with three small JPEGs, creates an album and picks all three through the local-album screens. It
 * then waits for the upload screen to finish and compares the last uploaded file byte for byte.
 * The second test seeds an album with three photos and, in order, sets the cover, deletes a photo,
 * moves one away, renames the album and deletes it. Each screen passes its result back with
 * returnResult, and the checks read both the lists and the stub server's rows.
 */
package com.es.es_edu.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.entity.MtpFileEntity;
import com.es.es_edu.entity.mark.Image_Entity;
import com.es.es_edu.testing.Gallery;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.CreateMyAlbumActivity;
import com.es.es_edu.ui.me.EditAlbumActivity;
import com.es.es_edu.ui.me.ManagePhotoActivity;
import com.es.es_edu.ui.me.MovePhotosActivity;
import com.es.es_edu.ui.me.MtpUpImgActivity;
import com.es.es_edu.ui.me.MyAlubmLocalActivity;
import com.es.es_edu.ui.me.MyZoneActivity;
import com.es.es_edu.ui.myclass.ClassAlbumPhotosActivity;
import com.es.es_edu.ui.myclass.DisplayPhotoActivity;
import com.es.es_edu.utils.AlbumHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** A teacher's personal album (Me -> my zone): create, upload from the gallery, cover, delete, move, edit, delete the album. */
public class PersonalAlbumTest extends MeTestBase {

    /**
     * Finds an album by exact title in the list and returns null when none matches, so callers can
     * wait for a rename to show.
     */
    private static ClassAlbum_Entity album(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ClassAlbum_Entity a = (ClassAlbum_Entity) list.getAdapter().getItem(i);
            if (a.getTitle().equals(title)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Unlike album(), a missing title throws at once, so a tap never goes to a bogus position.
     */
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ClassAlbum_Entity) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no album " + title);
    }

    /**
     * Counts the server's photo rows for the album, independent of what any screen shows.
     */
    private static int photos(String albumId) {
        return count("photos", "albumId", albumId);
    }

    /**
     * Waits for at least one album row, so later position lookups do not run against an empty
     * adapter.
     */
    private MyZoneActivity openZone() {
        MyZoneActivity zone = openFromMe("myzone", MyZoneActivity.class);
        ListView list = zone.findViewById(R.id.listViewAlbum);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return zone;
    }

    private ClassAlbumPhotosActivity openAlbum(MyZoneActivity zone, String title) {
        ListView list = zone.findViewById(R.id.listViewAlbum);
        tapRow(list, position(list, title));
        return next(zone, ClassAlbumPhotosActivity.class);
    }

    @Test
    public void create_album_and_upload_three_images_from_the_gallery() throws Exception {
        // Three 40x30 JPEGs in red, green and blue are written under DCIM/Camera, and their paths
        // are listed for the Gallery provider.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        Gallery.paths.clear();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "trip" + i + ".jpg");
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Gallery.paths.add(f.getPath());
        }
        // The provider is registered under the MediaStore authority before AlbumHelper initialises
        // and reads the buckets, so the helper sees these three images.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        AlbumHelper.getHelper().init(app);
        AlbumHelper.getHelper().getImagesBucketList(true);

        login("t001", "123456");
        MyZoneActivity zone = openZone();
        ListView list = zone.findViewById(R.id.listViewAlbum);

        // create Trip: it shows with 0 photos
        click(zone, R.id.addBtn);
        popupView(R.id.class_album_add_btnCreate).performClick();
        CreateMyAlbumActivity create = next(zone, CreateMyAlbumActivity.class);
        setText(create, R.id.editTitle, "Trip");
        setText(create, R.id.editTxtContent, "春游");
        click(create, R.id.btnCreate);
        assertTrue(waitForToast("创建成功！"));
        returnResult(zone, create);
        // The list shows two rows, the seeded album and Trip, and the new album starts with a
        // photo count of 0.
        waitForRows(list, 2);
        assertEquals("0", album(list, "Trip").getPhotoCount());
        String tripId = album(list, "Trip").getId();

        // the empty album, then its local-album picker
        ClassAlbumPhotosActivity wall = openAlbum(zone, "Trip");
        // The empty album shows its "无记录！" toast on opening.
        assertTrue(waitForToast("无记录！"));
        click(wall, R.id.btnManage);
        popupView(R.id.btn_open_album).performClick();
        MyAlubmLocalActivity local = next(wall, MyAlubmLocalActivity.class);
        GridView buckets = local.findViewById(R.id.activity_local_album_grid_gridviewAlbumList);
        waitForRows(buckets, 1);
        buckets.performItemClick(null, 0, 0);
        GridView images = local.findViewById(R.id.activity_local_album_grid_gridviewImgList);
        waitForRows(images, 3);
        for (int i = 0; i < 3; i++) {
            rowView(images, i).findViewById(R.id.local_image_list_item_imagePreview).performClick();
        }
        // The button text counts the selection against a limit, here 3 of 9.
        assertEquals("完成(3/9)", text(local, R.id.activity_local_album_grid_btnConfig));
        click(local, R.id.activity_local_album_grid_btnConfig);

        // the upload rows reach 100 %, each file is registered with the album
        MtpUpImgActivity up = next(local, MtpUpImgActivity.class);
        ListView rows = up.findViewById(R.id.listView);
        // The upload screen closes on its own, and the stub must hold three photo rows for Trip
        // before the progress values are checked.
        assertTrue(waitFor(() -> up.isFinishing() && photos(tripId) == 3));
        for (int i = 0; i < 3; i++) {
            assertEquals(100, ((MtpFileEntity) rows.getAdapter().getItem(i)).getProgress());
        }
        // The last UploadFiles request is compared with the third gallery file, the last one in
        // the list.
        String sentName = sent("UploadFiles").getString("fileName");
        assertArrayEquals(Files.readAllBytes(new File(Gallery.paths.get(2)).toPath()),
                StubServer.uploads().file(sentName));

        // back to the wall: it shows 3
        returnResult(local, up);
        returnResult(wall, local);
        GridView wallGrid = wall.findViewById(R.id.photo_wall);
        waitForRows(wallGrid, 3);
    }

    @Test
    public void cover_delete_move_edit_and_delete_the_album() throws Exception {
        // The album id 2 belongs to user 20001, and its photos are timed 10:01 to 10:03, so photo
        // 3 is the newest and comes first in the grid.
        addRow("albums", "{\"id\":\"2\",\"title\":\"Trip\",\"classifyId\":\"2\",\"descrip\":\"\",\"albumType\":\"personAlbum\","
                + "\"userId\":\"20001\",\"classId\":\"\",\"addDate\":\"2025-10-01 10:00:00\"}");
        for (int i = 1; i <= 3; i++) {
            addRow("photos", "{\"id\":\"" + i + "\",\"albumId\":\"2\",\"fileName\":\"p" + i + ".jpg\",\"userId\":\"20001\","
                    + "\"addDate\":\"2025-10-01 10:0" + i + ":00\"}");
        }
        login("t001", "123456");
        MyZoneActivity zone = openZone();
        ListView list = zone.findViewById(R.id.listViewAlbum);
        waitForRows(list, 2);
        assertEquals("3", album(list, "Trip").getPhotoCount());
        ClassAlbumPhotosActivity wall = openAlbum(zone, "Trip");
        GridView grid = wall.findViewById(R.id.photo_wall);
        waitForRows(grid, 3);

        // set the newest photo as cover, then delete it
        grid.performItemClick(null, 0, 0);
        DisplayPhotoActivity photo = next(wall, DisplayPhotoActivity.class);
        String url = ((Image_Entity) grid.getAdapter().getItem(0)).getImageUrl();
        click(photo, R.id.btnOperate);
        popupView(R.id.btnSetCoverImg).performClick();
        assertTrue(waitForToast("设置成功！"));
        assertEquals(url, row("albums", "2").getString("coverUrl"));
        click(photo, R.id.btnOperate);
        popupView(R.id.btnDelImg).performClick();
        confirmDialog();
        assertTrue(waitForToast("删除成功！"));
        assertNull(row("photos", "3"));
        click(photo, R.id.btnBack);
        returnResult(wall, photo);
        // Two photos remain, ids 1 and 2.
        waitForRows(grid, 2);

        // move one photo to 校园风景
        click(wall, R.id.btnManage);
        popupView(R.id.btnManagePhoto).performClick();
        ManagePhotoActivity manage = next(wall, ManagePhotoActivity.class);
        GridView pick = manage.findViewById(R.id.photo_wall);
        waitForRows(pick, 2);
        // Selecting position 0 picks photo 2, now the newest, and the move sends it to 校园风景, whose
        // id is 1.
        rowView(pick, 0).findViewById(R.id.photo).performClick();
        click(manage, R.id.btnMove);
        MovePhotosActivity move = next(manage, MovePhotosActivity.class);
        ListView targets = move.findViewById(R.id.listViewAlbum);
        waitForRows(targets, 2);
        tapRow(targets, position(targets, "校园风景"));
        confirmDialog();
        assertTrue(waitForToast("转移成功！"));
        assertEquals("1", row("photos", "2").getString("albumId"));
        returnResult(manage, move);
        returnResult(wall, manage);
        // Only p1.jpg is left in the album.
        waitForRows(grid, 1);

        // edit the album (the photo wall closes), then open it again and delete it with its last photo
        click(wall, R.id.btnManage);
        popupView(R.id.btnManageAlbum).performClick();
        EditAlbumActivity edit = next(wall, EditAlbumActivity.class);
        assertTrue(waitFor(() -> text(edit, R.id.editName).equals("Trip")));
        setText(edit, R.id.editName, "Trip 2025");
        click(edit, R.id.btnSave);
        assertTrue(waitForToast("修改成功！"));
        assertEquals("Trip 2025", row("albums", "2").getString("title"));
        returnResult(wall, edit);
        returnResult(zone, wall);
        assertTrue(waitFor(() -> album(list, "Trip 2025") != null));
        // The cover was photo 3, which is gone, so the list now shows the remaining p1.jpg as the
        // cover.
        assertTrue("the deleted cover gives way to the photo left", album(list, "Trip 2025").getCoverImgUrl().endsWith("/p1.jpg"));

        ClassAlbumPhotosActivity again = openAlbum(zone, "Trip 2025");
        click(again, R.id.btnManage);
        popupView(R.id.btnManageAlbum).performClick();
        EditAlbumActivity del = next(again, EditAlbumActivity.class);
        assertTrue(waitFor(() -> text(del, R.id.editName).equals("Trip 2025")));
        click(del, R.id.btnDel);
        confirmDialog();
        assertTrue(waitForToast("删除成功！"));
        assertNull(row("albums", "2"));
        // Deleting the album also removes its last photo row from the stub server.
        assertEquals(0, photos("2"));
        returnResult(again, del);
        // Deleting the album also closes the photo wall it was opened from.
        assertTrue(again.isFinishing());
        returnResult(zone, again);
        waitForRows(list, 1);
    }
}
