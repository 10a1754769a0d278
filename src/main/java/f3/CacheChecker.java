package f3;

import android.content.Context;

/**
 * Whether the stored look-up of an exam number is too old to show again: older than a day, or
 * never made.
 */
public class CacheChecker {

    public static boolean isExpired(Context context, String examNo) {
        long queried = context.getSharedPreferences("submit_cache", Context.MODE_PRIVATE)
                .getLong("queried_" + examNo, 0);
        return System.currentTimeMillis() - queried > 24L * 60 * 60 * 1000;
    }
}
