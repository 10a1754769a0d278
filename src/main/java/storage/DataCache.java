/*
 * Keeps one server reply per user, title and action in a file whose first line holds the update
 * date and whose rest holds the reply. The three save methods all go through write, which skips
 * rewriting an entry that is already identical. The two load methods go through read, which splits
 * the file at its first newline. loadUpdateDate lets a caller see which date is stored, and
 * loadData hands the reply back only when the caller's update date matches it, so a newer date on
 * the server leaves the stored reply unused until it is saved again.
 */
package storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import com.es.es_edu.utils.NetUtils;

/**
 * Server replies kept in files: files/data_cache/<userId>/<title>/<action>, the first line the
 * update date the reply belongs to, the rest the reply. A reply is read back only for the same
 * update date.
 */
public class DataCache {

    /**
     * Returned by write when the file was written; ALREADY_CACHED means the stored date and reply
     * already equal the new ones, and "" means writing failed.
     */
    public static final String CACHE_SUCCESS = "CACHE_SUCCESS";
    public static final String ALREADY_CACHED = "ALREADY_CACHED";

    /** The reply stored for updateDate, or "". */
    public static String loadData(Context context, String userId, String title, String updateDate,
                                  String action) {
        String[] entry = read(context, userId, title, action);
        // A missing file, a read failure and a different date all give "", as does a stored empty
        // reply; for example a file "d1\nabc" gives "abc" for updateDate "d1" and "" for "d2".
        if (entry == null || !entry[0].equals(updateDate)) {
            return "";
        }
        return entry[1];
    }

    /** The update date stored with the reply, or "". */
    public static String loadUpdateDate(Context context, String userId, String title,
                                        String action) {
        String[] entry = read(context, userId, title, action);
        return entry == null ? "" : entry[0];
    }

    public static String saveExamData(Context context, String updateDate, String userId,
                                      String title, String action, String data) {
        return write(context, updateDate, userId, title, action, data);
    }

    public static String saveUserData(Context context, String updateDate, String userId,
                                      String title, String action, String data) {
        return write(context, updateDate, userId, title, action, data);
    }

    public static String saveUpdateDate(Context context, String updateDate, String userId,
                                        String title, String action, String data) {
        return write(context, updateDate, userId, title, action, data);
    }

    private static File file(Context context, String userId, String title, String action) {
        // The path is built from the raw userId and title, so each pair gets its own directory
        // under the app's files dir.
        File dir = new File(context.getFilesDir(), "data_cache/" + userId + "/" + title);
        return new File(dir, action);
    }

    private static String[] read(Context context, String userId, String title, String action) {
        try {
            File f = file(context, userId, title, action);
            if (!f.exists()) {
                return null;
            }
            FileInputStream in = new FileInputStream(f);
            byte[] bytes = NetUtils.readBytes(in);
            in.close();
            String text = new String(bytes, "UTF-8");
            // Only the first newline separates; later newlines belong to the reply, and a file
            // with none is read as a date with an empty reply.
            int nl = text.indexOf('\n');
            if (nl < 0) {
                return new String[]{text, ""};
            }
            return new String[]{text.substring(0, nl), text.substring(nl + 1)};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** CACHE_SUCCESS, ALREADY_CACHED when the same entry is stored, or "" on failure. */
    private static String write(Context context, String updateDate, String userId, String title,
                                String action, String data) {
        try {
            // Null date or data are stored as "", so the comparison below and a later read see the
            // same values that were written.
            String date = updateDate == null ? "" : updateDate;
            String body = data == null ? "" : data;
            String[] old = read(context, userId, title, action);
            if (old != null && old[0].equals(date) && old[1].equals(body)) {
                return ALREADY_CACHED;
            }
            File f = file(context, userId, title, action);
            // The directories may not exist yet on the first save for this user and title.
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write((date + "\n" + body).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return CACHE_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
