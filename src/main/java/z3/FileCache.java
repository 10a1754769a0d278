package z3;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The upload server's source id of each file still being sent, so an interrupted upload can
 * resume. Kept in the "upload_log" preferences under the file's path.
 */
public class FileCache {

    private final SharedPreferences prefs;

    public FileCache(Context context) {
        prefs = context.getSharedPreferences("upload_log", Context.MODE_PRIVATE);
    }

    /** null when the file has no upload under way. */
    public String getSourceId(File file) {
        return prefs.getString(file.getAbsolutePath(), null);
    }

    public void saveSourceId(String sourceId, File file) {
        prefs.edit().putString(file.getAbsolutePath(), sourceId).apply();
    }

    /** The file is on the server; its entry is dropped. */
    public void markUploaded(File file) {
        prefs.edit().remove(file.getAbsolutePath()).apply();
    }
}
