package cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import storage.CacheState;

/**
 * Small per-device records of what was submitted or asked, in the "submit_cache" preferences:
 * submit times per test, wrong-answer records per exam number, and the number of look-ups made
 * today.
 */
public class SubmitCache {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("submit_cache", Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getSubmitTime(Context context, String testId) {
        return prefs(context).getString("submit_" + testId, "");
    }

    public static void setSubmitTime(Context context, String testId, String time) {
        prefs(context).edit().putString("submit_" + testId, time).apply();
    }

    /** A live view-order answer arrived: marks the order as loaded (storage.CacheState). */
    public static void flushSubmit(Context context) {
        CacheState.markOrderLoaded(context);
    }

    public static String load(Context context, String examNo) {
        return prefs(context).getString("record_" + examNo, "");
    }

    public static void save(Context context, String examNo, String data) {
        prefs(context).edit().putString("record_" + examNo, data).apply();
    }

    /** Look-ups made today. */
    public static int getCount(Context context) {
        if (!today().equals(prefs(context).getString("count_date", ""))) {
            return 0;
        }
        return prefs(context).getInt("count", 0);
    }

    /** One more look-up today, after count earlier ones. */
    public static void recordCount(Context context, int count) {
        prefs(context).edit().putString("count_date", today()).putInt("count", count + 1).apply();
    }

    /** When examNo was last looked up (see f3.CacheChecker). */
    public static void markQueried(Context context, String examNo) {
        prefs(context).edit().putLong("queried_" + examNo, System.currentTimeMillis()).apply();
    }
}
