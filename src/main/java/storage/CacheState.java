package storage;

import android.content.Context;

/**
 * Flags of the teacher score screen, in the "sharedata" preferences.
 */
public class CacheState {

    /** The server was asked whether there are new exams. */
    public static void markExamChecked(Context context) {
        context.getSharedPreferences("sharedata", Context.MODE_PRIVATE).edit()
                .putBoolean("exam_checked", true).apply();
    }

    /** The view order came from the server. */
    public static void markOrderLoaded(Context context) {
        context.getSharedPreferences("sharedata", Context.MODE_PRIVATE).edit()
                .putBoolean("order_loaded", true).apply();
    }
}
