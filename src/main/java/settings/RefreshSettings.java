package settings;

import android.content.Context;

import common.NetworkUtils;

/**
 * When stored analysis data is bypassed: the view order is fetched again whenever the network
 * can be reached, and the stored copy is used only offline.
 */
public class RefreshSettings {

    public static boolean shouldSkipCache(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
