package storage;

import android.content.Context;

/**
 * Small text values kept between runs, in the "cache_store" preferences.
 */
public class CacheStore {

    /** "" when nothing is stored under key. */
    public static String get(Context context, String key) {
        return context.getSharedPreferences("cache_store", Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences("cache_store", Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
    }
}
