/*
 * Keeps a user's server replies and images on the device, and hands out folder paths for
 * downloads. Every reply save or read alias funnels into saveCache or the five-argument readCache,
 * which pass the call to storage.DataCache. The other methods work on files directly: under the
 * files dir (data_cache, image_cache), an image_cache in the cache dir, and external practice and
 * apk folders. All image methods share one path rule, getImageFile, so saving, dropping and
 * downloading the same URL for the same user touch the same file.
 */
package cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import storage.DataCache;
import util.Md5Utils;

/**
 * Server replies and images of the study screens kept on the device, per user.
 * Replies go through storage.DataCache: saved with (updateDate, userId, title, action, data) and
 * read back with (userId, title, updateDate, action) only for the same updateDate. Saving answers
 * CACHE_SUCCESS, ALREADY_CACHED or "" on failure. Images are files
 * files/image_cache/&lt;userId&gt;/&lt;md5 of the URL&gt; (under the cache dir when temporary).
 */
public class AnswerCache {

    // ---- replies: saving ----

    public static String saveCache(Context context, String updateDate, String userId, String title,
                                   String action, String data) {
        // Mind the argument order: updateDate comes first here, but the read methods take it after
        // userId and title.
        return DataCache.saveExamData(context, updateDate, userId, title, action, data);
    }

    /**
     * This and the save names below are plain aliases of saveCache and return its result; only
     * saveRecord drops it.
     */
    public static String cacheJson(Context context, String updateDate, String userId, String title,
                                   String action, String data) {
        return saveCache(context, updateDate, userId, title, action, data);
    }

    public static String cacheData(Context context, String updateDate, String userId, String title,
                                   String action, String data) {
        return saveCache(context, updateDate, userId, title, action, data);
    }

    public static String cacheAnswer(Context context, String updateDate, String userId,
                                     String title, String action, String data) {
        return saveCache(context, updateDate, userId, title, action, data);
    }

    public static String saveAnswers(Context context, String updateDate, String userId,
                                     String title, String action, String data) {
        return saveCache(context, updateDate, userId, title, action, data);
    }

    public static String store(Context context, String updateDate, String userId, String title,
                               String action, String data) {
        return saveCache(context, updateDate, userId, title, action, data);
    }

    public static String save(Context context, String updateDate, String userId, String title,
                              String action, String data) {
        return saveCache(context, updateDate, userId, title, action, data);
    }

    public static String put(Context context, String updateDate, String userId, String title,
                             String action, String data) {
        return saveCache(context, updateDate, userId, title, action, data);
    }

    public static void saveRecord(Context context, String updateDate, String userId, String title,
                                  String action, String data) {
        saveCache(context, updateDate, userId, title, action, data);
    }

    // ---- replies: reading ("" when nothing is stored for that updateDate) ----

    public static String readCache(Context context, String userId, String title,
                                   String updateDate, String action) {
        // Pairs with the four-argument overload below, which yields the stored updateDate; passing
        // that value back here reads the reply.
        return DataCache.loadData(context, userId, title, updateDate, action);
    }

    /** The updateDate stored with a reply, or "". */
    public static String readCache(Context context, String userId, String title, String action) {
        // The overloads differ only by arity, so dropping the updateDate argument switches from
        // reading the reply to reading its date.
        return DataCache.loadUpdateDate(context, userId, title, action);
    }

    /**
     * This and the read names below are plain aliases of the five-argument readCache, with the
     * same argument order.
     */
    public static String getCache(Context context, String userId, String title, String updateDate,
                                  String action) {
        return readCache(context, userId, title, updateDate, action);
    }

    public static String loadCache(Context context, String userId, String title,
                                   String updateDate, String action) {
        return readCache(context, userId, title, updateDate, action);
    }

    public static String loadCachedJson(Context context, String userId, String title,
                                        String updateDate, String action) {
        return readCache(context, userId, title, updateDate, action);
    }

    public static String getCachedJson(Context context, String userId, String title,
                                       String updateDate, String action) {
        return readCache(context, userId, title, updateDate, action);
    }

    public static String getCachedData(Context context, String userId, String title,
                                       String updateDate, String action) {
        return readCache(context, userId, title, updateDate, action);
    }

    public static String getAnswers(Context context, String userId, String title,
                                    String updateDate, String action) {
        return readCache(context, userId, title, updateDate, action);
    }

