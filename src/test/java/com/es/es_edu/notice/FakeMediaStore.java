package com.es.es_edu.notice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The device's image store (a device): one album "Camera" holding the photos a test puts in {@link #photos}. */
public class FakeMediaStore extends ContentProvider {

    static final java.util.List<String> photos = new java.util.ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor c = new MatrixCursor(projection);
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            for (int i = 0; i < photos.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    String col = projection[k];
                    row[k] = col.equals(MediaStore.Images.Media._ID) ? String.valueOf(i + 1)
                            : col.equals(MediaStore.Images.Media.DATA) ? photos.get(i)
                            : col.equals(MediaStore.Images.Media.BUCKET_ID) ? "1" : "Camera";
                }
                c.addRow(row);
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
