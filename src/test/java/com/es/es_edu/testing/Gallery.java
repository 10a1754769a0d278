/*
 * Serves the image list the app reads from MediaStore: query answers only the external images URI,
 * with one row per entry of the static paths list, and the type, insert, delete and update methods
 * change nothing.
 */
package com.es.es_edu.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's gallery: the images a test put in {@link #paths}, in one bucket "Camera" (register with
 * {@code Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY)}).
 */
public class Gallery extends ContentProvider {
    /**
     * Static, so every provider instance reads the same list, and entries stay until a test
     * removes them.
     */
    public static final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Any other URI yields null, not an empty cursor.
        if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            return null;
        }
        MatrixCursor c = new MatrixCursor(projection);
        for (int i = 0; i < paths.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int k = 0; k < projection.length; k++) {
                String col = projection[k];
                // The _ID is the 1-based row position, so paths index 0 gets "1"; DATA is the
                // path, BUCKET_ID the fixed "7", and every other requested column, bucket name
                // included, reads "Camera".
                row[k] = col.equals(MediaStore.Images.Media._ID) ? String.valueOf(i + 1)
                        : col.equals(MediaStore.Images.Media.DATA) ? paths.get(i)
                        : col.equals(MediaStore.Images.Media.BUCKET_ID) ? "7" : "Camera";
            }
            c.addRow(row);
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