    public static String load(Context context, String userId, String title, String updateDate,
                              String action) {
        return readCache(context, userId, title, updateDate, action);
    }

    public static String get(Context context, String userId, String title, String updateDate,
                             String action) {
        return readCache(context, userId, title, updateDate, action);
    }

    public static String fetchRecord(Context context, String userId, String title,
                                     String updateDate, String action) {
        return readCache(context, userId, title, updateDate, action);
    }

    /** Folder of the user's downloaded practice papers (PDF), ending in "/". */
    public static String load(Context context, String userId) {
        // getExternalFilesDir gives null when shared storage is unavailable, so the internal files
        // dir is used instead. Despite its name, this overload returns a path and reads no reply.
        File dir = context.getExternalFilesDir("practice");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "practice");
        }
        dir = new File(dir, userId);
        // mkdirs creates the per-user folder on first use; the trailing "/" lets callers append a
        // file name directly.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** Drops a stored reply, whatever its updateDate. */
    public static void clearAnswers(Context context, String userId, String title,
                                    String updateDate, String action) {
        // Deletes data_cache/userId/title/action under the files dir; updateDate is ignored, and
        // an absent file is no error.
        new File(context.getFilesDir(), "data_cache/" + userId + "/" + title + "/" + action).delete();
    }

    /** Drops everything stored for the user (replies and images). */
    public static void reset(Context context, String userId) {
        // Only the files-dir image folder is cleared, so temporary images under the cache dir
        // stay.
        delete(new File(context.getFilesDir(), "data_cache/" + userId));
        delete(new File(context.getFilesDir(), "image_cache/" + userId));
    }

    private static void delete(File file) {
        // File.delete fails on a directory that still has entries, so children go first; listFiles
        // gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    // ---- images ----

    public static File getImageFile(Context context, String userId, String url, boolean temporary) {
        // The cache dir may be cleared by the system on its own. The URL is hashed with Md5Utils,
        // so the name depends only on the URL, and a repeat save for the same user and URL
        // overwrites the earlier file.
        File root = temporary ? context.getCacheDir() : context.getFilesDir();
        return new File(root, "image_cache/" + userId + "/" + Md5Utils.md5(url));
    }

    public static File getCacheFile(Context context, String userId, String url, boolean temporary) {
        return getImageFile(context, userId, url, temporary);
    }

    public static void saveImage(Context context, String userId, Bitmap bitmap, String url,
                                 boolean temporary) {
        try {
            File file = getImageFile(context, userId, url, temporary);
            // The per-user folder may not exist yet.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect; a failure is only printed,
            // and the caller gets no sign of it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * saveBitmap and saveImageFile are plain aliases of saveImage.
     */
    public static void saveBitmap(Context context, String userId, Bitmap bitmap, String url,
                                  boolean temporary) {
        saveImage(context, userId, bitmap, url, temporary);
    }

    public static void saveImageFile(Context context, String userId, Bitmap bitmap, String url,
                                     boolean temporary) {
        saveImage(context, userId, bitmap, url, temporary);
    }

    /** The image could not be shown: a stored copy is dropped so it is fetched again next time. */
    public static void markImageMissing(Context context, String userId, String url) {
        // Only the files-dir copy is removed; a temporary copy of the same URL under the cache dir
        // is left alone.
        getImageFile(context, userId, url, false).delete();
    }

    /** Fetches the image into its cache file in the background (it could not be shown). */
    public static void downloadImage(Context context, String userId, String url) {
        // The target file is fixed before the thread starts; the method returns at once, and the
        // caller is never told whether the download succeeded.
        final File file = getImageFile(context, userId, url, false);
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Ten-second limits for connecting and for each read, so a stalled server ends the
                // thread with an exception instead of blocking it.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try {
                    // Only an HTTP 200 answer is written; any other status leaves the existing
                    // file untouched.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        file.getParentFile().mkdirs();
                        try (InputStream in = conn.getInputStream();
                             FileOutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            // With a non-empty buffer, read returns at least one byte or -1 at end
                            // of stream, so the loop stops only at the end.
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                // A partial image would later be read as complete, so the file is deleted; a
                // failed connection likewise removes an older copy.
                file.delete();
            }
        }).start();
    }

    /** Folder for downloaded installation files, ending in "/". */
    public static String getCachePath(Context context) {
        // Same external-then-internal fallback as the practice folder, but one folder for all
        // users.
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "apk");
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
